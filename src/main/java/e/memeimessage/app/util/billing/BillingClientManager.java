/*
 * Lazily builds one shared Play Billing client and runs billing queries once it is connected. init
 * creates the client and a fresh product map only on the first call and then starts the
 * connection; later calls run the ready callback at once. fetchProductDetails asks for four
 * subscription ids and one in-app id, then caches the returned details by product id in the shared
 * map. verifyInAppPurchases reads the in-app purchase history and hands off to
 * SubscriptionController when any record comes back. A purchases listener must be set before the
 * first init, because the builder only takes the field's value at that moment.
 */
package e.memeimessage.app.util.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.constants.GooglePlay;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.SubscriptionController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The type Billing client.
 */
public class BillingClientManager {
    /**
     * Single shared client. It stays null until the first init, and init uses its non-null state
     * to skip setup.
     */
    private static BillingClient billingClient;


    /**
     * Default no-op listener. Only the value held here when the client is built is passed to the
     * builder, so reassigning this field later does not reach an existing client.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
    };
    /**
     * Cache from product id to details. It is null until the first init creates it, and
     * setPurchasableDetails can replace it wholesale.
     */
    private static HashMap<String, ProductDetails> purchasableDetails;

    /**
     * Init.
     *
     * @param back the on ready callback
     */
    private static void init(BillingClientInitCallback back) {
        if (billingClient == null) {
            // The map is reset together with the client, so a cache installed through
            // setPurchasableDetails before the first init is discarded here.
            purchasableDetails = new HashMap<>();
            billingClient = BillingClient.newBuilder(MemeiApplication.getInstance())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            // On this path the callback waits for billing setup to finish.
            startConnection(back);
        } else {
            // The client already exists, so the callback runs at once without checking whether the
            // connection is still up.
            back.onReady();
        }
    }

    private static void startConnection(BillingClientInitCallback back) {
        // The null check means this does nothing before init has built the client.
        if (billingClient != null)
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The callback runs for every setup result, including failure codes, because
                    // the response code is not read.
                    back.onReady();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnects with the same callback, so after each later successful setup the
                    // callback's work runs again.
                    startConnection(back);
                }
            });
    }

    /**
     * Fetch product details.
     *
     * @param back the BillingProductsCallBack callback
     */
    public static void fetchProductDetails(BillingProductsCallBack back) {
        // All queries below run inside the ready callback, so they wait for the first connection.
        init(() -> {
            ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(Subscriptions.MONTHLY_SUBSCRIPTION)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(Subscriptions.YEARLY_SUBSCRIPTION)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(Subscriptions.WEEKLY_SUBSCRIPTION)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            // Only the four requested subscription ids are stored. Any other id in the reply is
            // ignored.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, (billingResult1, productDetailsList) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                ProductDetails productDetails = productDetailsList.get(i);
                                String productId = productDetails.getProductId();
                                if (productId.equals(Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION)) {
                                    purchasableDetails.put(Subscriptions.WEEKLY_TRIAL_SUBSCRIPTION, productDetails);
                                } else if (productId.equals(Subscriptions.MONTHLY_SUBSCRIPTION)) {
                                    purchasableDetails.put(Subscriptions.MONTHLY_SUBSCRIPTION, productDetails);
                                } else if (productId.equals(Subscriptions.YEARLY_SUBSCRIPTION)) {
                                    purchasableDetails.put(Subscriptions.YEARLY_SUBSCRIPTION, productDetails);
                                } else if (productId.equals(Subscriptions.WEEKLY_SUBSCRIPTION)) {
                                    purchasableDetails.put(Subscriptions.WEEKLY_SUBSCRIPTION, productDetails);
                                }
                            }
                        }
                        // The caller's callback runs whether this query succeeded or not. It only
                        // follows the subscription query, so the in-app details below may still be
                        // missing at that point.
                        back.onReady();
                    });

            ArrayList<QueryProductDetailsParams.Product> inApps = new ArrayList<>();
            inApps.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(GooglePlay.MEMI_CREDITS_100_PRODUCT_ID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryInAppsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(inApps)
                            .build();


            // This query has no caller callback. Its result lands in the map whenever it arrives.
            billingClient.queryProductDetailsAsync(
                    queryInAppsParams, (billingResult12, productDetailsList) -> {
                        if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                ProductDetails productDetails = productDetailsList.get(i);
                                String productId = productDetails.getProductId();
                                if (productId.equals(GooglePlay.MEMI_CREDITS_100_PRODUCT_ID)) {
                                    purchasableDetails.put(GooglePlay.MEMI_CREDITS_100_PRODUCT_ID, productDetails);
                                }
                            }
                        }
                    });
        });

    }

    /**
     * Gets billing client.
     *
     * @return the billing client
     */
    public static BillingClient getBillingClient() {
        // Returns null if no init has run yet.
        return billingClient;
    }

    /**
     * Gets purchasable details.
     *
     * @return the purchasable details
     */
    public static HashMap<String, ProductDetails> getPurchasableDetails() {
        // Returns null before the first init.
        return purchasableDetails;
    }

    /**
     * Sets purchasable details.
     *
     * @param purchasableDetails the purchasable details
     */
    public static void setPurchasableDetails(HashMap<String, ProductDetails> purchasableDetails) {
        BillingClientManager.purchasableDetails = purchasableDetails;
    }

    /**
     * Connects if needed, then checks in-app purchase history. It only calls the controller when
     * at least one record is returned.
     */
    public static void verifyInAppPurchases(Context context) {
        init(() -> {
            QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

            billingClient.queryPurchaseHistoryAsync(
                    queryPurchaseHistoryParams, (billingResult, list) -> {
                        // Verification is skipped on error, on a null list or on an empty list.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                            SubscriptionController.getInstance().verifyPurchases(context);
                        }
                    }
            );
        });
    }


    /**
     * onReady callback
     */
    private interface BillingClientInitCallback {
        /**
         * Runs once the client exists. Because of reconnects it may run again.
         */
        void onReady();
    }


    /**
     * The interface Billing products call back.
     */
    public interface BillingProductsCallBack {
        /**
         * Runs after the subscription query finishes, whatever its result.
         */
        void onReady();
    }

    /**
     * Sets purchases updated listener.
     *
     * @param purchasesUpdatedListener the purchases updated listener
     */
    public static void setPurchasesUpdatedListener(PurchasesUpdatedListener purchasesUpdatedListener) {
        // Has an effect only when called before the client is first built.
        BillingClientManager.purchasesUpdatedListener = purchasesUpdatedListener;
    }
}
