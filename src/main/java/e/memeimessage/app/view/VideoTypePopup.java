/*
 * Shows a dialog with a record-video switch followed by a choice of manual, auto or touch video
 * types, and reports the pick to a VideoTypePopupCallbacks listener. The constructor inflates the
 * layout, binds the views, wires the handlers and displays the dialog at once, so callers need
 * only the constructor. The switch writes isRecording, and each type button reads it at click
 * time, passes it to the listener and then dismisses the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;
import e.memeimessage.app.util.ThemeUtils;

public class VideoTypePopup extends Dialog {

    /**
     * Written only by the switch, so it stays false if the user never toggles it.
     */
    private boolean isRecording = false;
    private VideoTypePopupCallbacks listener;
    @BindView(R.id.dialog_video_option_manual)
    Button manual;
    @BindView(R.id.dialog_video_option_auto)
    Button auto;
    @BindView(R.id.dialog_video_option_touch)
    Button touch;
    @BindView(R.id.dialog_video_option_move_next)
    Button moveNext;
    @BindView(R.id.dialog_video_option_type_selection)
    LinearLayout typeSelection;
    @BindView(R.id.dialog_video_option_record_selection)
    LinearLayout recordSelection;
    @BindView(R.id.dialog_video_option_record_video)
    Switch recordVideo;
    @BindView(R.id.dialog_video_type_manual_desc)
    TextView manualDesc;

    public VideoTypePopup(Context context, VideoTypePopupCallbacks listener) {
        super(context);
        View v = getLayoutInflater().inflate(R.layout.dialog_video_options, null, false);
        setContentView(v);
        // Binding must come before the listener setup below, because the view fields are null
        // until this call fills them.
        ButterKnife.bind(this, v);
        this.listener = listener;
        manual.setOnClickListener(manualview -> {
            this.listener.onManual(isRecording);
            this.dismiss();
        });
        auto.setOnClickListener(manualview -> {
            this.listener.onAuto(isRecording);
            this.dismiss();
        });
        touch.setOnClickListener(touchview -> {
            this.listener.onTouch(isRecording);
            this.dismiss();
        });

        // Moves from the recording step to the type step by swapping the visibility of the two
        // panels; the dialog stays open.
        moveNext.setOnClickListener(moveNextview -> {

            recordSelection.setVisibility(View.GONE);
            typeSelection.setVisibility(View.VISIBLE);
        });

        recordVideo.setOnCheckedChangeListener((buttonView, isChecked) -> isRecording = isChecked);

        // Under the story theme only the auto and touch choices remain.
        if (ThemeUtils.isStoryTheme()) {
            manual.setVisibility(View.GONE);
            manualDesc.setVisibility(View.GONE);
        }

        show();
    }

    public interface VideoTypePopupCallbacks {
        void onManual(boolean isRecord);

        void onAuto(boolean isRecord);

        void onTouch(boolean isRecord);
    }
}
