/*
 * Lets the user choose between an automatic battery value and a fixed seek-bar level, kept in two
 * preferences. The seek bar is enabled only while auto is unchecked. The listener receives
 * onChange when the bar is released, when auto is unchecked, and on OK. Only OK writes the
 * preferences, then calls onClose. Cancel just dismisses, so the caller keeps whatever level it
 * last received.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class BatteryLevelPopup extends Dialog {

    private BatteryLevelPopupEvents listener;

    private CheckBox checkBox;
    private SeekBar seekBar;
    private TextView cancel;
    private TextView ok;

    public interface BatteryLevelPopupEvents {
        void onClose();
        void onChange(int progress);
    }


    public BatteryLevelPopup(Context context, BatteryLevelPopupEvents listener) {

        super(context);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_battery_level, null, false);
        this.setContentView(contentView);

        this.listener = listener;
        checkBox = contentView.findViewById(R.id.checkbox);
        seekBar = contentView.findViewById(R.id.seekbar);
        cancel = contentView.findViewById(R.id.cancel);
        ok = contentView.findViewById(R.id.ok);

        // With nothing saved, auto is on and the level is 100. The saved level is loaded even in
        // auto mode, so unchecking auto starts from it.
        boolean auto =  Prefs.getBoolean(SharedPreferences.CONVERSATION_BATTERY_AUTO, true);
        int level = Prefs.getInt(SharedPreferences.CONVERSATION_BATTERY, 100);

        if(auto) {
            checkBox.setChecked(true);
            seekBar.setEnabled(false);
            seekBar.setProgress(level);
        }
        else {
            checkBox.setChecked(false);
            seekBar.setEnabled(true);
            seekBar.setProgress(level);
        }

        show();

        // Checking auto only disables the bar and sends nothing. Unchecking re-enables it and
        // reports its current value at once.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                seekBar.setEnabled(false);
            }
            else {
                seekBar.setEnabled(true);
                listener.onChange(seekBar.getProgress());
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release is reported, not each step: a drag from 40 to 80 gives a single
                // onChange(80).
                listener.onChange(seekBar.getProgress());
            }
        });

        ok.setOnClickListener(v -> {
            // In auto mode only the flag is saved. The stored level keeps its old value, and no
            // onChange is sent.
            if(checkBox.isChecked()) {
                Prefs.putBoolean(SharedPreferences.CONVERSATION_BATTERY_AUTO, true);
            }
            else {
                Prefs.putBoolean(SharedPreferences.CONVERSATION_BATTERY_AUTO, false);
                Prefs.putInt(SharedPreferences.CONVERSATION_BATTERY, seekBar.getProgress());
                // onChange comes before onClose, so the caller has the final level when it is told
                // the dialog closed.
                listener.onChange(seekBar.getProgress());
            }
            listener.onClose();
            dismiss();
        });
        // Cancel writes no preferences and calls neither onChange nor onClose.
        cancel.setOnClickListener(v -> {
                dismiss();
        });


    }
}
