package e.memeimessage.app.screens.profile;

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
import android.net.Uri;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import e.memeimessage.app.HomeMenuTest;
import e.memeimessage.app.Host;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.AppConstants;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.characters.remote.RemoteCharacterProfile;
import e.memeimessage.app.screens.chat.remote.RemoteChat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static e.memeimessage.app.Accounts.signInAgain;
import static e.memeimessage.app.Accounts.signUp;

/** J21: the user's own profile and its editing, another user's profile, a user's character. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void editsNamePronounsBioAvatarAndCharacters() throws Exception {
        Host host = new Host();
        String ann = signUp(host, "annie").get(0);
        HomeMenuTest.menu(host, "My profile");
        assertTrue(host.texts().containsAll(Arrays.asList("annie", "Not set", "No characters yet")));

        host.click("user_profile_edit");
        host.type("Name", "Ann Lee");
        host.type("Pronouns", "she/her");
        host.type("Bio", "Hello there");
        host.click("Add");
        host.tap("Alex Rivera");
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host.click("Change Photo");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.click("Crop");
        host.click("Done");

        assertEquals(OwnProfile.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("Ann Lee", "she/her", "Hello there", "Alex Rivera")));
        assertFalse(host.top().findViewById(R.id.user_profile_initial).isShown());
        JSONObject user = Host.cloud().getJSONObject("users").getJSONObject(ann);
        assertTrue(new File(Uri.parse(user.getString("profileImage")).getPath()).isFile());
        assertEquals(1, user.getInt("stat_remoteCharactersCount"));
    }

    @Test
    public void anotherUsersProfileIsFollowedBlockedAndMessagedOncePaid() throws Exception {
        Host host = new Host();
        List<String> uids = signUp(host, "annie");
        UserController.getInstance().setRemoteCharacters(new ArrayList<>(Arrays.asList(character("7", "Maya Chen"))));
        host.settle();
        signUp(host, "bobby");
        // RemoteContacts (view mode) opens a profile with its user id.
        host.start(new Intent(app, RemoteUserProfile.class).putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, uids.get(0)));
        assertTrue(host.texts().containsAll(Arrays.asList("annie", "Maya Chen", "Message", "Block")));

        host.click("own_profile_action");
        String bob = AuthController.getInstance().getUID();
        assertTrue(Host.cloud().getJSONObject("followers").getJSONObject(uids.get(0)).has(bob));
        assertEquals("1", followers(host));               // the server keeps the count
        host.start(new Intent(app, RemoteUserProfile.class).putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, uids.get(0)));
        host.tap("bobby");                            // among annie's followers: one's own entry opens one's profile
        assertEquals(OwnProfile.class, host.top().getClass());
        host.click("Back");
        host.click("own_profile_action");
        assertFalse(Host.cloud().has("followers"));
        assertEquals("0", followers(host));
        host.click("Block");
        assertTrue(Host.cloud().getJSONObject("blocklist").getJSONObject(bob).getBoolean(uids.get(0)));
        host.click("Unblock");
        assertTrue(host.texts().contains("Block"));

        host.tap("Maya Chen");
        assertEquals(RemoteCharacterProfile.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("Maya Chen", "Not set")));
        host.click("Back");

        host.click("Message");
        assertTrue(host.texts().contains("This feature needs a subscription."));
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        host.click("Upgrade");
        host.click("Restore Purchases");
        host.click("Back");
        host.click("Message");
        assertEquals(RemoteChat.class, host.top().getClass());
        JSONObject chat = Host.cloud().getJSONObject("conversations");
        assertEquals(bob + "_" + uids.get(0), chat.getJSONObject(chat.keys().next()).getString("directChatUIDIndex"));
    }

    @Test
    public void aBlockedUserGetsNoMessageButton() throws Exception {
        Host host = new Host();
        List<String> uids = signUp(host, "bobby", "annie");
        host.start(new Intent(app, RemoteUserProfile.class).putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, uids.get(0)));
        host.click("Block");
        signUp(host, "carly");
        host.start(new Intent(app, RemoteUserProfile.class).putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, uids.get(1)));
        assertTrue(host.texts().contains("Message"));
        signInAgain(host, "bobby");
        host.start(new Intent(app, RemoteUserProfile.class).putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, uids.get(1)));
        assertFalse(host.texts().contains("Message"));
    }

    @Test
    public void onlineCharactersStayUniqueAndWithinTheLimit() throws Exception {
        Host host = new Host();
        signUp(host, "annie");
        host.start(new Intent(app, OwnProfileEdit.class));
        host.click("Remove");
        assertEquals("Select character to delete", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            host.click("Add");
            host.tap("Alex Rivera");
        }
        assertEquals("Characters already added", ShadowToast.getTextOfLatestToast());

        ArrayList<MemeiContact> full = new ArrayList<>();
        for (int i = 0; i < AppConstants.REMOTE_CHARACTERS_MAX_LIMIT; i++) {
            full.add(character("c" + i, "Character " + i));
        }
        UserController.getInstance().setRemoteCharacters(full);
        host.settle();
        host.start(new Intent(app, OwnProfileEdit.class));
        host.click("Add");
        assertEquals(OwnProfileEdit.class, host.top().getClass());
        assertEquals("Can't add more than 10 characters", ShadowToast.getTextOfLatestToast());
    }

    private static String followers(Host host) {
        return ((TextView) host.find("user_profile_stats_followers")).getText().toString();
    }

    private static MemeiContact character(String id, String name) {
        MemeiContact contact = new MemeiContact(name);
        contact.setId(id);
        return contact;
    }
}
