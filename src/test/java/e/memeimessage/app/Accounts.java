package e.memeimessage.app;

import android.content.Context;

import e.memeimessage.app.controller.AuthController;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Users of the cloud tests, each as if on a phone of their own: the cloud is shared, the phone's app is not signed in twice. */
public final class Accounts {
    private Accounts() {
    }

    /** Each user signs up (username@example.com) in turn; returns their ids. The last stays signed in. */
    public static List<String> signUp(Host host, String... usernames) throws Exception {
        List<String> uids = new ArrayList<>();
        for (String username : usernames) {
            AuthController.getInstance().logOut();
            host.signIn(username + "@example.com", username);
            uids.add(AuthController.getInstance().getUID());
        }
        return uids;
    }

    /** A user who has signed up before signs in again: no username to pick this time. */
    public static void signInAgain(Host host, String username) throws Exception {
        AuthController.getInstance().logOut();
        Context app = RuntimeEnvironment.getApplication();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.click("Google");
        host.type("Email", username + "@example.com");
        host.click("Next");
    }
}
