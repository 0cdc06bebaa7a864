package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;

import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.util.ChatImageImportUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J15: the single chat's "Import from screenshot" reads a screenshot's lines into messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageImportTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void screenshotLinesBecomeMessagesOfTheSideTheyStandOn() throws Exception {
        Host host = new Host();
        String chat = chat();
        pickScreenshot(host, chat, "Hello there", "How are you today", "Fine thanks");
        assertTrue(host.texts().containsAll(List.of("Import chat from image", "Hello there", "How are you today", "Fine thanks")));

        host.click("Import");
        assertEquals(List.of("Hello there bot", "How are you today me", "Fine thanks bot"), stored(chat));
        assertEquals("Image Imported Successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Collections.frequency(host.texts(), "How are you today"));
    }

    @Test
    public void blankScreenshotOrCancelWritesNothing() throws Exception {
        Host host = new Host();
        String chat = chat();
        pickScreenshot(host, chat);
        host.click("Import");
        assertEquals(List.of(), stored(chat));
        assertFalse(host.texts().contains("Import chat from image"));

        pickScreenshot(host, chat, "Hello there");
        host.click("Cancel");
        assertEquals(List.of(), stored(chat));
    }

    @Test
    public void blocksStartingLeftOfTheLineAreTheOtherSide() {
        assertEquals("bot", ChatImageImportUtils.DetectSenderByPoints(new Point[]{new Point(85, 200)}));
        assertEquals("me", ChatImageImportUtils.DetectSenderByPoints(new Point[]{new Point(86, 0)}));
        assertEquals("", ChatImageImportUtils.DetectSenderByPoints(new Point[0]));
    }

    private String chat() {
        ArrayList<MemeiConvUser> users = new ArrayList<>(List.of(new MemeiConvUser("Bob")));
        return String.valueOf(MemeiDB.getInstance().createLocalConversation(users));
    }

    /** Opens the chat, picks a screenshot of these lines (left, right, left ...) in the gallery and crops it. */
    private void pickScreenshot(Host host, String chat, String... lines) throws Exception {
        Bitmap shot = Bitmap.createBitmap(720, 120 * lines.length + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(36);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], i % 2 == 0 ? 20 : 340, 80 + 120 * i, paint);
        }
        File file = new File(app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.start(new Intent(app, LocalSingleChat.class).putExtra("conversationID", chat));
        host.click("component_chat_header_options");
        host.menu("Import from screenshot");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.click("Crop");
    }

    /** The chat's stored messages, oldest first, as "content sender". */
    private static List<String> stored(String chat) {
        List<String> messages = new ArrayList<>();
        for (MemeiMessage m : MemeiDB.getInstance().getMessagesWithDirection(chat, null, false, false)) {
            messages.add(0, m.getContent() + " " + m.getSenderId());
        }
        return messages;
    }
}
