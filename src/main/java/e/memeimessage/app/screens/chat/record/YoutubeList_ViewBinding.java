/*
 * Binds the YouTube list screen's RecyclerView, progress bar and status bar to views looked up by
 * id, and clears them on unbind. A missing or wrongly typed view makes findRequiredViewAsType
 * throw during binding.
 */
package e.memeimessage.app.screens.chat.record;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class YoutubeList_ViewBinding implements Unbinder {
  private YoutubeList target;

  public YoutubeList_ViewBinding(YoutubeList target) {
    // The decor view is the root searched for all three ids.
    this(target, target.getWindow().getDecorView());
  }

  public YoutubeList_ViewBinding(YoutubeList target, View source) {
    this.target = target;

    target.youtubeRecycler = Utils.findRequiredViewAsType(source, R.id.youtubeRecylcer, "field 'youtubeRecycler'", RecyclerView.class);
    target.videosLoader = Utils.findRequiredViewAsType(source, R.id.videosLoading, "field 'videosLoader'", ProgressBar.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.youtube_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  public void unbind() {
    YoutubeList target = this.target;
    // Rejects a second unbind, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.youtubeRecycler = null;
    target.videosLoader = null;
    target.memeiStatusBar = null;
  }
}
