/*
 * Assigns TimeSetPopup's picker, OK, cancel and auto-time views from a source view and clears them
 * in unbind, which throws if it is called a second time.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class TimeSetPopup_ViewBinding implements Unbinder {
  private TimeSetPopup target;

  public TimeSetPopup_ViewBinding(TimeSetPopup target) {
    // The one-argument form searches the dialog window's decor view, so the content view must be
    // set first.
    this(target, target.getWindow().getDecorView());
  }

  public TimeSetPopup_ViewBinding(TimeSetPopup target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and names the
    // field in the message.
    target.timerPicker = Utils.findRequiredViewAsType(source, R.id.dialog_set_time_time_selector, "field 'timerPicker'", TimePicker.class);
    target.ok = Utils.findRequiredViewAsType(source, R.id.dialog_set_time_ok, "field 'ok'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.dialog_set_time_cancel, "field 'cancel'", TextView.class);
    target.auto = Utils.findRequiredViewAsType(source, R.id.dialog_set_time_auto, "field 'auto'", CheckBox.class);
  }

  @Override
  public void unbind() {
    TimeSetPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timerPicker = null;
    target.ok = null;
    target.cancel = null;
    target.auto = null;
  }
}
