/*
 * Dialog that asks for a message's new position as a one-based number and reports it back
 * zero-based through MoveMessageEvents; the constructor shows the dialog itself.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import e.memeimessage.app.R;
import e.memeimessage.app.util.InputFilterMinMax;

public class MoveMessagePopup extends Dialog {

    private EditText position;
    private TextView ok, cancel;

    private MoveMessageEvents listener;

    public MoveMessagePopup(Context context, int currentValue, int max, MoveMessageEvents events) {
        super(context);

        View v = getLayoutInflater().inflate(R.layout.dialog_move_message, null, false);
        setContentView(v);

        this.listener = events;

        position = v.findViewById(R.id.dialog_move_message_position);
        cancel = v.findViewById(R.id.dialog_move_message_cancel);
        ok = v.findViewById(R.id.dialog_move_message_ok);

        // Turns the zero-based currentValue into the one-based number displayed, so 0 shows "1";
        // the filter keeps typed input within 1 to max.
        position.setText(currentValue + 1 + "");
        position.setFilters(new InputFilter[]{
                new InputFilterMinMax(1, max),
        });

        show();

        ok.setOnClickListener(click -> {
            String val = position.getText().toString();

            // Empty or non-digit text leaves the dialog open; a typed 5 is reported as index 4.
            if (!TextUtils.isEmpty(val) && TextUtils.isDigitsOnly(val)) {
                listener.onChange(Integer.parseInt(val) - 1);
                dismiss();
            }
        });

        cancel.setOnClickListener(c -> dismiss());
    }

    public interface MoveMessageEvents {
        void onChange(int newPosition);
    }
}
