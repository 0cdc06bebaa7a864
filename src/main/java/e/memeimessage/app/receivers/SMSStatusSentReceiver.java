/*
 * Handles sent-status reports for outgoing SMS. It reads the message id from the last segment of
 * the message_uri extra and picks a type value. It stores that value through ThreadUtils and
 * passes the same id and value to the listener.
 */
package e.memeimessage.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.SentReceiver;

import e.memeimessage.app.util.sms.ThreadUtils;

public class SMSStatusSentReceiver extends SentReceiver {

    //Listeners
    public static SMSReceiver.SMSMMSListener smsStatusReceiverListener;

    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int rc) {

        //Id + Uri
        if (intent.getExtras().containsKey("message_uri")) {

            int status;

            long id = Long.valueOf(Uri.parse(intent.getStringExtra("message_uri")).getLastPathSegment());

            // Only the presence of errorCode decides the value, whatever its content: 5 when it is
            // present, 2 when it is absent.
            if (intent.getExtras().containsKey("errorCode")) {
                //Means failure
                status = 5;
            } else {
                status = 2;
            }

            ThreadUtils.updateMessageType(id, status);

            if (smsStatusReceiverListener != null) {
                smsStatusReceiverListener.onSMSStatusReceived(id, status);
            }
        }
    }

}
