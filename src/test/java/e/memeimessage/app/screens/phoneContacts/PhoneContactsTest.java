package e.memeimessage.app.screens.phoneContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.util.sms.ContactUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void addSearchAndEditAPhoneContact() throws Exception {
        Host host = new Host();
        host.start(new Intent(app, PhoneContacts.class)
                .putExtra(IntentData.EXTRA_NEW_CHAT_CONTACTS_TYPE, Conversation.CONVERSATION_TYPE_SMS));
        host.click("Add");
        host.type("Name", "Ann Lee");
        host.type("Phone", "5551234");
        host.click("Done");
        host.click("Add");
        host.type("Name", "Bob Ray");
        host.type("Phone", "5559876");
        host.click("Done");
        assertEquals(PhoneContacts.class, host.top().getClass());
        assertTrue(host.texts().contains("Ann Lee"));

        host.type("Search", "bob");
        assertTrue(host.texts().contains("Bob Ray"));
        assertFalse(host.texts().contains("Ann Lee"));

        host.start(new Intent(app, EditPhoneContact.class).putExtra("phone", "5551234"));
        assertEquals("Ann Lee", host.texts().get(host.texts().indexOf("Ann Lee")));
        host.type("Name", "Ann Lee-Smith");
        host.type("Phone", "5550000");
        host.click("Done");
        host.type("Search", "");
        assertTrue(host.texts().toString(), host.texts().contains("Ann Lee-Smith"));
        assertEquals("Ann Lee-Smith", ContactUtils.getNameFromPhoneNumber("5550000"));
    }
}
