/*
 * Handles delivery reports for sent SMS. It takes the message id from the last segment of the
 * message_uri extra, so a URI ending in 42 gives 42. It then writes status 0 for that id and tells
 * the listener. Intents without that extra do nothing.
 */
package e.memeimessage.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.DeliveredReceiver;

import e.memeimessage.app.util.sms.ThreadUtils;

public class SMSStatusDeliveredReceiver extends DeliveredReceiver {

    //Listeners
    public static SMSReceiver.SMSMMSListener smsmmsListener;

    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {

        //Id + Uri
        if(intent.getExtras().containsKey("message_uri")){
            long id = Long.valueOf(Uri.parse(intent.getStringExtra("message_uri")).getLastPathSegment());

            ThreadUtils.updateMessageStatus(id, 0);

            if(smsmmsListener!=null){
                smsmmsListener.onSMSDeliveredReceived(id, 0);
            }
        }
    }

}
