/*
 * Lets the user choose which chat types are shown (SMS, local and remote) and stores the choices
 * through Prefs. The constructor wires the buttons, loads the saved values, each defaulting to
 * true, adds guards that refuse to turn off the last enabled switch, and shows the dialog. OK
 * writes the three flags plus a single-type flag and then notifies the caller; Cancel dismisses
 * without saving anything.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class ChatsVisibilityPopup extends Dialog {

    @BindView(R.id.dialog_chat_toggles_local)
    SwitchCompat mLocalChats;

    @BindView(R.id.dialog_chat_toggles_remote)
    SwitchCompat mRemoteChats;

    @BindView(R.id.dialog_chat_toggles_sms)
    SwitchCompat mSMSChats;

    @BindView(R.id.dialog_chat_toggles_ok)
    TextView mOk;

    @BindView(R.id.dialog_chat_toggles_cancel)
    TextView mCancel;

    /**
     * Called after OK has stored all four preferences and before the dialog is dismissed, so the
     * listener reads the new values.
     */
    public interface ChatVisibilityEvents {
        public void onChange();
    }

    public ChatsVisibilityPopup(Context context, ChatVisibilityEvents eventListner) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_chat_toggles, null, false);
        // A transparent window background means only the layout's own drawing is visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
        ButterKnife.bind(this);


        mOk.setOnClickListener(v -> {
            // Counts the checked switches, so single-type mode is true exactly when one is on. For
            // example, SMS on with local and remote off gives a count of 1 and true, while two
            // switches on gives false. The guards keep the count between 1 and 3.
            int typesCount = 0;
            boolean smsChecked = mSMSChats.isChecked();
            if (smsChecked) {
                typesCount++;
            }
            boolean localChecked = mLocalChats.isChecked();
            if (localChecked) {
                typesCount++;
            }
            boolean remoteChecked = mRemoteChats.isChecked();
            if (remoteChecked) {
                typesCount++;
            }
            Prefs.putBoolean(SharedPreferences.SINGLE_CHAT_TYPE_MODE, (typesCount == 1));
            Prefs.putBoolean(SharedPreferences.CHAT_SMS_ENABLED, smsChecked);
            Prefs.putBoolean(SharedPreferences.CHAT_LOCAL_ENABLED, localChecked);
            Prefs.putBoolean(SharedPreferences.CHAT_REMOTE_ENABLED, remoteChecked);
            eventListner.onChange();
            dismiss();
        });
        mCancel.setOnClickListener(v -> {
            dismiss();
        });

        // Must run after ButterKnife.bind, since it reads and sets the bound switches.
        populateInitialValues(context);
        show();
    }

    /**
     * The switches are set before any listener is attached, so loading saved values never triggers
     * the guards. Each guard checks the other two switches; if the one just turned off was the
     * last one on, it is switched back on with a toast. That re-check fires the listener again
     * with isChecked true, which does nothing.
     */
    public void populateInitialValues(Context context) {
        boolean smsChecked = Prefs.getBoolean(SharedPreferences.CHAT_SMS_ENABLED, true);
        boolean localChecked = Prefs.getBoolean(SharedPreferences.CHAT_LOCAL_ENABLED, true);
        boolean remoteChecked = Prefs.getBoolean(SharedPreferences.CHAT_REMOTE_ENABLED, true);
        mSMSChats.setChecked(smsChecked);
        mLocalChats.setChecked(localChecked);
        mRemoteChats.setChecked(remoteChecked);

        mRemoteChats.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (!isChecked && !mSMSChats.isChecked() && !mLocalChats.isChecked()) {
                        mRemoteChats.setChecked(true);
                        Toast.makeText(context, "Can't disable all the chats", Toast.LENGTH_LONG).show();
                    }
                }
        );
        mSMSChats.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (!isChecked && !mLocalChats.isChecked() && !mRemoteChats.isChecked()) {
                        mSMSChats.setChecked(true);
                        Toast.makeText(context, "Can't disable all the chats", Toast.LENGTH_LONG).show();
                    }
                }
        );
        mLocalChats.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (!isChecked && !mRemoteChats.isChecked() && !mSMSChats.isChecked()) {
                        mLocalChats.setChecked(true);
                        Toast.makeText(context, "Can't disable all the chats", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

}
