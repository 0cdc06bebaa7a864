/*
 * Looks up each of Invite's eight annotated view fields by id under a root view and assigns it,
 * then clears them again on unbind. The one-argument constructor uses the activity's window decor
 * view as that root, so the content view must already be set. Each lookup requires the view to
 * exist with the stated type, and the quoted field name appears in the error when it does not.
 */
package e.memeimessage.app.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class Invite_ViewBinding implements Unbinder {
  private Invite target;

  public Invite_ViewBinding(Invite target) {
    this(target, target.getWindow().getDecorView());
  }

  public Invite_ViewBinding(Invite target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.invite_cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.invite_done, "field 'done'", TextView.class);
    target.invite = Utils.findRequiredViewAsType(source, R.id.invite_remote_contacts, "field 'invite'", ImageView.class);
    target.inviteEmail = Utils.findRequiredViewAsType(source, R.id.invite_user_email, "field 'inviteEmail'", TextView.class);
    target.invitedRecycler = Utils.findRequiredViewAsType(source, R.id.invite_recycler, "field 'invitedRecycler'", RecyclerView.class);
    target.searchRecycler = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'searchRecycler'", RecyclerView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.new_chat_status, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.invite_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    Invite target = this.target;
    // The target is nulled first, so a second unbind call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.done = null;
    target.invite = null;
    target.inviteEmail = null;
    target.invitedRecycler = null;
    target.searchRecycler = null;
    target.memeiStatusBar = null;
    target.title = null;
  }
}
