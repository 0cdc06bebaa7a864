/*
 * Dialog that asks for the user's own phone number and prefills it from the saved preference. On
 * OK it stores the number without spaces, but only if the input widget accepts it as a valid
 * international number. It does not show itself, so the caller must call show after constructing
 * it.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fredporciuncula.phonemoji.PhonemojiTextInputEditText;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class MMSPhoneNumberPopup extends Dialog {

    private TextView cancel, ok;
    private PhonemojiTextInputEditText phoneInputView;

    public MMSPhoneNumberPopup(@NonNull Context context) {
        super(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_phone_number, null, false);
        setContentView(dialogView);
        // A transparent window background leaves the inflated layout's own shape as the visible
        // edge of the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancel = dialogView.findViewById(R.id.dialog_mms_phone_number_cancel);
        ok = dialogView.findViewById(R.id.dialog_mms_phone_number_ok);
        phoneInputView = dialogView.findViewById(R.id.dialog_mms_phone_number_select);

        // The empty default means nothing is prefilled until a number has been saved once.
        String lastPhoneNumber = Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "");
        if(!TextUtils.isEmpty(lastPhoneNumber)){
           phoneInputView.setText(lastPhoneNumber);
        }

        cancel.setOnClickListener(view -> {
            // Dialog.cancel fires any cancel listener and then dismisses, and nothing is saved.
            cancel();
        });

        ok.setOnClickListener(view -> {
            // Invalid input keeps the dialog open and only shows a toast.
            if(phoneInputView.isTextValidInternationalPhoneNumber()){
                // Spaces from the widget's formatting are stripped, so "+1 555 0100" would be
                // saved as "+15550100".
                String phoneNumber = phoneInputView.getText().toString().replace(" ", "");
                Prefs.putString(SharedPreferences.MMS_SELF_PHONE_NUMBER, phoneNumber);
                dismiss();
            } else {
                Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
