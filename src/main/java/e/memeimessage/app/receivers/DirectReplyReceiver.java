/*
 * Handles the Reply action on incoming-message notifications: it reads the typed text and sends it
 * as a new message to the intent's addresses on the intent's thread. It then clears that thread's
 * notification and marks the thread read. Sent and delivered status come back through
 * SMSStatusSentReceiver and SMSStatusDeliveredReceiver.
 */
package e.memeimessage.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.util.sms.ThreadMarkAsReadTask;

import java.util.ArrayList;

public class DirectReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //Get the receiver address
        //Get the receiver thread id
        ArrayList<String> addresses = intent.getStringArrayListExtra("addresses");
        // A missing extra yields thread 0. The notification id cancelled below is this value cast
        // to int, which matches the id the receivers post with.
        long threadId = intent.getLongExtra("threadId", 0);

        String message = RemoteInput.getResultsFromIntent(intent).getCharSequence(SMS.REMOTE_INPUT_MARK_AS_REPLY).toString();

        //Dont process empty message
        if(TextUtils.isEmpty(message)){
            // An empty reply returns before sending, so the notification stays and the thread
            // stays unread.
            return;
        }

        //Now simply sent the sms
        Settings sendSettings = new Settings();
        sendSettings.setUseSystemSending(true);
        sendSettings.setDeliveryReports(true);

        Transaction transaction = new Transaction(context, sendSettings);
        String[] receiverArray = addresses.toArray(new String[0]);
        Message newMessage = new Message(message, receiverArray);

        Intent smsSentIntent = new Intent(context, SMSStatusSentReceiver.class);
        Intent smsDeliveredIntent = new Intent(context, SMSStatusDeliveredReceiver.class);

        // A send failure only shows a toast; the notification is still cancelled and the thread is
        // still marked read afterwards.
        try {
            transaction.setExplicitBroadcastForSentSms(smsSentIntent);
            transaction.setExplicitBroadcastForDeliveredSms(smsDeliveredIntent);
            transaction.sendNewMessage(newMessage, threadId);
        } catch (Exception e){
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
        }

        //Clear the current notification
        NotificationManagerCompat.from(context).cancel((int) threadId);

        //Mark as read
        new ThreadMarkAsReadTask().execute(threadId);
    }
}
