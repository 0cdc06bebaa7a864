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

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.screens.Messages;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: a new user, signed in, sets up the account. */
@RunWith(RobolectricTestRunner.class)
public class SetupAccountTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Host signedInNewUser(String email) throws Exception {
        Host host = new Host();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.click("Google");
        host.type("Email", email);
        host.click("Next");
        return host;
    }

    private JSONObject signedInUser() throws Exception {
        return Host.cloud().getJSONObject("users").getJSONObject(AuthController.getInstance().getUID());
    }

    @Test
    public void newUserPicksAnAvatarAndAUsernameThenGoesHome() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Host host = signedInNewUser("ann@example.com");
        assertEquals(SetupAccount.class, host.top().getClass());

        host.click("setup_account_avatar");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the gallery's pick
        host.click("Crop");
        host.type("Username", "annie");
        host.click("Save");
        host.click("Confirm");

        assertEquals(Messages.class, host.top().getClass());
        assertEquals("annie", signedInUser().getString("username"));
        String avatar = signedInUser().getString("profileImage");
        assertTrue(new File(Uri.parse(avatar).getPath()).isFile());
        assertEquals(avatar, Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    @Test
    public void usernameMustBeValidFreeAndConfirmed() throws Exception {
        new Host().signIn("ann@example.com", "annie1");
        AuthController.getInstance().logOut();
        Host host = signedInNewUser("bob@example.com");

        host.type("Username", "");
        host.click("Save");
        assertTrue(host.texts().contains("Username cant be Empty."));
        for (String wrong : new String[]{"bob", "bob_by"}) {
            host.type("Username", wrong);
            host.click("Save");
            assertTrue(wrong, host.texts().contains("Username must contain only alphabetical (a-z) or numeric (0-9) characters."));
        }
        host.type("Username", "ANNIE1");
        host.click("Save");
        assertTrue(host.texts().contains("That username already exist. Pick a different username."));

        host.type("Username", " Annie "); // only the start of a name taken; capitals and spaces are mended
        host.click("Save");
        assertTrue(host.texts().contains("annie"));
        host.click("Cancel");
        assertFalse(signedInUser().has("username"));
        assertEquals(SetupAccount.class, host.top().getClass());
    }
}
