/*
 * Shows one conversation participant's name, bio, and either a profile avatar or the first letter
 * of their name. The constructor inflates the layout, makes the window background transparent and
 * sets the content view. It then binds the annotated fields with ButterKnife, and it must do so in
 * that order, since the views are looked up in the window. The caller shows the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.ConversationUtils;

public class ConversationUserPopup extends android.app.Dialog {

    @BindView(R.id.dialog_conversation_user_bio)
    TextView mBio;

    @BindView(R.id.dialog_conversation_user_name)
    TextView mName;

    @BindView(R.id.dialog_conversation_user_image)
    RoundedImageView mUserImage;

    @BindView(R.id.dialog_conversation_user_initial)
    TextView mInitial;


    public ConversationUserPopup(Context context, MemeiConvUser user) {
        super(context);
        View decor = getLayoutInflater().inflate(R.layout.dialog_conversation_user, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(decor);

        ButterKnife.bind(this);

        mName.setText(user.getName());
        // A null or empty bio is shown as "Not set".
        mBio.setText((TextUtils.isEmpty(user.getBio())) ? "Not set" : user.getBio());

        // Any non-null URL takes the avatar branch and hides the initial, including an empty
        // string.
        if (user.getProfileURL()!=null)
        {
            mInitial.setVisibility(View.GONE);

            ConversationUtils.setLocalProfileAvatar(mUserImage,user.getProfileURL(),context);
        }
        else
        {
            mInitial.setVisibility(View.VISIBLE);

            // Requires a non-empty name, since charAt(0) throws on an empty string; a name such as
            // "Bob" shows "B".
            mInitial.setText(String.valueOf(user.getName().charAt(0)));
        }

    }
}
