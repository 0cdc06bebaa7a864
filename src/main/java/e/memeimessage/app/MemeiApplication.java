package e.memeimessage.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.SubscriptionController;
import e.memeimessage.app.receivers.MMSReceiver;
import e.memeimessage.app.receivers.MMSSentReceiver;
import e.memeimessage.app.receivers.SMSReceiver;
import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.ExternalAppAckReceiver;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.ThreadUtils;
import e.memeimessage.app.util.tasks.InitTrueTimeAsyncTask;

/**
 * Application-level start-up: preferences, databases, SMS/MMS helpers, the connectivity receiver,
 * the emoji provider and foreground-activity tracking. It also holds the premium state.
 */
public class MemeiApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MemeiApplication instance;

    private Activity foregroundActivity;
    private Subscriptions.APP_USER_STATE appUserState;
    private SubscriptionController.GooglePLAYSubscription googlePLAYSubscription;

    public static MemeiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        registerActivityLifecycleCallbacks(this);

        EmojiManager.install(new GoogleEmojiProvider());

        // The constructor also sets the shared MemeiDB instance.
        new MemeiSMSDB(this);

        ContactUtils.startInstance(this);
        ThreadUtils.startInstance(this);
        MMSUtils.startInstance(this);

        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        new InitTrueTimeAsyncTask(this).execute();
    }

    public boolean isPremiumUserState() {
        return appUserState == Subscriptions.APP_USER_STATE.PREMIUM;
    }

    public void setAppUserState(Subscriptions.APP_USER_STATE appUserState) {
        this.appUserState = appUserState;
    }

    public SubscriptionController.GooglePLAYSubscription getGooglePLAYSubscription() {
        return googlePLAYSubscription;
    }

    public void setGooglePLAYSubscription(SubscriptionController.GooglePLAYSubscription googlePLAYSubscription) {
        this.googlePLAYSubscription = googlePLAYSubscription;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public void setExternalAppAckListener(ExternalAppAckReceiver.ExAppCommunicationAckListener listener) {
        ExternalAppAckReceiver.exAppCommunicationAckListener = listener;
    }

    /**
     * Makes the listener the receiver of every SMS/MMS event, and blocks notifications for the
     * open thread (threadId, 0 for none) or, with isSMSTab, for the whole SMS tab.
     */
    public void setSMSMMSListener(SMSReceiver.SMSMMSListener listener, long threadId, boolean isSMSTab) {
        SMSReceiver.SMSMMSListener = listener;
        MMSReceiver.mmsReceiverListener = listener;
        MMSSentReceiver.mmsReceiverListener = listener;
        SMSStatusSentReceiver.smsStatusReceiverListener = listener;
        SMSStatusDeliveredReceiver.smsmmsListener = listener;

        SMSReceiver.setNotificationBlockers(threadId, isSMSTab);
        MMSReceiver.setNotificationBlockers(threadId, isSMSTab);
    }

    /**
     * The resumed activity, or null while none of the app's activities is in front.
     */
    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
