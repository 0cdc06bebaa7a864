package e.memeimessage.app.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiSubscription;
import e.memeimessage.app.util.TimeUtils;
import e.memeimessage.app.util.billing.BillingClientManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscriptions are recorded under PURCHASE_LOG/{uid} with their expiry. The account is shared with
 * the sister apps, so a subscription any of them recorded makes this app premium too ("communal").
 */
public class SubscriptionController {
    private static SubscriptionController subscriptionController;

    private final DatabaseReference purchaseLogRef;
    private final DatabaseReference userRef;

    private SubscriptionController() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        purchaseLogRef = firebaseDatabase.getReference(Firebase.PURCHASE_LOG_REFERENCE);
        userRef = firebaseDatabase.getReference(Firebase.USERS_DB_REFERENCE);
    }

    public static synchronized SubscriptionController getInstance() {
        if (subscriptionController == null) {
            subscriptionController = new SubscriptionController();
        }
        return subscriptionController;
    }

    /**
     * Sets the application's user state from the latest-expiring subscription record: premium while
     * it has not expired (by network time), free otherwise.
     */
    public void checkCommunalSubscriptionState(CommunalSubscriptionStateCallBack callBack) {
        String uid = AuthController.getInstance().getUID();
        if (uid == null) {
            callBack.onFailure("Not signed in");
            return;
        }
        purchaseLogRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GooglePLAYSubscription latest = null;
                for (DataSnapshot record : snapshot.getChildren()) {
                    // Purchase logs of credits carry no expiry.
                    Long expiry = record.child("expiryTimeMillis").getValue(Long.class);
                    if (expiry != null && (latest == null || expiry > latest.getExpiryTimeMillis())) {
                        latest = new GooglePLAYSubscription(record.child("packageName").getValue(String.class), expiry);
                    }
                }
                boolean premium = latest != null && latest.getExpiryTimeMillis() > TimeUtils.getCurrentTrueTime().getTime();
                MemeiApplication application = MemeiApplication.getInstance();
                application.setGooglePLAYSubscription(premium ? latest : null);
                application.setAppUserState(premium ? Subscriptions.APP_USER_STATE.PREMIUM : Subscriptions.APP_USER_STATE.FREE);
                callBack.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callBack.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Records a purchased subscription; it runs one period of its product from now.
     */
    public void createSubscription(MemeiSubscription subscription, SubscriptionWriteCallBack callBack) {
        long now = TimeUtils.getCurrentTrueTime().getTime();
        long expiry = expiryAfter(subscription.getProductId(), now);
        if (expiry <= now) {
            callBack.onFailure("Unknown subscription " + subscription.getProductId());
            return;
        }
        Map<String, Object> record = new HashMap<>();
        record.put("productId", subscription.getProductId());
        record.put("purchaseToken", subscription.getPurchaseToken());
        record.put("userId", subscription.getUid());
        record.put("packageName", MemeiApplication.getInstance().getPackageName());
        record.put("timestamp", ServerValue.TIMESTAMP);
        record.put("expiryTimeMillis", expiry);
        purchaseLogRef.child(subscription.getUid()).push().setValue(record)
                .addOnSuccessListener(unused -> callBack.onSuccess())
                .addOnFailureListener(e -> callBack.onFailure(e.getMessage()));
    }

    /**
     * Records the subscribing user under the referrer's referrals, once per referred user.
     */
    public void rewardReferrer(SubscriptionRewardCallBack callBack) {
        String uid = AuthController.getInstance().getUID();
        userRef.child(uid).child("referrer").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String referrer = snapshot.getValue(String.class);
                if (TextUtils.isEmpty(referrer)) {
                    callBack.onFailure("No referrer");
                    return;
                }
                Map<String, Object> referral = new HashMap<>();
                referral.put("uid", uid);
                referral.put("timestamp", ServerValue.TIMESTAMP);
                userRef.child(referrer).child("referrals").child(uid).setValue(referral)
                        .addOnSuccessListener(unused -> callBack.onSuccess())
                        .addOnFailureListener(e -> callBack.onFailure(e.getMessage()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callBack.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Restores the subscriptions Google Play holds for this device's account as records.
     */
    public void fetchLocalSubscriptions(BillingClient billingClient, LocalGooglePlaySubscription callBack) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            List<Purchase> purchased = purchased(billingResult.getResponseCode(), purchases);
            if (purchased.isEmpty()) {
                callBack.onNothingFound();
                return;
            }
            String uid = AuthController.getInstance().getUID();
            int[] written = {0};
            for (Purchase purchase : purchased) {
                createSubscription(new MemeiSubscription(purchase.getProducts().get(0), uid, purchase.getPurchaseToken()), new SubscriptionWriteCallBack() {
                    @Override
                    public void onSuccess() {
                        if (++written[0] == purchased.size()) {
                            callBack.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Logs the in-app purchases (credits) Google Play holds unconsumed, then consumes them.
     */
    public void verifyPurchases(Context context) {
        BillingClient billingClient = BillingClientManager.getBillingClient();
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            for (Purchase purchase : purchased(billingResult.getResponseCode(), purchases)) {
                UserController.getInstance().writePurchaseLog(purchase.getPurchaseToken(), purchase.getProducts().get(0));
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (consumeResult, purchaseToken) -> {
                        });
            }
        });
    }

    private static List<Purchase> purchased(int responseCode, List<Purchase> purchases) {
        List<Purchase> purchased = new ArrayList<>();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.getProducts().isEmpty()) {
                    purchased.add(purchase);
                }
            }
        }
        return purchased;
    }

    /**
     * One period of the product after start; start itself for a product that is not a subscription.
     */
    private static long expiryAfter(String productId, long start) {
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(start);
        switch (productId) {
            case Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION:
            case Subscriptions.WEEKLY_SUBSCRIPTION:
                expiry.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case Subscriptions.MONTHLY_SUBSCRIPTION:
                expiry.add(Calendar.MONTH, 1);
                break;
            case Subscriptions.YEARLY_SUBSCRIPTION:
                expiry.add(Calendar.YEAR, 1);
                break;
            default:
                break;
        }
        return expiry.getTimeInMillis();
    }

    public interface CommunalSubscriptionStateCallBack {
        void onSuccess();

        void onFailure(String message);
    }

    public interface SubscriptionWriteCallBack {
        void onSuccess();

        void onFailure(String message);
    }

    public interface SubscriptionRewardCallBack {
        void onSuccess();

        void onFailure(String message);
    }

    public interface LocalGooglePlaySubscription {
        void onComplete();

        void onNothingFound();
    }

    public static class GooglePLAYSubscription {
        private final String packageName;
        private final long expiryTimeMillis;

        GooglePLAYSubscription(String packageName, long expiryTimeMillis) {
            this.packageName = packageName;
            this.expiryTimeMillis = expiryTimeMillis;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }
    }
}
