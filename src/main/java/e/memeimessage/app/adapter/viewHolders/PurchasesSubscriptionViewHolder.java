/*
 * Binds one RecyclerView row that offers subscription plans, shows the user's current
 * subscription, restores earlier purchases and shares a referral link. On construction it binds
 * views, highlights the weekly card, asks BillingClientManager for product details and, once they
 * arrive on the UI thread, checks the user's subscription state and fills in plan prices.
 * checkSubscriptions sends signed-out users to the sign-in screen; for signed-in users it shows a
 * pending view, then either the current-subscription card or the plan list. The card click
 * handlers set selectedSubscription, which the subscribe button uses to pick the product it passes
 * to the Play billing flow.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.SubscriptionController;
import e.memeimessage.app.screens.SignIn;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.billing.BillingClientManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds view references bound by ButterKnife plus the controllers and referral link built in
 * initComponent; all view work happens on the UI thread, and billing or controller callbacks are
 * moved back there before views are touched.
 */
public class PurchasesSubscriptionViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.subscription_btn)
    Button subscribeButton;
    @BindView(R.id.subscription_current_card_app)
    TextView appName;
    @BindView(R.id.subscription_current_card_expiry)
    TextView expire;
    @BindView(R.id.subscription_restore_purchases)
    Button restorePurchasesBtn;
    /**
     * Card for an active subscription; shown only when the user is premium, and hidden whenever
     * the pending view is shown.
     */
    @BindView(R.id.subscription_current_card)
    CardView currentSubCard;
    /**
     * Container of the plan cards; togglePendingView and populateViewsBasedOnUserState switch it
     * against pendingLayout and currentSubCard.
     */
    @BindView(R.id.subscription_list_layout)
    LinearLayout subscriptionsListLayout;
    @BindView(R.id.trial_card_view)
    CardView trialCardView;
    @BindView(R.id.weekly_card_view)
    CardView weeklyCardView;
    @BindView(R.id.monthly_card_view)
    CardView monthlyCardView;
    @BindView(R.id.yearly_card_view)
    CardView yearlyCardView;

    @BindView(R.id.subscription_trial_btn)
    Button trialBtn;

    @BindView(R.id.subscription_week_btn)
    Button weekBtn;

    @BindView(R.id.subscription_month_btn)
    Button monthBtn;

    @BindView(R.id.subscription_year_btn)
    Button yearBtn;

    @BindView(R.id.trial_card_title)
    TextView trialCardTitle;
    @BindView(R.id.trial_card_detail)
    TextView trialCardDetail;

    @BindView(R.id.weekly_card_title)
    TextView weeklyCardTitle;

    @BindView(R.id.weekly_card_detail)
    TextView weeklyCardDetail;

    @BindView(R.id.weekly_card_cost)
    TextView weeklyCardCost;

    @BindView(R.id.monthly_card_title)
    TextView monthlyCardTitle;

    @BindView(R.id.monthly_card_detail)
    TextView monthlyCardDetail;

    @BindView(R.id.monthly_card_cost)
    TextView monthlyCardCost;

    @BindView(R.id.yearly_card_title)
    TextView yearlyCardTitle;

    @BindView(R.id.yearly_card_detail)
    TextView yearlyCardDetail;

    @BindView(R.id.yearly_card_cost)
    TextView yearlyCardCost;

    @BindView(R.id.trial_card_cost)
    TextView trialCardCost;

    /**
     * Progress area shown while the subscription state is being checked;
     * populateViewsBasedOnUserState hides it on success and togglePendingView(false) hides it on
     * failure.
     */
    @BindView(R.id.subscriptions_pending_layout)
    LinearLayout pendingLayout;
    private SubscriptionController subscriptionController;
    private AuthController authController;
    private final Context context;
    private final Activity currentActivity;
    private FirebaseDynamicLinks dynamicLink;
    /**
     * Built once in generateRefLink and read by onSharePressed; the share action depends on
     * initComponent having run first.
     */
    private DynamicLink referralLink;
    /**
     * Product id looked up in BillingClientManager's purchasable map when the subscribe button is
     * pressed; each card handler overwrites it with that card's product id.
     */
    private String selectedSubscription = Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION;

    /**
     * The context is cast to Activity, so it must be an Activity; any other Context throws
     * ClassCastException here before any view setup.
     */
    public PurchasesSubscriptionViewHolder(View itemView, Context context) {
        super(itemView);
        // Binding must come before initComponent, which colours the weekly card views and would
        // otherwise touch null fields.
        ButterKnife.bind(this, itemView);
        this.context = context;
        this.currentActivity = (Activity) context;

        initComponent();
    }

    /**
     * Sets up the controllers, gives the weekly card the selected colours, starts the
     * product-details fetch and builds the referral link.
     */
    private void initComponent() {
        subscriptionController = SubscriptionController.getInstance();
        authController = AuthController.getInstance();
        dynamicLink = FirebaseDynamicLinks.getInstance();
        weeklyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.action_blue, null));
        weeklyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        selectedSubscription = Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION;
        // The fetch callback may arrive off the main thread, so it is posted to the UI thread. The
        // subscription check runs first, then the subscribe button is enabled and prices are
        // filled in, so pressing subscribe only works once product details exist.
        BillingClientManager.fetchProductDetails(() -> currentActivity.runOnUiThread(() -> {
                    checkSubscriptions(false);
                    subscribeButton.setEnabled(true);
                    populateSubscriptionPlans();
                }
        ));
        // Built synchronously here so referralLink is set before the share button can be pressed.
        generateRefLink();
    }

    /**
     * Fills the weekly, monthly and yearly cards from the fetched details. Products with no
     * subscription offers are skipped, and products whose id matches none of those three leave
     * every card untouched, so the trial card gets no price from here.
     */
    private void populateSubscriptionPlans() {
        for (ProductDetails productDetail : BillingClientManager.getPurchasableDetails().values()) {
            String productId = productDetail.getProductId();
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetail.getSubscriptionOfferDetails();
            if (offers != null) {
                // Uses the first offer's first pricing phase as the shown price; any later offers
                // or phases are ignored.
                ProductDetails.PricingPhase currentPhase = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                if (productId.equals(Subscriptions.MONTHLY_SUBSCRIPTION)) {
                    monthlyCardCost.setText(currentPhase.getFormattedPrice());
                    // Monthly and yearly cards claim a 25% discount, the weekly card 30%.
                    setCalculatedPlanOldPriceText(monthlyCardDetail, currentPhase, 25);
                } else if (productId.equals(Subscriptions.YEARLY_SUBSCRIPTION)) {
                    yearlyCardCost.setText(currentPhase.getFormattedPrice());
                    setCalculatedPlanOldPriceText(yearlyCardDetail, currentPhase, 25);
                } else if (productId.equals(Subscriptions.WEEKLY_SUBSCRIPTION)) {
                    weeklyCardCost.setText(currentPhase.getFormattedPrice());
                    setCalculatedPlanOldPriceText(weeklyCardDetail, currentPhase, 30);
                }
            }
        }
    }

    /**
     * Builds a made-up "original price" by marking the real price up by the given percentage,
     * shows it struck through, and follows it with the discount text. Example: 4,990,000 micros at
     * 25% gives 4,990,000 × 1.25 = 6,237,500, cast to long then divided by 1,000,000 gives 6, so
     * the text reads "USD 6 - 25% off original price!" with "USD 6" struck through.
     */
    private void setCalculatedPlanOldPriceText(TextView planDetailTxtView, ProductDetails.PricingPhase pricingPhase, int percentageDiscount) {
        // The integer division drops any fractional part, so the shown original price is always a
        // whole number of currency units.
        long originalPrice = (long) ((pricingPhase.getPriceAmountMicros()) * (1 + ((double) percentageDiscount / 100))) / 1000000;
        String orgPriceText = pricingPhase.getPriceCurrencyCode() + " " + originalPrice;
        String offTextFull = orgPriceText + " - " + percentageDiscount + "% off original price!";
        Spannable text = new SpannableString(offTextFull);
        // The strikethrough covers only the currency code and amount, ending at orgPriceText's
        // length, so the discount wording stays plain.
        text.setSpan(new StrikethroughSpan(), 0, orgPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        planDetailTxtView.setText(text);
    }

    /**
     * checkedLocally is true only when called after a restore, which keeps the restore button
     * hidden for a non-premium user who has just tried it.
     */
    private void checkSubscriptions(boolean checkedLocally) {
        if (!authController.isLoggedIn()) {
            // A signed-out user is logged out fully, sent to SignIn, and this activity is finished
            // so back navigation cannot return to the plans screen.
            authController.logOut();
            currentActivity.startActivity(new Intent(currentActivity, SignIn.class));
            currentActivity.finish();
        } else {
            // Shows the pending view and hides both the plan list and the current card until the
            // communal check answers.
            togglePendingView(true);
            subscriptionController.checkCommunalSubscriptionState(new SubscriptionController.CommunalSubscriptionStateCallBack() {
                @Override
                public void onSuccess() {
                    populateViewsBasedOnUserState(checkedLocally);
                }

                @Override
                public void onFailure(String message) {
                    // On failure the plan list is shown again, and the message depends on whether
                    // the device is connected.
                    togglePendingView(false);
                    if (ConnectivityReceiver.isConnected())
                        Notifier.showMessage("Failed to load your subscriptions.", false, currentActivity);
                    else
                        Notifier.showMessage("Please connect to internet.", false, currentActivity);
                }
            });
        }
    }

    /**
     * Reads the premium flag from the application singleton, which the communal check is expected
     * to have updated before onSuccess.
     */
    private void populateViewsBasedOnUserState(boolean checkedLocally) {
        boolean isUserPremium = MemeiApplication.getInstance().isPremiumUserState();
        if (isUserPremium) {
            subscriptionsListLayout.setVisibility(View.GONE);
            currentSubCard.setVisibility(View.VISIBLE);
            // Records the premium state on the application singleton so other screens can read it.
            MemeiApplication.getInstance().setAppUserState(Subscriptions.APP_USER_STATE.PREMIUM);
            SubscriptionController.GooglePLAYSubscription subscription = MemeiApplication.getInstance().getGooglePLAYSubscription();
            // Maps the package name the subscription was bought through to a label; any unlisted
            // package falls to the default, which uses this app's own name.
            switch (subscription.getPackageName()) {
                case "com.memicall.app":
                    appName.setText("Subscribed via MemiCall");
                    break;
                case "com.memiprofile.app":
                    appName.setText("Subscribed via MeMi Profile");
                    break;
                case "com.memidraw.app":
                    appName.setText("Subscribed via MeMi Draw");
                    break;
                case "com.memivideo.audio4video":
                    appName.setText("Subscribed via MeMi Video");
                    break;
                case "com.meminotify.app":
                    appName.setText("Subscribed via MemiNotify");
                    break;
                case "e.memivoice.app":
                    appName.setText("Subscribed via MeMiVoice");
                    break;
                default:
                    appName.setText("Subscribed via " + currentActivity.getString(R.string.app_name));
            }
            // Calendar.getInstance uses the device's default time zone, so the expiry date is
            // shown in local time with the pattern "dd MMM, yyyy".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(subscription.getExpiryTimeMillis());
            TimeZone tz = calendar.getTimeZone();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
            sdf.setTimeZone(tz);
            expire.setText("Expires on " + sdf.format(calendar.getTime()));
            // A premium user has nothing to restore, so the restore button is hidden.
            restorePurchasesBtn.setVisibility(View.GONE);
        } else {
            currentSubCard.setVisibility(View.GONE);
            // After a local restore the button stays hidden; on a plain check it is offered.
            restorePurchasesBtn.setVisibility(checkedLocally ? View.GONE : View.VISIBLE);
            subscriptionsListLayout.setVisibility(View.VISIBLE);
        }
        // Hides the pending view in both branches once the state is known.
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a long dynamic link locally with buildDynamicLink, without a network call, carrying
     * the user's uid and the Base64-encoded referring name as query parameters under the
     * configured link base and domain prefix.
     */
    private void generateRefLink() {
        byte[] bytesEncoded = android.util.Base64.encode(authController.referringName().getBytes(), Base64.DEFAULT);
        referralLink = dynamicLink.createDynamicLink()
                .setLink(Uri.parse("https://" + currentActivity.getString(R.string.firebase_dynamic_link_base) + "?uid=" + authController.getUser().getUid() + "&name=" + new String(bytesEncoded)))
                .setDomainUriPrefix("https://" + currentActivity.getString(R.string.firebase_dynamic_domain_prefix))
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink();
    }

    /**
     * With show true the pending view replaces both the plan list and the current card; with show
     * false only the list returns, and the current card keeps whatever visibility it had.
     */
    private void togglePendingView(boolean show) {
        pendingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        subscriptionsListLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show)
            currentSubCard.setVisibility(View.GONE);
    }

    /**
     * Each card handler gives its own card the action-blue background with white text, resets the
     * other three to a white background with black titles and grey detail and cost, then records
     * that card's product id.
     */
    @OnClick(R.id.trial_card_view)
    public void handleTrialCardPressed() {
        trialCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.action_blue, null));
        weeklyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        trialCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        trialCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        trialCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        weeklyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        monthlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        yearlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        // The trial card maps to the weekly trial product id, the same value selectedSubscription
        // starts with.
        selectedSubscription = Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION;
    }

    @OnClick(R.id.weekly_card_view)
    public void handleWeeklyCardPressed() {
        trialCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.action_blue, null));
        monthlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        trialCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        trialCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        trialCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        monthlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        yearlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        selectedSubscription = Subscriptions.WEEKLY_SUBSCRIPTION;
    }

    @OnClick(R.id.monthly_card_view)
    public void handleMonthlyCardPressed() {
        trialCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.action_blue, null));
        yearlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        trialCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        trialCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        trialCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        weeklyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        yearlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        selectedSubscription = Subscriptions.MONTHLY_SUBSCRIPTION;
    }

    @OnClick(R.id.yearly_card_view)
    public void handleYearlyCardPressed() {
        trialCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        weeklyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        monthlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.action_blue, null));
        trialCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        trialCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        trialCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        weeklyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        weeklyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        monthlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        monthlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textGrey, null));
        yearlyCardTitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardDetail.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        yearlyCardCost.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        selectedSubscription = Subscriptions.YEARLY_SUBSCRIPTION;
    }


    /**
     * Looks up the selected product in the fetched details and launches the Play billing flow with
     * its first offer's token. Only a failure to launch is reported here; this method does not
     * observe the purchase outcome.
     */
    @OnClick(R.id.subscription_btn)
    public void handleSubscribeButton() {
        ProductDetails selectedProductDetails = BillingClientManager.getPurchasableDetails().get(selectedSubscription);
        // Subscription products need an offer token in ProductDetailsParams; the first offer is
        // the one whose price populateSubscriptionPlans showed.
        String offerDetails = selectedProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setOfferToken(offerDetails)
                        .setProductDetails(selectedProductDetails)
                        .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        BillingResult billingResult = BillingClientManager.getBillingClient().launchBillingFlow(currentActivity, billingFlowParams);
        // Any response code other than OK, such as a disconnected billing client, ends with only a
        // message and no retry.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Notifier.showMessage("Couldn't launch billing flow", false, currentActivity);
        }
    }

    /**
     * Asks SubscriptionController to look up purchases held by the local billing client, showing a
     * progress dialog until one of its two callbacks fires.
     */
    @OnClick(R.id.subscription_restore_purchases)
    public void restoreLocalPurchases() {
        ProgressDialog progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setTitle("Checking purchases...");
        progressDialog.setMessage("Please wait while sync your subscription purchases");
        progressDialog.show();
        // Touches outside the dialog do not close it, so it stays up until a callback dismisses
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        subscriptionController.fetchLocalSubscriptions(BillingClientManager.getBillingClient(), new SubscriptionController.LocalGooglePlaySubscription() {
            @Override
            public void onComplete() {
                // Callbacks are moved to the UI thread because they change views and dismiss the
                // dialog.
                currentActivity.runOnUiThread(() -> {
                    // Re-runs the server check with checkedLocally true, so a still non-premium
                    // user does not see the restore button again.
                    checkSubscriptions(true);
                    restorePurchasesBtn.setVisibility(View.GONE);
                    progressDialog.dismiss();
                });
            }

            @Override
            public void onNothingFound() {
                currentActivity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // The button is hidden after an empty result too, so a restore can be tried
                    // once per showing of this row.
                    restorePurchasesBtn.setVisibility(View.GONE);
                    Toast.makeText(currentActivity, "No subscriptions found", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Shares the referral link built in initComponent as plain text through the system share
     * sheet.
     */
    @OnClick(R.id.subscription_share)
    public void onSharePressed() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, referralLink.getUri().toString());
        shareIntent.setType("text/plain");
        currentActivity.startActivity(shareIntent);
    }
}
