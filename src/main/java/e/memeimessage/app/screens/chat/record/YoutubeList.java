/*
 * Shows a YouTube video list fetched page by page, loading the next page when the user scrolls to
 * the end. nextPageToken holds the token from the last response, and isFetching blocks overlapping
 * requests. Both are read by the scroll listener and by fetchVideos, and both are updated in the
 * response callbacks. Each page is appended to the list the adapter shares, and the progress bar
 * is visible while a request is pending.
 */
package e.memeimessage.app.screens.chat.record;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.YoutubeVideosAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.YoutubeVideo;
import e.memeimessage.app.services.YoutubeService;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.List;

public class YoutubeList extends AppCompatActivity {
  private YoutubeService youtubeService;
  private ArrayList<YoutubeVideo> youtubeVideos;
  private YoutubeVideosAdapter youtubeVideosAdapter;
  private LinearLayoutManager linearLayoutManager;
  /**
   * Sent with the first request; the scroll listener fetches only while this is non-empty.
   */
  private String nextPageToken = "";
  private Boolean isFetching = false;

  @BindView(R.id.youtubeRecylcer) RecyclerView youtubeRecycler;
  @BindView(R.id.videosLoading) ProgressBar videosLoader;
  @BindView(R.id.youtube_statusBar) MemeiStatusBar memeiStatusBar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setTheme(
        Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_youtube_list);
    ButterKnife.bind(this);

    youtubeService = YoutubeService.getInstance(this);
    youtubeVideos = new ArrayList<>();
    youtubeVideosAdapter = new YoutubeVideosAdapter(this, youtubeVideos);
    linearLayoutManager = new LinearLayoutManager(this);
    youtubeRecycler.setHasFixedSize(true);

    youtubeRecycler.setLayoutManager(linearLayoutManager);
    youtubeRecycler.setAdapter(youtubeVideosAdapter);
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Example: with 10 items loaded, 4 children visible and the first visible at position 6, 6
        // + 4 >= 10 triggers the next page.
        if (!isFetching && !nextPageToken.equals("")) {
          int visibleItemCount = linearLayoutManager.getChildCount();
          int totalItemCount = linearLayoutManager.getItemCount();
          int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
          if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
            fetchVideos();
          }
        }
      }
    };
    youtubeRecycler.addOnScrollListener(onScrollListener);
    fetchVideos();
  }

  public void fetchVideos() {
    // Stops the initial call from onCreate and repeated scroll events from sending overlapping
    // requests.
    if (isFetching) return;
    isFetching = true;
    videosLoader.setVisibility(View.VISIBLE);
    youtubeService.getVideos(nextPageToken, "", new YoutubeService.YoutubeCallBack() {
      @Override public void onResponse(List<YoutubeVideo> videos, String pageToken, int totalResults) {
        isFetching = false;
        // The stored token decides whether further scrolling can fetch again.
        nextPageToken = pageToken;
        youtubeVideos.addAll(videos);
        youtubeVideosAdapter.notifyDataSetChanged();
        videosLoader.setVisibility(View.GONE);
      }

      @Override public void onFailure(String error) {
        // Clearing the flag without changing the token lets a later scroll retry the same page.
        isFetching = false;
        videosLoader.setVisibility(View.GONE);
        Log.e("Youtube Error", "" + error);
      }
    });
  }

  /**
   * This overloads rather than overrides the system back handler; the View parameter fits a layout
   * onClick attribute.
   */
  public void onBackPressed(View view) {
    finish();
  }

  @Override protected void onResume() {
    super.onResume();
    memeiStatusBar.init(this, false);
  }
}
