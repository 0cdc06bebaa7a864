/*
 * Dialog for reporting a matching profile with one of four reasons chosen by radio buttons. Report
 * passes the current reason to MatchingProfileReportEvents, while Cancel closes the dialog. The
 * dialog shows itself in the constructor, and Report does not close it, so closing after a report
 * is left to the caller or to Cancel.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.MatchingCharacters.REPORT_REASON;

public class ReportMatchingCharacterPopup extends Dialog {
    @BindView(R.id.dialog_report_matching_profile_cancel)
    TextView cancel;
    @BindView(R.id.dialog_report_matching_profile_report)
    TextView ok;

    /**
     * Hate speech is the reason reported if the user never taps a radio button.
     */
    private REPORT_REASON selectedReason = REPORT_REASON.HATE_SPEECH;

    public ReportMatchingCharacterPopup(Context context, MatchingProfileReportEvents events) {
        super(context);

        View v = getLayoutInflater().inflate(R.layout.dialog_report_matching_character, null, false);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Binding with v as the source fills cancel and ok and routes clicks on the four radio ids
        // to onRadioButtonClicked.
        ButterKnife.bind(this, v);

        ok = v.findViewById(R.id.dialog_report_matching_profile_report);
        cancel = v.findViewById(R.id.dialog_report_matching_profile_cancel);

        show();

        ok.setOnClickListener(click -> events.onReported(selectedReason));

        cancel.setOnClickListener(c -> dismiss());
    }

    /**
     * Only a button that ends up checked changes the reason, so a click that leaves it unchecked
     * keeps the earlier choice. Tapping spam and then nudity leaves NUDITY as the reason, which is
     * what Report sends.
     */
    @OnClick({R.id.dialog_report_matching_profile_hate, R.id.dialog_report_matching_profile_nudity,
    R.id.dialog_report_matching_profile_spam, R.id.dialog_report_matching_profile_fake})
    public void onRadioButtonClicked(RadioButton radioButton) {
        // Is the button now checked?
        boolean checked = radioButton.isChecked();

        // Check which radio button was clicked
        switch(radioButton.getId()) {

            case R.id.dialog_report_matching_profile_hate:
                if (checked) {
                    selectedReason = REPORT_REASON.HATE_SPEECH;
                }
                break;

            case R.id.dialog_report_matching_profile_nudity:
                if (checked) {
                    selectedReason = REPORT_REASON.NUDITY;
                }
                break;

            case R.id.dialog_report_matching_profile_spam:
                if (checked) {
                    selectedReason = REPORT_REASON.SPAM;
                }
                break;

            case R.id.dialog_report_matching_profile_fake:
                if (checked) {
                    selectedReason = REPORT_REASON.FAKE_PROFILE;
                }
                break;
        }
    }

    public interface MatchingProfileReportEvents {
        void onReported(REPORT_REASON reportReason);
    }
}
