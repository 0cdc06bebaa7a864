/*
 * An unbound service that sends an SMS with no UI. It reads the recipient from the intent's data
 * URI and the text from EXTRA_TEXT, then sends through the system SMS path, with sent and
 * delivered results broadcast to the two status receivers. Any exception while parsing or sending
 * is swallowed.
 */
package e.memeimessage.app.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.util.sms.ThreadUtils;

public class HeadlessSMSService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is nothing to send; START_NOT_STICKY asks the system not to
        // recreate the service for it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        try {
            String intentString = intent.getDataString();
            if (intentString != null) {
                // The prefixes are stripped in order, then the rest is trimmed and URL-decoded.
                // For example, "smsto:555%201234" passes the "sms:" step unchanged, loses
                // "smsto:", and decodes to "555 1234".
                String recipient = Uri.decode(
                        removePrefix(
                                removePrefix(
                                        removePrefix(
                                                removePrefix(intentString, "sms:"),
                                                "smsto:"),
                                        "mms:"),
                                "mmsto:").trim());
                String body = intent.getStringExtra(Intent.EXTRA_TEXT);
                Settings sendSettings = new Settings();
                sendSettings.setUseSystemSending(true);
                Transaction sendTransaction = new Transaction(this, sendSettings);
                Message message = new Message(body, recipient);

                sendTransaction.setExplicitBroadcastForSentSms(new Intent(this, SMSStatusSentReceiver.class));
                sendTransaction.setExplicitBroadcastForDeliveredSms(new Intent(this, SMSStatusDeliveredReceiver.class));

                // A message is sent only when ThreadUtils returns a nonzero thread id for the
                // recipient; otherwise the method falls through without sending.
                if (ThreadUtils.getThreadIdByAddress(recipient) != 0) {

                    sendTransaction.sendNewMessage(message, ThreadUtils.getThreadIdByAddress(recipient));
                }
            }
        } catch (Exception ignored) {
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns value unchanged when either argument is null or the prefix is absent; for example,
     * ("sms:123", "mms:") gives "sms:123".
     */
    public static String removePrefix(String value, String prefix) {
        if (value != null && prefix != null && value.startsWith(prefix)) {
            return value.substring(prefix.length());
        }

        return value;
    }

}
