/*
 * Image message row for group conversations that also shows who sent the image, through an
 * overridden bindAvatar. When the avatar is shown, it uses the profile URL if one is present and
 * hides the initial. Failing that, a non-empty name yields a placeholder icon with the name's
 * first letter in upper case. Otherwise a plain user icon appears without any letter.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.ConversationUtils;

public class GroupImageViewHolder extends ImageViewHolder {
    private RoundedImageView avatar;
    private TextView avatarText;
    private FrameLayout coverFrame;

    public GroupImageViewHolder(View vi) {
        super(vi);

        coverFrame = vi.findViewById(R.id.item_group_message_avatar_frame);
        avatarText = vi.findViewById(R.id.item_group_message_initial);
        avatar = vi.findViewById(R.id.item_group_message_avatar);
    }

    @Override
    public void bindAvatar(MemeiConvUser userWhoseConversation, boolean shown) {
        // A null frame means the inflated layout has no avatar area, so there is nothing to bind.
        if (coverFrame == null) return;

        if (!shown) {
            // Hidden avatars use INVISIBLE, which still occupies layout space, so the image bubble
            // does not shift sideways.
            coverFrame.setVisibility(View.INVISIBLE);

            return;
        }

        coverFrame.setVisibility(View.VISIBLE);

        // The popup is attached whenever the avatar is shown, whichever image source is chosen
        // next.
        ConversationUtils.attachAvatarPopup(avatar, userWhoseConversation);
        if (userWhoseConversation.getProfileURL() != null && !userWhoseConversation.getProfileURL().isEmpty()) {
            String avatarURL = userWhoseConversation.getProfileURL();
            ConversationUtils.setLocalProfileAvatar(avatar, avatarURL, avatar.getContext());
            avatarText.setVisibility(View.GONE);
        } else if (userWhoseConversation.getName() != null && !userWhoseConversation.getName().isEmpty()) {
            Glide.with(avatar.getContext()).load(R.drawable.ic_user2_21).into(avatar);
            avatarText.setVisibility(View.VISIBLE);
            avatarText.setText(String.valueOf(userWhoseConversation.getName().charAt(0)).toUpperCase());
        } else {
            Glide.with(avatar.getContext()).load(R.drawable.ic_user).into(avatar);
            avatarText.setVisibility(View.GONE);
        }
    }
}
