/*
 * Plain dialog showing a title, a body and a single action label; tapping the label closes it, and
 * the caller must call show.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import e.memeimessage.app.R;

public class PopupNotification extends Dialog {
    /**
     * Public so callers can reach the action label, for example to replace the click listener set
     * below, which only dismisses.
     */
    public TextView actionName;
    private TextView title, body;

    public PopupNotification(Context context, String t, String b, String an) {
        super(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_instant_notification, null, false);
        setContentView(v);

        title = v.findViewById(R.id.instant_notification_title);
        body = v.findViewById(R.id.instant_notification_body);
        actionName = v.findViewById(R.id.instant_notification_action_name);

        title.setText(t);
        body.setText(b);
        actionName.setText(an);
        actionName.setOnClickListener(click -> dismiss());
    }
}
