/*
 * Binds a gallery profile card from one of three sources: a contact with a selection mark, an app
 * user shown by a generated user name, or a phone contact. Each bind either loads the remote image
 * and hides the initial, or loads a placeholder and overlays the first character of the display
 * name.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiUser;

public class ProfileViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView initial;
    ImageView avatar;

    ImageView selectedIcon;

    /**
     * Public so that code outside the holder can reach the card, for example to attach click
     * handling.
     */
    public CardView profileCard;

    public ProfileViewHolder(@NonNull View itemView) {
        super(itemView);

        this.name = itemView.findViewById(R.id.item_profile_gallery_name);
        this.initial = itemView.findViewById(R.id.item_profile_gallery_initial);
        this.avatar = itemView.findViewById(R.id.item_profile_gallery_image);

        this.selectedIcon = itemView.findViewById(R.id.item_character_gallery_selected);

        this.profileCard = itemView.findViewById(R.id.item_profile_gallery_card);
    }

    /**
     * Only this variant can show the selected mark; the other two always hide it, which also
     * resets a recycled holder.
     */
    public void bindProfile(MemeiContact contact, boolean hasBeenSelected) {

        name.setText(contact.getName());

        this.selectedIcon.setVisibility(hasBeenSelected? View.VISIBLE : View.GONE);

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the placeholder.
        // That path reads charAt(0), so the name must then be non-empty, and the letter is shown
        // as stored, not upper-cased.
        if(!TextUtils.isEmpty(contact.getImage())) {
            initial.setVisibility(View.GONE);
            Glide.with(this.avatar.getContext()).load(contact.getImage()).into(avatar);
        } else {
            Glide.with(this.avatar.getContext()).load(R.drawable.ic_user2).into(avatar);

            initial.setVisibility(View.VISIBLE);
            initial.setText(String.valueOf(contact.getName().charAt(0)));
        }
    }

    public void bindUserProfile(MemeiUser user) {
        name.setText(user.getGeneratedUserName());
        this.selectedIcon.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(user.getProfileImage())) {
            initial.setVisibility(View.GONE);
            // asBitmap decodes the image as a single still bitmap, so an animated image shows only
            // one frame.
            Glide.with(this.avatar.getContext()).asBitmap().load(user.getProfileImage()).into(avatar);
        } else {
            Glide.with(this.avatar.getContext()).load(R.drawable.ic_user2).into(avatar);

            initial.setVisibility(View.VISIBLE);
            initial.setText(String.valueOf(user.getGeneratedUserName().charAt(0)));
        }
    }

    /**
     * Same as bindProfile, except that the selection mark is always hidden and the image is loaded
     * as a bitmap.
     */
    public void bindPhoneContact(MemeiContact contact) {
        name.setText(contact.getName());
        this.selectedIcon.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(contact.getImage())) {
            initial.setVisibility(View.GONE);
            Glide.with(this.avatar.getContext()).asBitmap().load(contact.getImage()).into(avatar);
        } else {
            Glide.with(this.avatar.getContext()).load(R.drawable.ic_user2).into(avatar);

            initial.setVisibility(View.VISIBLE);
            initial.setText(String.valueOf(contact.getName().charAt(0)));
        }
    }
}
