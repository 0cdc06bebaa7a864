/*
 * Returns TrueTime's clock once that library is initialized; otherwise, or if it yields null,
 * falls back to the device clock.
 */
package e.memeimessage.app.util;

import com.instacart.library.truetime.TrueTime;

import java.util.Date;

public class TimeUtils {
    public static Date getCurrentTrueTime() {
        Date date = null;

        if (TrueTime.isInitialized())
            date = TrueTime.now();

        if (date == null)
            date = new Date();

        return date;
    }
}
