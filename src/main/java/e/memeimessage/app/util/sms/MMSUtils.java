package e.memeimessage.app.util.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MMSAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMMSAttachment;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves incoming group MMS into the thread of the non-self recipients and unpacks the JSON bundle
 * carried in their body. It also builds that bundle and the "#M:uid:message" text. Like
 * ContactUtils, it reads a static Context set once by startInstance.
 */
public class MMSUtils {

    // Public
    public static final String MMS_PROTOCOL_HEADER              = "#M";
    public static final String MMS_PROTOCOL_SEPARATOR           = ":";
    /**
     * isFakeRecipient matches with contains, so any address holding this text anywhere counts as
     * fake.
     */
    public static final String MEMI_MMS_RECIPIENT_PREFIX       = "MEMI-USER";
    public static final String MMS_BUNDLE_MESSAGE_TYPE          = "messageType";
    public static final String MMS_BUNDLE_MESSAGE               = "message";
    public static final String MMS_BUNDLE_FAKE_USERS            = "fakeUsers";
    public static final String MMS_BUNDLE_FAKE_USER_ID          = "uid";
    public static final String MMS_BUNDLE_FAKE_USER_NAME        = "name";
    public static final String MMS_BUNDLE_MMS_VERSION           = "version";

    // Private Security - Only Instance Allowed
    private static MMSUtils mmsUtilsInstance;

    // Private
    private static Context context;

