/*
 * Binds the three views of an external-app row to the holder's fields and later clears them. The
 * constructor must run before the holder's fields are used, and unbind may be called only once per
 * binding.
 */
package e.memeimessage.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

/**
 * Keeps the holder it filled, so unbind can null that holder's fields; the reference is null once
 * unbinding is done.
 */
public class ExternalAppAdapter$ExternalAppViewHolder_ViewBinding implements Unbinder {
  private ExternalAppAdapter.ExternalAppViewHolder target;

  @UiThread
  public ExternalAppAdapter$ExternalAppViewHolder_ViewBinding(
      ExternalAppAdapter.ExternalAppViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the inflated row lacks the id or the view has a different type.
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.item_external_app_icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.item_external_app_name, "field 'appName'", TextView.class);
    target.appCard = Utils.findRequiredViewAsType(source, R.id.item_external_app_card, "field 'appCard'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExternalAppAdapter.ExternalAppViewHolder target = this.target;
    // A second unbind call, or one after clearing, is rejected instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.appCard = null;
  }
}
