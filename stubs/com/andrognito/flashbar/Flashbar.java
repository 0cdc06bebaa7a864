// Stand-in for Flashbar (andrognito, not served): a coloured message bar laid over the top or bottom of the activity for a while.
package com.andrognito.flashbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class Flashbar {

    public enum Gravity {
        TOP, BOTTOM
    }

    private final Activity activity;
    private final Gravity gravity;
    private final int backgroundColor;
    private final String message;
    private final long duration;

    private Flashbar(Builder builder) {
        activity = builder.activity;
        gravity = builder.gravity;
        backgroundColor = builder.backgroundColor;
        message = builder.message;
        duration = builder.duration;
    }

    /** Shown until the duration has passed; a negative duration keeps it until the activity goes. */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Resources resources = activity.getResources();
        int padding = (int) (16 * resources.getDisplayMetrics().density);
        int statusBar = 0;
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (gravity == Gravity.TOP && statusBarId != 0) statusBar = resources.getDimensionPixelSize(statusBarId);

        TextView bar = new TextView(activity);
        bar.setText(message);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(backgroundColor);
        bar.setPadding(padding, padding + statusBar, padding, padding);
        decor.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM));
        if (duration >= 0) bar.postDelayed(() -> decor.removeView(bar), duration);
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private int backgroundColor = Color.DKGRAY;
        private String message;
        private long duration = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColorRes(int colorId) {
            backgroundColor = ContextCompat.getColor(activity, colorId);
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder duration(long milliseconds) {
            duration = milliseconds;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
