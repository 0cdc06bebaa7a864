/*
 * Dialog that shows itself on construction and offers three avatar choices. A tap on any choice
 * passes one type string to the caller's callback and closes the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.ExternalApps;

public class MeMiProfileAvatarPopup extends Dialog {

    private ImageView male, female, aiImage;
    private AvatarTypePopupCallBack listener;

    public interface AvatarTypePopupCallBack{
        void onSelect(String type);
    }

    public MeMiProfileAvatarPopup(@NonNull Context context, AvatarTypePopupCallBack callBack) {
        super(context);

        View view = getLayoutInflater().inflate(R.layout.dialog_avatar_type, null, false);
        setContentView(view);
        // A transparent background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        male = view.findViewById(R.id.dialog_avatar_type_male);
        female = view.findViewById(R.id.dialog_avatar_type_female);
        aiImage = view.findViewById(R.id.dialog_avatar_type_ai_image);
        listener = callBack;

        female.setOnClickListener(view1 -> {
            // The female and AI image choices send strings from ExternalApps, while the male
            // choice sends the literal "avatar_male"; the callback receives these exact values.
            listener.onSelect(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_FEMALE);
            dismiss();
        });

        male.setOnClickListener(view1 -> {
            listener.onSelect("avatar_male");
            dismiss();
        });

        aiImage.setOnClickListener(view1 -> {
            listener.onSelect(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
            dismiss();
        });
        show();
    }
}
