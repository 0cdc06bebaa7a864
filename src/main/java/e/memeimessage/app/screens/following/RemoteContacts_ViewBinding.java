/*
 * Connects the seven view fields of RemoteContacts to views found by id in a source view, and
 * nulls them again on unbind.
 */
package e.memeimessage.app.screens.following;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteContacts_ViewBinding implements Unbinder {
  private RemoteContacts target;

  public RemoteContacts_ViewBinding(RemoteContacts target) {
    // With no source given, the search starts at the window's decor view, covering the whole
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public RemoteContacts_ViewBinding(RemoteContacts target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup fail with a message naming the
    // field, so all seven ids must exist in the layout.
    target.contactsRecycler = Utils.findRequiredViewAsType(source, R.id.remote_contacts_recycler, "field 'contactsRecycler'", RecyclerView.class);
    target.addRemoteContacts = Utils.findRequiredViewAsType(source, R.id.remote_contacts_add, "field 'addRemoteContacts'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.remote_contacts_cancel, "field 'cancel'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.remote_contacts_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.remote_contacts_search, "field 'searchText'", EditText.class);
    target.searchLoader = Utils.findRequiredViewAsType(source, R.id.remote_contacts_loader, "field 'searchLoader'", ProgressBar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.remote_contacts_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    RemoteContacts target = this.target;
    // Only the first unbind succeeds; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references keeps the view hierarchy from being held through the activity
    // fields.
    target.contactsRecycler = null;
    target.addRemoteContacts = null;
    target.cancel = null;
    target.memeiStatusBar = null;
    target.searchText = null;
    target.searchLoader = null;
    target.title = null;
  }
}
