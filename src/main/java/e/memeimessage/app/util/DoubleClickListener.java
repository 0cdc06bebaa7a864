package e.memeimessage.app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap. A second tap within the double-tap timeout gives
 * onDoubleClick only; otherwise onSingleClick runs once the timeout has passed.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingleClick;

    @Override
    public void onClick(View v) {
        if (pendingSingleClick != null) {
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            onDoubleClick(v);
        } else {
            pendingSingleClick = () -> {
                pendingSingleClick = null;
                onSingleClick(v);
            };
            handler.postDelayed(pendingSingleClick, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onDoubleClick(View v);
}
