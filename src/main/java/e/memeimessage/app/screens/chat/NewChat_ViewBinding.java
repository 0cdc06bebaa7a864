/*
 * Binds NewChat's ten view fields, including recyclers, a search box, text labels and a floating
 * button, and clears them on unbind. Each field is resolved by id with a type check. The
 * one-argument constructor searches the whole window from its decor view, while the other searches
 * a root given by the caller. Calling unbind a second time throws.
 */
package e.memeimessage.app.screens.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class NewChat_ViewBinding implements Unbinder {
  private NewChat target;

  public NewChat_ViewBinding(NewChat target) {
    // The decor view is only populated after setContentView, so the binding must be created after
    // that call.
    this(target, target.getWindow().getDecorView());
  }

  public NewChat_ViewBinding(NewChat target, View source) {
    this.target = target;

    target.statusBar = Utils.findRequiredViewAsType(source, R.id.new_chat_status, "field 'statusBar'", MemeiStatusBar.class);
    target.contactSuggestRecycler = Utils.findRequiredViewAsType(source, R.id.contactreference, "field 'contactSuggestRecycler'", RecyclerView.class);
    target.selectedNamesRecycler = Utils.findRequiredViewAsType(source, R.id.selectedname, "field 'selectedNamesRecycler'", RecyclerView.class);
    // The field searchText is found through the id toNumber, and the done label through
    // group_settings_done; the ids, not the field names, decide which views are bound.
    target.searchText = Utils.findRequiredViewAsType(source, R.id.toNumber, "field 'searchText'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.group_settings_done, "field 'done'", TextView.class);
    // Declaring the field as FloatingActionButton means the layout view at this id must be that
    // class or a subclass, otherwise the lookup throws.
    target.newInvite = Utils.findRequiredViewAsType(source, R.id.new_chat_invite, "field 'newInvite'", FloatingActionButton.class);
    target.addCharacters = Utils.findRequiredViewAsType(source, R.id.new_chat_contacts, "field 'addCharacters'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.new_chat_title, "field 'title'", TextView.class);
    target.toText = Utils.findRequiredViewAsType(source, R.id.new_chat_to, "field 'toText'", TextView.class);
  }

  @Override
  public void unbind() {
    NewChat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a second unbind hits the exception above.
    this.target = null;

    // All ten fields are reset to null so the activity no longer references its views after
    // unbinding.
    target.statusBar = null;
    target.contactSuggestRecycler = null;
    target.selectedNamesRecycler = null;
    target.searchText = null;
    target.cancel = null;
    target.done = null;
    target.newInvite = null;
    target.addCharacters = null;
    target.title = null;
    target.toText = null;
  }
}
