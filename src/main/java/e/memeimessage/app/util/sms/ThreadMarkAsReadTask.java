package e.memeimessage.app.util.sms;

import android.os.AsyncTask;

/**
 * Marks the thread given as the first parameter read, off the main thread.
 */
public class ThreadMarkAsReadTask extends AsyncTask<Long, Integer, String> {

    @Override
    protected String doInBackground(Long... longs) {
        ThreadUtils.markThreadAsRead(longs[0]);
        return null;
    }
}
