/*
 * Dialog that edits the stored conversation notification count. It prefills the field from
 * preferences, and OK writes the parsed integer back and calls the listener before closing. The
 * constructor does not show the dialog, so the caller must call show.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class NotificationCountPopup extends Dialog {

    private TextView ok, cancel;
    private EditText value;
    private NotificationCountUpdate listener;

    public NotificationCountPopup(Context context, NotificationCountUpdate l) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_notification_count, null, false);
        setContentView(v);
        listener = l;

        TextView c = v.findViewById(R.id.dialog_notification_count_cancel);
        TextView o = v.findViewById(R.id.dialog_notification_count_ok);
        EditText n = v.findViewById(R.id.dialog_notification_count_text);

        // An unset preference appears as 0.
        n.setText(Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0) + "");

        // cancel, unlike dismiss, also fires any cancel listener attached to the dialog.
        c.setOnClickListener(click -> cancel());
        o.setOnClickListener(click -> {
            String newCount = n.getText().toString();
            // Empty text keeps the dialog open. So does text that is not a number, or is outside
            // int range: Integer.valueOf throws NumberFormatException, which is caught here.
            if (!newCount.isEmpty()) {
                int newValue;
                try {
                    newValue = Integer.valueOf(newCount);
                } catch (NumberFormatException e) {
                    return;
                }
                // The value is saved before onUpdate runs, so the listener can read the new count
                // from Prefs.
                Prefs.putInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, newValue);
                listener.onUpdate();
                dismiss();
            }
        });
    }

    public interface NotificationCountUpdate {
        void onUpdate();
    }
}
