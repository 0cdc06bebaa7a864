package e.memeimessage.app.screens.chat.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import e.memeimessage.app.Host;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J9: a new local chat from the home screen's button, its characters picked from the list or by search. */
@RunWith(RobolectricTestRunner.class)
public class NewLocalChatTest {

    /** The user presses backspace in the search field. */
    static void backspace(Host host) throws Exception {
        View field = host.find("toNumber");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        host.settle();
    }

    static List<String> names(String conversationId) {
        List<String> names = new ArrayList<>();
        for (MemeiConvUser user : MemeiDB.getInstance().getConversationUsers(conversationId)) {
            names.add(user.getName());
        }
        return names;
    }

    @Test
    public void charactersPickedFromListAndSearchMakeAGroupChat() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.tap("messages_fab_new_chat");
        assertTrue(host.texts().contains("New Local Chat"));
        host.tap("new_chat_contacts");               // the characters list
        host.tap("Alex Rivera");
        host.type("toNumber", "ma");
        host.tap("Maya Chen");
        backspace(host);                              // on the empty field: Maya leaves the selection
        assertFalse(host.texts().contains("Maya Chen"));
        host.type("toNumber", "sam");
        host.tap("Sam Okafor");
        host.tap("Done");

        assertEquals(LocalGroupChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Alex Rivera & Sam Okafor"));
        String id = host.top().getIntent().getStringExtra("conversationID");
        assertEquals(List.of("Alex Rivera", "Sam Okafor"), names(id));
    }

    @Test
    public void pickingIsRefusedForNoneTheSameOneTwiceAndPastTheFreeLimit() throws Exception {
        for (String name : new String[]{"Dana One", "Dana Two", "Dana Three"}) {
            MemeiDB.getInstance().createCharacter(new MemeiContact(name));
        }
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.tap("messages_fab_new_chat");
        host.tap("Done");
        assertTrue(host.texts().contains("Please add characters to create a new Local Chat!"));
        host.tap("cancel");

        for (String name : new String[]{"Alex Rivera", "Alex Rivera", "Maya Chen", "Sam Okafor", "Dana One", "Dana Two"}) {
            host.type("toNumber", name.substring(0, 4).toLowerCase());
            host.tap(name);
        }
        assertEquals("Already exists", ShadowToast.getTextOfLatestToast());
        host.type("toNumber", "dana three");
        host.tap("Dana Three");                       // a sixth character is a premium feature
        assertTrue(host.texts().contains("This feature needs a subscription."));
        host.tap("dialog_premium_feature_close");
        host.tap("Done");
        assertEquals(LocalGroupChat.class, host.top().getClass());
        assertEquals(5, names(host.top().getIntent().getStringExtra("conversationID")).size());
    }
}
