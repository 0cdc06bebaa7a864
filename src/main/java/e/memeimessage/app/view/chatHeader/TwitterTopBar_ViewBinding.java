/*
 * Looks up the eight views a TwitterTopBar uses, including its avatar frame, by resource id and
 * stores them in its fields; unbind later nulls the same fields. All lookups run in the
 * constructor, so a layout lacking any id fails when binding rather than on first use. Unbind may
 * run only once.
 */
package e.memeimessage.app.view.chatHeader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;

public class TwitterTopBar_ViewBinding implements Unbinder {
  private TwitterTopBar target;

  /**
   * The bar itself is the lookup root, since its layout is inflated straight into it.
   */
  public TwitterTopBar_ViewBinding(TwitterTopBar target) {
    this(target, target);
  }

  public TwitterTopBar_ViewBinding(TwitterTopBar target, View source) {
    this.target = target;

    target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
    // profileImages must be a FrameLayout, matching the field that setAvatar clears and fills with
    // the avatar container.
    target.profileImages = Utils.findRequiredViewAsType(source, R.id.component_chat_header_avatar_layout, "field 'profileImages'", FrameLayout.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
    target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
    target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TwitterTopBar target = this.target;
    // Clearing target before the fields makes a second unbind throw IllegalStateException.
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
  }
}
