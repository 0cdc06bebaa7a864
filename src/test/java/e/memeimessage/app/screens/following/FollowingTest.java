package e.memeimessage.app.screens.following;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.screens.chat.remote.AddViewer;
import e.memeimessage.app.screens.followers.Followers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static e.memeimessage.app.Accounts.signInAgain;
import static e.memeimessage.app.Accounts.signUp;

/** J20: whom the user follows, adding by username, and followers picked for a cloud chat. */
@RunWith(RobolectricTestRunner.class)
public class FollowingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** On the Add Contacts screen, the user finds each name and stages it. */
    private static void stage(Host host, String... usernames) throws Exception {
        for (String username : usernames) {
            host.type("Username", username);
            host.tap("item_search_invite_layout");
        }
    }

    @Test
    public void followsUsersFoundByUsername() throws Exception {
        Host host = new Host();
        List<String> uids = signUp(host, "bobby", "carly", "annie");
        // OwnProfileEdit's "Friends" opens the list in view mode.
        host.start(new Intent(app, RemoteContacts.class).putExtra(IntentData.EXTRA_VIEW_MODE, true));
        host.click("Add");
        stage(host, "bob", "car");
        assertTrue(host.texts().containsAll(Arrays.asList("bobby", "carly")));
        host.click("Done");

        assertEquals(RemoteContacts.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("bobby", "carly")));
        JSONObject cloud = Host.cloud();
        assertEquals("bobby", cloud.getJSONObject("contacts").getJSONObject(uids.get(2)).getJSONObject(uids.get(0)).getString("username"));
        assertEquals("annie", cloud.getJSONObject("followers").getJSONObject(uids.get(1)).getJSONObject(uids.get(2)).getString("username"));
    }

    @Test
    public void searchOffersNeitherSelfNorFollowedAndRejectsOtherSigns() throws Exception {
        Host host = new Host();
        signUp(host, "bobby", "annie");
        host.start(new Intent(app, RemoteContacts.class).putExtra(IntentData.EXTRA_VIEW_MODE, true));
        host.click("Add");
        stage(host, "bob");
        host.click("Done");

        host.click("Add");
        for (String name : new String[]{"bob", "ann"}) {
            host.type("Username", name);
            assertFalse(name, host.texts().contains(name.equals("bob") ? "bobby" : "annie"));
        }
        host.type("Username", "bo_b");
        assertTrue(host.texts().contains("Please enter valid username"));
    }

    @Test
    public void followersAreOfferedToAChatExceptItsViewersAndAllArePicked() throws Exception {
        Host host = new Host();
        List<String> uids = signUp(host, "bobby", "carly", "annie", "amyjo");
        for (String follower : new String[]{"carly", "annie", "amyjo"}) {
            signInAgain(host, follower);
            host.start(new Intent(app, AddRemoteContacts.class));
            stage(host, "bob");
            host.click("Done");
        }
        signInAgain(host, "bobby");
        // RemoteChatSettings opens AddViewer with the chat's present users; carly is one.
        host.start(new Intent(app, AddViewer.class)
                .putExtra(IntentData.EXTRA_FILTERED_FOLLOWERS_LIST, new ArrayList<>(Arrays.asList(uids.get(0), uids.get(1))))
                .putExtra(IntentData.EXTRA_REMOTE_CONVERSATION_ID, "chat1"));
        host.click("add_viewer_add_followers");
        assertEquals(Followers.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("annie", "amyjo")));
        assertFalse(host.texts().contains("carly"));

        host.type("Search followers", "amy");
        assertFalse(host.texts().contains("annie"));
        host.type("Search followers", "");
        host.click("Select All");
        assertEquals(AddViewer.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("annie", "amyjo")));
    }
}
