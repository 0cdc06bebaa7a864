/*
 * Binds the five view fields of a VideoList screen, including its toolbar and RecyclerView, to
 * views looked up by id, and clears them on unbind. A missing or wrongly typed view makes
 * findRequiredViewAsType throw during binding. Unbind drops the target before nulling the fields,
 * so it can succeed only once.
 */
package e.memeimessage.app.screens.chat.record;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class VideoList_ViewBinding implements Unbinder {
  private VideoList target;

  public VideoList_ViewBinding(VideoList target) {
    // Searches the window's decor view, which covers every view in the activity.
    this(target, target.getWindow().getDecorView());
  }

  public VideoList_ViewBinding(VideoList target, View source) {
    this.target = target;

    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.videos_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.videosDone, "field 'done'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.videosCancel, "field 'cancel'", TextView.class);
    target.videoRecyclerview = Utils.findRequiredViewAsType(source, R.id.videoRecyclerview, "field 'videoRecyclerview'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    VideoList target = this.target;
    // A second unbind is rejected because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memeiStatusBar = null;
    target.done = null;
    target.cancel = null;
    target.videoRecyclerview = null;
    target.toolbar = null;
  }
}
