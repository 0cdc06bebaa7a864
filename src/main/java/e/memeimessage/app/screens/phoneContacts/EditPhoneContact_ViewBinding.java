/*
 * Assigns each of EditPhoneContact's nine bound view fields from the layout by id and type, and
 * nulls all of them again on unbind.
 */
package e.memeimessage.app.screens.phoneContacts;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class EditPhoneContact_ViewBinding implements Unbinder {
  private EditPhoneContact target;

  /**
   * With no root view given, the window's decor view is used, so the activity's content must
   * already be set.
   */
  public EditPhoneContact_ViewBinding(EditPhoneContact target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType fails with an exception naming the field if an id is missing or the
   * view has the wrong type, so a layout change shows up at bind time.
   */
  public EditPhoneContact_ViewBinding(EditPhoneContact target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_done, "field 'done'", TextView.class);
    target.setImage = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_setImage, "field 'setImage'", TextView.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_image, "field 'userImage'", RoundedImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_name, "field 'userName'", EditText.class);
    target.userPhone = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_phone, "field 'userPhone'", EditText.class);
    target.userInitial = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_initial, "field 'userInitial'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.user_profile_edit_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.createImage = Utils.findRequiredViewAsType(source, R.id.user_profile_create_image, "field 'createImage'", Button.class);
  }

  /**
   * target is cleared before the fields are, so a second unbind call throws IllegalStateException
   * instead of silently doing nothing.
   */
  @Override
  public void unbind() {
    EditPhoneContact target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.done = null;
    target.setImage = null;
    target.userImage = null;
    target.userName = null;
    target.userPhone = null;
    target.userInitial = null;
    target.memeiStatusBar = null;
    target.createImage = null;
  }
}
