/*
 * A confirmation dialog with OK and cancel labels. OK calls events.onChanged and closes; cancel
 * only closes. ButterKnife binds both views before their listeners are attached, and the dialog
 * shows itself at the end of the constructor.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class ChangeViewPointUserPopup extends Dialog {

    @BindView(R.id.dialog_change_view_point_user_ok)
    TextView mOk;

    @BindView(R.id.dialog_change_view_point_user_cancel)
    TextView mCancel;

    public interface ChangeViewPointUserEvents {
        void onChanged();
    }

    public ChangeViewPointUserPopup(@NonNull Context context, ChangeViewPointUserEvents events) {

        super(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_change_view_point_user, null, false);
        // The transparent background lets only the layout's own shape show, instead of the default
        // dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(contentView);
        ButterKnife.bind(this);


        mOk.setOnClickListener(view -> {
            // onChanged runs before dismiss, so the callback happens while the dialog is still
            // showing.
            events.onChanged();
            dismiss();
        });

        mCancel.setOnClickListener(view -> {
            dismiss();
        });

        show();
    }
}
