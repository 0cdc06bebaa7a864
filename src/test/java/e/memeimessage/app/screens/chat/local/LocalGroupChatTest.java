package e.memeimessage.app.screens.chat.local;

import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.chatMenu;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.newChat;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.send;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.Host;
import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.screens.chat.local.group.LocalGroupSettings;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11: a local group chat, its settings and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class LocalGroupChatTest {

    static MemeiConvUser member(String conversationId, String name) {
        for (MemeiConvUser user : MemeiDB.getInstance().getConversationUsers(conversationId)) {
            if (user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** Taps the view with this id in the group settings row showing the name. */
    static void inRow(Host host, String name, int id) throws Exception {
        View row = host.find(name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void membersPostAndTheGroupIsRenamedGrownAndAProfileEdited() throws Exception {
        Host host = new Host();
        assertEquals(LocalGroupChat.class, newChat(host, "Alex Rivera", "Sam Okafor").getClass());
        String chat = host.top().getIntent().getStringExtra("conversationID");
        host.type("message_edit_text", "hi all");
        send(host, "me");
        host.type("message_edit_text", "hey Ann");
        host.longClick("send");                       // the members to post as: Alex, Sam
        ((RecyclerView) host.find("component_posting_user_recycler")).getChildAt(1).performClick();
        host.settle();
        host.type("message_edit_text", "meanwhile");
        send(host, "centered");
        String sam = member(chat, "Sam Okafor").getId();
        assertEquals(List.of("me text hi all", sam + " text hey Ann", "me centered meanwhile"), stored(host));

        chatMenu(host, "Group settings");
        assertEquals(LocalGroupSettings.class, host.top().getClass());
        host.tap("group_settings_add_contact");
        host.tap("Maya Chen");
        host.tap("Yes");
        host.tap("Alex Rivera");                      // his profile in this chat
        host.type("Bio", "Rides a longboard now.");
        host.tap("character_profile_image");         // a new picture from the gallery, cropped
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(LocalSingleChatTest.file("alex.png"))));
        host.tap("advanced_cropper_done");
        host.tap("Done");
        host.type("group_settings_name", "Weekend crew");
        host.tap("group_settings_done");

        assertEquals(LocalGroupChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Weekend crew"));
        assertEquals("Weekend crew", ((MemeiConversation) MemeiDB.getInstance().getConversation(chat)).getName());
        MemeiConvUser alex = member(chat, "Alex Rivera");
        assertEquals("Rides a longboard now.", alex.getBio());
        assertEquals(1, MemeiDB.getInstance().getConversationUserAvatars(alex.getId()).size());
        assertEquals(MemeiDB.getInstance().getConversationUserAvatars(alex.getId()).get(0).getImageData(), alex.getProfileURL());
        assertEquals(3, MemeiDB.getInstance().getConversationUsers(chat).size());
    }

    @Test
    public void viewPointGoesBackToMeWhenItsMemberIsRemovedAndAMemberIsNotAddedTwice() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera", "Sam Okafor", "Maya Chen");
        String chat = host.top().getIntent().getStringExtra("conversationID");
        chatMenu(host, "Group settings");
        inRow(host, "Sam Okafor", R.id.item_group_user_selection);
        host.tap("Change");
        String sam = member(chat, "Sam Okafor").getId();
        assertEquals(sam, ((MemeiConversation) MemeiDB.getInstance().getConversation(chat)).getViewPointUserId());

        inRow(host, "Sam Okafor", R.id.item_group_user_delete);
        assertEquals("me", ((MemeiConversation) MemeiDB.getInstance().getConversation(chat)).getViewPointUserId());
        assertEquals(2, MemeiDB.getInstance().getConversationUsers(chat).size());
        host.tap("group_settings_add_contact");
        host.tap("Alex Rivera");
        assertEquals("Already a Group Member", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MemeiDB.getInstance().getConversationUsers(chat).size());
    }
}
