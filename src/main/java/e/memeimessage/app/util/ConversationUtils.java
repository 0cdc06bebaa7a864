/*
 * Static helpers for the chat screens: conversation titles and last-message previews, date,
 * duration and alpha formatting, Uri-to-path lookups, image-to-Base64 conversion, backup export,
 * avatar loading and avatar-tap routing. Most helpers stand alone and hold no state; some read
 * shared state such as the chat style in Prefs or the MemeiDB and OpenAIService singletons. The AI
 * duplicate flow chains methods: callers can check eligibility with the two isEligible methods,
 * then createAIDuplicateChat copies and reverses the history, sends it through OpenAIService, and
 * in the callback creates a bot conversation in MemeiDB, copies the old messages with remapped
 * senders, adds the bot replies and reports through CreateAIChatEvents.
 */
package e.memeimessage.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.screens.chat.local.LocalChatProfile;
import e.memeimessage.app.screens.chat.local.group.LocalGroupSettings;
import e.memeimessage.app.services.OpenAIService;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.ConversationUserPopup;
import e.memeimessage.app.view.chatHeader.MemeiTopBarManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationUtils {

    /**
     * @param convUsers
     * @return a conversation name based on number of users
     */
    public static String generateConversationName(ArrayList<MemeiConvUser> convUsers){
        // An empty list gives an empty title, one user gives just that name, and two give "A & B".
        if(convUsers.size() == 0){
            return "";
        } else if(convUsers.size() == 1){
            return convUsers.get(0).getName();
        } else if(convUsers.size() == 2){
            return String.format("%s & %s", convUsers.get(0).getName(), convUsers.get(1).getName());
        } else {
            String phrase = "";
            // With four users A, B, C, D the loop runs size - 2 = 2 times, building "A, B, ", and
            // the last two are joined after it, giving "A, B, C & D".
            for(int j=0; j<convUsers.size() - 2; j++){
                phrase += convUsers.get(j).getName() + ", ";
            }
            int finalListSize = convUsers.size();
            phrase += String.format("%s & %s", convUsers.get(finalListSize - 2).getName(), convUsers.get(finalListSize - 1).getName());
            return phrase;
        }
    }

    /**
     * @param message message object
     * @return formatted message body
     */
    public static String generateLastMessage(MemeiMessage message){
        String lastMessage = "";

        // Types not listed here leave the preview empty; a null type throws NullPointerException
        // from the String switch.
        switch (message.getMessageType()){
            case "text":
            case "centered":
                lastMessage = message.getContent();
                break;
            case "attachment":
            case "centered_attachment":
                lastMessage = "Image";
                break;
            case "video":
            case "centered_video":
                lastMessage = "Video";
                break;
            case "audio":
                lastMessage = "Audio";
                break;
            case "sticker":
                lastMessage = "Sticker";
                break;
        }
        return  lastMessage;
    }

    /**
     * @return up to MAX_GALLERY_IMAGES image attachments from the camera folder
     */
    public static ArrayList<MemeiAttachment> getAllPhotos(){
        ArrayList<MemeiAttachment> attachments = new ArrayList<>();
        // Only files directly inside DCIM/Camera are scanned, with no descent into subfolders.
        String camera_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

        File[] filesInCameraFolder = new File(camera_path).listFiles();

        // listFiles gives null when the folder is missing or unreadable, so the result is then an
        // empty list.
        if (filesInCameraFolder != null) {
            for (File file : filesInCameraFolder) {
                // The type is guessed from the file name's extension alone, so files are not
                // opened here.
                String mimeType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());

                if (mimeType != null && mimeType.startsWith("image")){
                    MemeiAttachment attachment = new MemeiAttachment(file.getAbsolutePath(), Conversation.MEDIA_TYPE.IMAGE);
                    Uri file_uri = Uri.fromFile(file);
                    attachment.setFileURI(file_uri);
                    attachments.add(attachment);
                } if (attachments.size() == Conversation.MAX_GALLERY_IMAGES) {
                    break;
                }
            }
            // Reversed so the image found last comes first in the list.
            Collections.reverse(attachments);
        }else{
            return  attachments;
        }

        return attachments;
    }

    /**
     * Parses with the device's default time zone and gives epoch milliseconds; text that does not
     * match yyyy-MM-dd HH:mm:ss is logged and gives 0.
     */
    public static long formatLastMessageTimeAsTimestamp(String lastMessageTime){
        SimpleDateFormat dmyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            Date lastMessageDate = dmyFormat.parse(lastMessageTime);
            calendar.setTimeInMillis(lastMessageDate.getTime());
            return lastMessageDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same parsing as above, but turns the moment into a list label; a failed parse gives an empty
     * string.
     */
    public static String formatLastMessageTime(String lastMessageTime){

        SimpleDateFormat dmyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            Date lastMessageDate = dmyFormat.parse(lastMessageTime);
            calendar.setTimeInMillis(lastMessageDate.getTime());
            Calendar cal = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            // add rolls over month and year bounds, so yesterday is matched by its own year and
            // day of year even across a year boundary.
            yesterday.add(Calendar.DATE, -1);
            //today
            if(cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && cal.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)){
                // A time today is shown as a 12-hour clock time with an AM or PM marker.
                return DateFormat.format("h:mm aa", calendar).toString();
            }
            //yesterday
            else if(yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)){
                return "Yesterday";
            }else{
               // Everything else, including older messages and future times, gets only the English
               // weekday name, so messages from different weeks on the same weekday look alike.
               return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime().getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension with DIP multiplies by the screen density, e.g. 16 dp at density 2.0
        // gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Validate that all the passed permissions are granted
     */
    public static boolean checkPermissions(String[] perm, Context context){

        // Stops at the first permission not granted; an empty array returns true.
        for(String permission: perm){
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

    /**
     * Helper function to get the real file path from uri
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        // A null resolver or null cursor gives an empty string; only the first row's image DATA
        // column is read, and the cursor is closed in finally even if reading throws.
        if(context.getContentResolver() != null) {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String realPath = cursor.getString(idx);
                    return realPath;
                } finally {
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * Helper function to retrieve a real path from AUDIO uri
     */
    public static String getRealPathFromAudioURI(Uri contentUri, Context context) {
        String[] projection = { MediaStore.Audio.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        // loadInBackground runs the query on the calling thread, so this call blocks;
        // getColumnIndexOrThrow throws if the provider has no DATA column.
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


    /**
     * Helper function to retrieve a real path from VIDEO uri
     */
    public static String getRealPathFromVideoURI(Uri contentUri, Context context) {
        // Same lookup as the audio variant, projecting the video DATA column instead.
        String[] projection = { MediaStore.Video.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


    public static String fileToExternalImagePath(String path, boolean isSticker) throws Exception {
        // Round trip through Base64: the file is decoded and recompressed by fileToBase64, then
        // FileUtils writes that data as a new external image whose path is returned; errors from
        // either step propagate.
        return FileUtils.base64ToExternalImage(fileToBase64(path, isSticker)).getAbsolutePath();
    }

    public static String base64ToExternalImagePath(String content) throws Exception {
        return FileUtils.base64ToExternalImage(content).getAbsolutePath();
    }

    public static String fileToBase64(String filePath, boolean isSticker) throws Exception {
        File file = new File(filePath);
        // A missing file and a file BitmapFactory cannot decode both end in the same exception
        // below.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Stickers go to PNG, which keeps transparency and ignores the quality value;
                // other images go to JPEG at BITMAP_COMPRESSION quality, dropping any alpha.
                bitmap.compress(isSticker ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, Conversation.BITMAP_COMPRESSION, byteArrayOutputStream);
                // Base64.DEFAULT wraps the output with line breaks.
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
        }
        throw new Exception("Unable to attach the image");
    }

    /**
     * Disables recycling of the message view types used by the current chat style
     * @param pool
     */
    public static void configureRecyclerViewPool(RecyclerView.RecycledViewPool pool) {
        // A recycled-view maximum of 0 makes the pool keep no spare holders of that type, so these
        // message views are always created anew. Each style has its own set of type ids; an
        // unknown or missing style falls to default and gets the iPhone-style ids, and both
        // WhatsApp styles share one set.
        String mViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");

        switch (mViewType){
            case "CONVERSATION_IPHONE_STYLE":
            default:
                pool.setMaxRecycledViews(1023, 0);
                pool.setMaxRecycledViews(1021, 0);
                pool.setMaxRecycledViews(1022, 0);
                pool.setMaxRecycledViews(1013, 0);
                pool.setMaxRecycledViews(1011, 0);
                pool.setMaxRecycledViews(1012, 0);
                pool.setMaxRecycledViews(1080, 0);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                pool.setMaxRecycledViews(3023, 0);
                pool.setMaxRecycledViews(3021, 0);
                pool.setMaxRecycledViews(3022, 0);
                pool.setMaxRecycledViews(3013, 0);
                pool.setMaxRecycledViews(3011, 0);
                pool.setMaxRecycledViews(3012, 0);
                pool.setMaxRecycledViews(3080, 0);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                pool.setMaxRecycledViews(4023, 0);
                pool.setMaxRecycledViews(4021, 0);
                pool.setMaxRecycledViews(4022, 0);
                pool.setMaxRecycledViews(4013, 0);
                pool.setMaxRecycledViews(4011, 0);
                pool.setMaxRecycledViews(4012, 0);
                pool.setMaxRecycledViews(4080, 0);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                pool.setMaxRecycledViews(2023, 0);
                pool.setMaxRecycledViews(2021, 0);
                pool.setMaxRecycledViews(2022, 0);
                pool.setMaxRecycledViews(2013, 0);
                pool.setMaxRecycledViews(2011, 0);
                pool.setMaxRecycledViews(2012, 0);
                pool.setMaxRecycledViews(2080, 0);
                break;
        }
    }

    /**
     * Example: 3,725,000 ms gives 1 h, then 125,000 / 60,000 = 2 min and 5,000 / 1,000 = 5 s, so
     * "01:02:05"; 65,000 ms has no hours and gives "01:05". Leftover milliseconds are truncated.
     */
    public static String getAudioDurationAsReadable(long duration){
        StringBuffer buf = new StringBuffer();
        int hours = (int) (duration / (60 * 60 * 1000));
        int minutes = (int) ((duration % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) (duration % (60 * 60 * 1000) % (60 * 1000) / 1000);

        if (hours > 0)
            buf.append(String.format("%02d", hours)).append(":");
        buf.append(String.format("%02d", minutes)).append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }


    /**
     * Create a conversation backup file
     * @param context the activity over which the writing function will be called
     * @param convIds the ids of the conversations to include in the backup
     * @param addons additional export data
     */
    public static void createBackUpFile(Context context, String[] convIds, String[] addons, boolean withAttachments, @Nullable MemeiTopBarManager topBarManagerListener) {

        // The export runs before the try, so an exception from it is not caught by the handler
        // below.
        JSONObject backupDump = MemeiDB.getInstance().exportConversations(convIds, addons, withAttachments);

        try {
            FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_BACKUP_DIRECTORY);
            // Named by the current epoch milliseconds, so repeated exports get separate files.
            String fileName = String.format("%d.json", System.currentTimeMillis());
            String backUpPath = String.format("%s/%s", FilePaths.EXTERNAL_BACKUP_DIRECTORY, fileName);
            FileUtils.createFileInExternalStorage(backUpPath, true);
            FileUtils.writeFileInExternalStorage(context, backUpPath, true, backupDump.toString());
            // The top bar is toggled only after writing and sharing have all succeeded.
            FileUtils.shareFile(context, FileUtils.getFileInExternalStorage(backUpPath, true), "Share chat export");
            if(topBarManagerListener != null) {
                topBarManagerListener.toggleTopBar();
            }
        }catch (Exception e){
            // The error path casts context to Activity, so callers must pass an Activity or the
            // cast throws inside the catch.
            Notifier.showMessage("Unable to write backup file", false, (Activity) context);
        }
    }


    public static void setLocalProfileAvatar(ImageView imageView, String uriPath, Context context){
        // The loader is chosen by substring: content Uris use Glide with a placeholder, Firebase
        // Storage URLs use Picasso, and anything else uses plain Glide.
        if(uriPath.contains("content://")){
            Glide.with(context).load(uriPath).placeholder(R.drawable.ic_user).into(imageView);
        }else if(uriPath.contains("firebasestorage.googleapis.com")){
            Picasso.get().load(uriPath).into(imageView);
        }else{
            // Glide reports load failures later through the request, so this catch only covers
            // exceptions thrown while the request is being built.
            try {
                Glide.with(context).load(uriPath).into(imageView);
            }catch (Exception e){
                Glide.with(context).load(R.drawable.ic_user2_21).into(imageView);
            }
        }
    }

    public static void attachAvatarPopup(View target, MemeiConvUser convUser){
        // Replaces any earlier click listener on the view; the check runs at click time, so only
        // local users without a phone number get the popup, and other clicks do nothing.
        target.setOnClickListener(view -> {
            if(!convUser.isRemote() && TextUtils.isEmpty(convUser.getPhoneNumber())) {
                new ConversationUserPopup(target.getContext(), convUser).show();
            }
        });
    }

    /**
     * Navigate to the associated conversation user from the top bar avatar click
     * @param context
     * @param conversation
     * @param convUsers
     */
    public static void navigateToFromTopBarAvatar(Context context, MemeiConversation conversation, ArrayList<MemeiConvUser> convUsers, TopBarAvatarNavEvents listener){
        Intent intent = null;
        // Order matters: a grouped conversation goes to group settings even if it also has a
        // remote reference, remote wins over SMS, and only the rest open a profile. listener must
        // be non-null for remote and SMS conversations.
        if(conversation.isGrouped()){
            intent = new Intent(context, LocalGroupSettings.class);
            intent.putExtra("conversationId", conversation.getId());
            context.startActivity(intent);
        }else if(conversation.getFireRef() != null) {
            listener.onTopBarRemoteAvatarPressed();
        } else if(conversation.isSMSConversation()){
            listener.onTopBarSMSAvatarPressed();
        } else {
            // Only the first user is opened, and nothing happens when the list is empty or that
            // user is "me".
            if(convUsers.size() > 0 ){
                MemeiConvUser convUser = convUsers.get(0);
                if(!convUser.getId().equals("me")) {
                    intent = new Intent(context, LocalChatProfile.class);
                    intent.putExtra(IntentData.EXTRA_CONVUSER_ID, convUser.getId());
                    context.startActivity(intent);
                }
            }
        }
    }


    public static void scrollToBottom(RecyclerView recyclerView, ArrayList<MemeiMessage> currentMessages) {
        // The 200 ms delay lets the list lay out new items first; the size is read when the delay
        // ends. new Handler() uses the calling thread's Looper, so call this from a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(() -> recyclerView.scrollToPosition(currentMessages.size() - 1), 200);
    }

    public static int getRemainingAIChatCredits(int remainingCredits, Double remainingCreditsInDollars) {
        // Adds both balances and truncates toward zero, e.g. 5 credits and 2.75 dollars give 7; a
        // null dollar value throws when unboxed.
        return (int) (remainingCredits + remainingCreditsInDollars);
    }


    /**
     * AI Chat duplicate is not available for group SMS and MMS group conversations; otherwise every
     * conversation user must be valid
     * @param convUsers
     */
    public static boolean isEligibleForAiDuplicateChat(MemeiSMSConversation conversation, ArrayList<MemeiConvUser> convUsers) {
        if(conversation.isGroupSMS()){
            return false;
        } else if(conversation.isMemiMMSGroup()){
            return false;
        }
        return isUsersEligibleForAiDuplicateChat(convUsers, true);
    }

    /**
     * Check that every user is valid, or only that every user has a name when validation is off
     * @param convUsers
     * @param shouldValidatePhoneNumber
     */
    public static boolean isUsersEligibleForAiDuplicateChat(ArrayList<MemeiConvUser> convUsers, boolean shouldValidatePhoneNumber) {
        // An empty user list returns true in both modes.
        for(MemeiConvUser convUser: convUsers) {
            if(shouldValidatePhoneNumber){
                if(!convUser.isValid()) {
                    return  false;
                }
            }else if (TextUtils.isEmpty(convUser.getName())) {
                return false;
            }
        }
        return true;
    }

    public static String compressAIChatPayload(JSONArray payload) throws IOException {
        String jsonString = payload.toString();
        byte[] jsonBytes = jsonString.getBytes("UTF-8");

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
        gzipStream.write(jsonBytes);
        // close must run before toByteArray: it finishes the gzip stream and writes its trailer,
        // without which the bytes would not decompress.
        gzipStream.close();

        byte[] compressedBytes = byteStream.toByteArray();
        String encodedString = Base64.encodeToString(compressedBytes, Base64.DEFAULT);
        return encodedString;
    }

    public static void createAIDuplicateChat(
            ArrayList<MemeiConvUser> convUsers,
            ArrayList<MemeiMessage> messageHistory,
            boolean isSMSConversation,
            CreateAIChatEvents createAIChatEvents) {

        OpenAIService openAIService = OpenAIService.getInstance();
        openAIService.setConversationUsers(convUsers);

        // A copy of the history, which comes newest first; reversed below so it is sent oldest first.
        ArrayList<MemeiMessage> messageDuplication = new ArrayList<>();
        //SMS chats keep at most the newest 30 messages; other chats send the whole history
        if(isSMSConversation && messageHistory.size() > 30) {
            for (int i = 0; i < 30; i++) {
                messageDuplication.add(messageHistory.get(i));
            }
        }else{
            messageDuplication.addAll(messageHistory);
        }

        // The copy is only reversed, never sorted.
        Collections.reverse(messageDuplication);

        // Sorts the caller's own list in place by MemeiMessage's natural order; the callback
        // reverses this same list before storing it, so the caller's list is changed twice.
        Collections.sort(messageHistory);
        // The language tag is fixed to en-US; the reversed copy, not the sorted original, is what
        // gets sent.
        openAIService.sendInitAIDuplicateMessage(messageDuplication, "en-US", new OpenAIService.IOpenAICallback() {
            @Override
            public void onResponse(HashMap<String, String> response, String chatGPTRole) {
                //create the conversation
                MemeiDB db = MemeiDB.getInstance();
                // This map starts empty and is handed to the create call; the direct and
                // phone-number lookups below only hit entries that call puts in it.
                HashMap<String, String> senderConvUserIds = new HashMap<>();
                HashMap<String, String> senderPhoneNumberToIds = new HashMap<>();
                if(isSMSConversation){
                    for(MemeiConvUser user: convUsers) {
                        // Keyed by phone number, so users sharing a number keep only the last
                        // one's id.
                        senderPhoneNumberToIds.put(user.getPhoneNumber(),  user.getId());
                    }
                }
                long newConversationId = db.createBOTConversationWithConversationUsers(convUsers, response, senderConvUserIds);

                // These are the caller's message objects, so the moment and sender rewrites below
                // change them in place.
                Collections.reverse(messageHistory);
                for(MemeiMessage message: messageHistory) {

                    if(isSMSConversation){
                        //get timestamp
                        String momentAsTimestamp = message.getMoment();
                        Calendar calendar = Calendar.getInstance();
                        // SMS moments are treated as epoch seconds, hence the multiply by 1000; a
                        // moment that is not a whole number throws NumberFormatException inside
                        // the callback.
                        calendar.setTimeInMillis(Long.parseLong(momentAsTimestamp) * 1000);
                        message.setMoment(DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString());
                    } else {
                        // Local moments are epoch milliseconds, rewritten likewise.
                        message.setMoment(DateFormat.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(message.getMoment())).toString());
                    }
                    // Own messages keep their sender. Others are remapped: by direct id through
                    // senderConvUserIds, or, for messages with a local id, phone number to old
                    // user id to new id; messages matching neither are not stored.
                    if (message.getSenderId().equals("me")) {
                        db.createConversationMessage(String.valueOf(newConversationId), message, true);
                    } else {
                        if (senderConvUserIds.containsKey(message.getSenderId())) {
                            message.setSenderId(senderConvUserIds.get(message.getSenderId()));
                            db.createConversationMessage(String.valueOf(newConversationId), message, true);
                        }else if(message.getLocalId() != null){
                            //LOCAL SOURCE FILES IMPLEMENTATION (SMS)
                            if(senderPhoneNumberToIds.containsKey(message.getSenderId())) {
                                message.setSenderId(senderConvUserIds.get(senderPhoneNumberToIds.get(message.getSenderId())));
                                db.createConversationMessage(String.valueOf(newConversationId), message, true);
                            }

                        }
                    }
                }

                // Each response entry maps a transcript to the bot sender id and becomes a text
                // message tagged with the role; HashMap iteration gives no fixed order, so these
                // messages are stored in no set order.
                for(String transcript: response.keySet()){
                    String senderIdOnBot = response.get(transcript);
                    MemeiMessage newBotMessage = new MemeiMessage(senderIdOnBot, transcript, "text");
                    newBotMessage.setChatGPTRole(chatGPTRole);
                    db.createConversationMessage(String.valueOf(newConversationId), newBotMessage, false);
                }


                //the conversation is marked as group only when there is more than one conversation user
                createAIChatEvents.onSuccess(String.valueOf(newConversationId), convUsers.size() > 1);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Only an error text equal to the NotEnoughMemiCredits code is reported as out of
                // credits; any other text reports false.
                createAIChatEvents.onFailure(errorMessage.equals(e.memeimessage.app.constants.AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue()));
            }
        });

    }

    /**
     * Results of createAIDuplicateChat, delivered from inside the OpenAIService callback.
     */
    public interface CreateAIChatEvents{
        void onSuccess(String conversationId, boolean isGroupedConversation);
        void onFailure(boolean outOfCredits);
    }

    /**
     * Called by navigateToFromTopBarAvatar for remote and SMS conversations instead of starting an
     * activity.
     */
    public interface TopBarAvatarNavEvents{
        void onTopBarRemoteAvatarPressed();
        void onTopBarSMSAvatarPressed();

    }

    public static float generateAlpha(int convTransparency) {
        // Maps a transparency percent to alpha in 0..1, e.g. 30 gives 0.7 and 0 gives 1.0; nothing
        // is clamped, so values above 100 go negative.
        return (float) (100 - convTransparency) /
                (float) 100;
    }


    public static int getBackgroundAlpha(int convTransparency) {
            // Same mapping onto 0..255, truncated: 30 gives 70 * 255 / 100 = 178.5, stored as 178.
            return (int) ((float) (100 - convTransparency) *
                    (float) 255 / (float) 100);
    }

    public static String getSMSStatus(int status, int sentFlag) {
        // The sent flag decides first; status is only read for sent messages, where 0 means
        // delivered and any other value means just sent. Any other type, inbox included, shows
        // Pending.
        if(sentFlag == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED){
            return  "Not sent. Touch to retry.";
        } if(sentFlag == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX){
            return "Sending...";
        }else if (sentFlag == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT){
            if(status == 0) {
                return "Delivered";
            } return "Sent";
        }else {
           return "Pending...";
        }
    }
}
