package e.memeimessage.app.screens.characters.local;

import static e.memeimessage.app.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import e.memeimessage.app.HomeMenuTest;
import e.memeimessage.app.Host;
import e.memeimessage.app.PhoneMedia;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;
import e.memeimessage.app.screens.chat.local.LocalSingleChatTest;
import e.memeimessage.app.util.MemeiDBMocker;
import e.memeimessage.app.util.db.MemeiDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7: the phone's characters, seeded from fake_users: list, search, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalCharactersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static List<MemeiContact> stored() {
        return MemeiDB.getInstance().getCharacterByName("", Conversation.CHARACTER_TYPE_GENERAL, 0, 100);
    }

    private static List<String> names(List<MemeiContact> characters) {
        List<String> names = new ArrayList<>();
        for (MemeiContact character : characters) {
            names.add(character.getName());
        }
        return names;
    }

    @Test
    public void listsSearchesAddsEditsAndDeletes() throws Exception {
        Host host = new Host();
        signUp(host, "annie");
        HomeMenuTest.menu(host, "My profile");
        host.click("user_profile_edit");
        host.click("Characters");
        // The database seeds its characters from fake_users through MemeiDBMocker as it is made.
        List<String> seeded = names(new MemeiDBMocker().loadContactsJSONFromAsset(Conversation.CHARACTER_TYPE_GENERAL));
        assertEquals(Arrays.asList("Alex Rivera", "Maya Chen", "Sam Okafor"), seeded);
        assertEquals(seeded, names(stored()));
        assertTrue(new File(stored().get(0).getImage()).isFile());
        assertTrue(host.texts().containsAll(seeded));
        host.type("Search", "ma");
        assertTrue(host.texts().contains("Maya Chen") && !host.texts().contains("Alex Rivera"));
        host.type("Search", "");

        host.click("Add");
        host.type("Name", "Zoe");
        host.type("Bio", "New here");
        host.click("Add Image");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", LocalSingleChatTest.file("zoe.png"))));
        host.tap("advanced_cropper_done");
        host.tap("item_character_gallery_image");
        host.click("Set as Avatar");
        host.click("Done");
        assertTrue(host.texts().contains("Zoe"));
        MemeiContact zoe = stored().get(3);
        assertEquals(Arrays.asList("Zoe", "New here"), Arrays.asList(zoe.getName(), zoe.getBio()));
        assertEquals(zoe.getImage(), MemeiDB.getInstance().getCharacterAvatars(zoe.getId()).get(0).getImageData());

        host.tap("Zoe");
        host.type("Bio", "Back again");
        host.install("com.memiprofile.app");                // the avatar app makes a picture for the gallery
        host.click("Create Avatar");
        host.tap("dialog_avatar_type_female");
        assertEquals("com.memiprofile.app.CREATE_AVATAR", host.sent.get(host.sent.size() - 1).getAction());
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", LocalSingleChatTest.file("made.png"))));
        host.click("Done");
        assertEquals("Back again", stored().get(3).getBio());
        assertEquals(2, MemeiDB.getInstance().getCharacterAvatars(zoe.getId()).size());

        host.tap("Zoe");
        host.tap("Delete Character");
        assertEquals(seeded, names(stored()));
        assertFalse(host.texts().contains("Zoe"));
        assertTrue(MemeiDB.getInstance().getCharacterAvatars(zoe.getId()).isEmpty());
    }

    @Test
    public void keepsTheImageLimitAndAsksForAName() throws Exception {
        Host host = new Host();
        host.start(new Intent(app, LocalCharacters.class).putExtra(IntentData.EXTRA_VIEW_MODE, true));
        host.click("Add");
        for (int i = 0; i < Subscriptions.CHARACTER_MAX_IN_APP_IMAGES; i++) {
            host.click("Add Image");
            host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", LocalSingleChatTest.file(i + ".png"))));
            host.tap("advanced_cropper_done");
        }
        host.click("Add Image");
        assertEquals("Cannot add in-app avatar images more than 6", ShadowToast.getTextOfLatestToast());
        assertEquals(LocalChatProfileEdit.class, host.top().getClass());

        host.type("Bio", "No name yet");
        host.click("Done");
        assertEquals("Please provide name for user", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().size());
        host.type("Name", "Kim");
        host.click("Done");
        assertEquals(6, MemeiDB.getInstance().getCharacterAvatars(stored().get(1).getId()).size());
    }
}
