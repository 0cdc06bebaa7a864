/*
 * ButterKnife binding for InstagramTopBar. The constructor assigns every @BindView field from the
 * source view through Utils.findRequiredViewAsType, which throws with the field name if an id is
 * absent or of the wrong type. unbind then clears them.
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

public class InstagramTopBar_ViewBinding implements Unbinder {
  private InstagramTopBar target;

  @UiThread
  public InstagramTopBar_ViewBinding(InstagramTopBar target) {
    // Passes the view as its own lookup source, since the header inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public InstagramTopBar_ViewBinding(InstagramTopBar target, View source) {
    this.target = target;

    target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
    target.profileImages = Utils.findRequiredViewAsType(source, R.id.component_chat_header_avatar_layout, "field 'profileImages'", FrameLayout.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
    target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
    target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
    // lastActive and call use Instagram-specific ids, so a layout lacking either one fails here,
    // at bind time.
    target.lastActive = Utils.findRequiredViewAsType(source, R.id.chat_header_instagram_last_active, "field 'lastActive'", EmojiTextView.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.chat_header_instagram_video, "field 'call'", ImageView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstagramTopBar target = this.target;
    // Clearing target before the fields makes any second unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatSelectAll = null;
    target.info = null;
    target.back = null;
    target.profileImages = null;
    target.notification = null;
    target.convName = null;
    target.exitBulkMode = null;
    target.lastActive = null;
    target.call = null;
    target.toolbarLayout = null;
  }
}
