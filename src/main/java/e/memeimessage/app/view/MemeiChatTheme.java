/*
 * Dialog that shows itself and checks the radio button for the saved conversation theme. On every
 * change it writes both the conversation view type and the bubble type of the same name to
 * preferences. Picking a theme therefore also replaces the bubble style set by MemeiBubbleDesign,
 * because both dialogs write CHAT_BUBBLE_TYPE. OK and Cancel only dismiss, since the selection is
 * already stored.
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

public class MemeiChatTheme extends Dialog {

    private RadioGroup styles;
    private TextView ok, cancel;

    public MemeiChatTheme(@NonNull Context context) {
        super(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_themes, null, false);
        // A transparent window background leaves only the inflated layout's own shape visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(dialogView);

        styles = dialogView.findViewById(R.id.dialog_conv_themes);
        ok = dialogView.findViewById(R.id.dialog_conv_theme_ok);
        cancel = dialogView.findViewById(R.id.dialog_conv_theme_cancel);

        // A missing value defaults to the iPhone theme. Unlike the bubble dialog, unknown values
        // here fall back to the iPhone button, while "CONVERSATION_MESSENGER_STYLE" has its own
        // branch.
        String convStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        if(convStyle.equals("CONVERSATION_WHATSAPP_STYLE")){
            styles.check(R.id.dialog_conv_theme_whatsapp);
        } else if(convStyle.equals("CONVERSATION_INSTAGRAM_STYLE")){
            styles.check(R.id.dialog_conv_theme_instagram);
        } else if(convStyle.equals("CONVERSATION_MESSENGER_STYLE")){
            styles.check(R.id.dialog_conv_theme_messenger);
        } else if(convStyle.equals("CONVERSATION_TWITTER_STYLE")){
            styles.check(R.id.dialog_conv_theme_twitter);
        } else if(convStyle.equals("CONVERSATION_STORY_STYLE")){
            styles.check(R.id.dialog_conv_theme_story);
        } else if(convStyle.equals("CONVERSATION_WHATSAPP_IOS_STYLE")){
            styles.check(R.id.dialog_conv_theme_whatsapp_ios);
        } else {
            styles.check(R.id.dialog_conv_theme_iphone);
        }
        // The dialog is shown and checked before the listener is attached, so the initial check
        // saves nothing.
        show();

        cancel.setOnClickListener(view -> {
            dismiss();
        });

        ok.setOnClickListener(view -> {
            dismiss();
        });

        // Each case pairs CONVERSATION_X with BUBBLE_X of the same name. For example, checking the
        // Twitter button stores CONVERSATION_TWITTER_STYLE and BUBBLE_TWITTER_STYLE. Any id not
        // listed, such as the messenger button, stores the messenger pair.
        styles.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.dialog_conv_theme_instagram:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_INSTAGRAM_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_INSTAGRAM_STYLE");
                    break;
                case R.id.dialog_conv_theme_iphone:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
                    break;
                case R.id.dialog_conv_theme_story:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_STORY_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_STORY_STYLE");
                    break;
                case R.id.dialog_conv_theme_twitter:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_TWITTER_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_TWITTER_STYLE");
                    break;
                case R.id.dialog_conv_theme_whatsapp:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_WHATSAPP_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_WHATSAPP_STYLE");
                    break;
                case R.id.dialog_conv_theme_whatsapp_ios:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_WHATSAPP_IOS_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_WHATSAPP_IOS_STYLE");
                    break;
                default:
                    Prefs.putString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_MESSENGER_STYLE");
                    Prefs.putString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_MESSENGER_STYLE");
            }

        });
    }
}
