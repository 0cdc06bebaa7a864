// Stand-in for BlurView (eightbitlab, not served): a blur is a renderer's work; this draws a translucent overlay behind its children while blurring is on.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private static final int OVERLAY_COLOR = Color.argb(170, 255, 255, 255);

    private boolean blurEnabled = true;
    private boolean setUp;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup rootView) {
        setUp = true;
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur blurAlgorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        this.blurEnabled = enabled;
        invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (setUp && blurEnabled) {
            canvas.drawColor(OVERLAY_COLOR);
        }
        super.draw(canvas);
    }
}
