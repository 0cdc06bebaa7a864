package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.HelpChat;
import e.memeimessage.app.screens.chat.local.LocalSingleChatTest;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import servers.WatsonServer;

@RunWith(RobolectricTestRunner.class)
public class HelpChatTest {
    private final Host host;

    public HelpChatTest() throws Exception {
        host = new Host();
        host.signIn("ann@example.com", "annie");
        host.tap("Help");
        // As a user gives the bot a moment to connect: until then a message gets no reply.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(host.top(), "helpBot") == null; i++) {
            host.settle();
        }
    }

    /** Stored messages of the help chat, oldest first, as "sender:text". */
    private static ArrayList<String> stored() {
        ArrayList<String> lines = new ArrayList<>();
        for (MemeiMessage m : MemeiDB.getInstance().getMessagesWithDirection(String.valueOf(Conversation.CONVERSATION_ID_HELP_CHAT), null, false, false)) {
            lines.add(0, m.getSenderId() + ":" + (m.getMessageType().equals("sticker") ? "sticker" : m.getContent()));
        }
        return lines;
    }

    /** Taps send and waits for what the bot shows (its reply comes two seconds later). */
    private void sendAndAwait(String shown) throws Exception {
        host.click("send");
        host.pass(400);
        host.pass(2000);
        host.waitFor(shown);
        assertTrue(host.texts().toString(), host.texts().contains(shown));
    }

    @Test
    public void theHelpBotAnswersTheUsersQuestion() throws Exception {
        assertEquals(HelpChat.class, host.top().getClass());
        host.type("message_edit_text", "How do I make a video?");
        String answer = "To make a video of a chat, open the chat, tap its menu and pick Make video.";
        sendAndAwait(answer);

        assertTrue(host.texts().contains("How do I make a video?"));
        assertEquals("[me:How do I make a video?, bot:" + answer + "]", stored().toString());
    }

    @Test
    public void questionsSentTogetherAreEachAnsweredInStoryBubbles() throws Exception {
        Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, Conversation.BUBBLE_STORY_STYLE);
        host.type("message_edit_text", "How do I make a video?");
        host.click("send");
        host.pass(400); // a second tap within this time would be a double tap
        host.type("message_edit_text", "And premium?");
        host.click("send");
        host.pass(2400);
        for (int i = 0; i < 100 && stored().size() < 4; i++) { // the replies come from the bot's threads
            host.settle();
        }

        assertTrue(stored().containsAll(List.of("bot:To make a video of a chat, open the chat, tap its menu and pick Make video.",
                "bot:Premium is on the Subscription screen, reached from the home menu.")));
    }

    @Test
    public void aStickerGetsTheFixedReply() throws Exception {
        host.click("imoji_sticker");
        ((ViewGroup) host.find("imoji_recyclerview")).getChildAt(0).findViewById(R.id.image).performClick();
        host.settle();
        sendAndAwait("Images are not supported yet");

        assertEquals("[me:sticker, bot:Images are not supported yet]", stored().toString());
    }

    @Test
    public void imagesSentTogetherAreAllKept() throws Exception {
        host.tap("Camera");
        host.pass(1000); // the gallery bar slides up, then the send bar shows again
        for (String name : new String[]{"p1.png", "p2.png"}) {
            host.tap("photos_option");
            host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", LocalSingleChatTest.file(name))));
        }
        sendAndAwait("Images are not supported yet");

        ArrayList<String> lines = stored();
        assertEquals(lines.toString(), 3, lines.size());
        assertTrue(lines.get(0).startsWith("me:{") && lines.get(1).startsWith("me:{"));
    }

    @Test
    public void aSessionTheServerNoLongerHoldsTellsTheUserTheBotCannotAnswer() throws Exception {
        WatsonServer.start();
        host.type("message_edit_text", "hello");
        sendAndAwait("Help agent unable to respond to your message ");

        assertEquals("[me:hello]", stored().toString());
    }
}
