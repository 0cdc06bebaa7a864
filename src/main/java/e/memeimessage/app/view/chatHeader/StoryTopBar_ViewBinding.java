/*
 * Finds the eight views a StoryTopBar needs by resource id and assigns them to its fields, then
 * clears those fields on unbind. The constructor does every lookup up front, so a layout missing
 * any id fails at bind time rather than on first use. Unbind may run only once per binding.
 */
package e.memeimessage.app.view.chatHeader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;

public class StoryTopBar_ViewBinding implements Unbinder {
  private StoryTopBar target;

  /**
   * Uses the bar as its own lookup root, which is what ButterKnife.bind(this) in StoryTopBar.init
   * asks for.
   */
  public StoryTopBar_ViewBinding(StoryTopBar target) {
    this(target, target);
  }

  public StoryTopBar_ViewBinding(StoryTopBar target, View source) {
    this.target = target;

    target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
    target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
    target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
    // The wrapper is required like every other view here, so the story layout must contain this id
    // or binding throws.
    target.toolBarWrapper = Utils.findRequiredViewAsType(source, R.id.chat_header_layout_wrapper, "field 'toolBarWrapper'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StoryTopBar target = this.target;
    // Clearing target first turns a repeated unbind into an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatSelectAll = null;
    target.info = null;
    target.back = null;
    target.notification = null;
    target.convName = null;
    target.exitBulkMode = null;
    target.toolbarLayout = null;
    target.toolBarWrapper = null;
  }
}
