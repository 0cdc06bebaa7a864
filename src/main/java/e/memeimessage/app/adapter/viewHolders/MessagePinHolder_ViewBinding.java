/*
 * Assigns MessagePinHolder's pinLayout, deleteIcon and pinName from the item view when
 * constructed, and sets them back to null on unbind.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class MessagePinHolder_ViewBinding implements Unbinder {
  private MessagePinHolder target;

  public MessagePinHolder_ViewBinding(MessagePinHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so the row layout must
    // contain all three views.
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.item_message_pin_layout, "field 'pinLayout'", LinearLayout.class);
    target.deleteIcon = Utils.findRequiredViewAsType(source, R.id.item_message_pin_delete, "field 'deleteIcon'", ImageView.class);
    target.pinName = Utils.findRequiredViewAsType(source, R.id.item_message_pin_title, "field 'pinName'", TextView.class);
  }

  @Override
  public void unbind() {
    MessagePinHolder target = this.target;
    // Unbind works only once, because a later call finds target null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLayout = null;
    target.deleteIcon = null;
    target.pinName = null;
  }
}
