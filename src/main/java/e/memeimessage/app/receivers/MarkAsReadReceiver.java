/*
 * Handles the Mark as read notification action by cancelling the notification posted under the
 * thread id and marking that thread read.
 */
package e.memeimessage.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.util.sms.ThreadMarkAsReadTask;

public class MarkAsReadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents with any other action are dropped; the notifications set this action on the
        // broadcast they send here.
        if(!SMS.ACTION_MARK_AS_READ.equals(intent.getAction())){
            return;
        }

        //Thread id of the notification
        long threadId = intent.getLongExtra("threadId", 0);

        //Remove from the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel((int) threadId);

        //Mark as read
        new ThreadMarkAsReadTask().execute(threadId);
    }
}
