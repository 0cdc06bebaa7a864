package e.memeimessage.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.screens.profile.SetupAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: signing in with Google, Facebook or Twitter. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

    /** SignIn opened from a referral link, as Google Play services hands a dynamic link to the app. */
    private Intent referredBy(String uid, String name) {
        Intent intent = new Intent(app, SignIn.class);
        String link = "https://memei.localhost/?uid=" + uid + "&name=" + Base64.encodeToString(name.getBytes(), Base64.DEFAULT);
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    private JSONObject signedInUser() throws Exception {
        return Host.cloud().getJSONObject("users").getJSONObject(AuthController.getInstance().getUID());
    }

    @Test
    public void referredUserSignsInWithTwitterAndIsStoredWithTheReferrer() throws Exception {
        Host host = new Host();
        host.start(referredBy("bobUid", "bobby"));
        assertTrue(host.texts().contains("Referred By: bobby"));

        host.click("Twitter");
        host.type("Email", "ann@example.com");
        host.click("Sign in");
        assertEquals(SetupAccount.class, host.top().getClass());
        assertEquals("ann@example.com", signedInUser().getString("email"));
        assertEquals("bobUid", signedInUser().getString("referrer"));
    }

    @Test
    public void returningUserKeepsTheFirstReferrerAndOnANewPhoneGetsTheProfileFromTheCloud() throws Exception {
        Host host = new Host();
        host.start(referredBy("bobUid", "bobby"));
        host.click("Google");
        host.type("Email", "ann@example.com");
        host.click("Next");
        host.type("Username", "annie");
        host.click("Save");
        host.click("Confirm");
        AuthController.getInstance().logOut(); // a new phone: nothing of the app stored on it
        Prefs.clear();

        host = new Host();
        host.start(referredBy("carolUid", "carol"));
        host.click("Facebook");
        host.type("Email", "ann@example.com");
        host.click("Log in");
        assertEquals(Messages.class, host.top().getClass());
        assertEquals("annie", Prefs.getString(SharedPreferences.REMOTE_PROFILE_USERNAME, null));
        assertEquals("bobUid", signedInUser().getString("referrer"));
    }

    @Test
    public void leavingASignInPageShowsTheProvidersErrorAndStaysSignedOut() throws Exception {
        Host host = new Host();
        host.start(launcher);
        host.click("Twitter");
        host.top().onBackPressed();
        host.settle();
        assertTrue(host.texts().contains("Twitter Authentication Error: The web operation was canceled by the user."));

        host.click("Google");
        host.top().onBackPressed();
        host.settle();
        assertTrue(host.texts().contains("Google Authentication Error: 12501"));

        host.click("Facebook");
        host.top().onBackPressed(); // a cancelled Facebook login says nothing
        host.settle();
        assertEquals(SignIn.class, host.top().getClass());
        assertFalse(AuthController.getInstance().isLoggedIn());
    }
}
