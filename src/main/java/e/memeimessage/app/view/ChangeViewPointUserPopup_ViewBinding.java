/*
 * Looks up the popup's OK and cancel labels by id and assigns them to its package-visible fields,
 * and sets them back to null on unbind. ButterKnife.bind on the dialog uses the one-argument
 * constructor, which searches the dialog window's decor view.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class ChangeViewPointUserPopup_ViewBinding implements Unbinder {
  private ChangeViewPointUserPopup target;

  @UiThread
  public ChangeViewPointUserPopup_ViewBinding(ChangeViewPointUserPopup target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeViewPointUserPopup_ViewBinding(ChangeViewPointUserPopup target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView, naming the field in the error.
    target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_change_view_point_user_ok, "field 'mOk'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.dialog_change_view_point_user_cancel, "field 'mCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeViewPointUserPopup target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOk = null;
    target.mCancel = null;
  }
}
