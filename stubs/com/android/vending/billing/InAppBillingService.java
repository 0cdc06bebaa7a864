// Stand-in for the Play Store's billing service (com.android.vending, not on this host) behind the served Play Billing client: lists products; the account is unpaid, so no purchase goes through.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the IInAppBillingService binder protocol (the AIDL contract the client binds with the
 * action com.android.vending.billing.InAppBillingService.BIND). Every product id asked for is
 * listed, its billing period read from the id ("week", "month", "year"; otherwise a month).
 * Purchases are held per account in {@link #owned}, which only test code fills through
 * {@link #setPaid}; the buy flow answers that billing is unavailable unless test code made the
 * account paying ({@link #setPaying}): then Play's purchase screen ({@link PurchaseActivity}) buys it.
 */
public class InAppBillingService extends Service {

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_PURCHASE_HISTORY = 9;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;

    private static final int MAX_API_VERSION = 17;
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final String SUBS = "subs";
    private static final String INAPP = "inapp";

    /** Product id to its purchase JSON, for the products the account owns. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    /** Whether the account's payments go through; only test code sets it. */
    private static boolean paying;

    private final IBinder binder = new Stub(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Test hook: the account owns productId (of type "subs" or "inapp") from now on. */
    static synchronized void setPaid(String packageName, String productId, String productType) {
        try {
            long now = System.currentTimeMillis();
            owned.put(productId, new JSONObject()
                    .put("orderId", "GPA.0000-" + now)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("type", productType)
                    .put("purchaseTime", now)
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + productId + "-" + now)
                    .put("quantity", 1)
                    .put("autoRenewing", SUBS.equals(productType))
                    .put("acknowledged", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the account owns nothing again. */
    static synchronized void clearPurchases() {
        owned.clear();
        paying = false;
    }

    /** Test hook: the account's payments go through, so a purchase flow buys its product. */
    static synchronized void setPaying(boolean isPaying) {
        paying = isPaying;
    }

    /** The purchase JSON of an owned product, as Play's purchase screen hands it back. */
    static synchronized String purchase(String productId) {
        return owned.get(productId).toString();
    }

    private static int isBillingSupported(int apiVersion, String type) {
        return apiVersion >= 3 && apiVersion <= MAX_API_VERSION && (SUBS.equals(type) || INAPP.equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private static Bundle productDetails(String packageName, String type, Bundle skusBundle) throws JSONException {
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || !(SUBS.equals(type) || INAPP.equals(type))) return response(DEVELOPER_ERROR, "Invalid product query");
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            JSONObject product = new JSONObject()
                    .put("productId", id)
                    .put("type", type)
                    .put("packageName", packageName)
                    .put("name", id)
                    .put("title", id)
                    .put("description", id)
                    .put("skuDetailsToken", "details-" + id);
            String period = billingPeriod(id);
            if (SUBS.equals(type)) {
                JSONArray phases = new JSONArray();
                if (id.toLowerCase(Locale.US).contains("trial")) {
                    phases.put(phase(0, "P3D", 2, 1));
                }
                phases.put(phase(priceMicros(period), period, 1, 0));
                product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                        .put("basePlanId", id)
                        .put("offerIdToken", "offer-" + id)
                        .put("offerTags", new JSONArray())
                        .put("pricingPhases", phases)));
            } else {
                long micros = 990_000L;
                product.put("oneTimePurchaseOfferDetails", new JSONObject()
                        .put("priceAmountMicros", micros)
                        .put("priceCurrencyCode", "USD")
                        .put("formattedPrice", formatPrice(micros))
                        .put("offerIdToken", "offer-" + id));
            }
            details.add(product.toString());
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private static String billingPeriod(String productId) {
        String id = productId.toLowerCase(Locale.US);
        if (id.contains("week")) return "P1W";
        if (id.contains("year")) return "P1Y";
        return "P1M";
    }

    private static long priceMicros(String period) {
        switch (period) {
            case "P1W":
                return 1_990_000L;
            case "P1Y":
                return 29_990_000L;
            default:
                return 4_990_000L;
        }
    }

    /** recurrenceMode 1 renews forever, 2 ends after billingCycleCount periods. */
    private static JSONObject phase(long micros, String period, int recurrenceMode, int cycles) throws JSONException {
        return new JSONObject()
                .put("priceAmountMicros", micros)
                .put("priceCurrencyCode", "USD")
                .put("formattedPrice", micros == 0 ? "Free" : formatPrice(micros))
                .put("billingPeriod", period)
                .put("recurrenceMode", recurrenceMode)
                .put("billingCycleCount", cycles);
    }

    private static String formatPrice(long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance("USD"));
        return format.format(micros / 1_000_000.0);
    }

    private static synchronized Bundle buyIntent(Context context, String packageName, String productId, String type) {
        if (owned.containsKey(productId)) return response(ITEM_ALREADY_OWNED, "Item is already owned.");
        if (!paying) return response(BILLING_UNAVAILABLE, "No payment method on this device: the purchase cannot go through.");
        Intent screen = new Intent().setClassName(PurchaseActivity.PACKAGE, PurchaseActivity.class.getName())
                .putExtra("packageName", packageName).putExtra("productId", productId).putExtra("type", type);
        Bundle bundle = response(OK, "");
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The owned purchases of the type; history records carry the same data. */
    private static synchronized Bundle purchases(String type) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (type.equals(purchase.getValue().optString("type"))) {
                items.add(purchase.getKey());
                data.add(purchase.getValue().toString());
                signatures.add("");
            }
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static final class Stub extends Binder {
        private final Context context;

        Stub(Context context) {
            this.context = context;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            Bundle result;
            try {
                switch (code) {
                    case IS_BILLING_SUPPORTED: {
                        data.enforceInterface(DESCRIPTOR);
                        int apiVersion = data.readInt();
                        data.readString();
                        String type = data.readString();
                        reply.writeNoException();
                        reply.writeInt(isBillingSupported(apiVersion, type));
                        return true;
                    }
                    case GET_SKU_DETAILS_EXTRA_PARAMS: {
                        data.enforceInterface(DESCRIPTOR);
                        data.readInt();
                        String packageName = data.readString();
                        String type = data.readString();
                        Bundle skus = readBundle(data);
                        result = productDetails(packageName, type, skus);
                        break;
                    }
                    case GET_BUY_INTENT_EXTRA_PARAMS: {
                        data.enforceInterface(DESCRIPTOR);
                        data.readInt();
                        String packageName = data.readString();
                        String productId = data.readString();
                        result = buyIntent(context, packageName, productId, data.readString());
                        break;
                    }
                    case GET_PURCHASES_EXTRA_PARAMS:
                    case GET_PURCHASE_HISTORY: {
                        data.enforceInterface(DESCRIPTOR);
                        data.readInt();
                        data.readString();
                        String type = data.readString();
                        result = purchases(type);
                        break;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } catch (JSONException e) {
                result = response(ERROR, e.getMessage());
            }
            reply.writeNoException();
            reply.writeInt(1);
            result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        }

        private static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }
    }
}
