package e.memeimessage.app.screens.chat.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.app.RemoteInput;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.google.android.mms.pdu_alt.CharacterSets;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;
import com.klinker.android.send_message.MmsReceivedReceiver;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.services.HeadlessSMSService;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

        // While the thread is open, the next SMS shows in it and posts no notification.
        receive("+15550100", "See you");
        host.settle();
        assertTrue(host.texts().toString(), host.texts().contains("See you"));
        assertEquals("Are you coming?", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationReplySendsAndMarkAsReadClearsTheNotification() throws Exception {
        phone();
        receive("+15550100", "Dinner?");
        waitFor(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification.Action reply = shadowOf(notifications).getAllNotifications().get(0).actions[1];
        Intent typed = new Intent();
        Bundle answer = new Bundle();
        answer.putCharSequence(SMS.REMOTE_INPUT_MARK_AS_REPLY, "Yes please");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, answer);
        reply.actionIntent.send(app, 0, typed);
        waitFor(Duration.ofSeconds(1));
        assertEquals("Yes please", radio().getParts().get(0));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        receive("+15550100", "Dessert?");
        waitFor(Duration.ofSeconds(1));
        assertFalse(threadRead());
        shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent.send();
        waitFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(threadRead());
    }

    @Test
    public void respondViaMessageSendsTheQuickReply() throws Exception {
        phone();
        Robolectric.buildService(HeadlessSMSService.class, new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE,
                Uri.parse("smsto:%2B15550100")).putExtra(Intent.EXTRA_TEXT, "Busy, call you later")).create().startCommand(0, 1);
        ShadowSmsManager.TextMultipartParams sent = radio();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertEquals("Busy, call you later", sent.getParts().get(0));
    }

    @Test
    public void incomingMmsLandsInItsThreadWithANotification() throws Exception {
        Host host = phone();
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        deliverMms("Photo from the trip", "+15550100", "+12025550199");
        Notification notification = notification();
        assertEquals("Photo from the trip", notification.extras.getString(Notification.EXTRA_TEXT));
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.texts().toString(), host.texts().contains("Photo from the trip"));
    }

    @Test
    public void groupMmsFromAMemiUserMovesToTheGroupThreadAndUnpacksItsSender() throws Exception {
        Host host = phone();
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        deliverMms("{\"fakeUsers\":[{\"uid\":\"123456\",\"name\":\"Alex Rivera\"}],\"message\":\"#M:123456:Hi all\",\"messageType\":\"text\",\"version\":2}",
                "+15550100", "+12025550199", "MEMI-USER-123456");
        Notification notification = notification();
        assertEquals("Hi all", notification.extras.getString(Notification.EXTRA_TEXT));

        long group = Telephony.Threads.getOrCreateThreadId(app, new HashSet<>(Arrays.asList("+15550100", "MEMI-USER-123456")));
        assertEquals(group, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("threadId", 0));
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.texts().toString(), host.texts().contains("Hi all"));
        assertEquals("Alex Rivera", MemeiSMSDB.getInstance().getConversationUsers(
                String.valueOf(MemeiSMSDB.getInstance().getConversationIdByThreadId(group))).get(0).getName());
    }

    /** The MMSC's answer to the phone's download of an MMS (a text part), handed to the default SMS app. */
    private void deliverMms(String text, String from, String... to) throws Exception {
        SendReq mms = new SendReq();
        mms.setFrom(new EncodedStringValue(from));
        for (String address : to) {
            mms.addTo(new EncodedStringValue(address));
        }
        mms.setDate(System.currentTimeMillis() / 1000);
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setCharset(CharacterSets.UTF_8);
        part.setContentLocation("text.txt".getBytes());
        part.setData(text.getBytes());
        PduBody body = new PduBody();
        body.addPart(part);
        mms.setBody(body);
        byte[] retrieved = new PduComposer(app, mms).make();
        retrieved[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        File download = new File(app.getCacheDir(), "download.dat");
        Files.write(download.toPath(), retrieved);
        app.sendBroadcast(new Intent(MmsReceivedReceiver.MMS_RECEIVED)
                .putExtra(MmsReceivedReceiver.EXTRA_FILE_PATH, download.getPath()).putExtra(MmsReceivedReceiver.EXTRA_LOCATION_URL, "mmsc/1"));
    }

    private Notification notification() throws InterruptedException {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            waitFor(Duration.ofMillis(100));
        }
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private boolean threadRead() {
        try (Cursor thread = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[]{Telephony.Threads.READ}, null, null, null)) {
            thread.moveToFirst();
            return thread.getInt(0) == 1;
        }
    }

    /** The app as the default SMS app, with its SMS and contacts permissions allowed. */
    private Host phone() throws Exception {
        Host host = new Host();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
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
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        return sent;
    }

    /** Time passes on the phone: delayed work and other threads' results come in. */
    private static void waitFor(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
