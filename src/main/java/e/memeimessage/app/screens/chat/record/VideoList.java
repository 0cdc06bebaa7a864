/*
 * Lists the .mp4 files found under the app's external recording directory, each with a thumbnail
 * and its size in KiB, and opens the YouTube list on request. Each onResume ensures the directory
 * exists, stores it in the directory field and passes the start of a background scan as the
 * callback of the read-storage permission check. The scan collects into its own list. Then, on the
 * main thread, it replaces the contents of videosList and requests a Google Drive token. Only a
 * successful token builds the adapter over videosList and dismisses the loading dialog.
 */
package e.memeimessage.app.screens.chat.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.VideoListAdapter;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.VideoModel;
import e.memeimessage.app.services.GoogleDriveService;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity shows the list of recorded videos
 */

public class VideoList extends AppCompatActivity {

  @BindView(R.id.videos_statusBar) MemeiStatusBar memeiStatusBar;
  @BindView(R.id.videosDone) TextView done;
  @BindView(R.id.videosCancel) TextView cancel;
  @BindView(R.id.videoRecyclerview) RecyclerView videoRecyclerview;
  @BindView(R.id.toolbar) Toolbar toolbar;

  private VideoListAdapter adapter;
  private ArrayList<VideoModel> videosList;
  private File directory;
  private ProgressDialog loader;
  private GoogleDriveService googleDriveService;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so that the layout inflates
    // with it; dark mode defaults to off.
    setTheme(
        Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_videos);
    ButterKnife.bind(this);

    loader = new ProgressDialog(this);
    loader.setTitle("Please wait");
    loader.setMessage("Loading Videos...");
    // The dialog is dismissed only when a Drive token arrives after a scan, or in onDestroy.
    loader.show();

    // Created once; each scan started from onResume refills this same list on every return to the foreground.
    videosList = new ArrayList<>();
    toolbar.setElevation(5);
    googleDriveService = GoogleDriveService.getInstance(this);

    done.setOnClickListener(view -> onBackPressed());
    cancel.setOnClickListener(view -> onBackPressed());
  }

  /**
   * Recursively collects the .mp4 videos found under the given directory
   */
  void findVideos(File dir, ArrayList<VideoModel> listPath) {
    File listFile[] = dir.listFiles();
    for (File file : listFile) {
      if (file.isDirectory()) {
        findVideos(file, listPath);
      } else {
        // This is a substring test on the whole absolute path, so a file under a directory whose
        // name contains .mp4 also matches.
        if (file.getAbsolutePath().contains(".mp4")) {
          Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
          // Size is kept in whole KiB through integer division, e.g. 1,500,000 bytes gives 1464.
          VideoModel videoModel = new VideoModel(file.getName(), file.length() / 1024, file.getAbsolutePath(),videoThumbnail);
          listPath.add(videoModel);
        }
      }
    }
  }
  /**
   * Class used to load the videos from the external Storage
   */
  private class LoadVideosTask extends AsyncTask<Void,Void,Void> {

    /**
     * Results gather here on the background thread and reach videosList only in onPostExecute, so
     * the list the adapter holds is changed only on the main thread.
     */
    private final ArrayList<VideoModel> found = new ArrayList<>();

    @Override
    protected Void doInBackground(Void... voids) {
      // A missing directory gives an empty result, which still clears the list shown.
      if (directory.exists()) {
        findVideos(directory, found);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);

      // This runs on the main thread, so views can be touched here.
      // The list is replaced rather than appended to so that resuming does not duplicate entries.
      videosList.clear();
      videosList.addAll(found);
      // On the first scan no adapter exists yet; later scans notify the current adapter before
      // authorization replaces it.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      videoRecyclerview.setLayoutManager(new LinearLayoutManager(VideoList.this));
      // Authorization runs after every scan, so each resume builds a new adapter over the same
      // videosList with the token it receives.
      googleDriveService.authorization(new GoogleDriveService.AuthorizationCallback() {
        @Override
        public void onSuccess(String token) {
          adapter = new VideoListAdapter(VideoList.this,videosList,token);
          videoRecyclerview.setAdapter(adapter);
          loader.dismiss();
        }

        @Override
        public void onFailure() {
          // On this path no adapter is set and the loading dialog stays up.
          Toast.makeText(getApplicationContext(),"Failed to initialize google drive",Toast.LENGTH_LONG).show();
        }
      });

    }
  }

  @Override protected void onResume() {
    super.onResume();
    memeiStatusBar.init(this, false);

    // Ensures the recording directory exists before its path is resolved and scanned.
    FileUtils.createExternalAppDirectory(
        true,
        FilePaths.EXTERNAL_RECORDING_DIRECTORY);

    String path = FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true).getAbsolutePath();
    directory = new File(path);
    // A new task is created on each resume because an AsyncTask instance can be executed only
    // once.
    PermissionUtils.checkReadExternalStorage(VideoList.this, () -> new LoadVideosTask().execute());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Closes the dialog if no token ever arrived, so it is not left attached to a destroyed
    // window.
    loader.dismiss();
  }

  /**
   * The View parameter fits a layout onClick attribute; it opens the YouTube video list screen.
   */
  public void onUploadedVideoPressed(View view) {
    Intent intent = new Intent(this, YoutubeList.class);
    startActivity(intent);
  }
}
