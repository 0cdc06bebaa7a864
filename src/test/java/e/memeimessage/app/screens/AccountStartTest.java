package e.memeimessage.app.screens;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import e.memeimessage.app.Host;
import e.memeimessage.app.screens.profile.SetupAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the start of a signed-in user. A new Host is the app started again. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

    @Test
    public void signedInUserWithAUsernameStartsOnHome() throws Exception {
        new Host().signIn("ann@example.com", "annie");

        Host host = new Host();
        host.start(launcher);
        assertEquals(Messages.class, host.top().getClass());
    }

    @Test
    public void userWhoLeftBeforeChoosingAUsernameStartsOnSetup() throws Exception {
        Host host = new Host();
        host.start(launcher);
        host.click("Google");
        host.type("Email", "ann@example.com");
        host.click("Next");

        assertEquals(SetupAccount.class, new Host().start(launcher).getClass());
    }
}
