/*
 * Connects AddViewer's seven @BindView fields to views found by id under a source view, and clears
 * them again on unbind. The one-argument constructor uses the activity window's decor view as that
 * source. Each lookup requires the view to exist and have the given type, and unbind may run only
 * once, since it clears the stored target and throws IllegalStateException on a second call.
 */
package e.memeimessage.app.screens.chat.remote;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class AddViewer_ViewBinding implements Unbinder {
  private AddViewer target;

  @UiThread
  public AddViewer_ViewBinding(AddViewer target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddViewer_ViewBinding(AddViewer target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when a required view is missing or of
    // the wrong type.
    target.done = Utils.findRequiredViewAsType(source, R.id.add_viewer_done, "field 'done'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.add_viewer_cancel, "field 'cancel'", TextView.class);
    target.userSearch = Utils.findRequiredViewAsType(source, R.id.add_viewer_username_search, "field 'userSearch'", EditText.class);
    target.viewersRecycler = Utils.findRequiredViewAsType(source, R.id.add_viewer_viewers_recycler, "field 'viewersRecycler'", RecyclerView.class);
    target.searchRecycler = Utils.findRequiredViewAsType(source, R.id.add_viewer_search_recycler, "field 'searchRecycler'", RecyclerView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.add_viewer_status, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.addFollowers = Utils.findRequiredViewAsType(source, R.id.add_viewer_add_followers, "field 'addFollowers'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddViewer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.done = null;
    target.cancel = null;
    target.userSearch = null;
    target.viewersRecycler = null;
    target.searchRecycler = null;
    target.memeiStatusBar = null;
    target.addFollowers = null;
  }
}
