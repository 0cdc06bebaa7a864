/*
 * Relays every broadcast it receives, whatever the intent holds, to one static listener; with no
 * listener set, the broadcast is ignored.
 */
package e.memeimessage.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExternalAppAckReceiver extends BroadcastReceiver {
    /**
     * Static, so whichever code set it last gets every acknowledgement.
     */
    public static ExAppCommunicationAckListener exAppCommunicationAckListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(exAppCommunicationAckListener != null) {
            exAppCommunicationAckListener.onAcknowledge();
        }
    }

    public interface ExAppCommunicationAckListener{
        void onAcknowledge();
    }
}
