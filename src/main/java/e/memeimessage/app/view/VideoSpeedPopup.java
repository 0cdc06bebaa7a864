/*
 * A small dialog for picking a whole-number speed multiplier between 1 and 4. The plus and minus
 * buttons change the count and its "X" label, and OK passes the count to the callback and closes
 * the dialog. It is shown as soon as it is built.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import e.memeimessage.app.R;

public class VideoSpeedPopup extends Dialog {
    private VideoSpeedPopupEvents events;
    private ImageView increase, decrease;
    private TextView ok, speed;
    /**
     * Starts at 1, and the buttons keep it within 1 to 4.
     */
    private int count = 1;

    public interface VideoSpeedPopupEvents{
        void onClose(int speed);
    }

    public VideoSpeedPopup(Context context, VideoSpeedPopupEvents eve) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_video_speed);
        this.events = eve;


        increase = findViewById(R.id.increase);
        decrease = findViewById(R.id.decrease);
        ok = findViewById(R.id.ok);
        speed = findViewById(R.id.speed);
        increase.setOnClickListener(v -> {
            // Stops at 4. From 3, one tap gives 4 and the label "X4"; a further tap leaves both
            // unchanged.
            if (count < 4){
                count++;
            }
            if (count <=4)
                speed.setText("X"+count);
        });

        decrease.setOnClickListener(v -> {
            // Stops at 1, so tapping minus at 1 just sets the "X1" label again.
            if (count > 1){
                count -= 1;
            }
            if (count >=1)
                speed.setText("X"+count);
        });
        // The callback gets the current count before the dialog is dismissed.
        ok.setOnClickListener(v -> {
            eve.onClose(count);
            dismiss();
        });

        show();
    }
}
