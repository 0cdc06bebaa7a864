/*
 * Dialog offering a premium upgrade that the user cannot back out of. The close icon and the
 * upgrade button each notify PremiumFeaturePopupEvents and then cancel the dialog. Its views are
 * bound by ButterKnife through PremiumFeaturePopup_ViewBinding, which looks them up in the
 * window's decor view.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class PremiumFeaturePopup extends Dialog {
    @BindView(R.id.dialog_premium_feature_close)
    ImageView close;
    @BindView(R.id.dialog_premium_feature_upgrade)
    Button upgrade;

    private final Context context;

    public PremiumFeaturePopup(Context context, PremiumFeaturePopupEvents events) {
        super(context);

        this.context = context;

        View v = getLayoutInflater().inflate(R.layout.dialog_premium_feature, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(v);
        // Must come after setContentView, because binding finds close and upgrade in the inflated
        // content; both fields are null before this line.
        ButterKnife.bind(this);

        close.setOnClickListener(click -> {
            events.cancel();
            cancel();
        });

        upgrade.setOnClickListener(click -> {
            events.upgrade();
            cancel();
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back presses and outside touches are turned off, so the user can only close the dialog
        // with its two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public interface PremiumFeaturePopupEvents {
        void cancel();
        void upgrade();
    }
}
