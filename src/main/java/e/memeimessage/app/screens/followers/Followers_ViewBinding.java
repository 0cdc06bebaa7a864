/*
 * Binds the seven view fields of a Followers activity to views found by id and clears them again
 * on unbind. All lookups run in the constructor, so the layout must already be inflated. Each
 * lookup is required and fails with the field's name if the view is missing or of another class.
 * unbind nulls the same fields and may run only once.
 */
package e.memeimessage.app.screens.followers;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class Followers_ViewBinding implements Unbinder {
    private Followers target;

    @UiThread
    public Followers_ViewBinding(Followers target) {
        // Searches from the window's decor view, so this constructor works only after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Followers_ViewBinding(Followers target, View source) {
        this.target = target;

        target.contactsRecycler = Utils.findRequiredViewAsType(source, R.id.remote_contacts_recycler, "field 'contactsRecycler'", RecyclerView.class);
        target.sellectAll = Utils.findRequiredViewAsType(source, R.id.remote_contacts_add, "field 'sellectAll'", TextView.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.remote_contacts_cancel, "field 'cancel'", TextView.class);
        target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.remote_contacts_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
        target.searchText = Utils.findRequiredViewAsType(source, R.id.remote_contacts_search, "field 'searchText'", EditText.class);
        target.searchLoader = Utils.findRequiredViewAsType(source, R.id.remote_contacts_loader, "field 'searchLoader'", ProgressBar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.remote_contacts_title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Followers target = this.target;
        // A null target shows unbind already ran, and a repeated call throws rather than passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactsRecycler = null;
        target.sellectAll = null;
        target.cancel = null;
        target.memeiStatusBar = null;
        target.searchText = null;
        target.searchLoader = null;
        target.title = null;
    }
}
