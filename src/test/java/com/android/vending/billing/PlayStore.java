package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Host side of the billing stand-in: installs the Play Store (package com.android.vending with
 * its billing service, here InAppBillingService) on the Robolectric device, as a phone ships with
 * it. The served billing client only binds a service of that package, which no app manifest can
 * declare, so the host installs it: call install() before the app's billing client connects
 * (LaunchRun, and each test's setup). setPaid and setPaying are the only ways to own a product.
 */
public final class PlayStore {

    private static final String PACKAGE = "com.android.vending";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final ComponentName BILLING_SERVICE = new ComponentName(PACKAGE, InAppBillingService.class.getName());

    private PlayStore() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PACKAGE;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = PACKAGE;
        packageManager.installPackage(playStore);

        ServiceInfo billing = new ServiceInfo();
        billing.packageName = PACKAGE;
        billing.name = BILLING_SERVICE.getClassName();
        billing.exported = true;
        billing.applicationInfo = playStore.applicationInfo;
        packageManager.addOrUpdateService(billing);
        packageManager.addIntentFilterForService(BILLING_SERVICE, new IntentFilter(BIND_ACTION));

        ActivityInfo purchaseScreen = new ActivityInfo();
        purchaseScreen.packageName = PACKAGE;
        purchaseScreen.name = PurchaseActivity.class.getName();
        purchaseScreen.exported = true;
        purchaseScreen.applicationInfo = playStore.applicationInfo;
        packageManager.addOrUpdateActivity(purchaseScreen);

        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE).setComponent(BILLING_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, BILLING_SERVICE, service.onBind(bind));
    }

    /** The account owns the product ("subs" or "inapp") until clearPurchases. */
    public static void setPaid(String productId, String productType) {
        InAppBillingService.setPaid(RuntimeEnvironment.getApplication().getPackageName(), productId, productType);
    }

    /** The account's payments go through: a purchase flow the app starts buys its product (until clearPurchases). */
    public static void setPaying() {
        InAppBillingService.setPaying(true);
    }

    public static void clearPurchases() {
        InAppBillingService.clearPurchases();
    }
}
