/*
 * ButterKnife binding for AppleTopBar: the constructor fills each @BindView field from the source
 * view by id, and unbind clears them again. Each lookup uses Utils.findRequiredViewAsType, which
 * throws if a view is missing or of the wrong type and names the field in the message.
 */
package e.memeimessage.app.view.chatHeader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;

public class AppleTopBar_ViewBinding implements Unbinder {
  private AppleTopBar target;

  @UiThread
  public AppleTopBar_ViewBinding(AppleTopBar target) {
    // Uses the view itself as the lookup source, which fits a custom view that inflates its layout
    // into itself.
    this(target, target);
  }

  @UiThread
  public AppleTopBar_ViewBinding(AppleTopBar target, View source) {
    this.target = target;

    // The ids here have to match the @BindView annotations on AppleTopBar, since those fields
    // receive the found views.
    target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
    target.profileImages = Utils.findRequiredViewAsType(source, R.id.component_chat_header_avatar_layout, "field 'profileImages'", FrameLayout.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
    target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
    target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.chat_header_call, "field 'call'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppleTopBar target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatSelectAll = null;
    target.info = null;
    target.back = null;
    target.profileImages = null;
    target.notification = null;
    target.convName = null;
    target.exitBulkMode = null;
    target.toolbarLayout = null;
    target.call = null;
  }
}
