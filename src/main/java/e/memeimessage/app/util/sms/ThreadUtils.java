/*
 * Reads and writes the Android Telephony SMS/MMS content provider, mirrors changes into the app's
 * MemeiSMSDB, and turns provider rows into MemeiSMSConversation and MemeiMessage objects.
 * startInstance creates one instance whose constructor puts the Context in a static field. Every
 * static helper reads that field, so startInstance must run before any other call. Conversation
 * listing resolves each thread's recipient_ids through canonical addresses to phone numbers and
 * then to contact names. MMS reading joins each message row with its parts (text and attachments)
 * and its sender address, and the write paths update the provider before the app database.
 */
package e.memeimessage.app.util.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MMSAttachment;
import e.memeimessage.app.model.MemeiMMSAttachment;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class ThreadUtils {

    /**
     * Static so the static helpers can reach it; it stays null until startInstance runs, and any
     * helper called before that fails at its first use of context.
     */
    private static Context context;
    /**
     * Singleton reference, set once by startInstance and never cleared.
     */
    private static ThreadUtils smsThreadInstance;

    /**
     * Only startInstance calls this, and only while no instance exists; the check throws if an
     * instance is already set.
     */
    private ThreadUtils(Context context) {
        if(smsThreadInstance!= null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        ThreadUtils.context = context;
    }

    /**
     * Synchronized so two threads racing on first use create one instance; later calls return that
     * instance and ignore the Context passed in, so the stored context stays the first one given.
     */
    public static synchronized ThreadUtils startInstance(Context context) {
        if (smsThreadInstance == null) {
            smsThreadInstance = new ThreadUtils(context);
        }
        return smsThreadInstance;
    }


    // Returns the thread_id for a text with a single contact, or 0 if it can't be resolved
    public static long getThreadIdByAddress(String phoneNumber){
        // getOrCreateThreadId may insert a new thread row when none matches; any exception, such
        // as one from an unset context, becomes the 0 result.
        try {
            return Telephony.Threads.getOrCreateThreadId(context, phoneNumber);
        }catch (Exception e){
            return 0;
        }

    }

    // Returns the thread_id thread with multiple contacts, or 0 if it can't be resolved
    public static long getOrCreateThreadByAddress(Set<String> contactNumbers){
        // Works like the single-address version, but the provider matches a thread on the full
        // recipient set.
        try {
            return Telephony.Threads.getOrCreateThreadId(context, contactNumbers);
        }catch (Exception e){
            return 0;
        }

    }

    // Returns all MemeiSMSConversations, or only the one with the given thread id
    public static ArrayList<MemeiSMSConversation> getConversations(@Nullable Long id){
        // RECIPIENT_IDS is a space-separated list of canonical address ids, resolved below into
        // phone numbers.
        String[] projection = new String[] {
                Telephony.Threads._ID,
                Telephony.Threads.SNIPPET,
                Telephony.Threads.DATE,
                Telephony.Threads.READ,
                Telephony.Threads.RECIPIENT_IDS
        };
        // simple=true asks the provider for plain thread-table rows, which carry the recipient_ids
        // column used here.
        Uri uri = Uri.parse(Telephony.Threads.CONTENT_URI + "?simple=true");
        String selection = null;
        String[] selectionArgs = null;
        // With no id the selection stays null and every thread is returned.
        if(id != null) {
            selection = Telephony.Threads._ID + " = ?";
            selectionArgs = new String[]{id.toString()};
        }
        // The provider sorts newest first, but the list is sorted again before it is returned.
        Cursor c = context.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                "date DESC");
        ArrayList<MemeiSMSConversation> conversations = new ArrayList<>();
        // A null cursor (provider unavailable) yields an empty list rather than an exception.
        if (c != null) {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    long threadId = c.getLong(c.getColumnIndexOrThrow(Telephony.Threads._ID));
                    String snippet = c.getString(c.getColumnIndexOrThrow(Telephony.Threads.SNIPPET));
                    long thread_date_ms = c.getLong(c.getColumnIndexOrThrow(Telephony.Threads.DATE));
                    // Normalises to seconds: a 13-digit value such as 1234567890123 has length 13
                    // > 10 and becomes 1234567890, while a 10-digit value is left alone.
                    if(String.valueOf(thread_date_ms).length() > 10){
                        thread_date_ms = thread_date_ms / 1000;
                    }
                    String recipientIdsString = c.getString(c.getColumnIndexOrThrow(Telephony.Threads.RECIPIENT_IDS));
                    ArrayList<Integer> recipientIds = new ArrayList<>();
                    // Splitting "3 7" gives ids 3 and 7; empty tokens from doubled spaces are
                    // skipped, but a non-numeric token would throw from Integer.valueOf.
                    for (String s : recipientIdsString.split(" ")) {
                        if (!TextUtils.isEmpty(s)) {
                            recipientIds.add(Integer.valueOf(s));
                        }
                    }
                    ArrayList<String> phoneNumbers = getThreadPhoneNumbers(recipientIds);
                    // Group detection runs on the raw numbers, and only for such groups is the
                    // list rewritten before it feeds the name and the size check.
                    boolean isMemiMMSGroup = MMSUtils.isMemiMMSGroupByPhones(phoneNumbers);
                    if(isMemiMMSGroup){
                        phoneNumbers = MMSUtils.sanitizeMemiMMSGroupPhoneNumbers(phoneNumbers);
                    }
                    // Names follow the order of phoneNumbers, so two numbers give a label like "A,
                    // B".
                    String name = TextUtils.join(", ", getThreadContactNames(phoneNumbers));
                    boolean seen = c.getInt(c.getColumnIndexOrThrow(Telephony.Threads.READ)) == 1;
                    MemeiSMSConversation conversation = new MemeiSMSConversation(snippet, name, threadId, thread_date_ms, seen);
                    conversation.setMemiMMSGroup(isMemiMMSGroup);
                    conversation.setPhoneNumbers(phoneNumbers);
                    // Counted after sanitising, so a group whose list shrinks to one number is not
                    // flagged as group SMS.
                    conversation.setGroupSMS(phoneNumbers.size() > 1);
                    conversations.add(conversation);
                    c.moveToNext();
                }
            }
            c.close();
        }
        // Uses MemeiSMSConversation's natural ordering, which replaces the provider's date DESC
        // order.
        Collections.sort(conversations);
        return conversations;

    }

    /**
     * The app record is removed first, so it goes even if the provider deletes fail.
     */
    public static void deleteSMSThread(Long id){
        MemeiSMSDB.getInstance().deleteSMSConversation(id);
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[] {id.toString()};
        try {
            // SMS rows, then MMS rows, then the thread row are deleted, all matched on the same
            // id; an exception stops the remaining deletes.
            resolver.delete(Telephony.Sms.CONTENT_URI,Telephony.Sms.THREAD_ID+" = ?",args);
            resolver.delete(Telephony.Mms.CONTENT_URI,Telephony.Mms.THREAD_ID+" = ?",args);
            resolver.delete(Telephony.Threads.CONTENT_URI,Telephony.Threads._ID+" = ?",args);
        }catch (Exception e){
            // The catch repeats the app-database delete; provider deletes that ran before the
            // exception are not undone.
            MemeiSMSDB.getInstance().deleteSMSConversation(id);
        }
    }

    public static void markThreadAsRead(Long id){
        Uri
        lSmsInbox = Telephony.Sms.CONTENT_URI,
        lMMSInbox = Telephony.Mms.CONTENT_URI;

        // The same update is applied to both stores because one thread can hold SMS and MMS rows.
        Uri[] uris = new Uri[] {lSmsInbox, lMMSInbox};

        for (int i = 0, len = uris.length; i < len; i++){
            Uri uri = uris[i];
            ContentValues vals = new ContentValues();
            // The Mms column constants are reused for the SMS table, since both tables name these
            // columns read and seen.
            vals.put(Telephony.Mms.READ, 1);
            vals.put(Telephony.Mms.SEEN, 1);
            String where = "thread_id = ?";
            String[] selectionArgs = new String[] {id.toString()};
            context.getContentResolver().update(uri, vals, where, selectionArgs);
        }
        // Runs only after both provider updates return; an exception from either skips it.
        MemeiSMSDB.getInstance().markConversationAsRead(id, true);
    }

    /**
     * Values are stored as given: id goes into the subject column, memid into the subscription id
     * column, and transport into the message type column, so the caller chooses the type value.
     */
    public static long writeNewMessage(String sender, String id, String content, long moment, int seen, long from, int transport, int memid){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, sender);
        values.put(Telephony.Sms.SUBJECT, id);
        values.put(Telephony.Sms.DATE, moment);
        values.put(Telephony.Sms.BODY, content);
        values.put(Telephony.Sms.READ, seen);
        values.put(Telephony.Sms.THREAD_ID, from);
        values.put(Telephony.Sms.TYPE, transport);
        values.put(Telephony.Sms.SUBSCRIPTION_ID, memid);
        try {
            // The returned URI ends with the new row id; a null URI makes the parse below throw,
            // and the method then returns 0.
            Uri uri = resolver.insert(Uri.parse("content://sms/inbox"), values);
            // Trigger a sync of the thread
            new SMSThreadSyncTask(context, null).execute(from);
            // The sync task is started before the id is parsed, so it runs even when the parse
            // fails.
            return Long.parseLong(uri.getLastPathSegment());
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Both tables key messages on _id, so Sms._ID serves for the MMS URI too; failures are ignored
     * and nothing is returned.
     */
    public static void deleteMessage(Long id, boolean isMMS){
        Uri uri = Telephony.Sms.CONTENT_URI;
        if(isMMS){
            uri = Telephony.Mms.CONTENT_URI;
        }
        String[] args = new String[] {id.toString()};
        try {
            context.getContentResolver().delete(uri, Telephony.Sms._ID+" = ?", args);
        }catch (Exception e){
        }
    }

    /**
     * Loads one MMS by its provider _id; zero matching rows give an empty list.
     */
    public static ArrayList<MemeiMessage> getMMSMessage(Long id){
        Uri uri = Telephony.Mms.CONTENT_URI;
        String[] projection = new String[] {
                Telephony.Mms._ID,
                Telephony.Mms.DATE,
                Telephony.Mms.READ,
                Telephony.Mms.MESSAGE_BOX,
                Telephony.Mms.THREAD_ID,
                Telephony.Mms.SUBSCRIPTION_ID,
                Telephony.Mms.STATUS
        };
        String[] selectionArgs = new String[] {id.toString()};
        ArrayList<MemeiMessage> messages = new ArrayList<>();
        // Despite the variable name, the filter is on the message _ID, so at most one row matches.
        String forThread = Telephony.Mms._ID+" = ?";
        Cursor c = context.getContentResolver().query(
                uri,
                projection,
                forThread,
                selectionArgs,
                null);
        c.moveToFirst();
        boolean isMemiMMSGroupTextFound = false;
        // Each row goes through the same assembly as in getMMS: app metadata first, then provider
        // fields, attachments and sender.
        for(int i=0;i<c.getCount();i++){
            Long thread_id = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID));
            long thread_date_ms = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms.DATE));
            if(String.valueOf(thread_date_ms).length() > 10){
                thread_date_ms = (thread_date_ms / 1000);
            }
            MemeiMessage m = new MemeiMessage();
            m.setThreadId(thread_id);
            // A stored MemeiMessage keeps app-only fields such as reaction and bubble colour;
            // otherwise those fields get defaults on a fresh object.
            if(MemeiSMSDB.getInstance().isSMSMessageExist(thread_id, id+"")){
                m = (MemeiMessage) MemeiSMSDB.getInstance().getSMSMessageById(thread_id, id+"");
              }else{
                 m.setId(null);
                 m.setReaction(Conversation.MESSAGE_REACTIONS.NONE);
                 m.setTimeVisible(false);
                 m.setBubbleColor(0);
            }
            // Moment is the normalised seconds value, stored as a string.
            m.setMoment(String.valueOf(thread_date_ms));
            // Text and media both come from the part table; text is the last text/plain part, or
            // the empty initial value.
            MemeiMMSAttachment mAttachments = getMmsAttachment(id);
            String text = mAttachments.text;
            m.setMMSAttachment(mAttachments);
            int type = c.getInt(c.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
            m.setStatusType(type);
            // Any box other than sent counts as received, and the sender is looked up from the
            // addr table; sent messages get the "me" sender and an empty address.
            if(type != Telephony.Mms.MESSAGE_BOX_SENT || type == Telephony.Mms.MESSAGE_BOX_INBOX) {
                String from = getMMSSender(id);
                m.setAddress(from);
                m.setSenderId(from);
            }else{
                m.setSenderId("me");
                m.setAddress("");
            }
            m.setStatus(c.getInt(c.getColumnIndexOrThrow(Telephony.Mms.STATUS)));
            // Set after the app-database branch, so the id is the provider's MMS id in both cases.
            m.setId(id+"");
            m.setContent(text);
            m.setMessageType(mAttachments.getMessageContentType());
            m.setGroupMMS(m.isGroupMMSText());
            if(m.isGroupMMSText()) {
                // Group setup is retried on each group text only until MMSUtils.setupMMSGroup
                // first returns true within this call.
                if(!isMemiMMSGroupTextFound){
                    isMemiMMSGroupTextFound = MMSUtils.setupMMSGroup(text, thread_id, thread_date_ms);
                }
                // The sanitised message replaces m, so the list holds whatever sanitizeMMS
                // returns.
                m = MMSUtils.sanitizeMMS(m);
            }
            messages.add(m);
            c.moveToNext();
        }
        c.close();
        return messages;
    }

    /**
     * With a conversation id, returns that thread's MMS in orderby order (null leaves the order to
     * the provider); with null, returns one row per thread.
     */
    public static ArrayList<MemeiMessage> getMMS(@Nullable Long conversation, @Nullable String orderby){
        Uri uri = Telephony.Mms.CONTENT_URI;
        String[] projection = new String[] {
                Telephony.Mms._ID,
                Telephony.Mms.DATE,
                Telephony.Mms.READ,
                Telephony.Mms.MESSAGE_BOX,
                Telephony.Mms.THREAD_ID,
                Telephony.Mms.SUBSCRIPTION_ID,
                Telephony.Mms.STATUS
        };
        String selection = Telephony.Mms.THREAD_ID+" = ?";
        if(conversation == null) {
            // The provider wraps the selection in parentheses, so this text produces (1 == 1)
            // GROUP BY (thread_id) and collapses the rows to one per thread.
            selection = "1 == 1) GROUP BY (" + Telephony.Mms.THREAD_ID;
        }
        // Arguments stay null in the grouped case because that selection has no placeholder.
        String[] selectionArgs = null;
        if(conversation != null) {
            selectionArgs = new String[]{conversation.toString()};
        }
        ArrayList<MemeiMessage> messages = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                orderby);
        c.moveToFirst();
        boolean isMemiMMSGroupTextFound = false;
        for(int i=0;i<c.getCount();i++){
            // Here the id comes from each row, so attachments and sender are looked up per
            // message.
            Long id_mms = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms._ID));
            Long thread_id = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID));
            long thread_date_ms = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms.DATE));
            if(String.valueOf(thread_date_ms).length() > 10){
                thread_date_ms = (thread_date_ms / 1000);
            }
            MemeiMessage m = new MemeiMessage();
            m.setThreadId(thread_id);
            if(MemeiSMSDB.getInstance().isSMSMessageExist(thread_id, id_mms+"")){
                 m = (MemeiMessage) MemeiSMSDB.getInstance().getSMSMessageById(thread_id, id_mms+"");
             }else{
                m.setId(null);
                m.setReaction(Conversation.MESSAGE_REACTIONS.NONE);
                m.setTimeVisible(false);
                m.setBubbleColor(0);
            }
            m.setMoment(String.valueOf(thread_date_ms));
            MemeiMMSAttachment mAttachments = getMmsAttachment(id_mms);
            String text = mAttachments.text;
            m.setMMSAttachment(mAttachments);
            int type = c.getInt(c.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
            m.setStatusType(type);
            if(type != Telephony.Mms.MESSAGE_BOX_SENT || type == Telephony.Mms.MESSAGE_BOX_INBOX) {
                String from = getMMSSender(id_mms);
                m.setAddress(from);
                m.setSenderId(from);
            }else{
                m.setSenderId("me");
                m.setAddress("");
            }
            m.setStatus(c.getInt(c.getColumnIndexOrThrow(Telephony.Mms.STATUS)));
            m.setId(id_mms+"");
            m.setContent(text);
            m.setMessageType(mAttachments.getMessageContentType());
            if(m.isGroupMMSText()) {
                if(!isMemiMMSGroupTextFound){
                    isMemiMMSGroupTextFound = MMSUtils.setupMMSGroup(text, thread_id, thread_date_ms);
                }
                m = MMSUtils.sanitizeMMS(m);
            }
            messages.add(m);
            c.moveToNext();
        }
        c.close();
        return messages;
    }

    /**
     * Builds the attachment set for one MMS by scanning the part-table rows whose mid column
     * equals the message id.
     */
    public static MemeiMMSAttachment getMmsAttachment(Long id) {
        String order = null;
        Uri partPartURI;
        if (Build.VERSION.SDK_INT >= 29) {
            partPartURI = Telephony.Mms.Part.CONTENT_URI;
        } else {
            partPartURI = Uri.parse("content://mms/part");
        }

        String type, body;
        String selectionPart = "mid = ?";
        String[] selectionArgs = new String[]{ id.toString() };
        // Holds the last source name taken from a SMIL part; only parts of other types that come
        // after that SMIL part in cursor order receive it.
        String _smil = "";
        // Starts with empty text and no attachments, so a message with no parts returns this empty
        // object.
        MemeiMMSAttachment attachments = new MemeiMMSAttachment(id, "", new ArrayList<>());
        Cursor cursor = context.getContentResolver().query(partPartURI, new String[] { "_id", "ct", "text" }, selectionPart, selectionArgs, order);
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Long mid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            type = cursor.getString(cursor.getColumnIndexOrThrow("ct"));
            if (type.equals("text/plain")) {

                body = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // A later text/plain part overwrites an earlier one, so only the last is kept.
                attachments.text = body;

            }else if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/")) {
                // The media URI is the part URI plus the part row id, so part row 12 becomes
                // .../part/12; setMimeType leaves the type of the last media part.
                attachments.addAttachment(new MMSAttachment(mid, id, Uri.withAppendedPath(partPartURI, mid.toString()).toString(), type, ""));
                attachments.setMimeType(type);

            }else if(type.equals("application/smil")){
                // Keep the last non-empty source reference from the SMIL layout
                String smilSrc = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // For <ref src="cid:a1"/>, substringAfter leaves cid:a1"/> and substringBefore
                // leaves cid:a1; with no ref src= the result is empty and _smil stays unchanged.
                smilSrc = StringUtils.substringAfter(smilSrc, "ref src=\"");
                smilSrc = StringUtils.substringBefore(smilSrc, "\"");
                if(StringUtils.isNotEmpty(smilSrc)){
                    _smil = smilSrc;
                }
            }else{
                // Parts of any other type are kept too, tagged with the SMIL source seen so far.
                attachments.addAttachment(new MMSAttachment(mid, id, Uri.withAppendedPath(partPartURI, mid.toString()).toString(), type, _smil));
            }

            cursor.moveToNext();
        }
        cursor.close();
        return attachments;
    }

    /**
     * Reads the addr sub-table of the message and returns the first address row the provider
     * gives, with no filter on address type.
     */
    public static String getMMSSender(Long id) {
        Uri uri = Uri.parse(Telephony.Mms.CONTENT_URI+"/"+id+"/addr");
        String[] projection = new String[] {
                "address"
        };
        Cursor query = null;
        try {
            query = context.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    null);
            // An empty result or a null cursor falls through to the empty string at the end.
            if (query != null && query.moveToFirst()) {
                return query.getString(query.getColumnIndexOrThrow("address"));
            }
        }catch (Exception e){
            return "";
        }finally {
            // The finally block closes the cursor on every path, including the early return inside
            // the try.
            if (query != null) {
                query.close();
            }
        }
        return "";
    }

    /**
     * The provider update runs first; if it throws, the app database is not updated.
     */
    public static void updateMessageType(Long id, int type){
        Uri uri = Telephony.Sms.CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(Telephony.Sms.TYPE, type);
        String[] args = new String[] {
                id.toString()
        };
        context.getContentResolver().update(uri, cv, Telephony.Sms._ID + " = ?", args);
        MemeiSMSDB.getInstance().updateSMSMessageType(id, type);
    }

    public static void tamperMMSData(Long mmsId, Long threadId){
        //Tamper message thread filings
        Uri uri = Telephony.Mms.CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(Telephony.Mms.THREAD_ID, threadId);
        String[] args = new String[] {
                String.valueOf(mmsId)
        };

        // Move the message into the given thread and mark that thread as unread
        Uri threadsUri = Telephony.Threads.CONTENT_URI;
        ContentValues threadCv = new ContentValues();
        threadCv.put(Telephony.Threads.READ, 0);
        String[] threadArgs = new String[] {
                String.valueOf(threadId)
        };

        // Both updates share one try: if moving the message fails, the thread is not marked
        // unread, and any failure is swallowed.
        try {
            context.getContentResolver().update(uri, cv, Telephony.Mms._ID + " = ?", args);
            context.getContentResolver().update(threadsUri, threadCv, Telephony.Threads._ID + " = ?", threadArgs);
        }catch (Exception e) {
            //Failed to tamper thread
        }
    }

    /**
     * Same order as updateMessageType: the provider status first, then the app copy.
     */
    public static void updateMessageStatus(Long id, int status){
        Uri uri = Telephony.Sms.CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(Telephony.Sms.STATUS, status);
        String[] args = new String[]{
                id.toString()
        };
        context.getContentResolver().update(uri, cv, Telephony.Sms._ID + " = ?", args);
        MemeiSMSDB.getInstance().updateSMSMessageStatus(id, status);
    }

    /**
     * Each id is looked up in canonical-addresses; the result keeps the input order and length,
     * with "" where an id cannot be resolved.
     */
    public static ArrayList<String> getThreadPhoneNumbers(ArrayList<Integer> threadIds){
        ArrayList<String> threadPhoneNumbers = new ArrayList<>();
        for(Integer id : threadIds){
            String phoneNumber = getPhoneNumberFromAddressId(id);
            threadPhoneNumbers.add(phoneNumber);
        }
        return threadPhoneNumbers;
    }

    public static String getPhoneNumberFromAddressId(Integer id) {
        // canonical-addresses maps each address id to one stored address string.
        Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "canonical-addresses");
        String[] projection = new String[] {
                Telephony.Mms.Addr.ADDRESS
        };
        String[] args = new String[]{
                String.valueOf(id)
        };
        Cursor query = null;
        try {
            query = context.getContentResolver().query(uri, projection, Telephony.Mms.Addr._ID + " = ?", args, null);
            if (query != null && query.moveToFirst()) {
                return query.getString(query.getColumnIndexOrThrow(Telephony.Mms.Addr.ADDRESS));
            }
        }catch (Exception e) {
            // Query failures and missing rows both give "".
            return "";
        }finally {
            if (query != null) {
                query.close();
            }
        }
        return "";
    }

    /**
     * One name per number, in input order, so the names line up with the phone list.
     */
    public static ArrayList<String> getThreadContactNames(ArrayList<String> phoneNumbers){
        ArrayList<String> contactNames = new ArrayList<>();
        for(String phone : phoneNumbers){
            String name = ContactUtils.getNameFromPhoneNumber(phone);
            contactNames.add(name);
        }
        return contactNames;
    }

    // Returns the phone numbers of the recipients of a thread
    public static ArrayList<String> getThreadParticipants(long threadId) {
        String[] projection = new String[] {
                Telephony.Threads.RECIPIENT_IDS
        };
        // Uses the conversations URI with simple=true so the row carries recipient_ids.
        Uri uri = Uri.parse(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI + "?simple=true");
        String selection = Telephony.Threads._ID + " = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(threadId)
        };
        ArrayList<String> receiverPhones = new ArrayList<>();
        Cursor c = context.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                String recipientIds = c.getString(c.getColumnIndexOrThrow(Telephony.Threads.RECIPIENT_IDS));
                ArrayList<Integer> recipients = new ArrayList<>();
                for (String s : recipientIds.split(" ")) {
                    // Only digit tokens become ids.
                    if (TextUtils.isDigitsOnly(s)) {
                        recipients.add(Integer.valueOf(s));
                    }
                }
                receiverPhones = getThreadPhoneNumbers(recipients);
            }
            c.close();
        }
        // Empty when the cursor is null or no thread matches.
        return receiverPhones;
    }

}
