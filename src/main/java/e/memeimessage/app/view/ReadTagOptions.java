/*
 * Dialog for the read tag settings: a radio choice between time mode and date mode, plus a
 * date/time picker for the stored read tag time. The picked time is written to preferences as soon
 * as the picker's Ok is pressed, separately from this dialog's own buttons. The mode is saved only
 * when this dialog's Ok is pressed. Cancel therefore discards a mode change but keeps a newly
 * picked time. The fragment manager is needed to host the picker fragment.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class ReadTagOptions extends Dialog {
    private RadioButton timeFormat, dateFormat;
    private RadioGroup formatGroup;
    private Button selectDate;
    private TextView ok, cancel;

    private long selectedTime;

    public ReadTagOptions(Context context, FragmentManager fm) {
        super(context);

        View v = getLayoutInflater().inflate(R.layout.dialog_read_tag, null, false);
        setContentView(v);

        selectDate = v.findViewById(R.id.dialog_read_tag_select_date);
        formatGroup = v.findViewById(R.id.dialog_read_tag_mode);
        timeFormat = v.findViewById(R.id.dialog_read_tag_time_format);
        dateFormat = v.findViewById(R.id.dialog_read_tag_date_format);
        ok = v.findViewById(R.id.dialog_read_tag_ok);
        cancel = v.findViewById(R.id.dialog_read_tag_cancel);

        boolean timeMode = Prefs.getBoolean(SharedPreferences.READ_TAG_TIME_MODE, false);
        // When no time is stored, the current time is used as the default.
        long time = Prefs.getLong(SharedPreferences.READ_TAG_TIME, new Date().getTime());
        selectedTime = time;

        // Exactly one of the two radios starts checked: the time radio when the stored flag is
        // true, the date radio otherwise.
        timeFormat.setChecked(timeMode);
        dateFormat.setChecked(!timeMode);

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            // The pattern gives the day without a leading zero, a two-digit month, a four-digit
            // year and a 12-hour time with an AM/PM marker. Any failure falls back to the "Select
            // date" label.
            selectDate.setText(DateFormat.format("d/MM/yyyy h:mm aa", cal).toString());
        } catch (Exception e) {
            selectDate.setText("Select date");
        }

        show();

        selectDate.setOnClickListener(click -> {
            SwitchDateTimeDialogFragment switchTimeDialog = SwitchDateTimeDialogFragment.newInstance(
                    "Select Message Date/Time",
                    "Ok",
                    "Cancel"
            );

            switchTimeDialog.startAtCalendarView();

            // 12-hour mode matches the h:mm aa format used for the label.
            switchTimeDialog.set24HoursMode(false);
            // Open the picker at the stored read tag time
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            switchTimeDialog.setDefaultDateTime(cal.getTime());
            switchTimeDialog.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                @Override
                public void onPositiveButtonClick(Date date) {
                    Prefs.putLong(SharedPreferences.READ_TAG_TIME, date.getTime());

                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(date.getTime());
                        // Refreshes the button label with the same pattern used at construction.
                        selectDate.setText(DateFormat.format("d/MM/yyyy h:mm aa", cal).toString());
                    } catch (Exception e) {
                        selectDate.setText("Select date");
                    }
                }

                @Override
                public void onNegativeButtonClick(Date date) {

                }
            });

            switchTimeDialog.show(fm, "dialog_time");
        });

        ok.setOnClickListener(click -> {
            // Only the time radio is read, so false is stored whenever it is not checked.
            boolean isTimeModeSelected = timeFormat.isChecked();
            Prefs.putBoolean(SharedPreferences.READ_TAG_TIME_MODE, isTimeModeSelected);
            dismiss();
        });

        cancel.setOnClickListener(c -> dismiss());
    }
}
