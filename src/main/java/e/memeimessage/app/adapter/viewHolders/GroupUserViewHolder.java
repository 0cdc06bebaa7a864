/*
 * Row in a list of group members, with a selection marker, a swipe layout holding a delete action,
 * and an avatar. bindGroupUser sets the name and picks the check icon or the empty circle from
 * isSelected. It then shows either the profile image or a placeholder with the name's first
 * letter.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.ConversationUtils;

public class GroupUserViewHolder extends RecyclerView.ViewHolder {
    private final RoundedImageView userAvatar;
    public ImageView selection;
    public TextView initial;
    public TextView userName;
    public TextView delete;
    public SwipeRevealLayout swipeRevealLayout;

    public GroupUserViewHolder(View v) {
        super(v);

        userAvatar = v.findViewById(R.id.item_group_user_image);
        selection = v.findViewById(R.id.item_group_user_selection);
        initial = v.findViewById(R.id.item_group_user_initial);
        userName = v.findViewById(R.id.item_group_user_name);
        delete = v.findViewById(R.id.item_group_user_delete);
        swipeRevealLayout = v.findViewById(R.id.item_group_user_swipe_layout);
    }

    public void bindGroupUser(MemeiConvUser user, boolean isSelected) {
        userName.setText(user.getName());
        selection.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);

        String avatarURL = user.getProfileURL();

        // TextUtils.isEmpty treats null and the empty string alike, so either one falls through to
        // the placeholder.
        if (!TextUtils.isEmpty(avatarURL)) {
            // The initial is hidden with INVISIBLE, which keeps its layout space, while the
            // profile image is set.
            initial.setVisibility(View.INVISIBLE);
            ConversationUtils.setLocalProfileAvatar(userAvatar, avatarURL, userAvatar.getContext());
        } else {
            initial.setVisibility(View.VISIBLE);
            Glide.with(userAvatar.getContext()).load(R.drawable.ic_user2_21).into(userAvatar);
            String name = user.getName();
            // Unlike the group message holders, this letter is not upper-cased, so "mia" shows
            // "m"; an empty or null name leaves the initial blank.
            initial.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0)));
        }
    }
}
