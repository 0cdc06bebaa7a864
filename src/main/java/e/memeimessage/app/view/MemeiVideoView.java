/*
 * A VideoView that sizes itself from the full physical screen and not from the measure specs its
 * parent passes. Its context must be an Activity, because it is cast to one to reach the display.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.VideoView;

public class MemeiVideoView extends VideoView {
    public MemeiVideoView(Context context) {
        super(context);
    }


    public MemeiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemeiVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        // getRealMetrics overwrites the metrics object with the whole display, including the
        // system bar areas.
        display.getRealMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // Landscape 1920x1080 gives a ratio of 0.5625 and a size of 1920x607. Portrait 1080x1920
        // gives a width of 1080 × 1.5625 = 1687, so the size is 1687x1920.
        if (screenHeight < screenWidth) {
            float aspectRatio = (float) screenHeight / (float) screenWidth;
            float height = (float) screenHeight * aspectRatio;
            setMeasuredDimension(screenWidth, (int) height);
        } else {
            float aspectRatio = (float) screenWidth / (float) screenHeight;
            float width = (float) screenWidth * (aspectRatio + 1.0F);
            setMeasuredDimension((int) width, screenHeight);
        }

    }
}
