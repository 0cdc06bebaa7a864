// Stand-in for SwitchDateTimeDialogFragment (kunzisoft, not served): a dialog switching between a date and a time picker, with positive and negative buttons.
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    private boolean startAtCalendarView;
    private boolean is24HoursMode;
    private Date defaultDateTime = new Date();
    private OnButtonClickListener onButtonClickListener;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveButton);
        args.putString(ARG_NEGATIVE, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens on the date (calendar) picker instead of the time picker. */
    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setDefaultDateTime(Date date) {
        defaultDateTime = date;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(defaultDateTime);

        DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        FrameLayout pickers = new FrameLayout(context);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        Button switchButton = new Button(context);
        switchButton.setOnClickListener(v -> showPicker(datePicker.getVisibility() != View.VISIBLE, datePicker, timePicker, switchButton));
        showPicker(startAtCalendarView, datePicker, timePicker, switchButton);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(switchButton);
        layout.addView(pickers);

        // Buttons of its own: an AlertDialog looks its buttons up by id and would find the time picker's inner ones.
        Dialog dialog = new Dialog(context);
        dialog.setTitle(args.getString(ARG_TITLE));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, args.getString(ARG_NEGATIVE), dialog, () -> {
            if (onButtonClickListener != null) onButtonClickListener.onNegativeButtonClick(selected(datePicker, timePicker));
        }));
        buttons.addView(button(context, args.getString(ARG_POSITIVE), dialog, () -> {
            if (onButtonClickListener != null) onButtonClickListener.onPositiveButtonClick(selected(datePicker, timePicker));
        }));
        layout.addView(buttons);
        dialog.setContentView(layout);
        return dialog;
    }

    private static Button button(Context context, String text, Dialog dialog, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            action.run();
            dialog.dismiss();
        });
        return button;
    }

    private static void showPicker(boolean date, DatePicker datePicker, TimePicker timePicker, Button switchButton) {
        datePicker.setVisibility(date ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(date ? View.GONE : View.VISIBLE);
        switchButton.setText(date ? "Time" : "Date");
    }

    private static Date selected(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTime();
    }
}
