/*
 * A dialog that lets the user edit a message time and passes it to MessageTimeEditListner.onSave
 * when save is pressed, then dismisses. Text containing the relative words or matching the full
 * date pattern is turned into epoch milliseconds sent as a string. Text that cannot be parsed is
 * sent unchanged, and empty text sends nothing at all.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import e.memeimessage.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeEditPopup extends Dialog {

  public interface MessageTimeEditListner {
    void onSave(String time);
  }

  private MessageTimeEditListner listener;
  private EditText               timeEdit;
  private TextView               delete;
  private TextView               save;

  public TimeEditPopup(Context context,
                       String time,
                       MessageTimeEditListner listener) {
    super(context);
    setContentView(R.layout.dialog_time);

    this.listener = listener;

    timeEdit = findViewById(R.id.edittime);
    delete   = findViewById(R.id.Delete);
    save     = findViewById(R.id.save);

    timeEdit.setText(time);

    save.setOnClickListener(view -> {
      String text = timeEdit.getText().toString();
      if (!text.isEmpty()) {
        try {
          // Example: "Today 3:45 PM" splits to "3:45 PM", whose hour and minute replace those of
          // the current date; the seconds and milliseconds of now are kept.
          if (text.contains("Today ")) {
            SimpleDateFormat fmt     = new SimpleDateFormat("h:mm aa");
            String           trimmed = text.split("Today ")[1];
            Date             date    = new Date();
            Date             d       = fmt.parse(trimmed);
            date.setHours(d.getHours());
            date.setMinutes(d.getMinutes());
            listener.onSave(String.valueOf(date.getTime()));
          } else if (text.contains("Yesterday ")) {
            SimpleDateFormat fmt     = new SimpleDateFormat("h:mm aa");
            String           trimmed = text.split("Yesterday ")[1];
            // Subtracts exactly 24 hours from now before overriding the hour and minute.
            Date             date    = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
            Date             d       = fmt.parse(trimmed);
            date.setHours(d.getHours());
            date.setMinutes(d.getMinutes());
            listener.onSave(String.valueOf(date.getTime()));
          } else {
            // Expects a month name, a two-digit day, the year, a comma, then a 12-hour time with
            // an AM/PM marker.
            SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd yyyy, h:mm aa");
            listener.onSave(String.valueOf(fmt.parse(text).getTime()));
          }
        } catch (Exception e) {
          listener.onSave(text);
        }
      }
      dismiss();
    });
  }
}
