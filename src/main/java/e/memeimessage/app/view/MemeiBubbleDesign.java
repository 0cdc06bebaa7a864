/*
 * Dialog that shows itself and checks the radio button matching the saved chat bubble style. It
 * saves a new style to preferences as soon as another button is checked. OK and Cancel only close
 * it, so neither of them confirms or reverts a change that has already been written.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class MemeiBubbleDesign extends Dialog {

    private RadioGroup styles;
    private TextView ok, cancel;

    public MemeiBubbleDesign(@NonNull Context context) {
        super(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bubble_designs, null, false);
        // A transparent window background leaves only the inflated layout's own shape visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(dialogView);

        styles = dialogView.findViewById(R.id.dialog_bubble_design_styles);
        ok = dialogView.findViewById(R.id.dialog_bubble_design_ok);
        cancel = dialogView.findViewById(R.id.dialog_bubble_design_cancel);

        // With no saved value the iPhone style is assumed. Any saved value outside the six named
        // ones, including "BUBBLE_MESSENGER_STYLE", falls to the else branch and checks the
        // messenger button.
        String bubbleStyle = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        if(bubbleStyle.equals("BUBBLE_IPHONE_STYLE")){
            styles.check(R.id.dialog_bubble_design_iphone);
        } else if(bubbleStyle.equals("BUBBLE_INSTAGRAM_STYLE")){
            styles.check(R.id.dialog_bubble_design_instagram);
        } else if(bubbleStyle.equals("BUBBLE_WHATSAPP_STYLE")){
            styles.check(R.id.dialog_bubble_design_whatsapp);
        } else if(bubbleStyle.equals("BUBBLE_TWITTER_STYLE")){
            styles.check(R.id.dialog_bubble_design_twitter);
        } else if(bubbleStyle.equals("BUBBLE_STORY_STYLE")){
            styles.check(R.id.dialog_bubble_design_story);
        } else if(bubbleStyle.equals("BUBBLE_WHATSAPP_IOS_STYLE")){
            styles.check(R.id.dialog_bubble_design_whatsapp_ios);
        } else {
            styles.check(R.id.dialog_bubble_design_messenger);
        }
        // The dialog is shown and the initial check is made before the change listener is
        // attached, so restoring the saved style does not write it back.
        show();

        cancel.setOnClickListener(view -> {
            dismiss();
        });

        ok.setOnClickListener(view -> {
            dismiss();
        });

        // Each check writes the matching style string. Any id not listed, such as the messenger
        // button, writes "BUBBLE_MESSENGER_STYLE". This mirrors the else branch above, so a saved
        // messenger value reopens on the same button.
        styles.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.dialog_bubble_design_iphone:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
                    break;
                case R.id.dialog_bubble_design_instagram:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_INSTAGRAM_STYLE");
                    break;
                case R.id.dialog_bubble_design_whatsapp:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_WHATSAPP_STYLE");
                    break;
                case R.id.dialog_bubble_design_whatsapp_ios:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_WHATSAPP_IOS_STYLE");
                    break;
                case R.id.dialog_bubble_design_twitter:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_TWITTER_STYLE");
                    break;
                case R.id.dialog_bubble_design_story:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_STORY_STYLE");
                    break;
                default:
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_MESSENGER_STYLE");
            }

        });
    }
}
