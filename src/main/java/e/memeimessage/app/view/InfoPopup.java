/*
 * Shows a simple dialog with a title, a message and an OK button that dismisses it. The
 * constructor inflates the layout, clears the window background, sets the content view, binds the
 * fields with ButterKnife, fills in the text and shows the dialog, so callers only construct it.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class InfoPopup extends android.app.Dialog {
    @BindView(R.id.dialog_info_title)
    TextView title;

    @BindView(R.id.dialog_info_content)
    TextView message;

    @BindView(R.id.dialog_info_ok)
    TextView mOk;


    public InfoPopup(Context context, String titleTxt, String infoMessage) {
        super(context);

        View decor = getLayoutInflater().inflate(R.layout.dialog_info, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(decor);

        // Must follow setContentView, because the binding looks up the views in the dialog's
        // window.
        ButterKnife.bind(this);

        title.setText(titleTxt);
        message.setText(infoMessage);

        mOk.setOnClickListener(v -> {
            this.dismiss();
        });

        this.show();
    }
}
