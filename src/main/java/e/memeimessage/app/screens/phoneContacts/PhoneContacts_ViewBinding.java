/*
 * Connects PhoneContacts' view fields to the views in its layout by id, and clears them again on
 * unbind. The one-argument constructor looks the views up from the activity window's decor view.
 * findRequiredViewAsType throws when a view is missing or has the wrong type, and its message
 * names the field.
 */
package e.memeimessage.app.screens.phoneContacts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class PhoneContacts_ViewBinding implements Unbinder {
  private PhoneContacts target;

  public PhoneContacts_ViewBinding(PhoneContacts target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhoneContacts_ViewBinding(PhoneContacts target, View source) {
    this.target = target;

    target.contactsRecycler = Utils.findRequiredViewAsType(source, R.id.contactRecycler, "field 'contactsRecycler'", RecyclerView.class);
    target.addContact = Utils.findRequiredViewAsType(source, R.id.contacts_add, "field 'addContact'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.contacts_cancel, "field 'cancel'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.contacts_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.contacts_Search, "field 'searchText'", EditText.class);
  }

  @Override
  public void unbind() {
    PhoneContacts target = this.target;
    // unbind may run only once: clearing target on the first call makes any later call fail here
    // with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsRecycler = null;
    target.addContact = null;
    target.cancel = null;
    target.memeiStatusBar = null;
    target.searchText = null;
  }
}
