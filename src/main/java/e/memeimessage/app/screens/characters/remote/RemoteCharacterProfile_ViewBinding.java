/*
 * Fills and clears RemoteCharacterProfile's five @BindView fields. The constructors look each
 * field up by resource id, and unbind later sets every one of them back to null. The one-argument
 * constructor searches the activity's whole window, while the other searches any root view the
 * caller supplies. unbind works only once: it drops its target first, so a second call throws.
 */
package e.memeimessage.app.screens.characters.remote;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteCharacterProfile_ViewBinding implements Unbinder {
  private RemoteCharacterProfile target;

  public RemoteCharacterProfile_ViewBinding(RemoteCharacterProfile target) {
    // The decor view is the window's root, so this must run after setContentView or the ids will
    // not be found.
    this(target, target.getWindow().getDecorView());
  }

  public RemoteCharacterProfile_ViewBinding(RemoteCharacterProfile target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name appears in that error.
    target.initial = Utils.findRequiredViewAsType(source, R.id.remote_character_profile_initial, "field 'initial'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.remote_character_profile_name, "field 'name'", TextView.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.remote_character_profile_bio, "field 'bio'", TextView.class);
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.remote_character_profile_image, "field 'roundedImageView'", RoundedImageView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.remote_character_profile_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  public void unbind() {
    RemoteCharacterProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields is what makes a repeated unbind fail at the
    // check above.
    this.target = null;

    target.initial = null;
    target.name = null;
    target.bio = null;
    target.roundedImageView = null;
    target.memeiStatusBar = null;
  }
}
