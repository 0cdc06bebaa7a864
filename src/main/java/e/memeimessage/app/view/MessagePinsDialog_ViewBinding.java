/*
 * Binds the three annotated fields of MessagePinsDialog to their views by id. Each lookup throws
 * if its view is missing or of the wrong type. unbind clears the fields and the binding's
 * reference to the dialog, and it may be called only once.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class MessagePinsDialog_ViewBinding implements Unbinder {
  private MessagePinsDialog target;

  public MessagePinsDialog_ViewBinding(MessagePinsDialog target) {
    // Uses the dialog window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public MessagePinsDialog_ViewBinding(MessagePinsDialog target, View source) {
    this.target = target;

    // The field-name string appears only in the exception message when the lookup fails.
    target.cancel = Utils.findRequiredViewAsType(source, R.id.dialog_chat_pins_cancel, "field 'cancel'", TextView.class);
    target.pinsRecycler = Utils.findRequiredViewAsType(source, R.id.dialog_chat_pins_recycler, "field 'pinsRecycler'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.dialog_chat_pins_empty_layout, "field 'emptyLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MessagePinsDialog target = this.target;
    // A second unbind throws IllegalStateException, because the reference to the dialog is cleared
    // on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.pinsRecycler = null;
    target.emptyLayout = null;
  }
}
