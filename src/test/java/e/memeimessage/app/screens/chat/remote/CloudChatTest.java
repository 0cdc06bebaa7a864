package e.memeimessage.app.screens.chat.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayStore;
import com.google.firebase.database.FirebaseDatabase;

import e.memeimessage.app.Host;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.MessageController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudChatTest {

    /** The cloud database as plain values, read through the app's own database client. */
    public static Map<String, Object> cloud(Host host, String path) throws Exception {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        host.settle();
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) value[0];
        return map;
    }

    @Test
    public void invitedFriendAcceptsOnTheCloudPageAndReadsTheChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        host.signIn("bob@example.com", "bobby");
        host.otherPhone();
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        host.signIn("ann@example.com", "annie");
        host.tap("messages_remote_tab_head");
        host.tap("messages_fab_new_chat");
        host.tap("new_chat_contacts");
        host.tap("Maya Chen");
        host.tap("new_chat_invite");
        host.tap("Upgrade");                       // the friends picker is premium: restore the paid plan
        host.tap("Restore Purchases");
        host.tap("Back");
        host.tap("new_chat_invite");
        host.type("invite_user_email", "bobby");
        host.tap("item_search_invite_layout");
        host.tap("invite_done");
        host.tap("group_settings_done");
        assertEquals(RemoteChat.class, host.top().getClass());
        host.type("message_edit_text", "Hello Bob");
        host.tap("send");
        host.pass(300);                               // a second tap would have made it a centre message
        assertEquals(1, cloud(host, "messages").size());

        host.otherPhone();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.tap("Google");
        host.type("Email", "bob@example.com");
        host.tap("Next");
        host.tap("messages_remote_tab_head");
        host.tap("Maya Chen");
        assertTrue(host.texts().contains("annie"));
        host.tap("Accept");
        assertTrue(host.texts().contains("Successfully joined the conversation"));
        assertEquals(1, MemeiDB.getInstance().getRemoteConversationsCount());
        host.tap("Hello Bob");
        assertEquals(RemoteChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Hello Bob"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> only(Map<String, Object> children) {
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    /**
     * Ann, signed in, in a cloud chat she made with the character Maya Chen, created as NewChat creates it, holding
     * the given messages (sent by her).
     */
    public static RemoteChat annsChat(Host host, String... messages) throws Exception {
        return annsChat(host, new ArrayList<>(), messages);
    }

    /** As above, with these friends invited to the chat. */
    static RemoteChat annsChat(Host host, ArrayList<MemeiInviteUser> friends, String... messages) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        host.signIn("ann@example.com", "annie");
        String uid = AuthController.getInstance().getUID();
        MemeiInviteUser ann = new MemeiInviteUser(uid, "ann@example.com");
        ann.setName("annie");
        friends.add(ann);
        MemeiConvUser maya = new MemeiConvUser("Maya Chen");
        maya.setProfileURL("");
        String[] id = new String[1];
        ConversationController.getInstance().createRemoteConversation(uid, friends,
                new ArrayList<>(Arrays.asList(maya)), new ConversationController.RemoteConversationCreateCallBack() {
                    @Override
                    public void onSuccess(String conversationId) {
                        id[0] = conversationId;
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
        host.settle();
        MessageController.getInstance().setActiveConversation(id[0]);
        for (String text : messages) {
            MessageController.getInstance().addNewMessage(new MemeiMessage(text, "me", "text"), new MessageController.MessageWriteCallBack() {
                @Override
                public void success() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
        long local = MemeiDB.getInstance().createOrGetRemoteConversation(id[0]);
        return (RemoteChat) host.start(new Intent(app, RemoteChat.class).putExtra("conversationID", String.valueOf(local)));
    }

    @Test
    public void messagesAreSentEditedColouredAndDeleted() throws Exception {
        Host host = new Host();
        annsChat(host);
        host.type("message_edit_text", "Hello");
        host.tap("send");
        host.pass(300);                               // a second tap would have made it a centre message
        host.type("message_edit_text", "Hi from Maya");
        host.longClick("send");                       // a long press sends as the chat's character
        host.longClick("Hello");
        host.tap("Edit");
        host.type("message_edit_text", "Hello again");
        host.tap("send");
        host.pass(300);                               // a second tap would have made it a centre message
        assertTrue(host.texts().contains("Hello again"));
        host.longClick("Hi from Maya");
        host.tap("Change Bubble Color");
        host.tap("color");                          // the first colour, blue
        host.tap("OK");
        host.longClick("Hello again");
        host.tap("More");
        host.tap("message_item_select");
        host.tap("delete_button");

        assertFalse(host.texts().contains("Hello again"));
        Map<String, Object> message = only(cloud(host, "messages"));
        assertEquals(1, message.size());
        message = only(message);
        assertEquals("Hi from Maya", message.get("content"));
        assertEquals((long) R.color.bubble_blue, message.get("bubbleColor"));
        assertEquals(only(cloud(host, "conversationUsers")).get("id"), message.get("senderId"));
    }

    @Test
    public void pullingDownPagesInOlderMessages() throws Exception {
        Host host = new Host();
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "message " + (i + 1);
        }
        RemoteChat chat = annsChat(host, texts);
        assertEquals(20, chat.chatAdapter.getItemCount());
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        list.scrollToPosition(0);
        host.settle();
        assertTrue(host.texts().contains("message 6"));
        host.swipeDown("chat_refresher");
        assertEquals(25, chat.chatAdapter.getItemCount());
        list.scrollToPosition(0);
        host.settle();
        assertTrue(host.texts().contains("message 1"));

        host.type("message_edit_text", "message 26"); // the oldest of the first twenty stays listed
        host.tap("send");
        host.pass(300);
        assertEquals(26, chat.chatAdapter.getItemCount());
        list.scrollToPosition(25);
        host.settle();
        host.longClick("message 26");                   // and is not listed twice when it comes back in
        host.tap("More");
        host.tap("message_item_select");
        host.tap("delete_button");
        assertEquals(25, chat.chatAdapter.getItemCount());
    }

    @Test
    public void avatarAppImageIsStagedUploadedAndSent() throws Exception {
        Host host = new Host();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        annsChat(host);
        host.tap("Camera");
        host.tap("memi_profile_ai_generate");
        assertEquals("MeMi Profile is not installed", ShadowToast.getTextOfLatestToast());

        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        host.install("com.memiprofile.app");
        host.tap("memi_profile_ai_generate");
        Intent asked = host.sent.get(host.sent.size() - 1);
        assertEquals("com.memiprofile.app.CREATE_AI_AVATAR", asked.getAction());
        assertEquals("avatar_ai_image", asked.getStringExtra("gender_type"));
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(avatar)));   // the avatar the app made
        host.tap("photo");                          // a staged new image is not one being edited
        assertFalse(host.texts().contains("Replace image"));
        host.tap("send");
        host.pass(300);                               // a second tap would have made it a centre message
        Map<String, Object> message = only(only(cloud(host, "messages")));
        assertEquals("attachment", message.get("messageType"));
        String stored = new JSONObject((String) message.get("content")).getString("path");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(stored).getPath()).toPath()));

        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.png");
        Files.write(other.toPath(), new byte[]{4, 5, 6});
        host.longClick("message_item_image");        // the image is replaced, then a text is sent as a new message
        host.tap("Edit");
        host.tap("memi_profile_ai_generate");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        host.tap("send");
        host.pass(300);
        host.type("message_edit_text", "Nice");
        host.tap("send");
        host.pass(300);
        assertEquals(2, only(cloud(host, "messages")).size());
    }

    @Test
    public void settingsRenameAddAndRemoveCharactersAndMuteAlerts() throws Exception {
        Host host = new Host();
        annsChat(host);
        host.tap("component_chat_header_avatar_layout");
        assertEquals(RemoteChatSettings.class, host.top().getClass());
        host.tap("remote_settings_add_contact");
        host.tap("Sam Okafor");
        host.tap("Yes");
        host.tap("item_group_user_delete");          // the first row: Maya Chen
        host.tap("remote_settings_alerts");
        host.type("remote_settings_name", "Beach trip");
        host.tap("remote_settings_done");

        assertEquals(RemoteChat.class, host.top().getClass());
        assertEquals("Beach trip", only(cloud(host, "conversations")).get("convName"));
        Map<String, Object> sam = only(cloud(host, "conversationUsers"));
        assertEquals("Sam Okafor", sam.get("name"));
        assertEquals(false, only(cloud(host, "conversationSettings")).get("notification"));
        host.tap("component_chat_header_avatar_layout");
        host.tap("Sam Okafor");                     // his profile, stored with his picture
        assertEquals(RemoteChatProfileEdit.class, host.top().getClass());
        assertTrue(host.texts().contains("Sam Okafor"));
    }

    @Test
    public void characterIsRenamedWithAPictureFromTheGallery() throws Exception {
        Host host = new Host();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        annsChat(host);
        host.tap("component_chat_header_avatar_layout");
        host.tap("Maya Chen");
        host.type("Name", "");
        host.tap("Done");
        assertEquals("Please provide name for user", ShadowToast.getTextOfLatestToast());
        host.type("Name", "Maya C.");
        host.tap("Set Image");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));   // picked in the gallery
        host.tap("Crop");
        host.tap("Done");
        assertEquals(RemoteChatSettings.class, host.top().getClass());
        Map<String, Object> maya = only(cloud(host, "conversationUsers"));
        assertEquals("Maya C.", maya.get("name"));
        File stored = new File(Uri.parse((String) maya.get("profileImage")).getPath());
        assertEquals("fakeUsers", stored.getParentFile().getParentFile().getName());
        assertTrue(stored.isFile());
    }

    @Test
    public void theLastMemberLeavingDeletesTheChatWithItsMessages() throws Exception {
        Host host = new Host();
        annsChat(host, "Bye");
        host.tap("component_chat_header_avatar_layout");
        host.tap("remote_settings_leave");
        assertEquals(Messages.class, host.top().getClass());
        assertEquals(0, MemeiDB.getInstance().getRemoteConversationsCount());
        assertNull(cloud(host, "conversations"));
        assertNull(cloud(host, "conversationManagers"));
        assertNull(cloud(host, "conversationUsers"));
        assertNull(cloud(host, "messages"));
    }

    /** A returning user signs in with Google on a phone without the app's data. */
    static void signInAgain(Host host, String email) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.tap("Google");
        host.type("Email", email);
        host.tap("Next");
    }

    @Test
    public void aFollowerInvitedAsViewerReadsTheChatWithoutPosting() throws Exception {
        Host host = new Host();
        annsChat(host, "Welcome");
        MemeiInviteUser ann = new MemeiInviteUser(AuthController.getInstance().getUID(), "ann@example.com");
        ann.setName("annie");
        host.otherPhone();
        host.signIn("cid@example.com", "cidney");
        UserController.getInstance().addRemoteContacts(new ArrayList<>(Arrays.asList(ann))); // Cid follows Ann
        host.settle();

        host.otherPhone();
        signInAgain(host, "ann@example.com");
        host.tap("messages_remote_tab_head");
        host.tap("Welcome");                        // her chat, synced from the cloud
        host.tap("component_chat_header_avatar_layout");
        host.tap("Add Viewer");
        host.type("Username", "cidney");
        host.tap("item_search_invite_layout");
        host.tap("add_viewer_done");
        assertEquals("Successfully sent invitations to all viewers", ShadowToast.getTextOfLatestToast());

        host.otherPhone();
        signInAgain(host, "cid@example.com");
        host.tap("messages_remote_tab_head");
        host.tap("Maya Chen");
        assertTrue(host.texts().contains("You were invited to watch a conversation by"));
        host.tap("Accept");
        assertEquals(RemoteChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Welcome"));
        assertFalse(host.top().findViewById(R.id.chat_bottom_action_layout).isShown());
        assertEquals("Active", only(cloud(host, "conversationViewers")).get("status"));
    }

    @Test
    public void aDeclinedInvitationLeavesTheChat() throws Exception {
        Host host = new Host();
        host.signIn("bob@example.com", "bobby");
        MemeiInviteUser bob = new MemeiInviteUser(AuthController.getInstance().getUID(), "bob@example.com");
        bob.setName("bobby");
        host.otherPhone();
        annsChat(host, new ArrayList<>(Arrays.asList(bob)));
        host.otherPhone();
        signInAgain(host, "bob@example.com");
        host.tap("messages_remote_tab_head");
        host.tap("Maya Chen");
        host.tap("Decline");
        assertFalse(host.texts().contains("Maya Chen"));
        assertEquals("annie", only(cloud(host, "conversationManagers")).get("name"));
    }
}
