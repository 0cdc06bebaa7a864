// Stand-in for FancyToast (shashank sony, not served): a Toast whose rounded background colour tells its type.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class FancyToast {

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int WARNING = 2;

    private static final int WARNING_COLOR = Color.rgb(255, 169, 0);

    /** With androidIcon the app's icon is shown beside the message. */
    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(type == WARNING ? WARNING_COLOR : Color.DKGRAY);
        background.setCornerRadius(8 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackground(background);
        int padding = (int) (12 * density);
        text.setPadding(padding, padding, padding, padding);
        if (androidIcon) {
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            int size = (int) (24 * density);
            icon.setBounds(0, 0, size, size);
            text.setCompoundDrawables(icon, null, null, null);
            text.setCompoundDrawablePadding(padding);
        }

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }
}
