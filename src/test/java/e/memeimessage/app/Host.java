package e.memeimessage.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.PlayServicesMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import e.memeimessage.app.util.db.MemeiSMSDB;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

/**
 * The phone's part, for the start and the tests: starts the app's content providers and installs what a phone
 * has (Play Store billing),
 * runs activities as a stack (started activities open on top, finished ones close and hand their
 * result back), and lets a user tap and type by view id or by the text shown.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private final Map<String, Function<Intent, Intent>> apps = new HashMap<>();

    /** Singletons that outlive a test in Robolectric's shared class loader: a new Host starts them afresh. */
    private static final String[] SINGLETONS = {
            "e.memeimessage.app.controller.AuthController", "e.memeimessage.app.controller.ConversationController",
            "e.memeimessage.app.controller.MessageController", "e.memeimessage.app.controller.StorageController",
            "e.memeimessage.app.controller.SubscriptionController", "e.memeimessage.app.controller.UserController",
            "e.memeimessage.app.services.GoogleDriveService", "e.memeimessage.app.services.OpenAIService",
            "e.memeimessage.app.services.PandorabotService", "e.memeimessage.app.services.YoutubeService",
            "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.functions.FirebaseFunctions", "com.google.firebase.storage.FirebaseStorage",
            "com.facebook.login.LoginManager", "com.instacart.library.truetime.TrueTime"};

    public Host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        resetSingletons(SINGLETONS);
        resetSingletons("com.google.firebase.iid.FirebaseInstanceId"); // its token store keeps the last run's preferences
        // A phone creates the manifest's content providers as the app's process starts; Robolectric waits for a first use.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        PlayStore.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // a phone plays any sound
    }

    private static void resetSingletons(String... names) throws Exception {
        for (String name : names) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    public Activity start(Intent intent) throws Exception {
        open(intent, null);
        settle();
        return top();
    }

    /** As a phone does, an activity that finishes in onCreate is neither started nor resumed. */
    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        stack.add(controller);
        requests.add(request);
    }

    /** Opens the app from its launcher and signs in (Google stand-in) as a new user who picks a username. */
    public Activity signIn(String email, String username) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click("Google");
        type("Email", email);
        click("Next");
        type("Username", username);
        click("Save");
        click("Confirm");
        return top();
    }

    /**
     * Installs another app on the phone; it answers intents with this action (when asked for a result) with the
     * intent the function gives back (null: cancelled). An app that only takes broadcasts has no action here.
     */
    public void install(String packageName, String action, Function<Intent, Intent> answer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (action != null) {
            apps.put(action, answer);
        }
    }

    /**
     * Google Play services gives the app a new messaging token: the served instance-id library keeps it (as a
     * registration does) and the app's messaging service is told.
     */
    public void newToken(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();        PlayServicesMessaging.register(app, token);
        messagingService().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        settle();
    }

    /** A push reaches the app's messaging service as Google Play services delivers it. */
    public void push(RemoteMessage message) throws Exception {
        messagingService().handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        settle();
    }

    private FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    /**
     * The same app on another phone: the screens close and the app's own data (databases, preferences, signed-in
     * account) is wiped, while the cloud stand-ins' files (the servers' data) stay.
     */
    public void otherPhone() throws Exception {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        requests.clear();
        Application app = RuntimeEnvironment.getApplication();
        MemeiSMSDB.getInstance().close();
        app.deleteDatabase("MemeiMessage");
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : prefs == null ? new String[0] : prefs) {
            app.getSharedPreferences(file.replace(".xml", ""), 0).edit().clear().commit();
        }
        new MemeiSMSDB(app);
        resetSingletons(SINGLETONS);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and background work until the screens stop changing. */
    public void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 250 && quiet < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the phone's clock runs on (a double tap waits 300 ms)
            quiet = step() ? 0 : quiet + 1;
        }
    }

    private boolean step() throws Exception {
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = top();
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = next == null ? null : shadow.getNextStartedActivityForResult();
        if (next != null && next.getComponent() != null
                && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) != null) {
            open(next, forResult != null && forResult.requestCode >= 0 ? forResult : null);
            return true;
        }
        if (next != null && apps.containsKey(next.getAction())) {
            Intent answer = apps.get(next.getAction()).apply(next);
            if (forResult != null) {
                shadow.receiveResult(next, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            }
            return true;
        }
        if (top.isFinishing()) {
            ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
            ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
            closed.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (request != null) {
                    shadowOf(top()).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.get(stack.size() - 1).restart().resume();
            }
            return true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                requests.remove(i);
                return true;
            }
        }
        return false;
    }

    public void click(String idOrText) throws Exception {
        View v = find(idOrText);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent(); // a tap lands on the first clickable view under the finger
        }
        v.performClick();
        settle();
    }

    public void longClick(String idOrText) throws Exception {
        View v = find(idOrText);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        settle();
    }

    /** A finger drags the view down from its top edge (pull to refresh). */
    public void swipeDown(String idOrText) throws Exception {
        View v = find(idOrText);
        long down = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        for (int y = 10; y < v.getHeight() / 2; y += 20) { // a finger moves over some frames
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The view's animations (as the spinner's, whose end starts the refresh) run as a phone draws its frames.
        ShadowView.setUseRealViewAnimations(true);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                View child = ((ViewGroup) v).getChildAt(c);
                if (child.getAnimation() != null) {
                    drawChild.invoke(v, new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), child, SystemClock.uptimeMillis());
                }
            }
        }
        ShadowView.setUseRealViewAnimations(false);
        settle();
    }

    public void type(String idOrText, String value) throws Exception {
        ((TextView) find(idOrText)).setText(value);
        settle();
    }

    /** The view with this id name or shown text, in the dialog in front or else in the top screen. */
    public View find(String idOrText) {
        for (View root : roots()) {
            View v = find(root, idOrText);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view '" + idOrText + "' on " + top());
    }

    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(View v, String idOrText) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() > 0 && idOrText.equals(name(v))
                || v instanceof TextView && (idOrText.contentEquals(((TextView) v).getText())
                || idOrText.contentEquals(String.valueOf(((TextView) v).getHint())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Every text shown, in the front dialog and the top screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            texts(root, texts);
        }
        return texts;
    }

    private static void texts(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
