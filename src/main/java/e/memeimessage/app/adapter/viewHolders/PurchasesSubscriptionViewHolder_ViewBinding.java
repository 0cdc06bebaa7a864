/*
 * Binds a subscription screen's views into the fields of a PurchasesSubscriptionViewHolder and
 * routes its clicks to that holder's handler methods. The constructor looks up every view by id
 * under the given root and stores it on the target. Seven views also get a click listener, and
 * each of those is kept in a private field here. unbind later sets the target's fields to null and
 * removes those listeners. Construction must come first, and unbind works once per instance: a
 * second call throws.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class PurchasesSubscriptionViewHolder_ViewBinding implements Unbinder {
  private PurchasesSubscriptionViewHolder target;

  /**
   * The seven View fields hold the same clickable views that the listeners were set on, so unbind
   * can detach the listeners even after the target's own fields are nulled.
   */
  private View viewTrialCard;

  private View viewWeeklyCard;

  private View viewMonthlyCard;

  private View viewYearlyCard;

  private View viewSubscribe;

  private View viewRestorePurchases;

  private View viewShareRefLink;

  /**
   * @param target PurchasesSubscriptionViewHolder Target class for view binding.
   * @param view   Root view of the hierarchy.
   */
  public PurchasesSubscriptionViewHolder_ViewBinding(final PurchasesSubscriptionViewHolder target,
                                                     View view) {
    this.target = target;

    View clickView;
    // findRequiredViewAsType fails with an exception when the id is missing under the root or the
    // view has a different type; the quoted text names the field in that error message.
    target.trialBtn = Utils.findRequiredViewAsType(view, R.id.subscription_trial_btn, "field 'trialBtn'", Button.class);
    target.weekBtn = Utils.findRequiredViewAsType(view, R.id.subscription_week_btn, "field 'weekBtn'", Button.class);
    target.monthBtn = Utils.findRequiredViewAsType(view, R.id.subscription_month_btn, "field 'monthBtn'", Button.class);
    target.yearBtn = Utils.findRequiredViewAsType(view, R.id.subscription_year_btn, "field 'yearBtn'", Button.class);
    // The card is looked up once as a plain View, then cast for the field, so the same instance
    // serves as both the stored field and the click source.
    clickView = Utils.findRequiredView(view, R.id.trial_card_view, "field 'trialCardView' and method 'handleTrialCardPressed'");
    target.trialCardView = Utils.castView(clickView, R.id.trial_card_view, "field 'trialCardView'", CardView.class);
    viewTrialCard = clickView;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before its posted
    // re-enable runs, so a fast double tap calls the handler once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleTrialCardPressed();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.weekly_card_view, "field 'weeklyCardView' and method 'handleWeeklyCardPressed'");
    target.weeklyCardView = Utils.castView(clickView, R.id.weekly_card_view, "field 'weeklyCardView'", CardView.class);
    viewWeeklyCard = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleWeeklyCardPressed();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.monthly_card_view, "field 'monthlyCardView' and method 'handleMonthlyCardPressed'");
    target.monthlyCardView = Utils.castView(clickView, R.id.monthly_card_view, "field 'monthlyCardView'", CardView.class);
    viewMonthlyCard = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMonthlyCardPressed();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.yearly_card_view, "field 'yearlyCardView' and method 'handleYearlyCardPressed'");
    target.yearlyCardView = Utils.castView(clickView, R.id.yearly_card_view, "field 'yearlyCardView'", CardView.class);
    viewYearlyCard = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleYearlyCardPressed();
      }
    });
    // The title, detail and cost labels of the four plan cards carry no listeners, so only the
    // target fields are set for them.
    target.trialCardTitle = Utils.findRequiredViewAsType(view, R.id.trial_card_title, "field 'trialCardTitle'", TextView.class);
    target.trialCardDetail = Utils.findRequiredViewAsType(view, R.id.trial_card_detail, "field 'trialCardDetail'", TextView.class);
    target.trialCardCost = Utils.findRequiredViewAsType(view, R.id.trial_card_cost, "field 'trialCardCost'", TextView.class);
    target.weeklyCardTitle = Utils.findRequiredViewAsType(view, R.id.weekly_card_title, "field 'weeklyCardTitle'", TextView.class);
    target.weeklyCardDetail = Utils.findRequiredViewAsType(view, R.id.weekly_card_detail, "field 'weeklyCardDetail'", TextView.class);
    target.weeklyCardCost = Utils.findRequiredViewAsType(view, R.id.weekly_card_cost, "field 'weeklyCardCost'", TextView.class);
    target.monthlyCardTitle = Utils.findRequiredViewAsType(view, R.id.monthly_card_title, "field 'monthlyCardTitle'", TextView.class);
    target.monthlyCardDetail = Utils.findRequiredViewAsType(view, R.id.monthly_card_detail, "field 'monthlyCardDetail'", TextView.class);
    target.monthlyCardCost = Utils.findRequiredViewAsType(view, R.id.monthly_card_cost, "field 'monthlyCardCost'", TextView.class);
    target.yearlyCardTitle = Utils.findRequiredViewAsType(view, R.id.yearly_card_title, "field 'yearlyCardTitle'", TextView.class);
    target.yearlyCardDetail = Utils.findRequiredViewAsType(view, R.id.yearly_card_detail, "field 'yearlyCardDetail'", TextView.class);
    target.yearlyCardCost = Utils.findRequiredViewAsType(view, R.id.yearly_card_cost, "field 'yearlyCardCost'", TextView.class);
    // The subscribe and restore buttons are stored as Button fields and are also click sources;
    // restore calls restoreLocalPurchases on the target.
    clickView = Utils.findRequiredView(view, R.id.subscription_btn, "field 'subscribeButton' and method 'handleSubscribeButton'");
    target.subscribeButton = Utils.castView(clickView, R.id.subscription_btn, "field 'subscribeButton'", Button.class);
    viewSubscribe = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSubscribeButton();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.subscription_restore_purchases, "field 'restorePurchasesBtn' and method 'restoreLocalPurchases'");
    target.restorePurchasesBtn = Utils.castView(clickView, R.id.subscription_restore_purchases, "field 'restorePurchasesBtn'", Button.class);
    viewRestorePurchases = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restoreLocalPurchases();
      }
    });
    // The list layout, current subscription card, its app name and expiry labels, and the pending
    // layout are looked up by type only.
    target.subscriptionsListLayout = Utils.findRequiredViewAsType(view, R.id.subscription_list_layout, "field 'subscriptionsListLayout'", LinearLayout.class);
    target.currentSubCard = Utils.findRequiredViewAsType(view, R.id.subscription_current_card, "field 'currentSubCard'", CardView.class);
    target.appName = Utils.findRequiredViewAsType(view, R.id.subscription_current_card_app, "field 'appName'", TextView.class);
    target.expire = Utils.findRequiredViewAsType(view, R.id.subscription_current_card_expiry, "field 'expire'", TextView.class);
    target.pendingLayout = Utils.findRequiredViewAsType(view, R.id.subscriptions_pending_layout, "field 'pendingLayout'", LinearLayout.class);
    // The share view is bound only for its click; no target field receives it, so unbind has
    // nothing to null on the target for it.
    clickView = Utils.findRequiredView(view, R.id.subscription_share_ref_link, "method 'onSharePressed'");
    viewShareRefLink = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSharePressed();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied locally before this.target is cleared, so the fields below can still be
    // nulled through the copy.
    PurchasesSubscriptionViewHolder target = this.target;
    // A null target means unbind already ran; a repeat call throws instead of failing later on the
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the holder's references to the views in the hierarchy.
    target.trialBtn = null;
    target.weekBtn = null;
    target.monthBtn = null;
    target.yearBtn = null;
    target.trialCardView = null;
    target.weeklyCardView = null;
    target.monthlyCardView = null;
    target.yearlyCardView = null;
    target.trialCardTitle = null;
    target.trialCardDetail = null;
    target.trialCardCost = null;
    target.weeklyCardTitle = null;
    target.weeklyCardDetail = null;
    target.weeklyCardCost = null;
    target.monthlyCardTitle = null;
    target.monthlyCardDetail = null;
    target.monthlyCardCost = null;
    target.yearlyCardTitle = null;
    target.yearlyCardDetail = null;
    target.yearlyCardCost = null;
    target.subscribeButton = null;
    target.restorePurchasesBtn = null;
    target.subscriptionsListLayout = null;
    target.currentSubCard = null;
    target.appName = null;
    target.expire = null;
    target.pendingLayout = null;

    // Each listener is removed before its view field is cleared; otherwise the views would keep
    // the anonymous listeners, and those hold the target.
    viewTrialCard.setOnClickListener(null);
    viewTrialCard = null;
    viewWeeklyCard.setOnClickListener(null);
    viewWeeklyCard = null;
    viewMonthlyCard.setOnClickListener(null);
    viewMonthlyCard = null;
    viewYearlyCard.setOnClickListener(null);
    viewYearlyCard = null;
    viewSubscribe.setOnClickListener(null);
    viewSubscribe = null;
    viewRestorePurchases.setOnClickListener(null);
    viewRestorePurchases = null;
    viewShareRefLink.setOnClickListener(null);
    viewShareRefLink = null;
  }
}
