package e.memeimessage.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.screens.chat.record.Playback;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.screens.chat.record.VideoEdit;
import e.memeimessage.app.screens.chat.record.VideoList;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J12: the chat menu's "Make video" replays the chosen messages, records them and names the recording. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordChatTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> sounds = new ArrayList<>();

    @Test
    public void recordedReplayIsSavedUnderItsNewName() throws Exception {
        Host host = makeVideo(false, true, "Auto");
        host.click("OK");
        host.answer(Activity.RESULT_OK, new Intent()); // the phone's screen-capture consent: Start now
        assertEquals(RecordChat.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Hi there", "Hello", "Bye now")));
        Collections.sort(sounds);
        assertEquals(List.of("key", "key", "key", "key", "key", "receive", "receive", "send"), sounds);

        host.pass(3000);
        assertEquals(VideoEdit.class, host.top().getClass());
        host.type("Title", "Trip");
        host.type("Description", "beach");
        host.click("video_edit_category");
        host.menu("Friends");
        host.click("Done");
        host.pass(1500);
        assertArrayEquals(new String[]{"Trip_2_beach.mp4"}, recordings().list());
    }

    @Test
    public void videoListPlaysSharesEditsAndDeletesARecording() throws Exception {
        Host host = new Host();
        File trip = recording("Trip_2_beach.mp4");
        host.start(new Intent(app, VideoList.class));
        host.waitFor("Trip");
        assertTrue(host.texts().contains("Beach"));

        host.click("item_video_play");
        assertEquals(Playback.class, host.top().getClass());
        host.top().onBackPressed();
        host.settle();
        host.click("item_video_share");
        Intent share = host.sent.get(host.sent.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        host.click("item_video_edit");
        assertEquals(VideoEdit.class, host.top().getClass());
        assertTrue(host.texts().containsAll(List.of("Trip", "beach", "Friends")));
        host.click("Cancel");
        host.click("item_video_delete");
        assertFalse(trip.exists());
        assertFalse(host.texts().contains("Trip"));
    }

    @Test
    public void eachRowDeletesItsOwnRecordingAndOtherNamesStay() throws Exception {
        Host host = new Host();
        File holiday = recording("holiday.mp4"); // not named title_category_description
        recording("Trip_2_beach.mp4");
        recording("Ride_1_city.mp4");
        host.start(new Intent(app, VideoList.class));
        host.waitFor("Trip");
        assertTrue(holiday.exists());

        RecyclerView rows = (RecyclerView) host.find("videoRecyclerview");
        rows.setItemAnimator(null);
        for (int row : new int[]{0, 1}) { // the first row, then the last of the two left
            rows.getChildAt(row).findViewById(R.id.item_video_delete).performClick();
            host.settle();
        }
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, recordings().list().length);
    }

    @Test
    public void manualReplayTypesOneLetterPerKeyboardTap() throws Exception {
        Host host = makeVideo(false, false, "Manual");
        assertEquals(List.of("Hi there"), messages(host));
        for (String typed : new String[]{"H", "He", "Hel", "Hell"}) {
            host.click("fake_Keyboard_layout");
            assertTrue(host.texts().contains(typed));
        }
        host.click("fake_Keyboard_layout");
        assertEquals(List.of("Hi there", "Hello", "Bye now"), messages(host));
    }

    @Test
    public void closingAManualReplayMidMessageLetsTheNextReplayRun() throws Exception {
        Host host = makeVideo(false, false, "Manual");
        host.click("fake_Keyboard_layout");           // "H" of "Hello", then the screen is closed
        host.top().finish();
        host.settle();
        Thread.sleep(2000);                            // the closed replay's task ends

        host = makeVideo(false, false, "Auto");
        host.click("OK");
        assertEquals(List.of("Hi there", "Hello", "Bye now"), messages(host));
        host.pass(3000);
    }

    @Test
    public void touchReplayPostsOneMessagePerTapThenCloses() throws Exception {
        Host host = makeVideo(true, false, "Touch");
        assertEquals(RecordGroupChat.class, host.top().getClass());
        assertEquals(List.of(), messages(host));
        host.touchScreen();
        assertEquals(List.of("Hi there"), messages(host));
        host.touchScreen();
        host.touchScreen();
        host.touchScreen();
        assertEquals(List.of("Hi there", "Hello", "Bye now"), messages(host));

        host.pass(3000);
        assertEquals(null, host.top());
    }

    @Test
    public void fasterSpeedPlaysInLessTimeAndStopsAtFour() throws Exception {
        Host host = makeVideo(false, false, "Auto");
        long start = SystemClock.uptimeMillis();
        host.click("OK");
        host.pass(3000);
        long slowest = SystemClock.uptimeMillis() - start;

        host = makeVideo(false, false, "Auto");
        for (int i = 0; i < 5; i++) {
            host.click("increase");
        }
        assertTrue(host.texts().contains("X4"));
        start = SystemClock.uptimeMillis();
        host.click("OK");
        host.pass(3000);
        assertTrue((SystemClock.uptimeMillis() - start) + " vs " + slowest, SystemClock.uptimeMillis() - start < slowest / 2);
    }

    @Test
    public void editRenamesARecordingAndItsUploadRecordUnlessTheNameIsTaken() throws Exception {
        Host host = new Host();
        File trip = recording("Trip_2_beach.mp4");
        recording("Party_2_beach.mp4");
        String upload = String.valueOf(MemeiDB.getInstance().insertUploadRecord("Trip_2_beach.mp4", "uid"));
        host.start(new Intent(app, VideoEdit.class).putExtra("videopath", trip.getAbsolutePath())
                .putExtra("origin", "update").putExtra("uploadId", upload));
        assertTrue(host.texts().containsAll(List.of("Trip", "beach", "Friends")));

        host.type("Title", "");
        host.click("Done");
        assertEquals("Enter VideoTitle", ShadowToast.getTextOfLatestToast());
        host.type("Title", "Party");
        host.click("Done");
        assertTrue(host.texts().contains("File name already exists"));
        host.type("Title", "Road");
        host.click("Done");
        host.pass(1500);
        assertEquals(null, host.top());
        assertArrayEquals(new String[]{"Party_2_beach.mp4", "Road_2_beach.mp4"}, sorted(recordings().list()));
        assertEquals(upload, MemeiDB.getInstance().getUploadId("Road_2_beach.mp4", "uid"));
    }

    @Test
    public void leavingANewRecordingUnnamedDeletesIt() throws Exception {
        Host host = new Host();
        File recording = recording("BugFile_1_1.mp4");
        host.start(new Intent(app, VideoEdit.class).putExtra("videopath", recording.getAbsolutePath()).putExtra("origin", "new"));
        host.top().onBackPressed();
        host.settle();
        assertEquals(null, host.top());
        assertFalse(recording.exists());
    }

    /**
     * Opens a chat of "Hi there" (from the other side), "Hello" (me) and "Bye now", picks every message for a video and
     * chooses the play mode.
     */
    private Host makeVideo(boolean group, boolean record, String mode) throws Exception {
        Host host = new Host();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source.equals(sound(R.raw.keytypingsound)) ? "key" : source.equals(sound(R.raw.imessagesend)) ? "send"
                    : source.equals(sound(R.raw.imessagereceive)) ? "receive" : source.toString());
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ArrayList<MemeiConvUser> users = new ArrayList<>(List.of(new MemeiConvUser("Bob")));
        if (group) {
            users.add(new MemeiConvUser("Cat"));
        }
        MemeiDB db = MemeiDB.getInstance();
        String chat = String.valueOf(db.createLocalConversation(users));
        users = db.getConversationUsers(chat);
        db.createConversationMessage(chat, new MemeiMessage("Hi there", users.get(0).getId(), "text"), false);
        db.createConversationMessage(chat, new MemeiMessage("Hello", "me", "text"), false);
        db.createConversationMessage(chat, new MemeiMessage("Bye now", users.get(users.size() - 1).getId(), "text"), false);
        host.start(new Intent(app, group ? LocalGroupChat.class : LocalSingleChat.class).putExtra("conversationID", chat));
        host.click("component_chat_header_options");
        host.menu("Make video");
        host.click("Select All");
        host.click("Start Video");
        if (record) {
            host.click("Record the screen");
        }
        host.click("Next");
        host.click(mode);
        sounds.clear();
        return host;
    }

    private DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    /** The replayed messages shown, in order. */
    private static List<String> messages(Host host) {
        List<String> shown = new ArrayList<>(host.texts());
        shown.retainAll(List.of("Hi there", "Hello", "Bye now"));
        return shown;
    }

    private static File recording(String name) throws Exception {
        FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_RECORDING_DIRECTORY);
        File file = new File(recordings(), name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    private static File recordings() {
        return FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true);
    }
}
