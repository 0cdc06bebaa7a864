package e.memeimessage.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSPageTest {
    private final ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void becomesDefaultSmsAppListsThePhoneThreadsAndDeletesOne() throws Exception {
        Host host = new Host();
        receivedEarlier("+15550100", "Lunch at noon?");
        host.signIn("ann@example.com", "annie");

        host.click("messages_sms_tab_head");
        host.click("Yes");
        host.type("Phone number", "+1 202 555 0199");
        host.click("OK");
        assertEquals("+12025550199", Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, ""));
        assertTrue(host.texts().contains("Lunch at noon?"));
        assertTrue(host.texts().contains("+15550100"));

        host.click("Edit");
        host.click("item_conversation_select");
        host.click("messages_action_delete");
        assertFalse(host.texts().contains("Lunch at noon?"));
        try (Cursor threads = phone.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null)) {
            assertEquals(0, threads.getCount());
        }
    }

    private void receivedEarlier(String from, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, from);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis() - 60_000);
        phone.insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }
}
