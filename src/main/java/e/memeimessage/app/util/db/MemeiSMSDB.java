/*
 * Keeps a local copy of the phone's SMS and MMS threads in the "Conversations" and "Messages"
 * tables, through the db handle inherited from MemeiDB. A conversation row points to its provider
 * thread through ref_id. A message row holds the provider thread in thread, the local conversation
 * row id in convId and the provider message _ID in threadMsgId. syncSMSMessages and syncMMSMessage
 * read the Android Telephony provider and insert only messages that isSMSMessageExist does not
 * find yet. The readers rebuild MemeiMessage objects from rows, swap in the provider's MMS data
 * when ThreadUtils finds it, and turn the stored created text back into a moment in seconds. One
 * instance is shared: constructing it registers it, and getInstance only works after that.
 */
package e.memeimessage.app.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMMSAttachment;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class MemeiSMSDB extends MemeiDB {
    /**
     * Set by the constructor, so it holds whichever instance was constructed last.
     */
    private static MemeiSMSDB dbHelperInstance;

    /**
     * The constructor is the only place that sets the instance, so one must be built before any
     * caller uses this; until then every call throws.
     */
    public static synchronized MemeiSMSDB getInstance() {
        if (dbHelperInstance != null){
            return dbHelperInstance;
        }else{
            throw new RuntimeException("Create DBHelper Instance on Application level class");
        }
    }

    /**
     * Registers this object as the shared instance; constructing a second one replaces the first
     * for later getInstance calls.
     */
    public MemeiSMSDB(Context context) {
        super(context);
        dbHelperInstance = this;
    }

    /**
     * Inserts an SMS-typed row whose ref_id is the provider thread id; the phone numbers are
     * stored as a Gson JSON array string, which getConversation and getSMSConversations parse
     * back. Style columns such as background and colours are not written here, so they keep
     * whatever the table gives them. Returns the id from db.insert, which callers use as the
     * conversation's DB id.
     */
    public long createConversation(MemeiSMSConversation conv){
        ContentValues values = new ContentValues();
        values.put("type", Conversation.CONVERSATION_TYPE_SMS);
        values.put("grouped", conv.isGroupSMS());
        values.put("ref_id", conv.getTreadId());
        values.put("groupMMSReady", conv.isGroupReady());
        values.put("modified", conv.getDate());
        values.put("name", conv.getTitle());
        values.put("snippet", conv.getSnippet());
        values.put("seen", conv.isRead());
        values.put("phoneNumbers", new Gson().toJson(conv.getPhoneNumbers()));
        return db.insert("Conversations", null, values);
    }

    public long createSMSConversationWithFakeContacts(MemeiSMSConversation conv, ArrayList<MemeiConvUser> fakeContactDetails){

        // The conversation row is inserted first because each ConvUser row below is keyed by its
        // id, passed as a string.
        long id = createConversation(conv);

        // create a conversation user for each fake contact
        for (MemeiConvUser convUser : fakeContactDetails) {
            createConversationUser(String.valueOf(id), convUser);
        }
        return id;
    }

    /**
     * Matches on the local row id from getDBId, not on the thread id, and leaves type and the
     * style columns untouched.
     */
    public void updateConversation(MemeiSMSConversation conv){
        ContentValues values = new ContentValues();
        values.put("grouped", conv.isGroupSMS());
        values.put("ref_id", conv.getTreadId());
        values.put("groupMMSReady", conv.isGroupReady());
        values.put("modified", conv.getDate());
        values.put("name", conv.getTitle());
        values.put("snippet", conv.getSnippet());
        values.put("seen", conv.isRead());
        values.put("phoneNumbers", new Gson().toJson(conv.getPhoneNumbers()));
        db.update("Conversations", values, "id = ?", new String[]{conv.getDBId()});
    }

    /**
     * The argument is a provider thread id: both deletes match on ref_id and thread, not on the
     * local row id.
     */
    public void deleteSMSConversation(Long conversationId){
        //Delete Conversation users for group message
        MemeiSMSConversation conv = getConversation(conversationId);
        if (conv != null && conv.isGroupSMS()) {
            for (MemeiConvUser convUser: this.getConversationUsers(conv.getDBId())) {
                this.deleteConversationUser(convUser.getId(), false);
            }
        }
        db.delete("Conversations", "ref_id = ?", new String[]{conversationId.toString()});
        db.delete("Messages", "thread = ?", new String[]{conversationId.toString()});
    }

    /**
     * Finds the SMS conversation whose ref_id is the given thread id and returns it cast to
     * whatever type the caller assigns, or null when no row matches. Only the first matching row
     * is used.
     */
    public <T> T getConversation(long id) {
        MemeiSMSConversation conv = null;
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s LIKE '%s'", "*", "Conversations", "type", Conversation.CONVERSATION_TYPE_SMS, "ref_id", id);
        Cursor cursor = db.rawQuery(queryString, null);

        if (cursor.moveToFirst()) {
            String conversationId = cursor.getString(cursor.getColumnIndex("id"));
            conv = new MemeiSMSConversation();
            conv.setTreadId(id);
            conv.setDBId(conversationId);
            conv.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            conv.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
            conv.setBackground(cursor.getString(cursor.getColumnIndex("background")));
            conv.setIncomingColor(cursor.getInt(cursor.getColumnIndex("in_color")));
            conv.setAudioBGFile(cursor.getString(cursor.getColumnIndex("audioBGFile")));
            conv.setVideoBGEnabled(cursor.getInt(cursor.getColumnIndex("videoBGEnabled")) == 1);
            conv.setVideoBGCamera(cursor.getInt(cursor.getColumnIndex("videoBGCamera")));
            conv.setVideoBGSource(cursor.getInt(cursor.getColumnIndex("videoBGSource")));
            conv.setVideoBGFile(cursor.getString(cursor.getColumnIndex("videoBGFile")));
            conv.setOutGoingColor(cursor.getInt(cursor.getColumnIndex("out_color")));
            // Flags are stored as integers; 0 reads as false and any other value as true.
            conv.setGroupReady(cursor.getInt(cursor.getColumnIndex("groupMMSReady")) == 0 ? false : true);
            conv.setRead(cursor.getInt(cursor.getColumnIndex("seen")) == 0 ? false : true);

            // TypeToken keeps the generic ArrayList<String> type that erasure would lose, so Gson
            // builds a list of strings from the stored JSON.
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            conv.setPhoneNumbers(gson.fromJson(cursor.getString(cursor.getColumnIndex("phoneNumbers")), type));

            // For this kind of group the stored name is not used; the title is generated from the
            // local row id instead.
            if (conv.isMemiMMSGroup()) {
                String title = MMSUtils.generateMemiMMSThreadTitle(conversationId);
                conv.setTitle(title);
            }
        }
        cursor.close();
        return (T) conv;
    }

    //Mark as a read or unread conversation
    public void markConversationAsRead(Long conversationId, boolean read){
        // Stored as 1 or 0 so the readers' "== 0" check maps it back to a boolean.
        ContentValues values = new ContentValues();
        values.put("seen", read?1:0);

        // The argument is a provider thread id; it is translated to the local row id, which the
        // update below keys on.
        Long conversationDBId = getConversationIdByThreadId(conversationId);
        if (conversationDBId == null) {
            //the conversation is not stored yet, so sync the thread first and mark it afterwards
            SMSThreadSyncTask syncTaskImpl = new SMSThreadSyncTask(MemeiApplication.getInstance(), () -> {
                // The row did not exist when the method started, so the id is looked up again
                // inside the callback handed to the sync task; the captured values object carries
                // the read flag into it.
                Long threadDBId = getConversationIdByThreadId(conversationId);
                db.update("Conversations", values, "id = ?", new String[]{threadDBId.toString()});
            });
            syncTaskImpl.execute(conversationId);
        } else
            db.update("Conversations", values, "id = ?", new String[]{conversationDBId.toString()});
    }

    /**
     * Keyed by thread id and limited to SMS rows; changing modified moves the conversation in
     * getSMSConversations, which sorts on it newest first.
     */
    public void updateSMSConversationModified(long conversationId, long modified, String snippet){
        ContentValues values = new ContentValues();
        values.put("modified", modified);
        values.put("snippet", snippet);
        db.update("Conversations", values, "ref_id = ? AND type LIKE '" + Conversation.CONVERSATION_TYPE_SMS + "'", new String[]{String.valueOf(conversationId)});
    }

    /**
     * Pages hold 50 rows with offset page * 50, so page 0 is rows 0–49 and page 2 starts at row
     * 100, newest modified first. Rows are filtered after the query, so a page can come back
     * shorter than 50 even when later pages still have rows.
     */
    public ArrayList<MemeiSMSConversation> getSMSConversations(int page){
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' ORDER BY %s DESC limit %d offset %d", "*", "Conversations", "type",  Conversation.CONVERSATION_TYPE_SMS, "modified", 50, page * 50);
        Cursor cursor = db.rawQuery(queryString, null);
        ArrayList<MemeiSMSConversation> conversations = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(cursor.getColumnIndex("ref_id"));
                String conversationId = cursor.getString(cursor.getColumnIndex("id"));
                MemeiSMSConversation conv = new MemeiSMSConversation();
                conv.setDBId(conversationId);
                conv.setTreadId(threadId);
                conv.setDate(cursor.getLong(cursor.getColumnIndex("modified")));
                conv.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                conv.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
                conv.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                conv.setAudioBGFile(cursor.getString(cursor.getColumnIndex("audioBGFile")));
                conv.setVideoBGEnabled(cursor.getInt(cursor.getColumnIndex("videoBGEnabled")) == 1);
                conv.setVideoBGCamera(cursor.getInt(cursor.getColumnIndex("videoBGCamera")));
                conv.setVideoBGSource(cursor.getInt(cursor.getColumnIndex("videoBGSource")));
                conv.setVideoBGFile(cursor.getString(cursor.getColumnIndex("videoBGFile")));
                conv.setIncomingColor(cursor.getInt(cursor.getColumnIndex("in_color")));
                conv.setOutGoingColor(cursor.getInt(cursor.getColumnIndex("out_color")));
                conv.setGroupReady(cursor.getInt(cursor.getColumnIndex("groupMMSReady")) == 0 ? false:true);
                conv.setRead(cursor.getInt(cursor.getColumnIndex("seen")) == 0 ? false:true);

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                // If the stored JSON text is null, Gson returns null here, and the check below
                // then leaves the row out.
                conv.setPhoneNumbers(gson.fromJson(cursor.getString(cursor.getColumnIndex("phoneNumbers")), type));

                // Only rows with a non-zero thread id and a parsed phone list are returned.
                if (conv.getTreadId() != 0 && conv.getPhoneNumbers() != null) {
                    conversations.add(conv);
                }
            }
        }
        cursor.close();
        return conversations;
    }

    /**
     * Maps a provider thread id to the local Conversations id of its SMS row, or null when there
     * is none; callers use the null to decide whether a sync is needed.
     */
    public Long getConversationIdByThreadId(Long conversationId){
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s LIKE '%s'", "*", "Conversations", "type", Conversation.CONVERSATION_TYPE_SMS, "ref_id", conversationId);
        Cursor cursor = db.rawQuery(queryString, null);

        Long id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("id"));
        }
        cursor.close();

        return id;
    }

    /**
     * Counts every SMS-typed row, including rows that getSMSConversations would filter out, so the
     * count can exceed what paging returns.
     */
    public int getConversationsCount() {
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s'", "*", "Conversations", "type", Conversation.CONVERSATION_TYPE_SMS);
        Cursor cursor = db.rawQuery(queryString, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Keyed by the local row id string, unlike most methods here, which take the thread id; true
     * is stored as 1 and false as 0.
     */
    public void updateMMSGroupReady(String conversationId, boolean groupMMSReady) {
        ContentValues values = new ContentValues();
        values.put("groupMMSReady", groupMMSReady?1:0);
        db.update("Conversations", values, "id = ?", new String[]{conversationId});
    }

    /**
     * True when at least one SMS conversation row has this thread id as ref_id.
     */
    public boolean isSMSConversationExist(Long conversationId){
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s LIKE '%s'", "id", "Conversations", "type", Conversation.CONVERSATION_TYPE_SMS, "ref_id", conversationId);
        Cursor cursor = db.rawQuery(queryString, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Both values are bound as arguments; String.valueOf turns a null id into the text "null"
     * rather than a null binding.
     */
    public boolean isGroupMMSConvUserExist(String conversationId, String groupMMSId){
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE ? AND %s LIKE ?", "convUserId", "ConvUser", "convId", "groupMMSId");
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(conversationId), String.valueOf(groupMMSId)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Inserts one message row and returns the new row id. threadId is the provider thread,
     * conversationId the local Conversations id stored as convId, and message.getId() the provider
     * _ID kept in threadMsgId.
     */
    public long createSMSMessage(Long threadId, MemeiMessage message, String conversationId) {
        ContentValues values = new ContentValues();
        values.put("convId", conversationId);
        values.put("thread", threadId);
        values.put("content", message.getContent());
        values.put("threadMsgId", message.getId());
        values.put("threadMsgStatus", message.getStatus());
        values.put("threadMsgType", message.getStatusType());
        values.put("type", message.getMessageType());
        values.put("sender", message.getSenderId());
        values.put("sender", message.getSenderId());
        values.put("groupMMS", message.isGroupMMS() ? 1 : 0);

        Calendar cal = Calendar.getInstance();

        // A 10-digit moment is taken as seconds: "1700000000" becomes 1700000000000 ms. Any other
        // length, such as the 13-digit DATE that syncSMSMessages passes, is used as milliseconds.
        // An empty moment falls back to the current time.
        if(!TextUtils.isEmpty(message.getMoment())) {
            //a 10 digit moment is in seconds, not in milliseconds
            String moment = (message.getMoment().length() == 10) ? message.getMoment() + "000" : message.getMoment();
            cal.setTimeInMillis(Long.parseLong(moment));
        }
        else{
            cal.setTime(new Date());
        }

        // created is text in the default time zone at second precision, so the millisecond part is
        // dropped; the readers parse it back with the same pattern.
        String mysqlCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
        // The reaction is stored as text and read back with MESSAGE_REACTIONS.valueOf, so the
        // stored text has to match a constant's name.
        values.put("reaction", message.getReaction().toString());
        values.put("created", mysqlCreated);
        values.put("showTime", message.isTimeVisible());
        values.put("color", message.getBubbleColor());

        return db.insert("Messages", null, values);
    }

    /**
     * Rewrites the row whose local id is message.getLocalId() and returns the number of rows
     * db.update changed, not a row id. convId and threadMsgId are not written, so they keep their
     * inserted values.
     */
    public long updateSMSMessage(Long threadId, MemeiMessage message) {
        ContentValues values = new ContentValues();
        String id = message.getLocalId();

        values.put("content", message.getContent());
        values.put("type", message.getMessageType());
        values.put("sender", message.getSenderId());
        values.put("thread", threadId);
        values.put("threadMsgStatus", message.getStatus());
        values.put("threadMsgType", message.getStatusType());
        values.put("groupMMS", message.isGroupMMS() ? 1 : 0);

        Calendar cal = Calendar.getInstance();

        // Here the moment is always treated as seconds, with "000" appended before parsing; for
        // example "1700000000" becomes 1700000000000 ms.
        if(!TextUtils.isEmpty(message.getMoment())) {
            //moment is in seconds, not in milliseconds
            cal.setTimeInMillis(Long.parseLong(message.getMoment() + "000"));
        }
        else{
            cal.setTime(new Date());
        }

        String mysqlCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
        values.put("created", mysqlCreated);
        values.put("reaction", message.getReaction().toString());
        values.put("showTime", message.isTimeVisible());
        values.put("color", message.getBubbleColor());

        return db.update("Messages", values, "id = ?", new String[]{id});
    }

    /**
     * Keyed by the provider message id in threadMsgId, not the local id, so every row holding that
     * provider id is changed, whatever its thread.
     */
    public long updateSMSMessageStatus(Long messageId, int status) {
        ContentValues values = new ContentValues();
        values.put("threadMsgStatus", status);

        return db.update("Messages", values, "threadMsgId = ?", new String[]{messageId.toString()});
    }

    /**
     * Same matching as updateSMSMessageStatus, but sets the threadMsgType column that
     * syncSMSMessages fills from the provider's TYPE.
     */
    public long updateSMSMessageType(Long messageId, int messageType) {
        ContentValues values = new ContentValues();
        values.put("threadMsgType", messageType);
        return db.update("Messages", values, "threadMsgId = ?", new String[]{messageId.toString()});
    }

    /**
     * With no offset it returns the newest rows of the thread by created, up to limit (or
     * CONVERSATION_MAX_PAGE_LIMIT when limit is null). With an offset it pages on the local id,
     * inclusive: for example offset "120", isDesc true and limit 20 gives ids up to and including
     * 120, highest first, at most 20 rows. conversationId is used only to find the previous
     * message.
     */
    public ArrayList<MemeiMessage> getMessagesWithDirection(String conversationId, Long threadId, String offsetMessageId, boolean isDesc, boolean needPreviousThanOne, Integer limit) {
        String queryString = String.format("SELECT %s FROM %s WHERE %s = %s ORDER BY %s DESC LIMIT %d", "*", "Messages", "thread", threadId, "created", limit  != null ? limit : Conversation.CONVERSATION_MAX_PAGE_LIMIT);
        String[] selectionArgs = null;
        if (offsetMessageId != null) {
            // When needPreviousThanOne is set and getPreviousMessageIdWithOffset finds an id, that
            // id becomes the anchor in place of offsetMessageId; otherwise the given offset is
            // used.
            String messageId = needPreviousThanOne ? getPreviousMessageIdWithOffset(conversationId, offsetMessageId) : null;
            queryString = String.format("SELECT %s FROM %s WHERE %s = %s AND %s %s ? ORDER BY %s %s LIMIT %d", "*", "Messages", "thread", threadId, "id", isDesc ? "<=" : ">=", "id", isDesc ? "DESC" : "ASC", limit != null ? limit : Conversation.CONVERSATION_MAX_PAGE_LIMIT);
            selectionArgs = new String[]{messageId != null ? messageId : offsetMessageId};
        }
        Cursor cursor = db.rawQuery(queryString, selectionArgs);

        ArrayList<MemeiMessage> messages = new ArrayList<>();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MemeiMessage message = new MemeiMessage();
                message.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                // valueOf throws IllegalArgumentException if the stored text names no constant.
                message.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("reaction"))));
                message.setTimeVisible(cursor.getInt(cursor.getColumnIndexOrThrow("showTime")) == 1 ? true:false);
                message.setBubbleColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")));

                //set SMS Message specific keys
                message.setSenderId(cursor.getString(cursor.getColumnIndexOrThrow("sender")));
                message.setGroupMMS(cursor.getInt(cursor.getColumnIndexOrThrow("groupMMS")) == 1);
                message.setThreadId(threadId);
                message.setId(cursor.getString(cursor.getColumnIndexOrThrow("threadMsgId")));
                message.setPinId(cursor.getString(cursor.getColumnIndexOrThrow("pinId")));

                //For MMS, the MMS is looked up by the message id. SMS and MMS ids are counted apart: a row
                //came from an MMS when it holds media or a group text (syncMMSMessage)
                boolean isMMS = message.isGroupMMS() || !"text".equals(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                // Rows stored by syncSMSMessages have type "text" and no group flag, so they skip
                // the provider lookup. This keeps a plain SMS from being matched to an MMS that
                // happens to share the same numeric id.
                ArrayList<MemeiMessage> mmsMessages = isMMS ? ThreadUtils.getMMSMessage(Long.valueOf(message.getId())) : new ArrayList<>();
                if (mmsMessages.size() > 0) {
                    // The provider's MMS object replaces the one built above, so the local id,
                    // reaction, colour and pin set above are not carried over to it; only the
                    // moment and the group sanitising below are applied to the replacement.
                    message = mmsMessages.get(0);
                }
                else {
                    message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                    message.setMessageType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                    message.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("threadMsgStatus")));
                    message.setStatusType(cursor.getInt(cursor.getColumnIndexOrThrow("threadMsgType")));
                }

                // Turns the stored created text back into epoch seconds; for example 1700000000123
                // ms divided by 1000 gives "1700000000". Text that fails to parse leaves the
                // moment empty.
                String created = cursor.getString(cursor.getColumnIndexOrThrow("created"));
                try {
                    Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created);
                    message.setMoment("" + (createdDate.getTime() / 1000));
                } catch (ParseException e) {
                    message.setMoment("");
                    e.printStackTrace();
                }

                // Applied after any MMS replacement, so it sees the group flag of whichever object
                // is kept.
                if (message.isGroupMMS()) {
                    message = MMSUtils.sanitizeMMS(message);
                }
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * Returns the local id of the earliest message in the conversation, using the local
     * Conversations id in convId, by created time and skipping rows whose sender is bot. Returns
     * null when there are none.
     */
    @Override
    public String getFirstMessage(String conversationId) {
        String queryString = String.format("SELECT %s FROM %s WHERE %s = ? AND %s != \"%s\" ORDER BY %s ASC limit 1", "id", "Messages", "convId", "sender", "bot", "created");
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(conversationId)});
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }

    /**
     * Pages of 30 by created, newest first: page 1 uses offset 30. Unlike the other readers, every
     * row is checked against the provider's MMS data, whatever its type.
     */
    public ArrayList<MemeiMessage> getMessages(Long threadId, int page) {
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' ORDER BY %s DESC LIMIT 30 OFFSET " + page * 30, "*", "Messages", "thread", threadId, "created");
        Cursor cursor = db.rawQuery(queryString, null);
        ArrayList<MemeiMessage> messages = new ArrayList<>();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MemeiMessage message = new MemeiMessage();
                message.setLocalId(cursor.getString(cursor.getColumnIndex("id")));
                message.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(cursor.getString(cursor.getColumnIndex("reaction"))));
                message.setTimeVisible(cursor.getInt(cursor.getColumnIndex("showTime")) == 1 ? true:false);
                message.setBubbleColor(cursor.getInt(cursor.getColumnIndex("color")));

                //set SMS Message specific keys
                message.setSenderId(cursor.getString(cursor.getColumnIndex("sender")));
                message.setGroupMMS(cursor.getInt(cursor.getColumnIndex("groupMMS")) == 1);
                message.setThreadId(threadId);
                message.setId(cursor.getString(cursor.getColumnIndex("threadMsgId")));
                message.setPinId(cursor.getString(cursor.getColumnIndex("pinId")));

                //For MMS, the MMS is looked up by the message id
                ArrayList<MemeiMessage> mmsMessages = ThreadUtils.getMMSMessage(Long.valueOf(message.getId()));
                if (mmsMessages.size() > 0) {
                    message = mmsMessages.get(0);
                }
                else {
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setMessageType(cursor.getString(cursor.getColumnIndex("type")));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex("threadMsgStatus")));
                    message.setStatusType(cursor.getInt(cursor.getColumnIndex("threadMsgType")));
                }

                String created = cursor.getString(cursor.getColumnIndex("created"));
                try {
                    Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created);
                    message.setMoment("" + (createdDate.getTime() / 1000));
                } catch (ParseException e) {
                    message.setMoment("");
                    e.printStackTrace();
                }

                if (message.isGroupMMS()) {
                    message = MMSUtils.sanitizeMMS(message);
                }
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Reorders the page in memory by moment, later first: if obj1 has 1700000100 and obj2 has
        // 1700000000, the result is -100, so obj1 comes first.
        Collections.sort(messages, (obj1, obj2) -> {
            long moment1 = Integer.parseInt(obj1.getMoment());
            long moment2 = Integer.parseInt(obj2.getMoment());
            return (int) (moment2 - moment1); //descending
        });

        return messages;
    }

    /**
     * messageIds are local row ids, joined straight into the IN list, and results come back oldest
     * first by created. pinId is not read here, unlike the two paging readers.
     */
    public ArrayList<MemeiMessage> getSMSMessagesByIds(Long threadId, String[] messageIds) {
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s in (%s) ORDER BY %s ASC", "*", "Messages", "thread", threadId, "id", TextUtils.join(",", messageIds) , "created");
        Cursor cursor = db.rawQuery(queryString, null);
        ArrayList<MemeiMessage> messages = new ArrayList<>();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MemeiMessage message = new MemeiMessage();
                message.setLocalId(cursor.getString(cursor.getColumnIndex("id")));
                message.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(cursor.getString(cursor.getColumnIndex("reaction"))));
                message.setTimeVisible(cursor.getInt(cursor.getColumnIndex("showTime")) == 1 ? true:false);
                message.setBubbleColor(cursor.getInt(cursor.getColumnIndex("color")));

                //set SMS Message specific keys
                message.setSenderId(cursor.getString(cursor.getColumnIndex("sender")));
                message.setGroupMMS(cursor.getInt(cursor.getColumnIndex("groupMMS")) == 1);
                message.setThreadId(threadId);
                message.setId(cursor.getString(cursor.getColumnIndex("threadMsgId")));

                //For MMS, the MMS is looked up by the message id (as in getMessagesWithDirection)
                boolean isMMS = message.isGroupMMS() || !"text".equals(cursor.getString(cursor.getColumnIndex("type")));
                // Only group texts or rows whose type is not "text" are looked up as MMS, as in
                // getMessagesWithDirection.
                ArrayList<MemeiMessage> mmsMessages = isMMS ? ThreadUtils.getMMSMessage(Long.valueOf(message.getId())) : new ArrayList<>();
                if (mmsMessages.size() > 0) {
                    message = mmsMessages.get(0);
                }
                else {
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setMessageType(cursor.getString(cursor.getColumnIndex("type")));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex("threadMsgStatus")));
                    message.setStatusType(cursor.getInt(cursor.getColumnIndex("threadMsgType")));
                }

                String created = cursor.getString(cursor.getColumnIndex("created"));
                try {
                    Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created);
                    message.setMoment("" + (createdDate.getTime() / 1000));
                } catch (ParseException e) {
                    message.setMoment("");
                    e.printStackTrace();
                }


                if (message.isGroupMMS()) {
                    message = MMSUtils.sanitizeMMS(message);
                }
                messages.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return messages;
    }

    /**
     * Counts the thread's rows, including MMS rows stored by syncMMSMessage.
     */
    public int getMessagesCount(Long threadId){
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s'", "threadMsgId", "Messages", "thread", threadId);
        Cursor cursor = db.rawQuery(queryString, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Used by both sync methods to skip provider messages that are already stored: it matches the
     * thread together with the provider id in threadMsgId.
     */
    public boolean isSMSMessageExist(Long threadId, String messageId){
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s LIKE ?", "id", "Messages", "thread", threadId, "threadMsgId");
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns only the local fields (local id, reaction, time flag and colour), cast to the
     * caller's type, or null when no row matches; content and sender are not filled in.
     */
    public <T> T getSMSMessageById(Long threadId, String messageId) {
        MemeiMessage message = null;
        String queryString = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' AND %s LIKE ?", "*", "Messages", "thread", threadId, "threadMsgId");
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(messageId)});

        if (cursor.moveToFirst()) {
            message = new MemeiMessage();
            message.setLocalId(cursor.getString(cursor.getColumnIndex("id")));
            message.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(cursor.getString(cursor.getColumnIndex("reaction"))));
            message.setTimeVisible(cursor.getInt(cursor.getColumnIndex("showTime")) == 1 ? true:false);
            message.setBubbleColor(cursor.getInt(cursor.getColumnIndex("color")));
        }
        cursor.close();
        return (T) message;
    }

    /**
     * An empty local id means the message has never been stored, so it is inserted and the new row
     * id is returned. Otherwise the existing row is updated and the count of changed rows is
     * returned, so the meaning of the result depends on the branch taken.
     */
    public long createOrUpdateSMSMessage(Long threadId, MemeiMessage message, String conversationId) {
        if (TextUtils.isEmpty(message.getLocalId())) {
            return this.createSMSMessage(threadId, message, conversationId);
        } else {
            return this.updateSMSMessage(threadId, message);
        }
    }

    /**
     * Copies the thread's SMS messages from the provider into Messages, oldest first by DATE,
     * skipping any already stored. When conversationId is null the provider is still read, but
     * nothing is inserted.
     */
    public void syncSMSMessages(Long threadId, Long conversationId, Context context) {
        //read message and db insert
        Uri smsUri = Telephony.Sms.CONTENT_URI;
        String[] projection = {
                Telephony.Sms._ID,
                Telephony.Sms.BODY,
                Telephony.Sms.TYPE,
                Telephony.Sms.ADDRESS,
                Telephony.Sms.DATE,
                Telephony.Sms.READ,
                Telephony.Sms.THREAD_ID,
                Telephony.Sms.SUBSCRIPTION_ID,
                Telephony.Sms.STATUS
        };

        String selection = Telephony.Sms.THREAD_ID + " = ?";
        String selectionArgs[] = new String[]{threadId.toString()};
        String sortOrder = Telephony.Sms.DATE;
        Cursor smsCursor = context.getContentResolver().query(smsUri, projection, selection, selectionArgs, sortOrder);

        if (smsCursor != null) {
            while (smsCursor.moveToNext()) {
                String messageId = smsCursor.getString(smsCursor.getColumnIndexOrThrow(Telephony.Sms._ID));
                boolean isExistMessage = isSMSMessageExist(threadId, messageId);
                if (!isExistMessage) {
                    MemeiMessage memeiMessage = new MemeiMessage();
                    memeiMessage.setId(messageId);
                    memeiMessage.setReaction(Conversation.MESSAGE_REACTIONS.NONE);
                    memeiMessage.setTimeVisible(false);
                    memeiMessage.setBubbleColor(0);
                    memeiMessage.setContent(smsCursor.getString(smsCursor.getColumnIndexOrThrow(Telephony.Sms.BODY)));
                    memeiMessage.setMessageType("text");
                    // The provider's SMS DATE is in milliseconds, so createSMSMessage keeps it as
                    // it is rather than appending zeros.
                    memeiMessage.setMoment(String.valueOf(smsCursor.getLong(smsCursor.getColumnIndexOrThrow(Telephony.Sms.DATE))));

                    //Message type will determine the message bubble direction (self or received) :1 received 2 self
                    int type = smsCursor.getInt(smsCursor.getColumnIndexOrThrow(Telephony.Sms.TYPE));
                    memeiMessage.setStatusType(type);
                    // Any type other than 1, such as draft or outbox, is also shown as sent by
                    // "me".
                    if (type == 1) {
                        memeiMessage.setSenderId(smsCursor.getString(smsCursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)));
                    } else {
                        memeiMessage.setSenderId("me");
                    }

                    memeiMessage.setStatus(smsCursor.getInt(smsCursor.getColumnIndexOrThrow(Telephony.Sms.STATUS)));

                    if (conversationId != null) {
                        this.createSMSMessage(threadId, memeiMessage, conversationId.toString());
                    }
                }
            }
            smsCursor.close();
        }
    }

    /**
     * Copies MMS messages from the provider into Messages, with ids and dates in seconds. The Sms
     * constants used for _ID, DATE and THREAD_ID resolve to the same column names (_id, date,
     * thread_id) that the MMS table uses. conversationId must be non-null whenever a new MMS is
     * found, because it is converted with toString.
     */
    public void syncMMSMessage(Long threadId, Long conversationId, Context context) {
        //read message and db insert
        Uri mmsUri = Telephony.Mms.CONTENT_URI;
        String[] projection = {
                Telephony.Sms._ID,
                Telephony.Sms.DATE,
                Telephony.Mms.READ,
                Telephony.Mms.MESSAGE_BOX,
                Telephony.Sms.THREAD_ID,
                Telephony.Sms.SUBSCRIPTION_ID,
                Telephony.Mms.STATUS,
        };

        String selection;
        //If thread is not specified, MMS messages of all threads are synced
        if (threadId == null) {
            // The text ends the WHERE condition early and appends GROUP BY thread_id, so the
            // provider groups its MMS rows by thread instead of filtering to one thread; no
            // selection arguments are passed in this case.
            selection = "1 == 1) GROUP BY (" + Telephony.Sms.THREAD_ID;
        } else {
            selection = Telephony.Sms.THREAD_ID + " = ?";
        }

        String selectionArgs[] = threadId == null? null: new String[]{threadId.toString()};
        String sortOrder = Telephony.Sms._ID;
        Cursor mmsCursor = context.getContentResolver().query(mmsUri, projection, selection, selectionArgs, sortOrder);

        if (mmsCursor != null) {
            while (mmsCursor.moveToNext()) {
                Long mmsId = mmsCursor.getLong(mmsCursor.getColumnIndexOrThrow(Telephony.Sms._ID));
                boolean isExistMessage = isSMSMessageExist(threadId, String.valueOf(mmsId));
                if (!isExistMessage) {
                    MemeiMessage memeiMessage = new MemeiMessage();
                    memeiMessage.setId(mmsId + "");
                    memeiMessage.setThreadId(threadId);
                    memeiMessage.setReaction(Conversation.MESSAGE_REACTIONS.NONE);
                    memeiMessage.setTimeVisible(false);
                    memeiMessage.setBubbleColor(0);
                    // The provider's MMS DATE is normally in seconds; a value longer than 10
                    // digits is taken as milliseconds, so 1700000000123 becomes 1700000000.
                    // createSMSMessage then sees 10 digits and appends "000".
                    long date = mmsCursor.getLong(mmsCursor.getColumnIndexOrThrow(Telephony.Sms.DATE));
                    //Convert a millisecond timestamp to seconds
                    if (String.valueOf(date).length() > 10) {
                        date = date / 1000;
                    }
                    memeiMessage.setMoment(String.valueOf(date));

                    // The attachment supplies both the text stored as content and the content type
                    // stored as the message type. That type is what the readers compare with
                    // "text" to decide whether to fetch the MMS again.
                    MemeiMMSAttachment mmsAttachment = ThreadUtils.getMmsAttachment(mmsId);

                    String text = mmsAttachment.text;
                    memeiMessage.setMMSAttachment(mmsAttachment);

                    //Message box will determine the message bubble direction (self or received) :1 received 2 self
                    int msgBox = mmsCursor.getInt(mmsCursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
                    memeiMessage.setStatusType(msgBox);
                    // Every box other than 2 takes its sender from ThreadUtils.getMMSSender; box 2
                    // is stored as "me" with an empty address.
                    if (msgBox != 2 || msgBox == 1) {
                        String mmsSender = ThreadUtils.getMMSSender(mmsId);
                        memeiMessage.setAddress(mmsSender);
                        memeiMessage.setSenderId(mmsSender);
                    } else {
                        memeiMessage.setSenderId("me");
                        memeiMessage.setAddress("");
                    }

                    memeiMessage.setStatus(mmsCursor.getInt(mmsCursor.getColumnIndexOrThrow(Telephony.Mms.STATUS)));

                    memeiMessage.setContent(text);
                    memeiMessage.setMessageType(mmsAttachment.getMessageContentType());
                    // Stored in the groupMMS column, which makes the readers fetch the MMS again
                    // and pass the result through MMSUtils.sanitizeMMS.
                    memeiMessage.setGroupMMS(memeiMessage.isGroupMMSText());

                    this.createSMSMessage(threadId, memeiMessage, conversationId.toString());
                }
            }
            mmsCursor.close();
        }
    }
}
