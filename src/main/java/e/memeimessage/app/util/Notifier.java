/*
 * Shows a two-second Flashbar message on an activity, in the positive colour on success and red
 * otherwise.
 */
package e.memeimessage.app.util;

import android.app.Activity;

import com.andrognito.flashbar.Flashbar;

import e.memeimessage.app.R;

public class Notifier {
    public static void showMessage(String message, boolean isSuccess, Activity act){
        // The bar is fixed to the bottom edge, and the duration is in milliseconds.
        Flashbar.Builder builder = new Flashbar.Builder(act)
                .gravity(Flashbar.Gravity.BOTTOM)
                .backgroundColorRes(isSuccess ? R.color.positive : R.color.red)
                .message(message)
                .duration(2000);

        Flashbar flashbar = builder.build();
        flashbar.show();
    }
    /**
     * Works like showMessage, except that top chooses the upper edge instead of the bottom.
     */
    public static void showMessageWithPosition(String message, boolean isSuccess, boolean top, Activity act){
        Flashbar.Builder builder = new Flashbar.Builder(act)
                .gravity(top ? Flashbar.Gravity.TOP : Flashbar.Gravity.BOTTOM)
                .backgroundColorRes(isSuccess ? R.color.positive : R.color.red)
                .message(message)
                .duration(2000);

        Flashbar flashbar = builder.build();
        flashbar.show();
    }
}
