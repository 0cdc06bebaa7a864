package e.memeimessage.app.screens.chat.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.Host;
import e.memeimessage.app.PhoneMedia;
import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: a local chat with one character. */
@RunWith(RobolectricTestRunner.class)
public class LocalSingleChatTest {

    /** A file of this name in the app's cache: a small picture for .png, a few bytes otherwise. */
    static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (name.endsWith(".png")) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            Files.write(file.toPath(), new byte[]{0, 0, 0, 1});
        }
        return file;
    }

    /** The stored messages of the chat in front, oldest first, as "sender type content". */
    static List<String> stored(Host host) {
        String id = host.top().getIntent().getStringExtra("conversationID");
        List<String> rows = new ArrayList<>();
        for (MemeiMessage m : MemeiDB.getInstance().getMessagesWithDirection(id, null, false, false)) {
            rows.add(0, m.getSenderId() + " " + m.getMessageType() + (m.getMessageType().contains("text")
                    || m.getMessageType().equals("centered") ? " " + m.getContent() : ""));
        }
        return rows;
    }

    /** Ann opens a new local chat with these characters from the home screen's button. */
    static Activity newChat(Host host, String... characters) throws Exception {
        host.signIn("ann@example.com", "annie");
        host.tap("messages_fab_new_chat");
        for (String name : characters) {
            host.tap("new_chat_contacts");
            host.tap(name);
        }
        host.tap("Done");
        return host.top();
    }

    /** Sends what is typed or staged: a tap as me, a long press as the other, a double tap centred. */
    static void send(Host host, String how) throws Exception {
        if (how.equals("other")) {
            host.longClick("send");
        } else {
            host.tap("send");
            if (how.equals("centered")) {
                host.tap("send");
            }
            host.pass(1000); // the button waits to tell a tap from a double tap
        }
    }

    @Test
    public void textAndMediaSentAsMeTheOtherAndCentredAreKept() throws Exception {
        Host host = new Host();
        assertEquals(LocalSingleChat.class, newChat(host, "Alex Rivera").getClass());
        host.tap("imoji_sticker");
        ((RecyclerView) host.find("imoji_recyclerview")).getChildAt(3).findViewById(R.id.image).performClick();
        send(host, "me");
        host.tap("Camera");
        host.tap("photos_option");                   // two photos from the gallery, sent together
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", file("p1.png"))));
        host.tap("photos_option");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", file("p2.png"))));
        send(host, "other");
        host.tap("videos_option");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("video", file("v.mp4"))));
        send(host, "me");
        host.tap("send_audio");
        host.tap("From file");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("audio", file("a.m4a"))));
        send(host, "other");
        host.type("message_edit_text", "Hi Alex");
        send(host, "me");
        host.type("message_edit_text", "Hey Ann");
        send(host, "other");
        host.type("message_edit_text", "Later that day");
        send(host, "centered");

        assertEquals(List.of("me sticker", "1 attachment", "1 attachment", "me video", "1 audio",
                "me text Hi Alex", "1 text Hey Ann", "me centered Later that day"), stored(host));
        host.top().finish();                          // back home, and the chat opened again from the list
        host.settle();
        host.tap("Alex Rivera");
        assertEquals(LocalSingleChat.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Hi Alex", "Hey Ann", "Later that day")));
    }

    /** The stored message with this content. */
    static MemeiMessage message(Host host, String content) {
        String id = host.top().getIntent().getStringExtra("conversationID");
        for (MemeiMessage m : MemeiDB.getInstance().getMessagesWithDirection(id, null, false, false)) {
            if (m.getContent().equals(content)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void messageActionsAreStored() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera");
        for (String text : new String[]{"one", "two", "three"}) {
            host.type("message_edit_text", text);
            send(host, text.equals("two") ? "other" : "me");
        }
        host.longClick("one");
        host.tap("Edit");
        host.type("message_edit_text", "one, edited");
        send(host, "me");
        host.longClick("two");
        host.tap("Show/Hide Time");
        host.longClick("three");
        host.tap("Show/Hide Read");                   // shown, not stored
        assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("Read ")));
        host.tap("two");
        host.tap("message_reaction_love");
        host.longClick("two");
        host.tap("Change Bubble Color");
        ((RecyclerView) host.find("outgoingColorRecylcer")).getChildAt(2).findViewById(R.id.color).performClick();
        host.tap("OK");
        host.longClick("three");
        host.tap("Pin");
        host.type("Pin title", "remember this");
        host.tap("dialog_pin_message_ok");

        MemeiMessage two = message(host, "two");
        assertTrue(two.isTimeVisible());
        assertEquals("LOVE", two.getReaction().name());
        assertTrue(two.getBubbleColor() != 0);
        assertTrue(message(host, "three").getPinId() != null);
        assertEquals(List.of("me text one, edited", "1 text two", "me text three"), stored(host));
        host.tap("component_chat_header_options");
        host.menu("Pinned messages");
        assertTrue(host.texts().contains("remember this"));
        host.tap("Close");

        host.longClick("three");
        host.tap("Move");
        host.type("dialog_move_message_position", "1");
        host.tap("dialog_move_message_ok");
        assertEquals(List.of("me text three", "1 text two", "me text one, edited"), stored(host));
        host.longClick("two");
        host.tap("More");
        View row = host.find("two");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.message_item_select).performClick();
        host.tap("delete_button");
        assertEquals(List.of("me text three", "me text one, edited"), stored(host));
    }

    /** Picks the item with this title in the chat's menu (under Status bar for its items). */
    static void chatMenu(Host host, String... titles) throws Exception {
        host.tap("component_chat_header_options");
        for (String title : titles) {
            host.menu(title);
        }
    }

    @Test
    public void chatMenuSettingsAreKept() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera");
        host.type("message_edit_text", "hello");
        send(host, "me");
        chatMenu(host, "Message colors");
        ((RecyclerView) host.find("outgoingColorRecylcer")).getChildAt(2).findViewById(R.id.color).performClick();
        ((RecyclerView) host.find("incomingColorRecylcer")).getChildAt(4).findViewById(R.id.color).performClick();
        host.tap("OK");
        chatMenu(host, "Chat background");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", file("bg.png"))));
        chatMenu(host, "Status bar", "Time");
        ((TimePicker) host.find("dialog_set_time_time_selector")).setHour(9);
        ((TimePicker) host.find("dialog_set_time_time_selector")).setMinute(5);
        host.tap("dialog_set_time_ok");
        chatMenu(host, "Status bar", "Battery");
        ((CheckBox) host.find("checkbox")).setChecked(false);
        ((SeekBar) host.find("seekbar")).setProgress(40);
        host.tap("ok");
        chatMenu(host, "Posting user");               // the sender button leaves the bottom bar
        assertFalse(host.texts().contains("Sender"));
        chatMenu(host, "Status bar", "Notification count");
        assertTrue(host.texts().contains("This feature needs a subscription."));
        host.tap("dialog_premium_feature_close");

        host.top().finish();                          // back home, and the chat opened again from the list
        host.settle();
        host.tap("Alex Rivera");
        assertTrue(host.texts().containsAll(List.of("9:05 AM", "40%")));
        MemeiConversation chat = (MemeiConversation) MemeiDB.getInstance().getConversation(host.top().getIntent().getStringExtra("conversationID"));
        assertTrue(chat.getOutGoingColor() != 0 && chat.getIncomingColor() != 0);
        assertTrue(chat.getBackground().endsWith("bg.png"));

        chatMenu(host, "Background audio");
        host.tap("dialog_bg_audio_status");
        host.tap("dialog_bg_audio_file_select");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("audio", file("song.m4a"))));
        host.tap("OK");
        assertTrue(((MemeiConversation) MemeiDB.getInstance().getConversation(chat.getId())).getAudioBGFile().endsWith("song.m4a"));
        chatMenu(host, "Background video");           // refused while a background audio is set
        assertTrue(host.texts().contains("Disable audio background"));
    }
}
