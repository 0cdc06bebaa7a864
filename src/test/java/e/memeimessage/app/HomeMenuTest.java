package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.screens.chat.HelpChat;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5: the home menu (HomeMenuPopup). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    public static void menu(Host host, String item) throws Exception {
        host.click("messages_edit");
        host.click("     " + item); // titles carry room for their icons
    }

    /** Import from the menu, picking this file in the document picker. */
    static void importBackup(Host host, Uri file) throws Exception {
        menu(host, "Import chats");
        Intent picker = host.sent.get(host.sent.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        host.answer(Activity.RESULT_OK, new Intent().setData(file));
    }

    private static Uri file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return Uri.fromFile(file);
    }

    private static boolean tabsShown(Host host) {
        return host.top().findViewById(R.id.messages_tab_heads).isShown();
    }

    @Test
    public void menuSetsStylesExportsAllAndImportsThePickedBackup() throws Exception {
        HomeListTest.chat("Dan", "hi dan");
        Host host = new Host();
        host.signIn("ann@example.com", "annie");

        menu(host, "Status bar style");
        host.click("iOS X");
        host.click("OK");
        assertEquals("STATUS_BAR_IOS_X_STYLE", Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, ""));
        assertFalse(host.texts().contains("●●●●● Carrier")); // the status bar is redrawn in the new style
        menu(host, "Chat style");
        host.click("WhatsApp");
        host.click("OK");
        assertEquals("CONVERSATION_WHATSAPP_STYLE", Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, ""));
        assertEquals("BUBBLE_WHATSAPP_STYLE", Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, ""));

        menu(host, "Export all chats");
        host.click("Start backup");
        Uri backup = HomeListTest.shared(host);
        host.click("Edit");
        host.click("Select All");
        host.click("messages_action_delete");
        assertFalse(host.texts().contains("Dan"));

        importBackup(host, backup);
        assertTrue(host.texts().containsAll(Arrays.asList("Dan", "hi dan")));
        assertEquals(2, MemeiDB.getInstance().getLocalConversations().size()); // Dan's and the help chat
        assertEquals(1, Collections.frequency(host.texts(), "Help"));
        host.tap("Help");
        assertEquals(HelpChat.class, host.top().getClass());
    }

    @Test
    public void fileThatIsNotABackupIsRefusedWithItsMessage() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        importBackup(host, file("notes.txt", "not a {backup"));
        assertTrue(host.texts().contains("Invalid backup file format"));
        importBackup(host, file("list.json", "{\"chats\":[]}"));
        assertTrue(host.texts().contains("Something went wrong while importing your backup"));
        assertEquals(1, MemeiDB.getInstance().getLocalConversations().size()); // the help chat
    }

    @Test
    public void backupThatBreaksHalfwayLeavesNothingBehind() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        String conversation = "{\"id\":\"4\",\"created\":\"2024-01-01 10:00:00\",\"in_color\":0,\"out_color\":0,\"grouped\":false,\"type\":\"LOCAL\"}";
        String user = "{\"convUserId\":\"9\",\"name\":\"Gus\",\"convId\":\"4\"}";
        String messageWithoutSender = "{\"id\":\"1\",\"content\":\"hey\",\"type\":\"text\",\"created\":\"2024-01-01 10:00:00\",\"convId\":\"4\"}";
        importBackup(host, file("broken.json", "{\"conversations\":[" + conversation + "],\"conversationUsers\":[" + user
                + "],\"messages\":[" + messageWithoutSender + "],\"dbVersion\":16}"));
        assertTrue(host.texts().contains("Something went wrong while importing your backup"));
        assertEquals(1, MemeiDB.getInstance().getLocalConversations().size()); // the help chat
        assertTrue(MemeiDB.getInstance().getConversationUsers("1").isEmpty());
        assertFalse(host.texts().contains("Gus"));
    }

    @Test
    public void chatsVisibilityKeepsOneTypeAndItsTabRowStaysHidden() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        menu(host, "Chats visibility");
        host.click("SMS chats");
        host.click("Remote chats");
        host.click("Local chats"); // the last one shown cannot go
        assertEquals("Can't disable all the chats", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) host.find("Local chats")).isChecked());
        host.click("OK");
        assertTrue(Prefs.getBoolean(SharedPreferences.SINGLE_CHAT_TYPE_MODE, false));
        assertFalse(tabsShown(host));

        host.click("Edit");
        host.click("Cancel");
        assertFalse(tabsShown(host));
    }
}
