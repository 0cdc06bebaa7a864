/*
 * A dialog reporting that an AI chat limit was reached. It forwards the user's choice through
 * PremiumFeaturePopupEvents: close calls cancel() on the events, buy calls buyCredits(), and
 * either then cancels the dialog. Back and outside touches are disabled once it is attached. The
 * caller must call show(), because the constructor does not.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class AIChatLimitExceedPopup extends Dialog {


    @BindView(R.id.dialog_ai_chat_limit_exceed_close)
    ImageView close;
    @BindView(R.id.dialog_ai_chat_limit_exceed_buy)
    Button buy;

    private final Context context;

    public AIChatLimitExceedPopup(@NonNull Context context, PremiumFeaturePopupEvents events) {
        super(context);
        this.context = context;
        View contentView = getLayoutInflater().inflate(R.layout.dialog_ai_chat_daily_limit_exceed, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        // Fills close and buy; the listeners below would hit null fields if set before this line.
        ButterKnife.bind(this);

        close.setOnClickListener(v -> {
            events.cancel();
            // Dialog.cancel() also notifies any OnCancelListener set by the caller, then
            // dismisses.
            cancel();
        });

        buy.setOnClickListener(v -> {
            events.buyCredits();
            cancel();
        });
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With both turned off, the two buttons are the only UI way to close the dialog, so the
        // events always hear about how it was left.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public interface PremiumFeaturePopupEvents {
        void buyCredits();
        void cancel();
    }

}
