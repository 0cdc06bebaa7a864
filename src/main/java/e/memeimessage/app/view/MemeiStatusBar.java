/*
 * A RelativeLayout that draws an imitation phone status bar with a clock and a battery readout.
 * The XML constructor inflates a layout picked from the stored status-bar style and creates one
 * battery receiver. Later, init(Activity, boolean) re-inflates the layout for the chat view type,
 * switches the window to immersive fullscreen, and starts the battery and clock feeds. Each feed
 * is either live (a system broadcast or a per-minute Timer) or fixed from preference values, and
 * onDetachedFromWindow stops both.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.ConversationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MemeiStatusBar extends RelativeLayout {

    private final Context context;
    private TextView batteryLevel;
    private TextView time;
    /**
     * Per-minute clock updater. It stays null until automatic time runs with an activity set, and
     * it is cancelled by every setTime call and on detach.
     */
    private Timer clockTimer;
    private ProgressBar batteryProgress;
    /**
     * Created once and reused across re-inflations. Its onReceive writes to whatever
     * batteryProgress and batteryLevel point to at that moment, so after init swaps the layout it
     * updates the new views.
     */
    private BroadcastReceiver batteryInfoReceiver;
    /**
     * Set only by init(Activity, boolean). The clock task posts its updates through it, so without
     * it no live clock is started.
     */
    private Activity activity;

    public MemeiStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs before the context field below is assigned, so the field is still null there
        // and init must use its parameter.
        init(context, attrs);
        this.context = context;
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor preview the preference store is skipped and the first style is
        // used. Any unknown stored value also falls to the default branch and the standard layout.
        String statusBarThemeType = isInEditMode() ? "STATUS_BAR_IOS_8_STYLE" : Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE");
        switch (statusBarThemeType) {
            case "STATUS_BAR_IOS_8_STYLE":
            default:
                inflate(context, R.layout.component_status_bar, this);
                break;
            case "STATUS_BAR_IOS_X_STYLE":
                inflate(context, R.layout.component_status_bar_ios_x, this);
                break;
        }
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        batteryLevel = findViewById(R.id.battery_level);
        batteryProgress = findViewById(R.id.battery_progress);
        time = findViewById(R.id.time_action);
        // Reads the "level" extra, defaulting to 0 when it is absent, and shows it both as
        // progress and as text; for example, level 57 shows "57%".
        batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", 0);
                batteryProgress.setProgress(level);
                batteryLevel.setText(level + "%");
            }
        };
    }

    /**
     * Chooses the layout again: in a chat view, both messaging-style chat types force the
     * messaging layout whatever the status-bar style is; otherwise the choice matches the
     * constructor. It must run before a live clock can start, because setTime needs the activity.
     */
    public void init(Activity activity, boolean chatView) {
        this.activity = activity;
        String statusBarThemeType = isInEditMode() ? "STATUS_BAR_IOS_8_STYLE" : Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE");
        int layoutId = R.layout.component_status_bar;
        if (chatView) {
            String chatViewType = isInEditMode() ? "CONVERSATION_IPHONE_STYLE" : Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
            switch (chatViewType) {
                case "CONVERSATION_IPHONE_STYLE":
                default:
                    switch (statusBarThemeType) {
                        case "STATUS_BAR_IOS_8_STYLE":
                        default:
                            layoutId = R.layout.component_status_bar;
                            break;
                        case "STATUS_BAR_IOS_X_STYLE":
                            layoutId = R.layout.component_status_bar_ios_x;
                            break;
                    }
                    break;
                case "CONVERSATION_WHATSAPP_STYLE":
                case "CONVERSATION_WHATSAPP_IOS_STYLE":
                    layoutId = R.layout.component_status_bar_whatsapp;
                    break;
            }
        } else {
            switch (statusBarThemeType) {
                case "STATUS_BAR_IOS_8_STYLE":
                default:
                    layoutId = R.layout.component_status_bar;
                    break;
                case "STATUS_BAR_IOS_X_STYLE":
                    layoutId = R.layout.component_status_bar_ios_x;
                    break;
            }
        }

        // Clears the layout inflated by the constructor so the new one replaces it instead of
        // stacking on it, and so the lookups below find the new children.
        removeAllViews();

        inflate(context, layoutId, this);
        batteryLevel = findViewById(R.id.battery_level);
        batteryProgress = findViewById(R.id.battery_progress);
        time = findViewById(R.id.time_action);

        // Hides the real status and navigation bars, so only this drawn bar appears at the top.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // The views must be looked up first, because both calls write to them.
        setBattery();
        setTime();
    }

    /**
     * With automatic battery on (the default is true), registering for the sticky battery
     * broadcast delivers the current level right away. With it off, the receiver is unregistered,
     * and the exception thrown when it was never registered is caught, before the stored level
     * (default 100) is shown.
     */
    private void setBattery() {
        if (Prefs.getBoolean(SharedPreferences.CONVERSATION_BATTERY_AUTO, true)) {
            this.getContext().registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else {
            try {
                this.getContext().unregisterReceiver(this.batteryInfoReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            batteryProgress.setProgress(Prefs.getInt(SharedPreferences.CONVERSATION_BATTERY, 100));
            batteryLevel.setText(Prefs.getInt(SharedPreferences.CONVERSATION_BATTERY, 100) + "%");
        }
    }

    private void setTime() {

        boolean isIOS = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE").equals("STATUS_BAR_IOS_X_STYLE");
        // Automatic time defaults to off.
        if (Prefs.getBoolean(SharedPreferences.CONVERSATION_TIME_AUTO, false)) {

            // Cancels any earlier timer so repeated init calls do not leave two clocks ticking.
            if (this.clockTimer != null) this.clockTimer.cancel();

            SimpleDateFormat sdf = new SimpleDateFormat(isIOS ? "h:mm a" : "h:mm");
            String currentDateandTime = sdf.format(new Date());
            time.setText(currentDateandTime);

            // first tick lands on the next full minute
            Calendar cal = Calendar.getInstance();
            // At 10:15:42 this gives 18, so the first tick comes 18000 ms later, at 10:16:00, and
            // each tick after that comes every 60000 ms.
            int seconds = 60 - cal.get(Calendar.SECOND);
            if (activity != null) {
                this.clockTimer = new Timer();
                clockTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat(isIOS ? "h:mm a" : "h:mm");
                        final String currentDateandTime = sdf.format(new Date());
                        // Timer tasks run on a background thread, so the text change is posted to
                        // the UI thread through the activity.
                        activity.runOnUiThread(() -> time.setText(currentDateandTime));
                    }
                }, (seconds * 1000), 60000L);
            }

        } else {
            if (this.clockTimer != null) this.clockTimer.cancel();
            // A stored manual time is shown as it was saved. Without one, the current time is
            // shown once and is not updated.
            if (Prefs.getString(SharedPreferences.CONVERSATION_TIME, null) != null) {
                time.setText(Prefs.getString(SharedPreferences.CONVERSATION_TIME, ""));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(isIOS ? "h:mm" : "h:mm a");
                String currentDateandTime = sdf.format(new Date());
                time.setText(currentDateandTime);
            }
        }
    }

    /**
     * One alpha input is mapped through ConversationUtils to the alpha of the text and icons and
     * to a separate background alpha. The current layout must contain all four ids, because
     * findViewById results are used without a null check.
     */
    public void setAlpha(int alpha) {
        time.setAlpha(ConversationUtils.generateAlpha(alpha));
        findViewById(R.id.component_status_bar_layout).getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
        findViewById(R.id.component_status_bar_signal).setAlpha(ConversationUtils.generateAlpha(alpha));
        findViewById(R.id.component_status_bar_battery).setAlpha(ConversationUtils.generateAlpha(alpha));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the clock and releases the receiver. The exception raised when the receiver is not
        // registered, as in manual battery mode, is caught and printed.
        if (this.clockTimer != null) this.clockTimer.cancel();
        try {
            this.getContext().unregisterReceiver(this.batteryInfoReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

}
