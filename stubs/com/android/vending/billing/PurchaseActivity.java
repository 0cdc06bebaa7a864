// Stand-in for the Play Store's purchase screen (com.android.vending), which the billing client opens for a buy intent: the account pays, so the product is bought.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the buy intent of {@link InAppBillingService} (only when test code made the account
 * paying): the account now owns the product, and the purchase goes back to the billing client.
 */
public class PurchaseActivity extends Activity {
    static final String PACKAGE = "com.android.vending";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String productId = request.getStringExtra("productId");
        InAppBillingService.setPaid(request.getStringExtra("packageName"), productId, request.getStringExtra("type"));
        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", InAppBillingService.purchase(productId))
                .putExtra("INAPP_DATA_SIGNATURE", ""));
        finish();
    }
}
