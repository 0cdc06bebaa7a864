package e.memeimessage.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import e.memeimessage.app.Host;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.screens.chat.remote.CloudChatTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    static RemoteMessage push(String body, String actionName) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("123456789@fcm.googleapis.com").setMessageId("m" + System.nanoTime());
        if (body != null) {
            push.addData("gcm.n.e", "1").addData("gcm.n.title", "New match").addData("gcm.n.body", body);
        }
        return actionName == null ? push.build() : push.addData("actionName", actionName).build();
    }

    @Test
    public void newTokenIsStoredAndAPushWithAnActionPopsUpOnHome() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.newToken("token-1");
        String uid = AuthController.getInstance().getUID();
        assertEquals("token-1", CloudChatTest.cloud(host, "users/" + uid).get("device_token"));

        host.push(push("Maya likes you", "Open"));
        assertTrue(host.texts().containsAll(Arrays.asList("New match", "Maya likes you", "Open")));
    }

    @Test
    public void aBodyAloneShowsAsAMessageAndADataPushShowsNothing() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.push(push(null, "Open"));
        assertFalse(host.texts().contains("Open"));
        host.push(push("Maya likes you", null));
        assertTrue(host.texts().contains("Maya likes you"));
    }
}
