package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.Invite;
import e.memeimessage.app.screens.Subscription;
import e.memeimessage.app.screens.chat.AIChat;
import e.memeimessage.app.screens.chat.NewChat;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AIChatTest {
    private final Host host;

    public AIChatTest() throws Exception {
        host = new Host();
        host.signIn("ann@example.com", "annie");
    }

    private String conversationId() {
        return host.top().getIntent().getStringExtra("conversationID");
    }

    /** Stored messages of a conversation, oldest first, as "sender name:text". */
    private static ArrayList<String> stored(String conversationId) {
        MemeiDB db = MemeiDB.getInstance();
        ArrayList<String> lines = new ArrayList<>();
        for (MemeiMessage m : db.getMessagesWithDirection(conversationId, null, false, false)) {
            String sender = m.getSenderId().equals("me") ? "Me" : ((MemeiConvUser) db.getConversationUser(m.getSenderId())).getName();
            lines.add(0, sender + ":" + m.getContent());
        }
        return lines;
    }

    private void send(String text) throws Exception {
        host.type("message_edit_text", text);
        host.click("send");
        host.pass(400);
        for (int i = 0; i < 20 && host.texts().contains(text) && !host.find("send_audio").isShown(); i++) {
            host.settle();
        }
    }

    @Test
    public void newAIChatGreetsThenAnswersTheUser() throws Exception {
        host.click("messages_fab_bot");
        host.tap("item_ai_character_add");
        host.type("character_profile_name", "Zed");
        host.type("character_profile_bio", "a pirate");
        host.click("Done");
        host.click("messages_fab_bot");
        ((Spinner) host.find("dialog_ai_characters_languages")).setSelection(8);
        host.tap("Zed");
        assertEquals(NewChat.class, host.top().getClass());
        host.click("group_settings_done");
        host.pass(400);

        assertEquals(AIChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Hi, I'm Zed!"));
        assertEquals("fr-FR", ((MemeiConversation) MemeiDB.getInstance().getConversation(conversationId())).getLocaleCode());
        send("I like tea");
        assertTrue(host.texts().contains("Why do you say you like tea?"));
        assertEquals("[Zed:Hi, I'm Zed!, Me:I like tea, Zed:Why do you say you like tea?]", stored(conversationId()).toString());
    }

    @Test
    public void eachCharacterOfAGroupGreetsInItsOwnName() throws Exception {
        host.click("messages_fab_bot");
        host.tap("Nova");
        host.click("new_chat_contacts");
        host.tap("Captain Byte");
        host.click("group_settings_done");
        host.pass(400);

        assertEquals(AIChat.class, host.top().getClass());
        ArrayList<String> greetings = stored(conversationId());
        assertTrue(greetings.toString(), greetings.contains("Nova:Hi, I'm Nova!") && greetings.contains("Captain Byte:Hi, I'm Captain Byte!"));
    }

    @Test
    public void removingThePickedCharacterLeavesNothingToChatWith() throws Exception {
        host.click("messages_fab_bot");
        host.tap("Nova");
        host.find("toNumber").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        host.click("group_settings_done");

        assertEquals(NewChat.class, host.top().getClass());
        assertEquals("Please add characters to create AI chat", ShadowToast.getTextOfLatestToast());
    }

    /** A local chat with Bob, written a minute apart, opened as the home list opens it. */
    private String openLocalChatWithBob() throws Exception {
        MemeiDB db = MemeiDB.getInstance();
        ArrayList<MemeiConvUser> users = new ArrayList<>();
        users.add(new MemeiConvUser("Bob"));
        String conversationId = String.valueOf(db.createLocalConversation(users));
        String bob = db.getConversationUsers(conversationId).get(0).getId();
        MemeiMessage hello = new MemeiMessage("hello there", bob, "text");
        hello.setMoment("2024-05-01 10:00:00");
        db.createConversationMessage(conversationId, hello, true);
        MemeiMessage fine = new MemeiMessage("I am fine", "me", "text");
        fine.setMoment("2024-05-01 10:01:00");
        db.createConversationMessage(conversationId, fine, true);
        host.start(new Intent(RuntimeEnvironment.getApplication(), LocalSingleChat.class).putExtra("conversationID", conversationId));
        return conversationId;
    }

    @Test
    public void aiDuplicateCopiesAnSmsChatWithASavedContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.grantRole(RoleManager.ROLE_SMS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "+12025550199");
        MemeiContact carl = new MemeiContact("Carl Diaz");
        carl.setPhone("5551234");
        SMSUtils.createPhoneContact(app, carl);
        host.start(new Intent(app, Invite.class));
        host.type("Username", "Carl");
        host.tap("Carl Diaz");
        host.click("Done");
        host.type("message_edit_text", "see you at noon");
        host.click("send");
        host.pass(3000);
        host.click("component_chat_header_options");
        host.menu("Duplicate as AI chat");
        host.pass(400);

        assertEquals(AIChat.class, host.top().getClass());
        assertTrue(stored(conversationId()).toString(), stored(conversationId()).contains("Me:see you at noon"));
    }

    @Test
    public void aiDuplicateCopiesALocalChatWithItsTimesAndOpensIt() throws Exception {
        openLocalChatWithBob();
        host.click("component_chat_header_options");
        host.menu("Duplicate as AI chat");
        host.pass(400);

        assertEquals(AIChat.class, host.top().getClass());
        ArrayList<MemeiMessage> copy = MemeiDB.getInstance().getMessagesWithDirection(conversationId(), null, false, false);
        assertEquals("[Bob:hello there, Me:I am fine, Bob:Why do you say you are fine?]", stored(conversationId()).toString());
        assertEquals(String.valueOf(java.sql.Timestamp.valueOf("2024-05-01 10:01:00").getTime()), copy.get(1).getMoment());
        assertTrue(host.texts().contains("hello there"));
    }

    @Test
    public void pastTheDailyAllowanceTheChatOffersCreditsAndDuplicatesAreRefused() throws Exception {
        host.click("messages_fab_bot");
        host.tap("Nova");
        host.click("group_settings_done");
        host.pass(400);
        for (int i = 1; i < 10; i++) {
            send("message " + i);
        }
        assertTrue(host.texts().contains("Why do you say message 9?"));

        send("one more");
        assertTrue(host.texts().contains("Daily limit reached"));
        host.click("Buy credits");
        assertEquals(Subscription.class, host.top().getClass());

        openLocalChatWithBob();
        host.click("component_chat_header_options");
        host.menu("Duplicate as AI chat");
        assertEquals(LocalSingleChat.class, host.top().getClass());
        assertEquals("Out of Memi Credits. Please add Memi Credits and try again", ShadowToast.getTextOfLatestToast());
    }
}
