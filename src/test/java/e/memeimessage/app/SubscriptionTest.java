package e.memeimessage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.screens.Subscription;
import e.memeimessage.app.screens.characters.local.LocalCharacters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: the Subscription screen, reached from the premium gate and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static DatabaseReference user(String uid) {
        return FirebaseDatabase.getInstance().getReference(Firebase.USERS_DB_REFERENCE).child(uid);
    }

    /** The matching button on the cloud page is a premium-only job. */
    private static void openPremiumJob(Host host) throws Exception {
        host.click("messages_remote_tab_head");
        host.click("messages_fab_tinder");
    }

    @Test
    public void premiumGateLeadsToPlansWhereUnpaidBillingBuysNothing() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        user(AuthController.getInstance().getUID()).child("credits").setValue(40);
        openPremiumJob(host);
        assertTrue(host.texts().contains("Premium feature"));
        host.click("Upgrade");
        assertEquals(Subscription.class, host.top().getClass());
        host.waitFor("$4.99");
        assertTrue(host.texts().containsAll(Arrays.asList("$1.99", "$4.99", "$29.99")));

        host.click("monthly_card_view");
        host.click("Subscribe");
        assertTrue(host.texts().contains("Couldn't launch billing flow"));
        assertFalse(MemeiApplication.getInstance().isPremiumUserState());
        host.click("Restore Purchases");
        assertEquals("No subscriptions found", ShadowToast.getTextOfLatestToast());

        host.click("Share your referral link");
        Intent share = host.sent.get(host.sent.size() - 1);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://memei.localhost/link?"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AuthController.getInstance().getUID()));
        host.tap("Memi Profile");                    // each sister app's card opens its own store page
        assertEquals("https://play.google.com/store/apps/details?id=com.memiprofile.app", host.sent.get(host.sent.size() - 1).getDataString());

        host.click("subscriptions_purchases_tab_head");
        assertTrue(host.texts().containsAll(Arrays.asList("Your credits", "40")));
        host.click("Back");
        openPremiumJob(host);
        assertTrue(host.texts().contains("Premium feature"));
    }

    @Test
    public void dailyReminderOffersTheSubscriptionOncePerDay() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        assertFalse(host.texts().contains("Go premium")); // the first day only notes the date
        host.start(HomeListTest.launcher());
        assertFalse(host.texts().contains("Go premium"));

        Prefs.putString(SharedPreferences.LAST_PREMIUM_UPGRADE_NOTICE, "2020-01-01");
        host.start(HomeListTest.launcher());
        assertTrue(host.texts().contains("Go premium"));
        host.click("Upgrade");
        assertEquals(Subscription.class, host.top().getClass());
    }

    @Test
    public void payingAccountSubscribesBecomesPremiumAndRewardsTheReferrer() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        String uid = AuthController.getInstance().getUID();
        user(uid).child("referrer").setValue("bob-uid");
        PlayStore.setPaying();
        openPremiumJob(host);
        host.click("Upgrade");
        host.waitFor("$29.99");
        host.click("yearly_card_view");
        host.click("Subscribe");

        assertTrue(host.texts().containsAll(Arrays.asList("Subscribed Successfully", "Your Referrer Rewarded Successfully", "Subscribed via Memei")));
        assertTrue(MemeiApplication.getInstance().isPremiumUserState());
        JSONObject store = Host.cloud();
        JSONObject record = store.getJSONObject("purchaseLog").getJSONObject(uid);
        record = record.getJSONObject(record.keys().next());
        assertEquals("yearly_subscription", record.getString("productId"));
        assertTrue(record.getLong("expiryTimeMillis") > System.currentTimeMillis() + 360L * 24 * 3600 * 1000);
        assertNotNull(store.getJSONObject("users").getJSONObject("bob-uid").getJSONObject("referrals").optJSONObject(uid));

        host.click("Back");
        openPremiumJob(host);
        assertEquals(LocalCharacters.class, host.top().getClass()); // past the gate: pick the matching character
    }

    @Test
    public void restoreRecordsTheSubscriptionPlayHolds() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        PlayStore.setPaid("monthly_subscription", "subs");
        openPremiumJob(host);
        host.click("Upgrade");
        host.waitFor("$4.99"); // billing has answered
        host.click("Restore Purchases");
        host.waitFor("Subscribed via Memei");
        assertTrue(host.texts().contains("Subscribed via Memei"));
        assertTrue(MemeiApplication.getInstance().isPremiumUserState());
    }

    @Test
    public void sisterAppSubscriptionCountsUntilItExpires() throws Exception {
        Host host = new Host();
        host.signIn("ann@example.com", "annie");
        DatabaseReference log = FirebaseDatabase.getInstance().getReference(Firebase.PURCHASE_LOG_REFERENCE).child(AuthController.getInstance().getUID());
        Map<String, Object> expired = new HashMap<>();
        expired.put("packageName", "com.memidraw.app");
        expired.put("expiryTimeMillis", System.currentTimeMillis() - 1000);
        log.push().setValue(expired);
        host.start(HomeListTest.launcher()); // the check runs as home opens
        openPremiumJob(host);
        assertTrue(host.texts().contains("Premium feature"));

        Map<String, Object> running = new HashMap<>(expired);
        running.put("expiryTimeMillis", System.currentTimeMillis() + 24L * 3600 * 1000);
        log.push().setValue(running);
        host.click("Upgrade");
        host.waitFor("Subscribed via MeMi Draw");
        assertTrue(host.texts().contains("Subscribed via MeMi Draw"));
    }
}
