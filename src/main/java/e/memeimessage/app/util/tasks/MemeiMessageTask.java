/*
 * Writes one message through MessageController from a background task and passes the outcome to
 * the caller's events. doInBackground only starts the write. The result arrives later through
 * MessageWriteCallBack, which maps success to complete and onFailed to failed.
 */
package e.memeimessage.app.util.tasks;

import android.os.AsyncTask;

import e.memeimessage.app.controller.MessageController;
import e.memeimessage.app.model.MemeiMessage;

public class MemeiMessageTask extends AsyncTask
{
    private MessageController messageController;
    private MemeiMessage memeiMessage;
    private MemeiMessageTaskEvents memeiMessageTaskEvents;


    public MemeiMessageTask(MessageController messageController, MemeiMessage memeiMessage,
                            MemeiMessageTaskEvents memeiMessageTaskEvents)
    {
        this.messageController = messageController;
        this.memeiMessage = memeiMessage;
        this.memeiMessageTaskEvents = memeiMessageTaskEvents;
    }

    @Override
    protected Object doInBackground(Object[] paramArr)
    {
        messageController.addNewMessage(memeiMessage, new MessageController.MessageWriteCallBack()
        {
            @Override
            public void success()
            {
                memeiMessageTaskEvents.complete();
            }

            @Override
            public void onFailed()
            {
                memeiMessageTaskEvents.failed();
            }
        });
        // The return value carries nothing, so callers must rely on the events rather than
        // onPostExecute.
        return null;
    }

    public interface MemeiMessageTaskEvents
    {
        void complete();
        void failed();
    }
}
