/*
 * Dialog that asks for a title when pinning a message. It passes any non-empty text to
 * PinMessagePopupEvents and then closes, and it is shown as soon as it is constructed.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import e.memeimessage.app.R;

public class PinMessagePopup extends Dialog {
    private EditText title;
    private TextView ok, cancel;

    public PinMessagePopup(Context context, PinMessagePopupEvents events) {
        super(context);

        View v = getLayoutInflater().inflate(R.layout.dialog_pin_message, null, false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(v);

        title = v.findViewById(R.id.dialog_pin_message_title);
        cancel = v.findViewById(R.id.dialog_pin_message_cancel);
        ok = v.findViewById(R.id.dialog_pin_message_ok);

        show();

        ok.setOnClickListener(click -> {
            String val = title.getText().toString();

            // An empty title keeps the dialog open and reports nothing.
            if (!TextUtils.isEmpty(val)) {
                events.onOkPressed(val);
                dismiss();
            }
        });

        cancel.setOnClickListener(c -> dismiss());
    }

    public interface PinMessagePopupEvents {
        void onOkPressed(String title);
    }
}
