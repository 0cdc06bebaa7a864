/*
 * Connects PurchasesInAppViewHolder's two @BindView fields to their views and clears them again on
 * unbind. The constructor looks up each id in the source view and casts the view to the field's
 * type; unbind sets the fields and the target reference to null.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class PurchasesInAppViewHolder_ViewBinding implements Unbinder {
  private PurchasesInAppViewHolder target;

  @UiThread
  public PurchasesInAppViewHolder_ViewBinding(PurchasesInAppViewHolder target, View source) {
    this.target = target;

    target.currentCreditBalance = Utils.findRequiredViewAsType(source, R.id.subscription_current_credits, "field 'currentCreditBalance'", TextView.class);
    target.purchaseCreditsButton = Utils.findRequiredViewAsType(source, R.id.subscription_50_credits, "field 'purchaseCreditsButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchasesInAppViewHolder target = this.target;
    // A second unbind fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentCreditBalance = null;
    target.purchaseCreditsButton = null;
  }
}
