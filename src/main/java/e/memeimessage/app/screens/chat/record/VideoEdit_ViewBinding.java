/*
 * Binds the seven view fields of a VideoEdit screen to views looked up by id, and clears them
 * again on unbind. ButterKnife's findRequiredViewAsType throws when an id is missing or the view
 * has the wrong type, so binding fails at once rather than leaving a field null. Unbind nulls the
 * stored target before clearing the fields, so a second call is rejected.
 */
package e.memeimessage.app.screens.chat.record;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class VideoEdit_ViewBinding implements Unbinder {
  private VideoEdit target;

  public VideoEdit_ViewBinding(VideoEdit target) {
    // Uses the window's decor view as the search root, so each id is looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public VideoEdit_ViewBinding(VideoEdit target, View source) {
    this.target = target;

    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.videoEdit_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.video_edit_cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.video_edit_done, "field 'done'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.video_edit_screen_title, "field 'title'", TextView.class);
    target.videoCategories = Utils.findRequiredViewAsType(source, R.id.video_edit_category, "field 'videoCategories'", Spinner.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.video_edit_desc, "field 'desc'", EditText.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.video_edit_title, "field 'videoTitle'", EditText.class);
  }

  @Override
  public void unbind() {
    VideoEdit target = this.target;
    // A repeated unbind ends here, because the first call already set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memeiStatusBar = null;
    target.cancel = null;
    target.done = null;
    target.title = null;
    target.videoCategories = null;
    target.desc = null;
    target.videoTitle = null;
  }
}
