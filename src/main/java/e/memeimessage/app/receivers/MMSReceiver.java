/*
 * Turns each incoming MMS into an optional notification. onMessageReceived gets the message from
 * MMSUtils, starts a thread sync, and finds the conversation title and phone numbers in MemeiSMSDB
 * or the threads provider. It then tells any registered listener and posts a notification with
 * open and mark-as-read actions, plus inline reply from Android N on. showNotifications reads the
 * static blockers set by setNotificationBlockers, which suppresses the notification while the user
 * is already looking at the message list or that same chat.
 */
package e.memeimessage.app.receivers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.klinker.android.send_message.MmsReceivedReceiver;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadUtils;

import java.util.ArrayList;

public class MMSReceiver extends MmsReceivedReceiver {

    /**
     * Thread shown in SMSChat, with 0 meaning none. These fields are separate from SMSReceiver's,
     * so setting one class's blockers leaves the other's unchanged.
     */
    public static long activeThread = 0;
    public static boolean isSMSTab;

    //Listeners
    public static SMSReceiver.SMSMMSListener mmsReceiverListener;

    public static void setNotificationBlockers(long threadId, boolean isSMSTab) {
        MMSReceiver.activeThread = threadId;
        MMSReceiver.isSMSTab = isSMSTab;
    }

    @Override
    public void onMessageReceived(Context context, Uri messageUri) {

        Bitmap resource;

        MemeiMessage originalMessage = MMSUtils.interceptMMS();
        // A null from interceptMMS ends handling with no sync, no listener call and no
        // notification.
        if (originalMessage == null) { return; }

        String content = originalMessage.getContent();

        if (originalMessage.hasAttachments()) {
            // Only messages with attachments get a preview bitmap, which is used as the large icon
            // further down.
            resource = MMSUtils.getMMSPreview(originalMessage);
        } else {
            resource = null;
        }
        long threadId = originalMessage.getThreadId();

        //Sync the sms database, as SMSReceiver does, so the notification opens a stored thread
        new SMSThreadSyncTask(context, null).execute(threadId);

        createNotificationChannel(context);

        //Get the first conversation it can find from this thread
        //Try to find the previous user object
        MemeiSMSConversation previousMSGObject = (MemeiSMSConversation) MemeiSMSDB.getInstance().getConversation(threadId);

        //Not found in cache
        if (previousMSGObject == null) {

            //Try the threads content provider
            ArrayList<MemeiSMSConversation> matchingThread = ThreadUtils.getConversations(threadId);

            // Takes the first conversation the provider returns for the thread; an empty result
            // leaves previousMSGObject null.
            if (matchingThread.size() > 0) {
                previousMSGObject = matchingThread.get(0);
            }
        }

        //Final data
        String sender = previousMSGObject != null ? previousMSGObject.getTitle() : null;
        // When no conversation is found, the title is null and the reply action gets an empty
        // address list.
        ArrayList<String> phones = previousMSGObject != null ? previousMSGObject.getPhoneNumbers() : new ArrayList<>();

        // The listener is called before the visibility check, so an open screen hears of every
        // intercepted MMS even when no notification is posted.
        if (MMSReceiver.mmsReceiverListener != null) {
            mmsReceiverListener.onNewMMSReceived(content, originalMessage.getSenderId(), threadId);
        }

        //Check if the current conversation is opened
        //Otherwise don't do anything
        if (!showNotifications(threadId)) {
            return;
        }

        //Set up the new notification
        Intent chatIntent = new Intent(context, SMSChat.class);
        chatIntent.putExtra("threadId", threadId);
        // CLEAR_TOP together with SINGLE_TOP reuses an SMSChat already on top instead of stacking
        // another one.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The content, mark-as-read and reply PendingIntents share the thread id as request code
        // but target different components, so they stay distinct. FLAG_UPDATE_CURRENT swaps in the
        // newest extras for the same thread. The int cast keeps only the low 32 bits of the id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) threadId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent markAsReadIntent = new Intent(context, MarkAsReadReceiver.class);
        markAsReadIntent.putExtra("threadId", threadId);
        markAsReadIntent.setAction(SMS.ACTION_MARK_AS_READ);

        // Each thread uses its thread id as the request code, so its mark-as-read
        // PendingIntent stays valid alongside those of other threads.
        PendingIntent markAsReadPendingIntent = PendingIntent.getBroadcast(context, (int) threadId, markAsReadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, SMS.SMS_INCOMING_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().setSummaryText("New MMS message")
                                .bigText(content))
                        .setContentTitle(sender)
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(contentIntent);

        if (resource != null) {
            mBuilder.setLargeIcon(resource);
        }

        mBuilder.addAction(R.drawable.ic_mark_as_read, "Mark as read", markAsReadPendingIntent);

        // Inline reply through RemoteInput is added only on API 24 and up; older devices get just
        // the open and mark-as-read actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            RemoteInput remoteInput = new RemoteInput.Builder(SMS.REMOTE_INPUT_MARK_AS_REPLY)
                    .setLabel("Reply")
                    .build();

            Intent directReply = new Intent(context, DirectReplyReceiver.class);
            directReply.putExtra("threadId", threadId);
            // DirectReplyReceiver reads these two extras under the same keys and sends the reply
            // to every number in the list.
            directReply.putStringArrayListExtra("addresses", phones);

            PendingIntent directReplyPI = PendingIntent.getBroadcast(context, (int) threadId, directReply, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(R.drawable.ic_send_icon_ms,
                            "Reply", directReplyPI)
                            .addRemoteInput(remoteInput)
                            .build();

            mBuilder.addAction(action);
        }


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification id is the thread id, so a newer message in the same thread replaces the
        // earlier notification, and the cancel calls in MarkAsReadReceiver and DirectReplyReceiver
        // remove it.
        notificationManager.notify((int) threadId, mBuilder.build());

    }

    @Override
    public void onError(Context context, String message) {

    }

    /**
     * Called for every message. Creating a channel that already exists with the same id does not
     * change its importance, so repeated calls are harmless.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(SMS.SMS_INCOMING_CHANNEL_ID, SMS.SMS_INCOMING_CHANNEL_TITLE, importance);
            channel.setDescription(SMS.SMS_INCOMING_CHANNEL_DESC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns false when the foreground activity is Messages with isSMSTab set, or SMSChat with a
     * nonzero activeThread equal to threadId. Example: with activeThread 7 in SMSChat, it gives
     * false for thread 7 and true for thread 8. With no foreground activity it returns true.
     */
    public boolean showNotifications(long threadId){

        MemeiApplication memeiAppInstance = MemeiApplication.getInstance();
        Activity activity = memeiAppInstance.getForegroundActivity();

        if(activity != null){
            ComponentName cn = activity.getComponentName();

            if(cn.getClassName().equals(Messages.class.getName()) && MMSReceiver.isSMSTab ){
                return false;
            }
            if(cn.getClassName().equals(SMSChat.class.getName()) && MMSReceiver.activeThread != 0){
                if (MMSReceiver.activeThread == threadId) {
                    return false;
                }
            }
        }

        return true;
    }
}
