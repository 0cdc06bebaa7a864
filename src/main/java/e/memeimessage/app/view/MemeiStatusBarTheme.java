/*
 * A dialog that lists the two status-bar styles as radio buttons and checks the one that is
 * stored. Each radio change writes the new style to preferences at once and notifies the listener.
 * The constructor shows the dialog itself, and OK and Cancel both only dismiss it, so Cancel does
 * not undo a choice already saved.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class MemeiStatusBarTheme extends Dialog {

    private final TextView ok;
    private final RadioGroup styles;
    private final TextView cancel;

    public MemeiStatusBarTheme(Context context, StatusBarChangeListener listener) {
        super(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_status_bar_themes, null, false);
        setContentView(dialogView);
        this.styles = dialogView.findViewById(R.id.dialog_status_bar_theme_themes);
        this.ok = dialogView.findViewById(R.id.dialog_status_bar_theme_ok);
        this.cancel = dialogView.findViewById(R.id.dialog_status_bar_theme_cancel);
        // A stored value matching neither known style leaves no radio checked.
        String currentStatusBarTheme = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE");
        if (currentStatusBarTheme.equals("STATUS_BAR_IOS_8_STYLE")) {
            this.styles.check(R.id.dialog_status_bar_theme_ios8);
        } else if (currentStatusBarTheme.equals("STATUS_BAR_IOS_X_STYLE")) {
            this.styles.check(R.id.dialog_status_bar_theme_ios_X);
        }

        this.show();

        cancel.setOnClickListener(view -> {
            this.dismiss();
        });

        ok.setOnClickListener(view -> {
            this.dismiss();
        });


        // This listener is attached after the initial check, so preselecting a radio neither
        // rewrites the preference nor notifies the listener.
        styles.setOnCheckedChangeListener((radioGroup, selected) -> {

            switch (selected) {
                case R.id.dialog_status_bar_theme_ios8:
                // Any id other than the second style's radio saves the first style.
                default:
                    Prefs.putString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE");
                   break;
                case R.id.dialog_status_bar_theme_ios_X:
                    Prefs.putString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_X_STYLE");
                    break;
            }

            listener.onStatusBarThemeChange();

        });
    }

    public interface StatusBarChangeListener {
        void onStatusBarThemeChange();
    }

}