    /**
     * Only trips on a second construction; startInstance keeps the first Context.
     */
    private MMSUtils(Context context) {
        if(mmsUtilsInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        MMSUtils.context = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance; the argument of later calls is
     * ignored.
     */
    public static synchronized MMSUtils startInstance(Context context) {
        if(mmsUtilsInstance == null) {
            mmsUtilsInstance = new MMSUtils(context);
        }
        return mmsUtilsInstance;
    }

    /**
     * Reads the newest MMS and returns null when the provider has none. Side effects: it may move
     * the MMS to another thread, delete its original thread, and create or update the conversation
     * in MemeiSMSDB.
     */
    public static MemeiMessage interceptMMS() {
        Uri uri = Telephony.Mms.CONTENT_URI;
        String[] projection = {
                Telephony.Mms._ID,
                Telephony.Mms.DATE,
                Telephony.Mms.READ,
                Telephony.Mms.MESSAGE_BOX,
                Telephony.Mms.THREAD_ID,
                Telephony.Mms.SUBSCRIPTION_ID,
                Telephony.Mms.STATUS
        };
        // The closing and opening parentheses break out of the provider's wrapping of the
        // selection, so GROUP BY thread_id is appended. With the date sort and LIMIT 1, a single
        // row comes back.
        String selection = "1 == 1" + ") GROUP BY (" + Telephony.Mms.THREAD_ID;
        Cursor data = context.getContentResolver().query(uri, projection, selection, null, "date DESC LIMIT 1");
        data.moveToFirst();
        if(data.getCount() > 0) {
            MemeiMessage message = new MemeiMessage();

            long mmsId = data.getLong(data.getColumnIndexOrThrow(Telephony.Mms._ID));
            long threadId = data.getLong(data.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID));
            long date = data.getLong(data.getColumnIndexOrThrow(Telephony.Mms.DATE));
            // Values longer than ten digits are treated as milliseconds. A 13-digit value loses
            // its last three digits and becomes seconds.
            if(String.valueOf(date).length() > 10) {
                date /= 1000;
            }
            int msgBox = data.getInt(data.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
            int status = data.getInt(data.getColumnIndexOrThrow(Telephony.Mms.STATUS));
            data.close();

            // RetrieveConf body
            MemeiMMSAttachment mmsAttachment = ThreadUtils.getMmsAttachment(mmsId);

            String mmsContent = mmsAttachment.text;
            message.setContent(mmsContent);

            message.setMMSAttachment(mmsAttachment);

            // All recipients minus myself
            ThreadUtils.getMMSSender(mmsId);
            ArrayList<String> mmsAddresses = ThreadUtils.getThreadParticipants(threadId);
            Set<String> smsAddresses = new HashSet<>();

            for(int i = 0; i < mmsAddresses.size(); i++) {
                String currentAddress = mmsAddresses.get(i);
                // Spaces are removed from the address only, so "555 0100" matches a stored
                // "5550100" but other formatting differences do not. An empty stored number keeps
                // every address.
                String myAddress = Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "");

                if(!currentAddress.replace(" ", "").equals(myAddress)) {
                    smsAddresses.add(currentAddress);
                }
            }

            // Thread of the remaining recipients; move the MMS there if it differs
            long smsThreadId = Telephony.Threads.getOrCreateThreadId(context, smsAddresses);
            // Equal ids mean the recipient set already has its own thread, so nothing is moved or
            // deleted.
            if(smsThreadId != threadId) {
                MemeiSMSDB memeiDB = MemeiSMSDB.getInstance();
                boolean subThreadExist = memeiDB.isSMSConversationExist(smsThreadId);

                // Move the MMS data to the new thread
                ThreadUtils.tamperMMSData(mmsId, smsThreadId);

                // A new conversation starts as a group that is not ready; setupMMSGroup fills its
                // users and marks it ready.
                if(!subThreadExist) {
                    // Create the conversation on MemeiDB
                    MemeiSMSConversation smsThread = new MemeiSMSConversation();
                    smsThread.setGroupSMS(true);
                    smsThread.setTreadId(smsThreadId);
                    smsThread.setGroupReady(false);
                    smsThread.setDate(date);

                    // Save the thread on MemeiDB
                    MemeiSMSDB.getInstance().createConversation(smsThread);
                }
                // Runs for new and existing conversations so the list shows this MMS's date and
                // text.
                memeiDB.updateSMSConversationModified(smsThreadId, date, mmsContent);

                // Delete the old thread
                ThreadUtils.deleteSMSThread(threadId);
            }

            // Group MMS bodies carry the group's users and the sender
            if(message.isGroupMMSText()) {
                // setupMMSGroup needs the raw JSON body, so it must run before sanitizeMMS
                // replaces the content with the plain message.
                setupMMSGroup(mmsContent, smsThreadId, date);
                message = MMSUtils.sanitizeMMS(message);
            }

            // When no move happened, smsThreadId equals the original threadId.
            message.setThreadId(smsThreadId);

            return message;
        }
        data.close();

        return null;
    }

    /**
     * Builds the version 2 body, with key order not fixed, e.g.
     * {"fakeUsers":[{"uid":"004217","name":"A"}],"message":"#M:004217:hi","messageType":"text","version":2}.
     */
    public static String createGroupMMSBodyBundle(String content, String messageType, ArrayList<MemeiConvUser> users) throws JSONException {
        JSONObject output = new JSONObject();
        JSONArray fakeUsers = new JSONArray();

        for(MemeiConvUser user : users) {
            JSONObject fakeUser = new JSONObject();
            fakeUser.put(MMS_BUNDLE_FAKE_USER_ID, user.getGroupMMSId());
            fakeUser.put(MMS_BUNDLE_FAKE_USER_NAME, user.getName());
            fakeUsers = fakeUsers.put(fakeUser);
        }

        output.put(MMS_BUNDLE_FAKE_USERS, fakeUsers);
        output.put(MMS_BUNDLE_MESSAGE, content);
        output.put(MMS_BUNDLE_MESSAGE_TYPE, messageType);
        output.put(MMS_BUNDLE_MMS_VERSION, 2);

        return output.toString();
    }

    /**
     * Non-JSON content keeps its text and gets type "text". JSON without a version is returned
     * unchanged. Otherwise the type becomes "text" before any protocol unpacking.
     */
    public static MemeiMessage sanitizeMMS(MemeiMessage orphanMessage) {
        try {
            JSONObject bodyResponse = new JSONObject(orphanMessage.getContent());
            if(bodyResponse.has(MMS_BUNDLE_MMS_VERSION)) {
                orphanMessage.setMessageType("text");
                int mmsVersion = bodyResponse.getInt(MMS_BUNDLE_MMS_VERSION);
                if(bodyResponse.has(MMS_BUNDLE_MESSAGE)) {
                    String mmsContent = bodyResponse.getString(MMS_BUNDLE_MESSAGE);
                    // Splitting on ':' must give exactly three parts. "#M:004217:hi" is unpacked,
                    // while "#M:004217:at 5:30" gives four parts and keeps the whole string as
                    // content.
                    String[] mmsContentWithSender = mmsContent.split(":");

                    // Check if Protocol was used
                    if(mmsContentWithSender.length == 3) {
                        if(mmsContentWithSender[0].equals(MMS_PROTOCOL_HEADER)) {
                            // The other party is using Memi, too!
                            String senderId = mmsContentWithSender[1];
                            mmsContent = mmsContentWithSender[2];

                            // Set the Sender and the Content
                            orphanMessage.setSenderId(senderId);
                            orphanMessage.setContent(mmsContent);

                            // Only version 2 bodies may carry messageType; other versions stay
                            // "text".
                            if(mmsVersion == 2) {
                                orphanMessage = version2MMSUnpack(bodyResponse, orphanMessage);
                            }
                        }
                    } else {
                        orphanMessage.setContent(mmsContent);
                    }
                }

            }
        } catch (JSONException e) {
            // Set the Message Type
            orphanMessage.setMessageType("text");
            e.printStackTrace();
        }

        return orphanMessage;
    }

    /**
     * Returns the first image attachment, centre-cropped to its size, or null when there is none
     * or anything fails. get() blocks until Glide finishes, so call this off the main thread.
     */
    public static Bitmap getMMSPreview(MemeiMessage message) {
        try {
            for(MMSAttachment attachment : message.getMMSAttachment().attachments) {
                String mimetype = attachment.getMimetype();
                String uri = attachment.getUriString();

                if (mimetype.startsWith("image/")) {
                    int[] imageWH = attachment.getImageSize(context);
                    FutureTarget<Bitmap> futureTarget =
                            Glide.with(context)
                                    .asBitmap()
                                    .load(uri)
                                    .centerCrop()
                                    .into(imageWH[0], imageWH[1]);
                    return futureTarget.get();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true when the group was already ready or its users were just stored. Returns false
     * for non-JSON bodies, versions other than 2, and missing or empty fakeUsers.
     */
    public static boolean setupMMSGroup(String bodyResponse, long threadId, long date) {
        try {
            JSONObject mmsResponse = new JSONObject(bodyResponse);
            if(mmsResponse.has(MMS_BUNDLE_MMS_VERSION)) {
                int mmsVersion = mmsResponse.getInt(MMS_BUNDLE_MMS_VERSION);
                if(mmsVersion == 2) {
                    if(mmsResponse.has(MMS_BUNDLE_FAKE_USERS)) {
                        JSONArray mmsUsers = mmsResponse.getJSONArray(MMS_BUNDLE_FAKE_USERS);
                        if(mmsUsers.length() > 0) {
                            MemeiSMSDB memeiDB = MemeiSMSDB.getInstance();
                            String convDBId;
                            if(memeiDB.isSMSConversationExist(threadId)) {
                                MemeiSMSConversation memeiConversation = (MemeiSMSConversation) memeiDB.getConversation(threadId);
                                convDBId = memeiConversation.getDBId();
                                // A ready group is left as it is, so later MMS cannot change its
                                // users.
                                if(memeiConversation.isGroupReady()) {
                                    return true;
                                }
                            } else {
                                // Create the conversation on MemeiDB
                                MemeiSMSConversation smsThread = new MemeiSMSConversation();
                                smsThread.setGroupSMS(true);
                                smsThread.setTreadId(threadId);
                                smsThread.setGroupReady(false);
                                smsThread.setDate(date);
                                // The new row's id becomes the key the users are stored under.
                                convDBId = String.valueOf(MemeiSMSDB.getInstance().createConversation(smsThread));
                            }

                            for(int i = 0; i < mmsUsers.length(); i++) {
                                JSONObject tempUser = mmsUsers.getJSONObject(i);
                                String tempUid = tempUser.getString(MMS_BUNDLE_FAKE_USER_ID);
                                // Users already stored under this uid are skipped, so repeated MMS
                                // don't duplicate members.
                                if(!memeiDB.isGroupMMSConvUserExist(convDBId, tempUid)) {
                                    MemeiConvUser convUser = new MemeiConvUser();
                                    convUser.setGroupMMSId(tempUid);
                                    convUser.setName(tempUser.getString(MMS_BUNDLE_FAKE_USER_NAME));
                                    memeiDB.createConversationUser(convDBId, convUser);
                                }
                            }
                            memeiDB.updateMMSGroupReady(convDBId, true);
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Deterministic fake recipient string for each user
    public static String generateFakeRecipient(MemeiConvUser convUser) {
        // A uid of "004217" gives "MEMI-USER-004217".
        return String.format("%s-%s", MEMI_MMS_RECIPIENT_PREFIX, convUser.getGroupMMSId());
    }

    public static boolean isMemiMMSGroupByPhones(ArrayList<String> phones) {
        for(String phone : phones) {
            if(MMSUtils.isFakeRecipient(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps real numbers in their original order.
     */
    public static ArrayList<String> sanitizeMemiMMSGroupPhoneNumbers(ArrayList<String> group) {
        ArrayList<String> output = new ArrayList<>();
        for(String phone : group) {
            if(!MMSUtils.isFakeRecipient(phone)) {
                output.add(phone);
            }
        }
        return output;
    }

    public static String generateMemiMMSThreadTitle(String threadId) {
        MemeiDB memeiDB = MemeiDB.getInstance();
        return ConversationUtils.generateConversationName(memeiDB.getConversationUsers(threadId));
    }

    // Helper Methods
    public static boolean isFakeRecipient(String recipient) {
        return recipient.contains(MEMI_MMS_RECIPIENT_PREFIX);
    }

    /**
     * Six random digits kept as a string, so leading zeros survive, e.g. "004217".
     */
    public static String generateGroupMMSUid() {
        return RandomStringUtils.randomNumeric(6);
    }

    /**
     * "#M" and the uid joined by ':', e.g. "#M:004217:hi"; sanitizeMMS splits it back.
     */
    public static String convertToMMSProtocol(String uid, String message) {
        return String.format("%s%s%s%s%s", MMS_PROTOCOL_HEADER, MMS_PROTOCOL_SEPARATOR, uid, MMS_PROTOCOL_SEPARATOR, message);
    }

    /**
     * Called only for version 2 bodies after the protocol text was recognised.
     */
    private static MemeiMessage version2MMSUnpack(JSONObject bodyResponse, MemeiMessage orphanMessage) throws JSONException {
        if(bodyResponse.has(MMS_BUNDLE_MESSAGE_TYPE)) {
            // Set the Message Type
            String messageType = bodyResponse.getString(MMS_BUNDLE_MESSAGE_TYPE);
            orphanMessage.setMessageType(messageType);
        }
        return orphanMessage;
    }

}
