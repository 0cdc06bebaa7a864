/*
 * Looks up the eleven header views of a MessengerTopBar by resource id and stores them in its
 * package-visible fields, then clears them again on unbind. Every lookup happens once, in the
 * constructor, against a source view. Unbind nulls the same fields so the header lets go of its
 * view references; it must come after binding and may run only once.
 */
package e.memeimessage.app.view.chatHeader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;

public class MessengerTopBar_ViewBinding implements Unbinder {
  private MessengerTopBar target;

  /**
   * Uses the top bar itself as the lookup root, for views inflated directly into it.
   */
  public MessengerTopBar_ViewBinding(MessengerTopBar target) {
    this(target, target);
  }

  /**
   * Each lookup throws if the id is missing from source or the view found there is not of the
   * named class; the quoted string names the field in that error.
   */
  public MessengerTopBar_ViewBinding(MessengerTopBar target, View source) {
    this.target = target;

    target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
    target.profileImages = Utils.findRequiredViewAsType(source, R.id.component_chat_header_avatar_layout, "field 'profileImages'", FrameLayout.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
    target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
    target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.chat_header_messenger_video, "field 'video'", LinearLayout.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.chat_header_messenger_call, "field 'call'", ImageView.class);
    target.lastActive = Utils.findRequiredViewAsType(source, R.id.chat_header_messenger_last_active, "field 'lastActive'", EmojiTextView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MessengerTopBar target = this.target;
    // Nulling this.target before clearing the fields makes a second unbind throw instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatSelectAll = null;
    target.info = null;
    target.back = null;
    target.profileImages = null;
    target.notification = null;
    target.convName = null;
    target.exitBulkMode = null;
    target.video = null;
    target.call = null;
    target.lastActive = null;
    target.toolbarLayout = null;
  }
}
