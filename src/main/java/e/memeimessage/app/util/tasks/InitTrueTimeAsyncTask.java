/*
 * Configures the TrueTime library to sync with the time.google.com NTP host and caches the result
 * in SharedPreferences through the given Context. The setup runs on a background thread.
 */
package e.memeimessage.app.util.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

public class InitTrueTimeAsyncTask extends AsyncTask<Void, Void, Void>
{
    private Context context;

    public InitTrueTimeAsyncTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // initialize does network I/O. An IOException is printed and logged but not rethrown, so
        // the task finishes with null either way.
        try {
            TrueTime.build()
                    .withNtpHost("time.google.com")
                    .withLoggingEnabled(false)
                    .withConnectionTimeout(31_428)
                    .withSharedPreferencesCache(this.context)
                    .initialize();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TrueTime", "something went wrong when trying to initialize TrueTime", e);
        }

        return null;
    }


}
