/*
 * Connects the seven view fields of AddRemoteContacts to views found by id in a source view, and
 * sets them back to null on unbind.
 */
package e.memeimessage.app.screens.following;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class AddRemoteContacts_ViewBinding implements Unbinder {
  private AddRemoteContacts target;

  public AddRemoteContacts_ViewBinding(AddRemoteContacts target) {
    // Without an explicit source, lookups start from the window's decor view, which holds the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public AddRemoteContacts_ViewBinding(AddRemoteContacts target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // type, so the layout must contain all seven ids.
    target.cancel = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_done, "field 'done'", TextView.class);
    target.inviteEmail = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_user_email, "field 'inviteEmail'", TextView.class);
    target.invitedRecycler = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_recycler, "field 'invitedRecycler'", RecyclerView.class);
    target.searchRecycler = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_search_recycler, "field 'searchRecycler'", RecyclerView.class);
    target.searchLoader = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_loader, "field 'searchLoader'", ProgressBar.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.add_remote_contacts_status, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  public void unbind() {
    AddRemoteContacts target = this.target;
    // Unbinding works once: a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the views.
    target.cancel = null;
    target.done = null;
    target.inviteEmail = null;
    target.invitedRecycler = null;
    target.searchRecycler = null;
    target.searchLoader = null;
    target.memeiStatusBar = null;
  }
}
