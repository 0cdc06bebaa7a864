/*
 * Asks the user to start another installed app, found by package name, using a message that names
 * the app. Cancel only dismisses. OK asks the package manager for the app's launch intent, starts
 * it when one exists and dismisses in every case, so a missing or non-launchable package just
 * closes the dialog. The caller shows the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import e.memeimessage.app.R;

public class ExAppLaunchPopup extends Dialog {

    private TextView cancel;
    private TextView ok;
    private TextView message;


    public ExAppLaunchPopup(Context context,String exAppPackageName,String exAppName) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ex_app_launch,null,false);
        setContentView(view);

        cancel = (TextView)view.findViewById(R.id.dialog_ex_app_launch_cancel);
        ok = (TextView)view.findViewById(R.id.dialog_ex_app_launch_ok);
        message = (TextView)view.findViewById(R.id.dialog_ex_app_launch_message);

        // For example, an exAppName of "Notes" yields "Notes needs to be running in the
        // Background!".
        message.setText(exAppName+" needs to be running in the Background!");


        cancel.setOnClickListener(v -> this.dismiss());

        ok.setOnClickListener(v -> {

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(exAppPackageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }

            this.dismiss();
        });


    }


}
