/*
 * Looks up five views of LocalCharacters under a given root and assigns them to its annotated
 * fields; unbind nulls those fields and may run only once. No click listeners are attached here.
 */
package e.memeimessage.app.screens.characters.local;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class LocalCharacters_ViewBinding implements Unbinder {
  private LocalCharacters target;

  @UiThread
  public LocalCharacters_ViewBinding(LocalCharacters target) {
    // The window's decor view is used as the root, so the whole activity window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalCharacters_ViewBinding(LocalCharacters target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or has another type, so the layout must contain all
    // five views.
    target.charactersRecycler = Utils.findRequiredViewAsType(source, R.id.charactersRecycler, "field 'charactersRecycler'", RecyclerView.class);
    target.addContact = Utils.findRequiredViewAsType(source, R.id.characters_add, "field 'addContact'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.characters_cancel, "field 'cancel'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.characters_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.characters_Search, "field 'searchText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalCharacters target = this.target;
    // A second unbind call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.charactersRecycler = null;
    target.addContact = null;
    target.cancel = null;
    target.memeiStatusBar = null;
    target.searchText = null;
  }
}
