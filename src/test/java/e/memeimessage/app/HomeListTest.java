package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4: the home screen's pages, the local chat list and its edit mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /** A local chat with one character and one message, as NewChat leaves it. */
    static long chat(String name, String text) {
        MemeiDB db = MemeiDB.getInstance();
        long id = db.createLocalConversation(new ArrayList<>(Arrays.asList(new MemeiConvUser(name))));
        db.createConversationMessage(String.valueOf(id), new MemeiMessage(text, "me", "text"), false);
        return id;
    }

    /** The file in the last share sheet the app opened. */
    static Uri shared(Host host) {
        Intent chooser = host.sent.get(host.sent.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static JSONObject read(Uri uri) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(IOUtils.toString(app.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8));
    }

    static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Taps the selection circle of the row showing this name. */
    private static void select(Host host, String name) throws Exception {
        View row = host.find(name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_conversation_select).performClick();
        host.settle();
    }

    @Test
    public void pagesSwitchAndLocalChatsAreSharedAndDeletedFromEditMode() throws Exception {
        chat("Bob", "hi bob");
        chat("Cara", "hi cara");
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        assertTrue(host.texts().containsAll(Arrays.asList("local", "Bob", "hi bob", "Cara", "hi cara")));

        host.click("messages_remote_tab_head");
        assertTrue(host.texts().contains("cloud chat"));
        host.start(launcher()); // next launch: the last page again
        assertTrue(host.texts().contains("cloud chat"));
        host.click("messages_local_tab_head");

        host.click("Edit");
        select(host, "Bob");
        host.click("messages_action_share");
        host.click("Start backup");
        JSONObject backup = read(shared(host));
        assertEquals(1, backup.getJSONArray("conversations").length());
        assertEquals("Bob", backup.getJSONArray("conversationUsers").getJSONObject(0).getString("name"));

        host.click("Select All");
        host.click("messages_action_delete");
        assertEquals(1, MemeiDB.getInstance().getLocalConversations().size()); // the help chat: deleting it clears it
        List<String> texts = host.texts();
        assertFalse(texts.contains("Bob") || texts.contains("Cara"));
        assertTrue(texts.contains("Edit")); // edit mode is over
    }

    @Test
    public void backupHoldsImagesOnlyWhenTheyAreIncludedAndImportsThemAsFiles() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long eve = chat("Eve", "look");
        MemeiDB.getInstance().createConversationMessage(String.valueOf(eve),
                new MemeiMessage(new JSONObject().put("path", picture.getPath()).toString(), "me", "attachment"), false);
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.click("Edit");
        host.click("Select All");

        host.click("messages_action_share");
        host.click("Start backup");
        Uri withoutImages = shared(host);
        assertEquals(1, read(withoutImages).getJSONArray("messages").length());

        host.click("messages_action_share");
        host.click("Include images");
        host.click("Start backup");
        JSONArray messages = read(shared(host)).getJSONArray("messages");
        assertEquals(2, messages.length());
        String embedded = new JSONObject(messages.getJSONObject(1).getString("content")).getString("path");
        assertFalse(embedded.startsWith("/")); // the picture itself, not its path

        host.click("Cancel");
        HomeMenuTest.importBackup(host, shared(host));
        MemeiMessage imported = MemeiDB.getInstance().getLastMessage(String.valueOf(eve + 1)); // no backup holds the help chat
        assertTrue(new File(new JSONObject(imported.getContent()).getString("path")).isFile());
    }

    @Test
    public void deleteOrShareWithNothingSelectedOnlyAsks() throws Exception {
        chat("Bob", "hi bob");
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.click("Edit");
        host.click("messages_action_delete");
        assertEquals("Select conversation(s) to delete", ShadowToast.getTextOfLatestToast());
        host.click("messages_action_share");
        assertEquals("Select conversation(s) to share", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MemeiDB.getInstance().getLocalConversations().size()); // Bob's and the help chat
        assertTrue(host.texts().contains("Bob"));
    }

    @Test
    public void chatWithoutCharactersIsNamedByItsId() throws Exception {
        for (long id : new long[]{7, 1000}) {
            ContentValues conversation = new ContentValues();
            conversation.put("id", id);
            MemeiDB.getInstance().getWritableDatabase().insert("Conversations", null, conversation);
        }
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        assertTrue(host.texts().containsAll(Arrays.asList("Chat 7", "AI Chat")));
    }
}
