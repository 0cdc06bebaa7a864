/*
 * A dialog with one switch and a start button. The button reports the switch state through
 * BackupOptionsListener.onClose and then dismisses. The dialog shows itself from the constructor.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import e.memeimessage.app.R;

public class BackupOptionsPopup  extends Dialog {

    private SwitchCompat mImagesEnabled;
    private Button saveBtn;

    public interface BackupOptionsListener {
        void onClose(boolean imagesEnabled);
    }

    public BackupOptionsPopup(Context context, BackupOptionsListener listener) {

        super(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_backup_options, null, false);
        this.setContentView(contentView);
        mImagesEnabled = contentView.findViewById(R.id.dialog_backup_options_images);
        saveBtn = contentView.findViewById(R.id.dialog_backup_options_start);


        // Showing before the click listener is attached is harmless, because no click can be
        // handled until the constructor returns.
        show();

        saveBtn.setOnClickListener(v -> {
            // Closing by back button or outside touch skips this, so onClose is not called in that
            // case.
            listener.onClose(mImagesEnabled.isChecked());
            dismiss();
        });

    }
}
