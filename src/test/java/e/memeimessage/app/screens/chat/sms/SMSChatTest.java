package e.memeimessage.app.screens.chat.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import e.memeimessage.app.Host;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SMSChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void incomingSmsNotifiesOpensTheThreadAndTheReplyIsSentAndDelivered() throws Exception {
        Host host = phone();
        receive("+15550100", "Are you coming?");
        host.settle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNotNull("channel " + notification.getChannelId(), notifications.getNotificationChannel(notification.getChannelId()));
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.texts().toString(), host.texts().contains("Are you coming?"));

        host.type("message_edit_text", "On my way");
        host.click("send");
        waitFor(Duration.ofSeconds(3));
        ShadowSmsManager.TextMultipartParams sent = radio();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertEquals("On my way", sent.getParts().get(0));
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        sent.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        waitFor(Duration.ofSeconds(1));

        assertTrue(host.texts().toString(), host.texts().contains("On my way"));
        try (Cursor row = MemeiSMSDB.getInstance().getReadableDatabase().rawQuery(
                "SELECT threadMsgType, threadMsgStatus FROM Messages WHERE content = ?", new String[]{"On my way"})) {
            assertTrue(row.moveToFirst());
            assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, row.getInt(0));
            assertEquals(Telephony.Sms.STATUS_COMPLETE, row.getInt(1));
        }
    }

    /** The app as the default SMS app, with its SMS and contacts permissions allowed. */
    private Host phone() throws Exception {
        Host host = new Host();
        Host.grantRole(RoleManager.ROLE_SMS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        return host;
    }

    /** The radio hands an SMS to the default SMS app (an SMS-DELIVER PDU, UCS-2 text). */
    private void receive(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "") + (from.length() % 2 == 0 ? "F" : "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length() - 1);
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    /** The text the app last handed to the radio. */
    private static ShadowSmsManager.TextMultipartParams radio() throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** Time passes on the phone: delayed work and other threads' results come in. */
    private static void waitFor(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
