package e.memeimessage.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.android.vending.billing.PlayStore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.PlayServicesMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import e.memeimessage.app.receivers.MMSReceiver;
import e.memeimessage.app.receivers.MMSSentReceiver;
import e.memeimessage.app.receivers.SMSReceiver;
import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.ThreadUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowView;

import servers.GoogleServer;
import servers.WatsonServer;

/**
 * The phone's part, for the start and the tests: starts the app's content providers and installs what a phone
 * has (Play Store billing),
 * runs activities as a stack (started activities open on top, finished ones close and hand their
 * result back), and lets a user tap and type by view id or by the text shown.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /** Intents the app started that no activity here takes (share sheets, document pickers), oldest first. */
    public final List<Intent> sent = new ArrayList<>();
    private final Set<ShadowActivity.IntentSenderRequest> senders = new HashSet<>();
    /** The last request for a result that no activity here takes (another app's: a gallery pick, say). */
    private ShadowActivity.IntentForResult unanswered;

    /** Singletons that outlive a test in Robolectric's shared class loader: a new Host starts them afresh. */
    private static final String[] SINGLETONS = {
            "e.memeimessage.app.controller.AuthController", "e.memeimessage.app.controller.ConversationController",
            "e.memeimessage.app.controller.MessageController", "e.memeimessage.app.controller.StorageController",
            "e.memeimessage.app.controller.SubscriptionController", "e.memeimessage.app.controller.UserController",
            "e.memeimessage.app.services.GoogleDriveService", "e.memeimessage.app.services.OpenAIService",
            "e.memeimessage.app.services.PandorabotService", "e.memeimessage.app.services.YoutubeService",
            "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.functions.FirebaseFunctions", "com.google.firebase.storage.FirebaseStorage",
            "com.facebook.login.LoginManager", "com.instacart.library.truetime.TrueTime",
            "e.memeimessage.app.util.billing.BillingClientManager"};

    public Host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        resetSingletons(SINGLETONS);
        resetSingletons("com.google.firebase.iid.FirebaseInstanceId"); // its token store keeps the last run's preferences
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache"); // roots in the last run's folders
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // A phone creates the manifest's content providers as the app's process starts; Robolectric waits for a first use.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        if (FirebaseApp.getApps(app).isEmpty()) { // a second Host in one test: the process restarts
            FirebaseApp.initializeApp(app);
        }
        PlayStore.install();
        PlayStore.clearPurchases();
        // A phone's HttpURLConnection is OkHttp's, which takes every method (PATCH too, which the JVM's refuses).
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetInThisProcess) {
        }
        // The servers the app reaches, as stand-ins on this machine at the addresses its settings name.
        WatsonServer.start();
        GoogleServer.start();
        // A phone's media player plays the app's sounds: every source is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The phone's video encoders (H.264, H.263 and VP8; no HEVC), which the screen recorder's settings offer.
        String[][] encoders = {{"OMX.google.h264.encoder", "video/avc"}, {"OMX.google.h263.encoder", "video/3gpp"},
                {"OMX.google.vp8.encoder", "video/x-vnd.on2.vp8"}};
        for (String[] encoder : encoders) {
            android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat(encoder[1], 1920, 1080);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(encoder[0]).setIsEncoder(true).setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                    .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        }
        phoneProviders(app);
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

    /** The phone's contacts and SMS/MMS providers and its radio; the app's SMS helpers and receivers start afresh on this run's app. */
    private static void phoneProviders(Application app) throws Exception {
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(TelephonyProvider.class).create("sms;mms;mms-sms");
        PhoneMedia.reset(); // the media store: the gallery and file pickers answer with its content URIs
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        // SmsManager (Robolectric's records what is sent) asks the phone's SMS service for its subscription.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) Proxy.newProxyInstance(
                sms.getClassLoader(), new Class<?>[]{sms}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == Bundle.class ? new Bundle() // the carrier's settings: none beyond the defaults
                        : method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
        for (Class<?> kept : new Class<?>[]{ContactUtils.class, ThreadUtils.class, MMSUtils.class, SMSReceiver.class, MMSReceiver.class,
                MMSSentReceiver.class, SMSStatusSentReceiver.class, SMSStatusDeliveredReceiver.class}) {
            for (Field field : kept.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
                }
            }
        }
        for (Class<?> helper : new Class<?>[]{ContactUtils.class, ThreadUtils.class, MMSUtils.class}) {
            helper.getMethod("startInstance", Context.class).invoke(null, app);
        }
    }

    /** The phone's role dialog, answered yes: for the SMS role the app becomes the default SMS app. */
    public static void grantRole(String role) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowRoleManager roles = shadowOf(app.getSystemService(RoleManager.class));
        roles.addAvailableRole(role);
        roles.addHeldRole(role);
        if (RoleManager.ROLE_SMS.equals(role)) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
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
        waitFor("Confirm"); // the username lookup answers from the cloud
        click("Confirm");
        return top();
    }

    /** Installs another app on the phone (its answers to the app's requests come through answer). */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Google Play services gives the app a new messaging token: the served instance-id library keeps it (as a
     * registration does) and the app's messaging service is told.
     */
    public void newToken(String token) throws Exception {
        PlayServicesMessaging.register(RuntimeEnvironment.getApplication(), token);
        messagingService().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        settle();
    }

    /** A push reaches the app's messaging service as Google Play services delivers it. */
    public void push(RemoteMessage message) throws Exception {
        messagingService().handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        settle();
    }

    private static FirebaseMessagingService messagingService() throws Exception {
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

    /** What the cloud database stand-in holds (firebase-database.json in the app's files folder). */
    public static JSONObject cloud() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-database.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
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
            quiet = step() || backgroundBusy() ? 0 : quiet + 1;
        }
    }

    /** AsyncTask work still running (its results come back to the main looper). */
    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private boolean step() throws Exception {
        if (stack.isEmpty()) { // a screen that finished may have started the next one on its way out
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next, null);
            }
            return next != null;
        }
        Activity top = top();
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = next == null ? null : shadow.getNextStartedActivityForResult();
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // The phone's permission dialog; the user allows.
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            return true;
        }
        if (next != null && RoleManager.ACTION_REQUEST_ROLE.equals(next.getAction())) {
            // The phone's role dialog covers the screen; the user says yes.
            ActivityController<? extends Activity> covered = stack.get(stack.size() - 1);
            covered.pause();
            grantRole(next.getStringExtra(Intent.EXTRA_ROLE_NAME));
            if (forResult != null) {
                shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
            }
            covered.resume();
            return true;
        }
        if (next != null && forResult == null && shadow.getLastIntentSenderRequest() != null && senders.add(shadow.getLastIntentSenderRequest())) {
            forResult = new ShadowActivity.IntentForResult(null, shadow.getLastIntentSenderRequest().requestCode); // from a PendingIntent
        }
        if (next != null && next.getComponent() != null
                && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) != null) {
            open(next, forResult != null && forResult.requestCode >= 0 ? forResult : null);
            return true;
        }
        if (forResult != null) {
            unanswered = forResult;
        }
        if (next != null) {
            sent.add(next);
            return true;
        }
        if (top.isFinishing()) {
            ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
            ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
            closed.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (request != null && request.intent == null) {
                    shadowOf(top()).callOnActivityResult(request.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                } else if (request != null) {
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

    /** Hands the front screen the result of its last request that no activity here takes, as the other app would. */
    public void answer(int resultCode, Intent data) throws Exception {
        shadowOf(top()).receiveResult(unanswered.intent, resultCode, data);
        settle();
    }

    public void click(String idOrText) throws Exception {
        View v = find(idOrText);
        if (!v.hasOnClickListeners() && listRow(v) != null) { // a list row, as in popup menus: the list takes the tap
            View row = listRow(v);
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }

    private static View listRow(View v) {
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                return v;
            }
        }
        return null;
    }

    /** Taps as a finger does: the touch goes to the nearest clickable view holding the one found (list rows). */
    public void tap(String idOrText) throws Exception {
        View v = find(idOrText);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** A long press as a finger does: it goes to the nearest long-clickable view holding the one found. */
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

    /** Picks the item with this title in the popup list in front (a chat's long menu, rows past its end too). */
    public void menu(String title) throws Exception {
        AdapterView<?> list = (AdapterView<?>) find(roots().get(0), AdapterView.class);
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

    /** Lets this much time pass on the phone's clock (delayed taps, timers), then settles. */
    public void pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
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
        List<String> screens = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : stack) {
            screens.add(screen.get().getClass().getSimpleName());
        }
        throw new AssertionError("no view '" + idOrText + "' on " + screens + " (dialogs " + ShadowDialog.getShownDialogs().size()
                + ", latest " + ShadowDialog.getLatestDialog() + ") showing " + texts());
    }

    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                roots.add(0, window); // popup menus and other popup windows, in front
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs(); // newest in front; a closed screen's dialogs close with it
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** Settles until the text is shown, for work answered on other threads (billing), up to about ten seconds. */
    public void waitFor(String text) throws Exception {
        for (int i = 0; i < 100 && !texts().contains(text); i++) {
            settle();
        }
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
