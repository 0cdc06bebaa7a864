/*
 * Fills ConversationUserPopup's four annotated view fields from a root view and clears them again
 * in unbind. Each lookup throws if the id is absent or the view is of another type, and the error
 * message names the field.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;

public class ConversationUserPopup_ViewBinding implements Unbinder {
  private ConversationUserPopup target;

  public ConversationUserPopup_ViewBinding(ConversationUserPopup target) {
    // With no explicit root, the views are searched under the dialog window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ConversationUserPopup_ViewBinding(ConversationUserPopup target, View source) {
    this.target = target;

    target.mBio = Utils.findRequiredViewAsType(source, R.id.dialog_conversation_user_bio, "field 'mBio'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.dialog_conversation_user_name, "field 'mName'", TextView.class);
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.dialog_conversation_user_image, "field 'mUserImage'", RoundedImageView.class);
    target.mInitial = Utils.findRequiredViewAsType(source, R.id.dialog_conversation_user_initial, "field 'mInitial'", TextView.class);
  }

  @Override
  public void unbind() {
    ConversationUserPopup target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBio = null;
    target.mName = null;
    target.mUserImage = null;
    target.mInitial = null;
  }
}
