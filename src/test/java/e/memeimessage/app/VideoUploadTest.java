package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.screens.chat.record.VideoList;
import e.memeimessage.app.screens.chat.record.YoutubeList;
import e.memeimessage.app.services.GoogleDriveService;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.GoogleServer;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Host host;

    public VideoUploadTest() throws Exception {
        host = new Host();
        host.signIn("ann@example.com", "annie");
    }

    /** A recording, as the recorder leaves it, and the video list opened on it. */
    private void openVideoListWithARecording() throws Exception {
        FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_RECORDING_DIRECTORY);
        File clip = new File(FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true), "chat_1.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        HomeMenuTest.menu(host, "Recorded videos");
        assertEquals(VideoList.class, host.top().getClass());
        host.waitFor("Chat");
    }

    private boolean recorded() {
        return MemeiDB.getInstance().isUploaded("chat_1.mp4", AuthController.getInstance().getUID());
    }

    @Test
    public void aRecordingUploadedToDriveIsRecordedAndListedOnTheChannel() throws Exception {
        openVideoListWithARecording();
        host.click("item_video_upload");
        host.click("Ok");
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.settle();
        }

        assertEquals("Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(recorded());
        assertFalse(host.find("videoRecyclerview").findViewById(R.id.item_video_upload).isShown());
        host.click("Uploaded Videos");
        assertEquals(YoutubeList.class, host.top().getClass());
        host.waitFor("Back");
        RecyclerView rows = (RecyclerView) host.find("youtubeRecylcer");
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() == 0; i++) {
            host.settle();
        }
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(host.texts().stream().anyMatch(t -> t.matches("\\d+\\.mp4")));
    }

    @Test
    public void anUploadCancelledOrRefusedByDriveLeavesTheRecordingUnrecorded() throws Exception {
        openVideoListWithARecording();
        host.click("item_video_upload");
        host.click("Cancel");
        assertFalse(recorded());

        GoogleServer.start(); // Drive restarts: the list's access token is no longer known
        host.click("item_video_upload");
        host.click("Ok");
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.settle();
        }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(recorded());
        assertTrue(host.find("item_video_upload").isShown());
    }

    @Test
    public void theChannelListLoadsTheNextPageAtItsEnd() throws Exception {
        GoogleDriveService drive = GoogleDriveService.getInstance(app);
        int[] uploaded = {0};
        drive.authorization(new GoogleDriveService.AuthorizationCallback() {
            @Override
            public void onSuccess(String token) {
                for (int i = 0; i < 12; i++) {
                    drive.uploadFile(new byte[] {1}, "video " + i + ".mp4", token, new GoogleDriveService.FileUploadCallback() {
                        @Override
                        public void onSuccess(String fileId) {
                            uploaded[0]++;
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
            }
        });
        for (int i = 0; i < 100 && uploaded[0] < 12; i++) {
            host.settle();
        }
        host.start(new Intent(app, YoutubeList.class));
        RecyclerView rows = (RecyclerView) host.find("youtubeRecylcer");
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() == 0; i++) {
            host.settle();
        }
        assertEquals(10, rows.getAdapter().getItemCount());

        rows.scrollToPosition(9);
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() == 10; i++) {
            host.settle();
        }
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollToPosition(11);
        host.settle();
        assertTrue(host.texts().contains("video 0.mp4"));
    }
}
