/*
 * Connects RemoteChatProfileEdit's seven @BindView fields to views looked up by id under a source
 * view and clears them on unbind. The one-argument constructor takes the activity window's decor
 * view as that source. A missing view, or one of another type, makes the lookup fail with the
 * field name in its message. unbind nulls the stored target first, so a second call throws
 * IllegalStateException.
 */
package e.memeimessage.app.screens.chat.remote;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteChatProfileEdit_ViewBinding implements Unbinder {
  private RemoteChatProfileEdit target;

  @UiThread
  public RemoteChatProfileEdit_ViewBinding(RemoteChatProfileEdit target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoteChatProfileEdit_ViewBinding(RemoteChatProfileEdit target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_done, "field 'done'", TextView.class);
    target.setImage = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_setImage, "field 'setImage'", TextView.class);
    // userImage must be a RoundedImageView, the type the activity's field declares.
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_image, "field 'userImage'", RoundedImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_name, "field 'userName'", EditText.class);
    target.userInitial = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_initial, "field 'userInitial'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteChatProfileEdit target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the bindings as released for the guard above.
    this.target = null;

    target.cancel = null;
    target.done = null;
    target.setImage = null;
    target.userImage = null;
    target.userName = null;
    target.userInitial = null;
    target.memeiStatusBar = null;
  }
}
