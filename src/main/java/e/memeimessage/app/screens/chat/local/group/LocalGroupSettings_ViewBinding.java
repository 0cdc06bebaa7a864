/*
 * Attaches the views of the group settings screen to the fields of a LocalGroupSettings instance
 * and later detaches them. The constructor finds each view by id under a root view and stores it
 * on the target. unbind sets every one of those fields back to null and can succeed only once per
 * binding.
 */
package e.memeimessage.app.screens.chat.local.group;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class LocalGroupSettings_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects a second
   * call.
   */
  private LocalGroupSettings target;

  public LocalGroupSettings_ViewBinding(LocalGroupSettings target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LocalGroupSettings_ViewBinding(LocalGroupSettings target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, and the
    // exception message includes the quoted field description.
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_settings_name, "field 'groupName'", EditText.class);
    target.addContact = Utils.findRequiredViewAsType(source, R.id.group_settings_add_contact, "field 'addContact'", TextView.class);
    target.groupUsers = Utils.findRequiredViewAsType(source, R.id.group_settings_users, "field 'groupUsers'", RecyclerView.class);
    target.groupAlerts = Utils.findRequiredViewAsType(source, R.id.group_settings_alerts, "field 'groupAlerts'", Switch.class);
    target.groupLeave = Utils.findRequiredViewAsType(source, R.id.group_settings_leave, "field 'groupLeave'", TextView.class);
    target.groupDone = Utils.findRequiredViewAsType(source, R.id.group_settings_done, "field 'groupDone'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.group_settings_status_bar, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  public void unbind() {
    LocalGroupSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupName = null;
    target.addContact = null;
    target.groupUsers = null;
    target.groupAlerts = null;
    target.groupLeave = null;
    target.groupDone = null;
    target.memeiStatusBar = null;
  }
}
