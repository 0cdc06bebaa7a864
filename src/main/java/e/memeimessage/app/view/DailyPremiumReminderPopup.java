/*
 * Shows a reminder dialog with an upgrade button, a close button and a set of links to Play Store
 * pages. The constructor inflates, binds and shows the dialog itself, then wires the upgrade
 * button, so callers only construct it. Upgrade reports to the caller's events and then cancels
 * the dialog, while close dismisses it. Every link handler passes its address to
 * callAppInPlayStore, which opens it through the context saved at construction.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import e.memeimessage.app.R;

public class DailyPremiumReminderPopup extends android.app.Dialog {
    /**
     * Kept so the link handlers can start activities after construction.
     */
    private final Context context;

    @BindView(R.id.dialog_premium_feature_upgrade)
    Button upgrade;

    public DailyPremiumReminderPopup(Context context,
                                     PremiumFeaturePopupEvents events) {
        super(context);
        this.context = context;

        View decor = getLayoutInflater().inflate(R.layout.dialog_daily_premium_notice, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(decor);
        ButterKnife.bind(this);

        // Shown before the upgrade listener is attached; both happen inside the constructor on the
        // same thread, so no click can arrive in between.
        show();

        // Wired by hand rather than through @OnClick. The caller's upgrade runs first, and cancel,
        // unlike dismiss, also fires any cancel listener.
        upgrade.setOnClickListener(v -> {
            events.upgrade();

            cancel();
        });

    }

    @OnClick(R.id.dialog_daily_premium_notice_close)
    void handleClose() {
        dismiss();
    }

    @OnClick(R.id.link_memi_message)
    void handleMemiMessageBtn() {

        callAppInPlayStore("https://play.google.com/store/apps/details?id=e.memeimessage.app");
    }

    @OnClick(R.id.link_memi_notify)
    void handleMemiNotifyBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.meminotify.app");
    }

    @OnClick(R.id.link_memi_video)
    void handleMemiVideoBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.memivideo.audio4video");
    }

    @OnClick(R.id.link_memi_call)
    void handleMemiCallBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.memicall.app");
    }

    @OnClick(R.id.link_memi_profile)
    void handleMemiProfileBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.memiprofile.app");
    }

    @OnClick(R.id.link_memi_voice)
    void handleMemiVoiceBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=e.memivoice.app");
    }

    @OnClick(R.id.link_memi_draw)
    void handleMemiDrawBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.memidraw.app");
    }

    @OnClick(R.id.link_memi_touch)
    void handleMemiTouchBtn() {
        callAppInPlayStore("https://play.google.com/store/apps/details?id=com.memitouch.app");
    }


    /**
     * Starts an ACTION_VIEW intent for the parsed link, leaving it to the system to choose which
     * app opens it.
     */
    private void callAppInPlayStore(String appLink) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        context.startActivity(i);

    }

    /**
     * Implemented by the caller; upgrade is invoked from the upgrade button just before the dialog
     * is cancelled.
     */
    public interface PremiumFeaturePopupEvents {
        void upgrade();
    }

}
