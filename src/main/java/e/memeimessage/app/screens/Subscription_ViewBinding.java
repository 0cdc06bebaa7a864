/*
 * Connects Subscription's annotated fields and click handlers to views found under a given root.
 * The constructor looks up the recycler and the pager for the two fields, then attaches a
 * debouncing click listener to four views, each forwarding to one handler. It keeps each clicked
 * view so unbind can detach it. unbind clears all of this and may run only once.
 */
package e.memeimessage.app.screens;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class Subscription_ViewBinding implements Unbinder {
  /**
   * The target is set to null by unbind, and that null is what marks the bindings as cleared.
   */
  private Subscription target;

  /**
   * This field and the three below hold the clicked views so unbind can remove their listeners.
   */
  private View view7f0a052d;

  private View view7f0a052f;

  private View view7f0a053c;

  private View view7f0a053e;

  @UiThread
  public Subscription_ViewBinding(Subscription target) {
    // Passing the window's decor view makes the lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Subscription_ViewBinding(final Subscription target, View source) {
    this.target = target;

    View view;
    // If the id is absent or the view has another type, the lookup throws, and the field name
    // given in the description appears in the message.
    target.appsRecycler = Utils.findRequiredViewAsType(source, R.id.subscription_external_apps_recycler, "field 'appsRecycler'", RecyclerView.class);
    target.purchasesViewPager = Utils.findRequiredViewAsType(source, R.id.subscriptions_view_pager, "field 'purchasesViewPager'", ViewPager2.class);
    view = Utils.findRequiredView(source, R.id.subscription_back, "method 'onBackBtnPressed'");
    view7f0a052d = view;
    // A debouncing listener ignores a click that comes right after another one, so a quick double
    // tap runs onBackBtnPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscription_close, "method 'onCloseBtnPressed'");
    view7f0a052f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseBtnPressed();
      }
    });
    // The tab-head handlers receive the clicked view p0, which they cast to ImageView for
    // recoloring.
    view = Utils.findRequiredView(source, R.id.subscriptions_packages_tab_head, "method 'onSubscriptionHeadPressed'");
    view7f0a053c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionHeadPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.subscriptions_purchases_tab_head, "method 'onPurchasesHeadPressed'");
    view7f0a053e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchasesHeadPressed(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Subscription target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appsRecycler = null;
    target.purchasesViewPager = null;

    // Each listener is removed and its view reference dropped, so the views no longer point back
    // to the activity.
    view7f0a052d.setOnClickListener(null);
    view7f0a052d = null;
    view7f0a052f.setOnClickListener(null);
    view7f0a052f = null;
    view7f0a053c.setOnClickListener(null);
    view7f0a053c = null;
    view7f0a053e.setOnClickListener(null);
    view7f0a053e = null;
  }
}
