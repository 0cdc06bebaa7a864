package e.memeimessage.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import e.memeimessage.app.Host;
import e.memeimessage.app.R;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SisterAppsTest {

    /** Ann opens a new local chat with the character Maya Chen from the home screen. */
    static Host mayasChat() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        host.tap("messages_fab_new_chat");
        host.tap("new_chat_contacts");
        host.tap("Maya Chen");
        host.tap("group_settings_done");
        assertEquals(LocalSingleChat.class, host.top().getClass());
        return host;
    }

    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void callerAppGetsTheCallAndItsAcknowledgementIsTakenIn() throws Exception {
        Host host = mayasChat();
        host.tap("chat_header_call");
        assertTrue(ShadowToast.showedToast("MemiCall is not installed"));

        host.install("com.memicall.app");
        host.tap("chat_header_call");
        Intent call = lastBroadcast();
        assertEquals("com.fakecall.datapassreciver", call.getAction());
        assertEquals("Maya Chen", call.getStringExtra("getName"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(call.getStringExtra("acknowledge"))); // MemiCall answers
        Thread.sleep(3100);                           // the app waits for the answer
        host.settle();
        assertTrue(host.texts().contains("Call successfully created"));

        host.tap("chat_header_call");               // MemiCall not running: no answer comes
        Thread.sleep(3100);
        host.settle();
        assertTrue(host.texts().contains("MemiCall needs to be running in the Background!"));
    }

    @Test
    public void voiceRecorderRecordingIsStaged() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Host host = mayasChat();
        File recording = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "hello.m4a");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[]{7, 8, 9});
        File ownFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.m4a");
        Files.write(ownFile.toPath(), new byte[]{1, 2, 3});
        host.tap("send_audio");
        host.tap("dialog_audio_type_record");
        assertEquals("MeMiVoice is not installed", ShadowToast.getTextOfLatestToast());

        host.install("e.memivoice.app");
        host.tap("send_audio");
        host.tap("dialog_audio_type_record");
        Intent asked = host.sent.get(host.sent.size() - 1);
        assertEquals("e.memivoice.app.RECORD", asked.getAction());
        assertTrue(asked.getBooleanExtra("record_request", false));
        host.answer(Activity.RESULT_OK, new Intent().putExtra("recordingPath", ownFile.getPath())); // this app's own storage
        assertFalse(host.top().findViewById(R.id.chat_selected_audio).isShown());

        host.tap("send_audio");
        host.tap("dialog_audio_type_record");
        host.answer(Activity.RESULT_OK, new Intent().putExtra("recordingPath", recording.getPath()));
        assertTrue(host.find("chat_selected_audio").isShown());
    }

    @Test
    public void notifierAppGetsTheMessageToNotify() throws Exception {
        Host host = mayasChat();
        host.type("message_edit_text", "See you at 8");
        host.tap("send");
        host.pass(300);
        host.longClick("See you at 8");
        host.tap("Make Notification");
        assertTrue(ShadowToast.showedToast("MemiNotify is not installed"));

        host.install("com.meminotify.app");
        host.longClick("See you at 8");
        host.tap("Make Notification");
        host.tap("Ok");
        Intent notify = lastBroadcast();
        assertEquals("com.fakesms.datapassreciver", notify.getAction());
        assertEquals("See you at 8", notify.getStringExtra("getSmsMsg"));
        assertEquals("You", notify.getStringExtra("getNumber"));
    }
}
