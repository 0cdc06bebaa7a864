package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void signedOutUserLandsOnSignInThenHomeAfterSigningIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(SignIn.class, host.top().getClass());
        assertTrue(host.texts().contains("Google"));

        host.click("Google");
        host.type("Email", "ann@example.com");
        host.click("Next");
        host.type("Username", "annie");
        host.click("Save");
        host.click("Confirm");
        assertEquals(Messages.class, host.top().getClass());
    }
}
