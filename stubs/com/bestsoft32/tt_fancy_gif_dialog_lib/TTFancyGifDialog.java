// Stand-in for TTFancyGifDialog (bestsoft32, not served): a dialog with a GIF, title, message and two coloured buttons calling back.
package com.bestsoft32.tt_fancy_gif_dialog_lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class TTFancyGifDialog {

    private TTFancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String positiveBtnBackground;
        private String negativeBtnBackground;
        private TTFancyGifDialogListener positiveListener;
        private TTFancyGifDialogListener negativeListener;
        private int gifResource;
        private boolean cancellable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        /** A colour string such as "#22b573". */
        public Builder setPositiveBtnBackground(String positiveBtnBackground) {
            this.positiveBtnBackground = positiveBtnBackground;
            return this;
        }

        public Builder setNegativeBtnBackground(String negativeBtnBackground) {
            this.negativeBtnBackground = negativeBtnBackground;
            return this;
        }

        public Builder OnPositiveClicked(TTFancyGifDialogListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder OnNegativeClicked(TTFancyGifDialogListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        /** Builds and shows the dialog. */
        public TTFancyGifDialog build() {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancellable);
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(Color.WHITE);

            if (gifResource != 0) {
                ImageView gif = new ImageView(activity);
                gif.setAdjustViewBounds(true);
                gif.setImageDrawable(loadGif());
                layout.addView(gif);
            }
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextSize(18);
                titleView.setGravity(Gravity.CENTER);
                layout.addView(titleView);
            }
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, padding, 0, padding);
            layout.addView(messageView);

            LinearLayout buttons = new LinearLayout(activity);
            buttons.addView(button(dialog, negativeBtnText, negativeBtnBackground, negativeListener));
            buttons.addView(button(dialog, positiveBtnText, positiveBtnBackground, positiveListener));
            layout.addView(buttons);

            dialog.setContentView(layout);
            dialog.show();
            return new TTFancyGifDialog();
        }

        private Drawable loadGif() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(activity.getResources(), gifResource));
                    if (drawable instanceof Animatable) ((Animatable) drawable).start();
                    return drawable;
                } catch (IOException | RuntimeException ignored) {
                    // falls back to the first frame below
                }
            }
            return activity.getResources().getDrawable(gifResource, activity.getTheme());
        }

        private Button button(Dialog dialog, String text, String background, TTFancyGifDialogListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            if (background != null) button.setBackgroundColor(Color.parseColor(background));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            int margin = (int) (4 * activity.getResources().getDisplayMetrics().density);
            params.setMargins(margin, 0, margin, 0);
            button.setLayoutParams(params);
            button.setOnClickListener((View v) -> {
                dialog.dismiss();
                if (listener != null) listener.OnClick();
            });
            return button;
        }
    }
}
