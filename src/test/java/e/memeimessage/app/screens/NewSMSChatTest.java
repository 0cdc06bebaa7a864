package e.memeimessage.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.PhoneMedia;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.NewChat;
import e.memeimessage.app.screens.chat.local.LocalSingleChatTest;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.util.SMSUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class NewSMSChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newSmsChatWithAPhoneContactOpensItsThread() throws Exception {
        Host host = phone();
        host.start(new Intent(app, Invite.class));
        assertTrue(host.texts().contains("New SMS Chat"));
        host.type("Username", "Ann");
        host.tap("Ann Lee");
        host.click("Done");

        assertEquals(SMSChat.class, host.top().getClass());
        assertTrue(host.texts().toString(), host.texts().contains("Ann Lee"));
        try (Cursor threads = app.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null)) {
            assertTrue(threads.moveToFirst());
            assertEquals("5551234", threads.getString(threads.getColumnIndexOrThrow("address")));
        }
    }

    @Test
    public void aPhotoGoesOutAsAPictureMessage() throws Exception {
        Host host = phone();
        host.start(new Intent(app, Invite.class));
        host.type("Username", "Ann");
        host.tap("Ann Lee");
        host.click("Done");
        host.tap("Camera");
        host.tap("photos_option");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", LocalSingleChatTest.file("p1.png"))));
        host.click("send");
        host.pass(3000);
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        try (Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/part"), null, "ct = ?", new String[]{"image/png"}, null)) {
            assertEquals(1, parts.getCount());
        }
    }

    @Test
    public void fakeMmsGroupFromAContactAndACharacterIsSentToAll() throws Exception {
        Host host = phone();
        host.signIn("ann@example.com", "annie");
        host.start(new Intent(app, NewChat.class).putExtra(IntentData.EXTRA_NEW_CHAT_TYPE, Conversation.CONVERSATION_TYPE_SMS));
        host.click("new_chat_invite");
        host.type("Username", "Ann");
        host.tap("Ann Lee");
        host.click("Done");
        host.click("new_chat_contacts");
        host.tap("Alex Rivera");
        host.click("Done");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();

        assertEquals(SMSChat.class, host.top().getClass());
        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        try (Cursor addresses = app.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, "address")) {
            assertEquals(2, addresses.getCount());
            addresses.moveToFirst();
            assertEquals("5551234", addresses.getString(addresses.getColumnIndexOrThrow("address")));
            addresses.moveToNext();
            assertTrue(addresses.getString(addresses.getColumnIndexOrThrow("address")).startsWith("MEMI-USER-"));
        }
        try (Cursor text = app.getContentResolver().query(Uri.parse("content://mms/part"), new String[]{"text"}, "ct = 'text/plain'", null, null)) {
            assertTrue(text.moveToFirst());
            assertTrue(text.getString(0), text.getString(0).contains("\"name\":\"Alex Rivera\""));
        }

        host.type("message_edit_text", "Hello group");
        host.click("send");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.settle();
        ShadowSmsManager.SendMultimediaMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        host.settle();
        assertTrue(host.texts().toString(), host.texts().contains("Hello group"));
        try (Cursor mms = app.getContentResolver().query(Uri.parse("content://mms/sent"), new String[]{"_id"}, null, null, "_id DESC")) {
            assertTrue(mms.moveToFirst());
            try (Cursor text = app.getContentResolver().query(Uri.parse("content://mms/" + mms.getLong(0) + "/part"),
                    new String[]{"text"}, "ct = 'text/plain'", null, null)) {
                assertTrue(text.moveToFirst());
                assertTrue(text.getString(0), text.getString(0).contains(":Hello group\""));
            }
        }
    }

    /** The default SMS app, its permissions allowed, the user's own number given, Ann Lee among the contacts. */
    private Host phone() throws Exception {
        Host host = new Host();
        Host.grantRole(RoleManager.ROLE_SMS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        MemeiContact ann = new MemeiContact("Ann Lee");
        ann.setPhone("5551234");
        SMSUtils.createPhoneContact(app, ann);
        return host;
    }
}
