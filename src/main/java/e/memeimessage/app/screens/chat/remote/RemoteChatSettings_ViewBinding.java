/*
 * Connects the views of RemoteChatSettings to its fields and releases them. The constructors look
 * up each view by id in the given root and cast it to the field's type. unbind() nulls those same
 * fields so the views can be collected. Every field set in the constructor is cleared in unbind,
 * and a new field needs a line in both places.
 */
package e.memeimessage.app.screens.chat.remote;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteChatSettings_ViewBinding implements Unbinder {
  private RemoteChatSettings target;

  /**
   * Uses the activity window's decor view as the root, so the views must already be inflated when
   * this runs.
   */
  public RemoteChatSettings_ViewBinding(RemoteChatSettings target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a wrong view type fails with an exception that names the field from the
   * description string.
   */
  public RemoteChatSettings_ViewBinding(RemoteChatSettings target, View source) {
    this.target = target;

    target.groupName = Utils.findRequiredViewAsType(source, R.id.remote_settings_name, "field 'groupName'", EditText.class);
    target.addContact = Utils.findRequiredViewAsType(source, R.id.remote_settings_add_contact, "field 'addContact'", LinearLayout.class);
    target.fakeUsersRecycler = Utils.findRequiredViewAsType(source, R.id.remote_settings_fake_users, "field 'fakeUsersRecycler'", RecyclerView.class);
    target.realUsersRecycler = Utils.findRequiredViewAsType(source, R.id.remote_settings_real_users, "field 'realUsersRecycler'", RecyclerView.class);
    target.groupAlerts = Utils.findRequiredViewAsType(source, R.id.remote_settings_alerts, "field 'groupAlerts'", Switch.class);
    target.groupLeave = Utils.findRequiredViewAsType(source, R.id.remote_settings_leave, "field 'groupLeave'", TextView.class);
    target.groupDone = Utils.findRequiredViewAsType(source, R.id.remote_settings_done, "field 'groupDone'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.remote_settings_status_bar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.addViewer = Utils.findRequiredViewAsType(source, R.id.remote_settings_add_viewer, "field 'addViewer'", LinearLayout.class);
    target.viewersRecycler = Utils.findRequiredViewAsType(source, R.id.remote_settings_viewers, "field 'viewersRecycler'", RecyclerView.class);
    target.rolePlaySettingsLayout = Utils.findRequiredViewAsType(source, R.id.remote_settings_role_play_layout, "field 'rolePlaySettingsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RemoteChatSettings target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so later calls hit the check above.
    this.target = null;

    target.groupName = null;
    target.addContact = null;
    target.fakeUsersRecycler = null;
    target.realUsersRecycler = null;
    target.groupAlerts = null;
    target.groupLeave = null;
    target.groupDone = null;
    target.memeiStatusBar = null;
    target.addViewer = null;
    target.viewersRecycler = null;
    target.rolePlaySettingsLayout = null;
  }
}
