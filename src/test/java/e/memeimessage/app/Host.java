package e.memeimessage.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part, for the start and the tests: starts the app's content providers and installs what a phone
 * has (Play Store billing),
 * runs activities as a stack (started activities open on top, finished ones close and hand their
 * result back), and lets a user tap and type by view id or by the text shown.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private final java.util.Map<String, Intent> replies = new java.util.HashMap<>();
    private final java.util.Set<Object> asked = new java.util.HashSet<>();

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
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // A phone creates the manifest's content providers as the app's process starts; Robolectric waits for a first use.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        PlayStore.install();
        // A phone's media player plays the app's sounds: every source is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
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

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and background work until the screens stop changing. */
    public void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 250 && quiet < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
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
        if (forResult != null && replies.containsKey(next.getAction())) {
            shadow.receiveResult(forResult.intent, Activity.RESULT_OK, replies.get(next.getAction()));
            return true;
        }
        if (forResult != null && next.getComponent() != null && replies.containsKey(next.getComponent().getClassName())) {
            // another app's screen named by class (the system's screen-capture consent)
            shadow.receiveResult(forResult.intent, Activity.RESULT_OK, replies.get(next.getComponent().getClassName()));
            return true;
        }
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        if (ask != null && asked.add(ask)) {
            allow(top, ask);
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

    /** The user taps Allow on the permission dialog. */
    private static void allow(Activity activity, ShadowActivity.PermissionsRequest ask) {
        shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
        int[] results = new int[ask.requestedPermissions.length];
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
    }

    /** Another app on the phone (the gallery, a file picker) answers intents of this action with data. */
    public void reply(String action, Intent data) {
        replies.put(action, data);
    }

    public void click(String idOrText) throws Exception {
        find(idOrText).performClick();
        settle();
    }

    /** Picks the item with this title in the popup list in front (a chat's menu), as a finger does. */
    public void menu(String title) throws Exception {
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<?> views = (List<?>) windows.getClass().getMethod("getWindowViews").invoke(windows);
        AdapterView<?> list = (AdapterView<?>) find((View) views.get(views.size() - 1), AdapterView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getItemAtPosition(i)).trim())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item '" + title + "'");
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger taps the middle of the screen in front (screens that take any tap). */
    public void touchScreen() throws Exception {
        View decor = top().getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            top().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, decor.getWidth() / 2f, decor.getHeight() / 2f, 0));
        }
        settle();
    }

    /** Lets this much time pass on the phone's clock (delayed taps, timers), then settles. */
    public void pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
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
