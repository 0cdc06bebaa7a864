/*
 * A dialog for setting the conversation clock, either as automatic time or as a fixed time picked
 * on a 12-hour TimePicker. Picker changes, and unchecking auto, build a pending "h:mm AM/PM"
 * string. OK saves the auto flag and, if a pending string was built, that string to preferences,
 * then calls onChange. The constructor shows the dialog itself.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSetPopup extends Dialog implements TimePicker.OnTimeChangedListener {

  public interface MemeiTimePickerEvents {
    void onChange();
  }

  @BindView(R.id.dialog_set_time_auto)
  CheckBox auto;

  @BindView(R.id.dialog_set_time_time_selector)
  TimePicker timerPicker;

  @BindView(R.id.dialog_set_time_ok)
  TextView   ok;

  @BindView(R.id.dialog_set_time_cancel)
  TextView cancel;

  private MemeiTimePickerEvents listener;

  /**
   * Holds the picked time for formatting; only its hour and minute are updated, starting from the
   * moment the dialog was created.
   */
  private Calendar calendar = Calendar.getInstance();

  /**
   * Stays null until the picker changes or auto is unchecked; while it is null, OK writes only the
   * auto flag.
   */
  private String pendingTime;

  public TimeSetPopup(Context context,
                      MemeiTimePickerEvents listener) {
    super(context);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_time, null, false);
    setContentView(view);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ButterKnife.bind(this, view);
    timerPicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    timerPicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
    timerPicker.setIs24HourView(false);
    timerPicker.setOnTimeChangedListener(this);
    auto.setChecked(Prefs.getBoolean(SharedPreferences.CONVERSATION_TIME_AUTO, false));
    // The picker is disabled while automatic time is on, so manual edits apply only with auto off.
    timerPicker.setEnabled(!Prefs.getBoolean(SharedPreferences.CONVERSATION_TIME_AUTO, false));
    auto.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
      // Toggling auto resets the picker to the current time in both directions.
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      int min  = Calendar.getInstance().get(Calendar.MINUTE);
      timerPicker.setHour(hour);
      timerPicker.setMinute(min);
      if (!aBoolean) {
        // The digits come from calendar, which holds the last picked time or the creation time,
        // while the AM/PM marker comes from the current hour just read.
        String timeSet  = new SimpleDateFormat("h:mm").format(calendar.getTime())
                + " "
                + ((hour >= 0 && hour < 12) ? "AM" : "PM");
        pendingTime = timeSet;
      }
      timerPicker.setEnabled(!aBoolean);
    });
    ok.setOnClickListener((view1 -> {
      Prefs.putBoolean(SharedPreferences.CONVERSATION_TIME_AUTO, auto.isChecked());
      if (pendingTime != null) {
        Prefs.putString(SharedPreferences.CONVERSATION_TIME, pendingTime);
      }
      listener.onChange();
      dismiss();
    }));
    cancel.setOnClickListener((view1 -> {
      dismiss();
    }));
    this.listener = listener;
    show();
  }

  @Override
  public void onTimeChanged(TimePicker timePicker,
                            int hour,
                            int minute) {
    // hour arrives as 0 to 23 and the marker is PM from 12 on; for example, hour 14, minute 5
    // gives "2:05 PM".
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.HOUR, hour);
    String timeSet  = new SimpleDateFormat("h:mm").format(calendar.getTime())
            + " "
            + ((hour >= 0 && hour < 12) ? "AM" : "PM");
    pendingTime = timeSet;
  }

}
