/*
 * Fills InfoPopup's three annotated text views from a root view, throwing with the field's name if
 * an id is missing or the view is not a TextView, and unbind nulls them again. The one-argument
 * constructor uses the dialog's decor view as that root.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class InfoPopup_ViewBinding implements Unbinder {
  private InfoPopup target;

  public InfoPopup_ViewBinding(InfoPopup target) {
    this(target, target.getWindow().getDecorView());
  }

  public InfoPopup_ViewBinding(InfoPopup target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.dialog_info_title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.dialog_info_content, "field 'message'", TextView.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_info_ok, "field 'mOk'", TextView.class);
  }

  @Override
  public void unbind() {
    InfoPopup target = this.target;
    // unbind clears target on its first call, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.mOk = null;
  }
}
