package e.memeimessage.app.screens.matchingCharacter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.PlayStore;
import com.google.firebase.database.FirebaseDatabase;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.chat.remote.RemoteChat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static e.memeimessage.app.Accounts.signInAgain;
import static e.memeimessage.app.Accounts.signUp;

/** J22: a matching character from a local one, discovery, a mutual like, the profile page and its report. */
@RunWith(RobolectricTestRunner.class)
public class MatchingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * From home's cloud page the signed-in user opens matching (subscribing through a restore of the Play Store
     * purchase at the premium gate) and picks the local character.
     */
    private static void openSetup(Host host, String character) throws Exception {
        host.click("messages_remote_tab_head");
        host.click("messages_fab_tinder");
        host.click("Upgrade");
        host.click("Restore Purchases");
        host.click("Back");
        host.click("messages_fab_tinder");
        host.tap(character);
    }

    private static void save(Host host) throws Exception {
        host.click("Done");
        if (host.top() instanceof SetupMatchingCharacter) { // asked to look at the discovery page first
            host.click("Done");
        }
    }

    /** A matching character from the local one, with the given taps on the setup pages. */
    private static void setUp(Host host, String character, String... taps) throws Exception {
        openSetup(host, character);
        for (String tap : taps) {
            host.tap(tap);
        }
        save(host);
    }

    private static JSONObject activities(String profile) throws Exception {
        return Host.cloud().getJSONObject("matchingCharacters").getJSONObject(profile).getJSONObject("activities");
    }

    @Test
    public void aMutualLikeOpensTheirChat() throws Exception {
        Host host = new Host();
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        List<String> uids = signUp(host, "bobby");
        setUp(host, "Sam Okafor");
        assertTrue(host.texts().contains("No more characters to discover right now."));
        uids.addAll(signUp(host, "carly"));
        setUp(host, "Alex Rivera");
        uids.addAll(signUp(host, "annie"));
        setUp(host, "Maya Chen", "Female");
        assertTrue(host.texts().containsAll(Arrays.asList("Sam Okafor", "Alex Rivera")));
        host.click("matching_discovery_dislike");
        host.click("matching_discovery_like");
        assertTrue(host.texts().contains("No more characters to discover right now."));

        signInAgain(host, "bobby");
        host.click("messages_remote_tab_head");
        host.tap("Maya Chen");
        assertEquals(MatchingDiscovery.class, host.top().getClass());
        assertFalse(host.texts().contains("Alex Rivera"));
        host.click("matching_discovery_like");
        assertTrue(host.texts().contains("You and Maya Chen liked each other!"));
        host.click("Message her");

        assertEquals(RemoteChat.class, host.top().getClass());
        assertTrue(host.texts().contains("Sam Okafor & Maya Chen"));
        int connected = MatchingCharacters.ACTIVITY_TYPE.CONNECTED.ordinal();
        assertEquals(connected, activities(uids.get(0)).getInt(uids.get(2)));
        assertEquals(connected, activities(uids.get(2)).getInt(uids.get(0)));
        JSONObject matches = Host.cloud().getJSONObject("matches"); // ann's dislike of Alex stays
        assertEquals(uids.get(1), matches.getJSONObject(matches.keys().next()).getString("profileId"));
        assertEquals(1, matches.length());
    }

    /** Discovery shows the characters of the language asked for; a swipe reacts as the buttons do. A gallery photo is uploaded. */
    @Test
    public void theLanguageAskedForIsShownThenReportedOrSwipedAway() throws Exception {
        Host host = new Host();
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        List<String> uids = signUp(host, "bobby");
        setUp(host, "Sam Okafor", "Russian");
        uids.addAll(signUp(host, "carly"));
        openSetup(host, "Alex Rivera");
        host.tap("Russian");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host.click("match_character_add_gallery_avatar");
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.click("Crop");
        save(host);
        String avatar = Host.cloud().getJSONObject("matchingCharacters").getJSONObject(uids.get(1))
                .getJSONArray("avatarGallery").getJSONObject(0).getString("imageData");
        assertTrue(new File(Uri.parse(avatar).getPath()).isFile());
        uids.addAll(signUp(host, "annie"));
        setUp(host, "Maya Chen");
        assertTrue(host.texts().contains("No more characters to discover right now."));
        host.click("matching_discovery_own_avatar");
        host.tap("Discovery");
        host.tap("Russian");
        host.click("Done");
        assertTrue(host.texts().containsAll(Arrays.asList("Sam Okafor", "Alex Rivera")));

        host.tap("Alex Rivera"); // the top card
        assertEquals(MatchingCharacter.class, host.top().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("Alex Rivera", "Male", "Russian")));
        host.click("Report");
        host.click("Spam");
        host.click("dialog_report_matching_profile_report");
        assertEquals(MatchingDiscovery.class, host.top().getClass());
        assertFalse(host.texts().contains("Alex Rivera"));
        JSONObject report = Host.cloud().getJSONObject("reports");
        report = report.getJSONObject(report.keys().next());
        assertEquals(uids.get(1), report.getString("reportee"));
        assertEquals("SPAM", report.getString("reason"));
        assertEquals(MatchingCharacters.ACTIVITY_TYPE.REPORTED.ordinal(), activities(uids.get(1)).getInt(uids.get(2)));

        View stack = host.find("matching_discovery_stack");
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float moved = action == MotionEvent.ACTION_DOWN ? 0 : -stack.getWidth();
            stack.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + moved, y, 0));
        }
        host.settle();
        assertTrue(host.texts().contains("No more characters to discover right now."));
        assertEquals(MatchingCharacters.ACTIVITY_TYPE.DISLIKED.ordinal(), activities(uids.get(0)).getInt(uids.get(2)));
    }

    /** When the subscription has run out: no way in from home, and discovery keeps to the day's quota. */
    @Test
    public void aFreeUserReactsWithinTheDailyQuota() throws Exception {
        Host host = new Host();
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        signUp(host, "bobby");
        setUp(host, "Sam Okafor");
        signUp(host, "carly");
        setUp(host, "Alex Rivera");
        String ann = signUp(host, "annie").get(0);
        setUp(host, "Maya Chen");
        // The subscription's period ends, and reactions the server counted today leave one to go.
        JSONObject logs = Host.cloud().getJSONObject("purchaseLog").getJSONObject(ann);
        FirebaseDatabase.getInstance().getReference("purchaseLog").child(ann).child(logs.keys().next())
                .child("expiryTimeMillis").setValue(System.currentTimeMillis() - 1000);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> usage = new HashMap<>();
        usage.put("usage", Subscriptions.MATCH_QUERYING_DAILY_LIMIT - 1);
        usage.put("lastReactionOn", day.format(new Date()));
        UserController.getInstance().getCurrentUserRef().child("matchUsage").setValue(usage);

        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.click("messages_remote_tab_head");
        host.click("messages_fab_tinder");
        assertEquals(Messages.class, host.top().getClass());
        assertTrue(host.texts().contains("This feature needs a subscription."));

        // As the setup screen's Done opens it.
        host.start(new Intent(app, MatchingDiscovery.class));
        assertTrue(host.texts().containsAll(Arrays.asList("Remaining today: ", "1", "Alex Rivera")));
        assertFalse(host.texts().contains("Sam Okafor"));
        host.click("matching_discovery_like");
        assertTrue(host.texts().containsAll(Arrays.asList("0", "This feature needs a subscription.")));
        host.click("dialog_premium_feature_close");
        assertEquals(Messages.class, host.top().getClass());
    }
}
