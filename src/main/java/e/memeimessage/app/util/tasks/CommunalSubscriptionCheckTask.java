/*
 * Runs the shared-subscription state check from a background task and, if the check reports a
 * failure, shows an error message on the Activity it was given. A successful check does nothing
 * here, and the task's own result is always null.
 */
package e.memeimessage.app.util.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import e.memeimessage.app.controller.SubscriptionController;
import e.memeimessage.app.util.Notifier;

public class CommunalSubscriptionCheckTask extends AsyncTask<Void, Void, String>
{
    private SubscriptionController subscriptionController;
    private Context context;

    /**
     * context must be an Activity, because the failure path casts it to one.
     */
    public CommunalSubscriptionCheckTask(Context context)
    {
        this.subscriptionController = SubscriptionController.getInstance();
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        // The check is only started here. doInBackground returns null whether or not this callback
        // has fired yet, so onPostExecute never learns the outcome.
        subscriptionController.checkCommunalSubscriptionState(new SubscriptionController.CommunalSubscriptionStateCallBack()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onFailure(String reason)
            {
                Notifier.showMessage("Failed to load your subscriptions", false, (Activity) context);
            }
        });


        return null;
    }

    @Override
    protected void onPostExecute(String state)
    {
        super.onPostExecute(state);
    }
}
