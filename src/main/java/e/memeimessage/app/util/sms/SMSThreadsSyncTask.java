package e.memeimessage.app.util.sms;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.view.View;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.util.ArrayList;

/**
 * Syncs every thread, newest first, with percent progress. When isBackground is true the indicator
 * and listener are never touched, so both may be null.
 */
public class SMSThreadsSyncTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private SMSThreadSyncEvents smsThreadSyncEvents;
    private MemeiDB memeiDB;
    private MemeiSMSDB memeiSMSDB;
    private boolean isBackground;
    private LinearProgressIndicator linearProgressIndicator;
    private ObjectAnimator progressAnimator;

    public SMSThreadsSyncTask(Context context, boolean isBackground, LinearProgressIndicator linearProgressIndicator, SMSThreadSyncEvents smsThreadSyncEvents) {
        this.context = context;
        memeiDB = MemeiDB.getInstance();
        memeiSMSDB = MemeiSMSDB.getInstance();
        this.linearProgressIndicator = linearProgressIndicator;
        this.smsThreadSyncEvents = smsThreadSyncEvents;
        this.isBackground = isBackground;
    }

    @Override
    protected String doInBackground(String... strings) {

        // Flatten SMS Uris to get List of Conversations
        Uri smsUri = Uri.parse(Telephony.Threads.CONTENT_URI + "?simple=true");
        String[] smsProjection = new String[] {Telephony.Threads._ID};
        // With simple=true the provider returns one row per conversation; the date sort syncs the
        // newest first.
        Cursor smsCur = context.getContentResolver().query(smsUri, smsProjection, null, null,"date DESC");
        if (smsCur != null) {
            int progressCur = 0;
            // Read before the loop. With zero threads the loop never runs, so the division below
            // never sees zero.
            int total = smsCur.getCount();
            try {
            while (smsCur.moveToNext()) {
                Long threadId = smsCur.getLong(smsCur.getColumnIndexOrThrow(Telephony.Threads._ID));

                // Enumerate loop to get progress percentage
                progressCur = smsCur.getPosition() + 1;

                // Look up the conversation's id in Memi's DB
                Long DBId = memeiSMSDB.getConversationIdByThreadId(threadId);

                ArrayList<MemeiSMSConversation> smsThread = ThreadUtils.getConversations(threadId);
                if(smsThread.size() > 0) {
                    // Sync
                    MemeiSMSConversation conv = smsThread.get(0);

                    // A missing id means create, and the returned id is used for the message
                    // syncs. Otherwise the stored id is set so the update targets that row.
                    if(DBId == null) {
                        // Create
                        DBId = memeiSMSDB.createConversation(conv);
                    } else {
                        // Update
                        conv.setDBId(String.valueOf(DBId));
                        memeiSMSDB.updateConversation(smsThread.get(0));
                    }

                    // Sync SMS Messages
                    memeiSMSDB.syncSMSMessages(threadId, DBId, context);

                    // Sync MMS Messages
                    memeiSMSDB.syncMMSMessage(threadId, DBId, context);
                }

                // Update the Progress Indicator
                int percentage = ((progressCur * 100) / total);
                // Thread 3 of 8 gives 3*100/8 = 37 by integer division; the last thread always
                // gives 100.
                publishProgress(percentage);
            }
            } finally {
                smsCur.close();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(!isBackground) {
            // Each update animates over 200 ms from wherever the indicator is now, so quick
            // updates start from a partly animated value.
            int progressFromPrevious = linearProgressIndicator.getProgress();
            progressAnimator =
                    ObjectAnimator.ofInt(
                            linearProgressIndicator,
                            "progress",
                            progressFromPrevious,
                            values[0]);
            progressAnimator.setDuration(200);
            progressAnimator.start();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        if(!isBackground) {
            linearProgressIndicator.setVisibility(View.VISIBLE);
            // Starts at 0 so the first animation grows from empty.
            linearProgressIndicator.setProgress(0);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Only foreground runs hide the indicator and call the listener.
        if(!isBackground) {
            linearProgressIndicator.setVisibility(View.GONE);
            linearProgressIndicator.setProgress(0);
            // Notify for execution end
            smsThreadSyncEvents.onSyncComplete();
        }
    }

    public interface SMSThreadSyncEvents {
        void onSyncComplete();
    }
}
