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
import e.memeimessage.app.PhoneMedia;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.SMS;
import e.memeimessage.app.screens.chat.local.LocalSingleChatTest;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.services.HeadlessSMSService;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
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
        deliverMms("Photo from the trip", Files.readAllBytes(LocalSingleChatTest.file("trip.png").toPath()), "+15550100", "+12025550199");
        Notification notification = notification();
        assertEquals("Photo from the trip", notification.extras.getString(Notification.EXTRA_TEXT));
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.find("message_item_image").isShown());
    }

    @Test
    public void smsShowsItselfWhileAnotherThreadsMmsHasItsId() throws Exception {
        Host host = phone();
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        deliverMms("Cena da me sabato alle otto?", null, "+15550111", "+12025550199"); // an MMS, in its own thread
        notification();
        // SMS 1 and 2 of another thread, a second apart: MMS ids are counted apart, so one of them is the MMS's too.
        receive("+15550100", "Llego a las nueve, vale?");
        waitFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        receive("+15550100", "Perfecto");
        waitFor(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ("Perfecto".equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
                host.start(shadowOf(shown.contentIntent).getSavedIntent());
            }
        }
        host.pass(2000); // the chat reloads once synced
        assertEquals(1, Collections.frequency(host.texts(), "Llego a las nueve, vale?"));
        assertEquals(1, Collections.frequency(host.texts(), "Perfecto"));
        assertFalse(host.texts().contains("Cena da me sabato alle otto?"));
    }

    @Test
    public void notifierAppsAcknowledgementIsTakenIn() throws Exception {
        Host host = phone();
        receive("+15550100", "Lunch at noon");
        host.start(shadowOf(notification().contentIntent).getSavedIntent());
        host.install("com.meminotify.app");
        host.longClick("Lunch at noon");
        host.tap("Make Notification");
        host.tap("Ok");
        app.sendBroadcast(new Intent("e.memeimessage.app.acknowledge")); // MemiNotify answers
        Thread.sleep(3100);                                              // the chat waits for the answer
        host.settle();
        assertTrue(host.texts().toString(), host.texts().contains("Notification successfully created"));
    }

    @Test
    public void threadIsReplayedOverItsBackgroundVideo() throws Exception {
        Host host = phone();
        receive("+15550100", "Lunch at noon");
        for (int i = 0; i < 50 && MemeiSMSDB.getInstance().getConversationsCount() == 0; i++) {
            waitFor(Duration.ofMillis(100));
        }
        host.start(shadowOf(notification().contentIntent).getSavedIntent());
        receive("+15550100", "At the cafe");
        waitFor(Duration.ofSeconds(1));
        host.click("component_chat_header_options");
        host.menu("Background video");
        host.tap("dialog_bg_video_status");
        host.tap("dialog_bg_video_file_select");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("video", LocalSingleChatTest.file("bg.mp4"))));
        host.tap("dialog_bg_video_ok");
        host.click("component_chat_header_options");
        host.menu("Make video");
        host.click("Select All");
        host.click("Start Video");
        host.click("Next");
        host.click("Auto");
        host.click("OK");

        assertEquals(RecordChat.class, host.top().getClass());
        assertTrue(host.find("chat_video_bg").isShown());
    }

    @Test
    public void groupMmsFromAMemiUserMovesToTheGroupThreadAndUnpacksItsSender() throws Exception {
        Host host = phone();
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        deliverMms("{\"fakeUsers\":[{\"uid\":\"123456\",\"name\":\"Alex Rivera\"}],\"message\":\"#M:123456:Hi all\",\"messageType\":\"text\",\"version\":2}",
                null, "+15550100", "+12025550199", "MEMI-USER-123456");
        Notification notification = notification();
        assertEquals("Hi all", notification.extras.getString(Notification.EXTRA_TEXT));

        long group = Telephony.Threads.getOrCreateThreadId(app, new HashSet<>(Arrays.asList("+15550100", "MEMI-USER-123456")));
        assertEquals(group, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("threadId", 0));
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.texts().toString(), host.texts().contains("Hi all"));
        assertEquals("Alex Rivera", MemeiSMSDB.getInstance().getConversationUsers(
                String.valueOf(MemeiSMSDB.getInstance().getConversationIdByThreadId(group))).get(0).getName());
    }

    /**
     * An MMS reaches the phone as the MMSC's notification (m-notification-ind), which the phone pushes to the default
     * SMS app; the phone's MMS service then downloads the message (a text part, and a picture when given) into the
     * file the app names, and tells the app.
     */
    private void deliverMms(String text, byte[] picture, String from, String... to) throws Exception {
        ByteArrayOutputStream push = new ByteArrayOutputStream();
        push.write(new byte[]{(byte) 0x8C, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x92}); // notification, id T1, MMS 1.2
        byte[] sender = (from + "/TYPE=PLMN\0").getBytes(StandardCharsets.US_ASCII);
        push.write(new byte[]{(byte) 0x89, (byte) (sender.length + 1), (byte) 0x80});
        push.write(sender);
        push.write(new byte[]{(byte) 0x8A, (byte) 0x80, (byte) 0x8E, 1, 100, (byte) 0x88, 3, (byte) 0x81, 1, (byte) 0xFF}); // personal, 100 bytes, 255 s
        String location = "http://mmsc.example/" + System.nanoTime(); // the messaging library downloads each location once
        push.write(0x83);
        push.write((location + "\0").getBytes(StandardCharsets.US_ASCII));
        shadowOf(SmsManager.getDefault()).clearLastDownloadedMultimediaMessageParams();
        Intent wapPush = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message")
                .putExtra("data", push.toByteArray());
        // The phone delivers it to the default SMS app's receiver by name.
        app.sendBroadcast(wapPush.setClassName(app, app.getPackageManager().queryBroadcastReceivers(wapPush, 0).get(0).activityInfo.name));
        ShadowSmsManager.DownloadMultimediaMessageParams download = null;
        for (int i = 0; i < 50 && (download = shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams()) == null; i++) {
            waitFor(Duration.ofMillis(100));
        }
        assertEquals(location, download.getLocationUrl());

        SendReq mms = new SendReq();
        mms.setFrom(new EncodedStringValue(from));
        for (String address : to) {
            mms.addTo(new EncodedStringValue(address));
        }
        mms.setDate(System.currentTimeMillis() / 1000);
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", text.getBytes()));
        if (picture != null) {
            body.addPart(part("image/png", "photo.png", picture));
        }
        mms.setBody(body);
        byte[] retrieved = new PduComposer(app, mms).make();
        retrieved[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        try (OutputStream file = app.getContentResolver().openOutputStream(download.getContentUri())) {
            file.write(retrieved);
        }
        download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
    }

    private static PduPart part(String type, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setCharset(CharacterSets.UTF_8);
        part.setContentLocation(name.getBytes());
        part.setData(data);
        return part;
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
