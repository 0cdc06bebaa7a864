/*
 * Runs the subscription screen: a two-page pager switched only by tapping its tab-head icons, a
 * list of external apps, and the handling of Google Play Billing purchase results. onCreate builds
 * the pager, can jump straight to the purchases page, and registers this activity with
 * BillingClientManager as the purchases listener. When an update arrives, only the first purchase
 * and its first product are examined. The credits product is logged through UserController. Any
 * other product becomes a MemeiSubscription written through SubscriptionController, and on success
 * the screen shows a message, sets the app user state to premium, refreshes page 0 and asks for
 * the referrer reward.
 */
package e.memeimessage.app.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andrognito.flashbar.Flashbar;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.AppPurchasesViewPagerAdapter;
import e.memeimessage.app.adapter.ExternalAppAdapter;
import e.memeimessage.app.constants.GooglePlay;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.SubscriptionController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiSubscription;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.billing.BillingClientManager;

import java.util.List;

public class Subscription extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, PurchasesUpdatedListener {

    private AppPurchasesViewPagerAdapter purchasesViewPagerAdapter;
    private AuthController authController;
    private SubscriptionController subscriptionController;

    @BindView(R.id.subscription_external_apps_recycler)
    RecyclerView appsRecycler;

    @BindView(R.id.subscriptions_view_pager)
    ViewPager2 purchasesViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // the dark or default style; with no stored preference the default theme is used.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Binding must follow setContentView because it looks views up in the inflated layout;
        // until then appsRecycler and purchasesViewPager are null.
        ButterKnife.bind(this);

        purchasesViewPagerAdapter = new AppPurchasesViewPagerAdapter(this);
        purchasesViewPager.setAdapter(purchasesViewPagerAdapter);
        // With swiping off, pages change only through the tab-head handlers, which also keep the
        // two icon colors matching the visible page.
        purchasesViewPager.setUserInputEnabled(false);

        // Open the in-app purchases tab directly when requested
        String type = getIntent().getStringExtra(IntentData.EXTRA_SUBSCRIPTION_PURCHASE_TYPE);
        // Only the value "inapp" has an effect; a missing or different extra leaves page 0.
        // callOnClick works here only because ButterKnife.bind already attached the listener, so
        // it runs onPurchasesHeadPressed, which selects page 1 and recolors both heads.
        if (type != null){
            if (type.equals("inapp")){
                findViewById(R.id.subscriptions_purchases_tab_head).callOnClick();
            }
        }

        authController = AuthController.getInstance();
        subscriptionController = SubscriptionController.getInstance();

        // From here on onPurchasesUpdated relies on authController and subscriptionController,
        // which must already be assigned.
        BillingClientManager.setPurchasesUpdatedListener(this);
        appsRecycler.setAdapter(new ExternalAppAdapter());
    }

    @OnClick(R.id.subscription_back)
    public void onBackBtnPressed() { onBackPressed(); }

    @OnClick(R.id.subscription_close)
    public void onCloseBtnPressed() { onBackPressed();}

    @OnClick(R.id.subscriptions_packages_tab_head)
    public void onSubscriptionHeadPressed(View view){
        // Page 0 is the packages page; the tapped icon turns action blue and the purchases icon
        // turns black.
        purchasesViewPager.setCurrentItem(0);
        ((ImageView)view).setColorFilter(getColor(R.color.action_blue));
        ((ImageView)findViewById(R.id.subscriptions_purchases_tab_head)).setColorFilter(Color.BLACK);
    }

    @OnClick(R.id.subscriptions_purchases_tab_head)
    public void onPurchasesHeadPressed(View view){
        purchasesViewPager.setCurrentItem(1);
        ((ImageView)view).setColorFilter(getColor(R.color.action_blue));
        ((ImageView)findViewById(R.id.subscriptions_packages_tab_head)).setColorFilter(Color.BLACK);
    }

    /**
     * Shows a 2000 ms Flashbar at the top of the screen, red when success is false and blue when
     * it is true.
     */
    private void showMessage(String message, boolean success){
        int bar_color = Color.RED;
        if (success) bar_color = Color.BLUE;
        Flashbar bar = new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.TOP)
                .backgroundColor(bar_color)
                .message(message)
                .duration(2000)
                .build();
        bar.show();
    }

    /**
     * Connectivity changes are received but nothing is done with them.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {}

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Work happens only for an OK response with a non-empty list. A cancelled purchase, an
        // error code or a null list leaves the screen unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Purchase purchase = purchases.get(0);
            List<String> purchaseProducts = purchase.getProducts();
            String purchaseToken = purchase.getPurchaseToken();

            // Purchases in any state other than PURCHASED, or with no products, are skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchaseProducts.isEmpty()){
                String productId = purchaseProducts.get(0);
                // The credits product is only logged with its token and product id; no
                // subscription record is written and no message is shown.
                if (productId.equals(GooglePlay.MEMI_CREDITS_100_PRODUCT_ID)){
                    UserController.getInstance().writePurchaseLog(purchaseToken, productId);
                } else {
                    // The record ties the product id to the signed-in user's UID and the purchase
                    // token.
                    MemeiSubscription subscription = new MemeiSubscription(productId, authController.getUID(), purchaseToken);
                    subscriptionController.createSubscription(subscription, new SubscriptionController.SubscriptionWriteCallBack() {
                        @Override
                        public void onSuccess() {
                            // The UI work is wrapped in runOnUiThread so the Flashbar and the
                            // adapter update run on the main thread, whichever thread the callback
                            // arrives on.
                            runOnUiThread(() -> {
                                showMessage("Subscribed Successfully", true);
                                MemeiApplication.getInstance().setAppUserState(Subscriptions.APP_USER_STATE.PREMIUM);
                                // Page 0 is rebound right after the state becomes PREMIUM, so the
                                // packages page is redrawn against the new state.
                                purchasesViewPagerAdapter.notifyItemChanged(0);

                                // The referrer reward is requested only after the subscription
                                // write has succeeded; only its success path shows a message.
                                subscriptionController.rewardReferrer(new SubscriptionController.SubscriptionRewardCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        showMessage("Your Referrer Rewarded Successfully", true);
                                    }

                                    @Override
                                    public void onFailure(String message) {

                                    }
                                });
                            });
                        }

                        @Override
                        public void onFailure(String exception) {

                        }
                    });
                }
            }
        }
    }
}
