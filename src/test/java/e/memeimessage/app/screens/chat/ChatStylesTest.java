package e.memeimessage.app.screens.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.pixplicity.easyprefs.library.Prefs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.remote.CloudChatTest;
import e.memeimessage.app.screens.chat.remote.RemoteChat;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import java.util.HashMap;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.sms.SMSThreadsSyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issues 10 and 11: every chat screen opens, and draws a message of each kind, in each chat style. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h5000dp")
public class ChatStylesTest {
    private static final String[] STYLES = {"IPHONE", "WHATSAPP", "WHATSAPP_IOS", "MESSENGER", "INSTAGRAM", "TWITTER", "STORY"};
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyChatScreenDrawsEveryKindOfMessageInEveryStyle() throws Exception {
        Host host = new Host();
        String remote = CloudChatTest.annsChat(host, "Hi Maya").getIntent().getStringExtra("conversationID");
        host.top().finish();
        Host.grantRole(RoleManager.ROLE_SMS);
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+15550100");
        sms.put(Telephony.Sms.BODY, "Lunch?");
        long thread;
        try (Cursor row = app.getContentResolver().query(app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms),
                new String[]{Telephony.Sms.THREAD_ID}, null, null, null)) {
            row.moveToFirst();
            thread = row.getLong(0);
        }
        new SMSThreadsSyncTask(app, true, null, () -> { }).execute(); // as the SMS page does
        // Videos loop: each is an hour-long clip here (Robolectric's player floods the looper looping short ones).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        String single = chat(false), group = chat(true);
        MemeiContact zed = new MemeiContact("Zed");
        String ai = String.valueOf(MemeiDB.getInstance().createBOTConversation(new ArrayList<>(List.of(zed)), new HashMap<>(), "en-US"));
        List<String> failed = new ArrayList<>();
        for (String style : STYLES) {
            Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_" + style + "_STYLE");
            Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_" + style + "_STYLE");
            for (Intent screen : new Intent[]{
                    new Intent(app, LocalSingleChat.class).putExtra("conversationID", single),
                    new Intent(app, LocalGroupChat.class).putExtra("conversationID", group),
                    new Intent(app, RecordChat.class).putExtra("ID", single).putExtra("speed", 1),
                    new Intent(app, RecordGroupChat.class).putExtra("ID", group).putExtra("speed", 1),
                    new Intent(app, HelpChat.class).putExtra("conversationID", String.valueOf(Conversation.CONVERSATION_ID_HELP_CHAT)),
                    new Intent(app, AIChat.class).putExtra("conversationID", ai).putExtra("isGrouped", false),
                    new Intent(app, RemoteChat.class).putExtra("conversationID", remote),
                    new Intent(app, SMSChat.class).putExtra("threadId", thread)}) {
                try {
                    Activity shown = host.start(screen);
                    if (shown instanceof RecordChat || shown instanceof RecordGroupChat) host.pass(3000);
                    draw(shown);
                    shown.finish();
                    host.settle();
                } catch (Throwable t) {
                    failed.add(style + " " + screen.getComponent().getShortClassName() + " " + t);
                    for (int i = 0; i < 5 && host.top() != null; i++) { try { host.top().finish(); host.settle(); } catch (Throwable u) { } }
                }
            }
        }
        assertEquals(List.of(), failed);
    }

    /** A local chat (with one character, or two) holding one message of each kind from each side. */
    private String chat(boolean group) throws Exception {
        File png = new File(app.getCacheDir(), "p.png");
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String media = "{\"path\":\"" + png + "\",\"height\":200,\"width\":300}";
        ArrayList<MemeiConvUser> users = new ArrayList<>(List.of(new MemeiConvUser("Bob")));
        if (group) users.add(new MemeiConvUser("Cat"));
        MemeiDB db = MemeiDB.getInstance();
        String chat = String.valueOf(db.createLocalConversation(users));
        String other = db.getConversationUsers(chat).get(0).getId();
        String[][] kinds = {{"text", "hi"}, {"attachment", media}, {"sticker", "" + R.drawable.imoji1}, {"video", media},
                {"audio", "{\"path\":\"" + png + "\",\"duration\":1000}"}};
        for (String[] kind : kinds) {
            for (String sender : new String[]{"me", other}) {
                db.createConversationMessage(chat, new MemeiMessage(kind[1], sender, kind[0]), false);
            }
        }
        db.createConversationMessage(chat, new MemeiMessage("mid", "me", "centered"), false);
        db.createConversationMessage(chat, new MemeiMessage(media, "me", "centered_attachment"), false);
        db.createConversationMessage(chat, new MemeiMessage(media, "me", "centered_video"), false);
        db.createConversationMessage(chat, new MemeiMessage("PENDING", other, "pending"), false);
        return chat;
    }

    private static void draw(Activity shown) {
        View decor = shown.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
