/*
 * Shows one user in an invite search list, either with the user's profile image or with a default
 * icon and the first letter of the generated user name. The fields are public, so code holding the
 * holder can reach the row views directly.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiUser;

public class InviteSearchUserViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout layout;
    public TextView userName;
    public RoundedImageView userAvatar;
    public TextView userInitial;

    public InviteSearchUserViewHolder(View itemView) {
        super(itemView);

        layout = itemView.findViewById(R.id.item_search_invite_layout);
        userName = itemView.findViewById(R.id.item_search_invite_user_name);
        userInitial = itemView.findViewById(R.id.item_search_invite_initial);
        userAvatar = itemView.findViewById(R.id.item_search_invite_avatar);
    }

    public void bindSearchUser(MemeiUser user) {
        userName.setText(user.getGeneratedUserName());

        // Any non-null image reference hides the initial and is handed to Glide.
        if (user.getProfileImage() != null) {
            userInitial.setVisibility(View.GONE);

            Glide.with(userAvatar.getContext())
                    .load(user.getProfileImage())
                    .into(userAvatar);
        } else {
            userInitial.setVisibility(View.VISIBLE);

            // Uppercases the first character, so "bob" shows "B"; this needs a non-empty generated
            // user name.
            String initial = (user.getGeneratedUserName().charAt(0) + "").toUpperCase();

            userInitial.setText(initial);

            Glide.with(userAvatar.getContext())
                    .load(R.drawable.ic_user2_21)
                    .into(userAvatar);
        }
    }
}
