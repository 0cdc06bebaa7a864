/*
 * Handles incoming SMS broadcasts: it joins the message parts, finds the thread by sender, writes
 * the message into the store itself, starts a thread sync, updates MemeiSMSDB and tells a
 * registered listener. Unless showNotifications finds the user already viewing the list or that
 * chat, it then posts one notification per thread. The notification has open and mark-as-read
 * actions, plus reply on Android N and up. The MMS and status receivers also use its nested
 * SMSMMSListener interface as their callback type.
 */
package e.memeimessage.app.receivers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadUtils;

import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Thread open in SMSChat, with 0 for none. Together with isSMSTab it is set through
     * setNotificationBlockers and read in showNotifications.
     */
    public static long activeThread = 0;
    public static boolean isSMSTab;

    //Listeners
    public static SMSMMSListener SMSMMSListener;

    public static void setNotificationBlockers(long threadId, boolean isSMSTab) {
        SMSReceiver.activeThread = threadId;
        SMSReceiver.isSMSTab = isSMSTab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //Check the action
        String action = intent.getAction();
        if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            this.handleIncomingSMS(context, intent);
        }
    }

    private void handleIncomingSMS(Context context, Intent intent) {

        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

        String phoneNumber = "";
        String subject = "";
        String message = "";
        long receivedTime = 0;
        long threadId = 0;

        // Subscription id from the broadcast, -1 when absent; it is stored with the written
        // message.
        int subscriptionId = intent.getIntExtra("subscription", -1);

        // A long SMS arrives as several parts. Their bodies are appended in order, while the
        // number, subject, time and thread id come from the last part handled. A null part stops
        // the loop and keeps what was joined so far. receivedTime is the device clock, not a time
        // taken from the message.
        for (SmsMessage sms : messages) {

            if (sms == null) {
                break;
            }

            phoneNumber = sms.getOriginatingAddress();
            subject = sms.getPseudoSubject();
            message += sms.getMessageBody();
            receivedTime = System.currentTimeMillis();

            //Get the thread id
            threadId = ThreadUtils.getThreadIdByAddress(phoneNumber);
        }

        boolean isValidThread = false;

        // Thread id 0, whether getThreadIdByAddress returned 0 or there were no parts, means
        // nothing is written, synced, passed on or shown.
        if (threadId != 0) {
            isValidThread = true;
        }

        if (!isValidThread) {
            return;
        }

        //Insert the sms manually
        long contentId = ThreadUtils.writeNewMessage(phoneNumber, subject, message, receivedTime, 0, threadId, 1, subscriptionId);

        //Sync the sms database
        new SMSThreadSyncTask(context, null).execute(threadId);

        //Notify the database that the thread has been updated
        MemeiSMSDB.getInstance().updateSMSConversationModified(threadId, receivedTime, message);

        //If activity is on foreground, then send to that listener
        if (SMSReceiver.SMSMMSListener != null) {
            // The listener is told only when a row id came back. It is called before the
            // visibility check, so an open screen gets the message even without a notification.
            if (contentId != 0) {
                SMSReceiver.SMSMMSListener.onNewSMSReceived(message, phoneNumber, threadId, contentId);
            }
        }

        //Check if the current conversation is opened
        //Otherwise don't do anything
        if (!showNotifications(threadId)) {
            return;
        }

        this.createNotificationChannel(context);

        //Try to find the sender name if any
        String sender = SMSUtils.getContactName(context, phoneNumber);

        //Set up the new notification
        Intent chatIntent = new Intent(context, SMSChat.class);
        chatIntent.putExtra("threadId", threadId);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The thread id is the request code for the open, mark-as-read and reply PendingIntents;
        // their different targets keep them apart. The int cast keeps only the low 32 bits.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) threadId, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent markAsReadIntent = new Intent(context, MarkAsReadReceiver.class);
        markAsReadIntent.putExtra("threadId", threadId);
        markAsReadIntent.setAction(SMS.ACTION_MARK_AS_READ);

        // FLAG_CANCEL_CURRENT cancels any earlier mark-as-read PendingIntent for this thread and
        // makes a new one, so only the newest notification's button works. The MMS path instead
        // updates the existing PendingIntent.
        PendingIntent markAsReadPendingIntent = PendingIntent.getBroadcast(context, (int) threadId, markAsReadIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, SMS.SMS_INCOMING_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle().setSummaryText("New message")
                                .bigText(message))
                        .setContentTitle(sender)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (isValidThread) {
            mBuilder.setContentIntent(contentIntent);
        }

        mBuilder.addAction(R.drawable.ic_mark_as_read, "Mark as read", markAsReadPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            RemoteInput remoteInput = new RemoteInput.Builder(SMS.REMOTE_INPUT_MARK_AS_REPLY)
                    .setLabel("Reply")
                    .build();

            ArrayList<String> phones = new ArrayList<>();
            // The reply goes to the single sender number taken from the parts.
            phones.add(phoneNumber);

            Intent directReply = new Intent(context, DirectReplyReceiver.class);
            directReply.putExtra("threadId", threadId);
            directReply.putExtra("addresses", phones);

            PendingIntent directReplyPI = PendingIntent.getBroadcast(context, (int) threadId, directReply, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(R.drawable.ic_send_icon_ms,
                            "Reply", directReplyPI)
                            .addRemoteInput(remoteInput)
                            .build();

            mBuilder.addAction(action);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting under the thread id replaces an earlier notification of the same thread instead
        // of adding a second one.
        notificationManager.notify((int) threadId, mBuilder.build());
    }

    /**
     * Suppresses the notification while Messages is in front with isSMSTab set, or while SMSChat
     * is in front showing this same thread. For example, activeThread 12 blocks thread 12 but not
     * thread 30, and activeThread 0 never blocks. No foreground activity gives true.
     */
    public boolean showNotifications(long threadId) {
        MemeiApplication memeiAppInstance = MemeiApplication.getInstance();
        Activity activity = memeiAppInstance.getForegroundActivity();

        if (activity != null) {
            ComponentName cn = activity.getComponentName();

            if (cn.getClassName().equals(Messages.class.getName()) && SMSReceiver.isSMSTab) {
                return false;
            }
            if (cn.getClassName().equals(SMSChat.class.getName()) && SMSReceiver.activeThread != 0) {
                if (SMSReceiver.activeThread == threadId) {
                    return false;
                }
            }
        }
        return true;
    }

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
     * Callback for the open screen covering new SMS and MMS, sent and delivered status updates,
     * and MMS sent; each receiver holds its own static reference to one.
     */
    public interface SMSMMSListener {
        void onNewSMSReceived(String message, String from, long threadId, long contentId);

        void onSMSStatusReceived(long id, int type);

        void onSMSDeliveredReceived(long id, int type);

        void onNewMMSReceived(String message, String from, long threadId);

        void onMMSSentReceived();
    }
}
