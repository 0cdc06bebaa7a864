/*
 * Reacts to the library's MMS-sent status callback. After the base class handles it, a RESULT_OK
 * code notifies the registered listener, and every other code is ignored.
 */
package e.memeimessage.app.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.klinker.android.send_message.MmsSentReceiver;

public class MMSSentReceiver extends MmsSentReceiver {

    //Listeners
    public static SMSReceiver.SMSMMSListener mmsReceiverListener;

    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int rc) {
        // Base handling runs first, before any listener sees the result.
        super.onMessageStatusUpdated(context, intent, rc);

        switch (rc) {
            case Activity.RESULT_OK:
                if(MMSSentReceiver.mmsReceiverListener != null){
                    mmsReceiverListener.onMMSSentReceived();
                }

                break;
            default:
                break;
        }
    }

}
