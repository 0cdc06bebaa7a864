package e.memeimessage.app.util.sms;

import android.content.Context;
import android.os.AsyncTask;

import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.util.ArrayList;

/**
 * Syncs the single thread whose id is the first parameter into MemeiSMSDB, on a background thread.
 */
public class SMSThreadSyncTask extends AsyncTask<Long, Integer, String> {

    private Context context;
    private SMSThreadSyncEvents smsThreadSyncEvents;
    private MemeiSMSDB memeiSMSDB;

    public SMSThreadSyncTask(Context context, SMSThreadSyncEvents smsThreadSyncEvents) {
        this.context = context;
        memeiSMSDB = MemeiSMSDB.getInstance();
        this.smsThreadSyncEvents = smsThreadSyncEvents;
    }

    @Override
    protected String doInBackground(Long... longs) {
        Long threadId = longs[0];

        // Look up the conversation's id in Memi's DB
        Long DBId = memeiSMSDB.getConversationIdByThreadId(threadId);

        ArrayList<MemeiSMSConversation> smsThread = ThreadUtils.getConversations(threadId);
        // A thread id the provider no longer returns skips the sync, but completion is still
        // reported.
        if(smsThread.size() > 0) {
            // Sync
            MemeiSMSConversation conv = smsThread.get(0);

            // A thread not yet stored is created, and the new id drives both message syncs.
            // Otherwise the stored id is set on the conversation so the update targets that row.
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

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener is optional.
        if(smsThreadSyncEvents != null) {
            // Notify for execution end
            smsThreadSyncEvents.onSyncComplete();
        }
        super.onPostExecute(s);
    }

    public interface SMSThreadSyncEvents {
        void onSyncComplete();
    }
}
