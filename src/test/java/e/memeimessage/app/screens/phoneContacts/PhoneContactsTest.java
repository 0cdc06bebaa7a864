package e.memeimessage.app.screens.phoneContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.sms.ContactUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(host.texts().contains("Ann Lee"));
        host.type("Name", "Ann Lee-Smith");
        host.type("Phone", "5550000");
        host.click("Done");
        host.type("Search", "");
        assertTrue(host.texts().toString(), host.texts().contains("Ann Lee-Smith"));
        assertEquals("Ann Lee-Smith", ContactUtils.getNameFromPhoneNumber("5550000"));
    }

    @Test
    public void contactPhotoIsAddedThenReplacedAndADeletedContactLeavesTheList() throws Exception {
        Host host = new Host();
        host.start(new Intent(app, PhoneContacts.class));
        host.click("Add");
        host.type("Name", "Cleo");
        host.type("Phone", "5554444");
        host.click("Add Photo");
        host.answer(Activity.RESULT_OK, new Intent().setData(picture(Color.RED))); // picked in the gallery
        crop(host);
        host.click("Done");
        byte[] first = photo("5554444");

        host.start(new Intent(app, EditPhoneContact.class).putExtra("phone", "5554444"));
        host.click("user_profile_edit_image");
        host.answer(Activity.RESULT_OK, new Intent().setData(picture(Color.BLUE)));
        crop(host);
        host.click("Done");
        assertFalse(Arrays.equals(first, photo("5554444")));

        SMSUtils.deletePhoneContacts(app, ((MemeiContact) ContactUtils.getContactFromPhoneNumber("5554444")).getId());
        host.type("Search", "");
        assertFalse(host.texts().contains("Cleo"));
    }

    @Test
    public void scrollingDownLoadsTheNextPageOfContacts() throws Exception {
        Host host = new Host();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS); // allowed earlier
        for (int i = 10; i < 50; i++) {
            MemeiContact contact = new MemeiContact("Contact " + i);
            contact.setPhone("55500" + i);
            SMSUtils.createPhoneContact(app, contact);
        }
        host.start(new Intent(app, PhoneContacts.class));
        RecyclerView list = (RecyclerView) host.find("contactRecycler");
        assertEquals(35, list.getAdapter().getItemCount());
        host.pass(100); // a frame: the grid is laid out
        list.scrollBy(0, 5000);
        host.pass(100);
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    public void aContactWithoutANameIsNotSaved() throws Exception {
        Host host = new Host();
        host.start(new Intent(app, PhoneContacts.class));
        host.click("Add");
        host.type("Phone", "5551234");
        host.click("Done");
        assertEquals("Please provide name for user", ShadowToast.getTextOfLatestToast());
        assertEquals(NewPhoneContact.class, host.top().getClass());
        assertEquals(0, SMSUtils.getPhoneContactsCount(app, ""));
    }

    private Uri picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), "picture-" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The crop screen loads the picture, the user crops. */
    private static void crop(Host host) throws Exception {
        Thread.sleep(300);
        host.settle();
        host.click("Crop");
        Thread.sleep(300);
        host.settle();
    }

    private byte[] photo(String phone) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(ContactUtils.getPhotoUriFromPhoneNumber(phone)))) {
            return in.readAllBytes();
        }
    }
}
