/*
 * Fills TransparencyPopup's eight view fields from a source view and nulls them again in unbind.
 * These are the OK and cancel buttons plus a seek bar and value label for each of the header,
 * bottom and bubble. No listeners are attached here; the popup sets its own after binding.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class TransparencyPopup_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it first, so a second call throws IllegalStateException.
   */
  private TransparencyPopup target;

  public TransparencyPopup_ViewBinding(TransparencyPopup target) {
    // Uses the window's decor view as the search root, so the dialog's content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public TransparencyPopup_ViewBinding(TransparencyPopup target, View source) {
    this.target = target;

    // The order of lookups does not matter; each call on its own throws if its id is absent or its
    // view is not the stated type, and the message names the field.
    target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_ok, "field 'mOk'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_cancel, "field 'mCancel'", TextView.class);
    target.mHeaderTransparency = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_header, "field 'mHeaderTransparency'", SeekBar.class);
    target.mHeaderTransparencyText = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_header_transparency_text, "field 'mHeaderTransparencyText'", TextView.class);
    target.mBottomTransparency = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_bottom, "field 'mBottomTransparency'", SeekBar.class);
    target.mBottomTransparencyText = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_bottom_transparency_text, "field 'mBottomTransparencyText'", TextView.class);
    target.mBubbleTransparency = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_bubble, "field 'mBubbleTransparency'", SeekBar.class);
    target.mBubbleTransparencyText = Utils.findRequiredViewAsType(source, R.id.dialog_transparency_bubble_transparency_text, "field 'mBubbleTransparencyText'", TextView.class);
  }

  @Override
  public void unbind() {
    TransparencyPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the popup's fields are null, so populateInitialValues or the seek bar listeners
    // would throw NullPointerException if they ran again.
    target.mOk = null;
    target.mCancel = null;
    target.mHeaderTransparency = null;
    target.mHeaderTransparencyText = null;
    target.mBottomTransparency = null;
    target.mBottomTransparencyText = null;
    target.mBubbleTransparency = null;
    target.mBubbleTransparencyText = null;
  }
}
