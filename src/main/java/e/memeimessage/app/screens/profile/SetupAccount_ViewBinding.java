/*
 * Finds the four views that SetupAccount marks with @BindView and assigns them to its
 * package-visible fields, failing with an error that names the field if a view is missing; unbind
 * clears them again.
 */
package e.memeimessage.app.screens.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;

public class SetupAccount_ViewBinding implements Unbinder {
  private SetupAccount target;

  public SetupAccount_ViewBinding(SetupAccount target) {
    // Searches from the window's decor view, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public SetupAccount_ViewBinding(SetupAccount target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.setup_account_avatar, "field 'avatar'", RoundedImageView.class);
    target.initial = Utils.findRequiredViewAsType(source, R.id.setup_account_initial, "field 'initial'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.setup_account_name, "field 'name'", EditText.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.setup_account_save, "field 'done'", Button.class);
  }

  @Override
  public void unbind() {
    SetupAccount target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.initial = null;
    target.name = null;
    target.done = null;
  }
}
