/*
 * Grid of avatar images for either a character or a conversation user, with a single selection.
 * Images come from MemeiDB through loadImages, or are supplied through setImages, addAvatar and
 * removeAvatar. getAvatarCollection hands out the live backing list. Tapping an item selects it
 * and reports it; tapping the selected item again clears the selection and reports null.
 * selectedIndex is the only selection state, and the holder shows the tick icon when the bound
 * position equals it.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.List;

public class CharacterGalleryAdapter extends RecyclerView.Adapter<CharacterGalleryAdapter.ProfileViewHolder> {

    public interface CharacterGalleryEvents {
        void onGalleryItemSelected(CharacterAvatar avatar, int idx);
    }

    private final Context context;
    private ArrayList<CharacterAvatar> gallery;
    private CharacterGalleryEvents events;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;

    public CharacterGalleryAdapter(Context context, boolean isCharacter, String id, CharacterGalleryEvents events) {
        this.context = context;
        this.gallery = new ArrayList<>();
        this.events = events;

        // With an empty or null id nothing is loaded, and the gallery stays empty until setImages
        // or loadImages is called.
        if (!TextUtils.isEmpty(id)) {
            loadImages(isCharacter, id);
        }
    }

    /**
     * Both overloads copy the given avatars into the existing list and redraw every item; Java
     * picks the ArrayList overload when it is given an ArrayList.
     */
    public void setImages(List<CharacterAvatar> avatars) {
        gallery.clear();
        gallery.addAll(avatars);
        notifyDataSetChanged();
    }

    public void setImages(ArrayList<CharacterAvatar> avatars) {
        gallery.clear();
        gallery.addAll(avatars);
        notifyDataSetChanged();
    }

    public void loadImages(boolean isCharacter, String id) {
        ArrayList<CharacterAvatar> avatars;

        // isCharacter decides which DB lookup receives the id.
        if (isCharacter)
            avatars = MemeiDB.getInstance().getCharacterAvatars(id);
        else
            avatars = MemeiDB.getInstance().getConversationUserAvatars(id);

        gallery.clear();
        gallery.addAll(avatars);
        notifyDataSetChanged();
    }

    /**
     * Appends the avatar and notifies only the new last index; with 4 items, for example, the new
     * avatar lands at position 4.
     */
    public void addAvatar(CharacterAvatar avatar) {
        gallery.add(avatar);
        notifyItemInserted(gallery.size() - 1);
    }

    /**
     * Only the removed item is notified, and selectedIndex is left unchanged.
     */
    public void removeAvatar(int position) {
        gallery.remove(position);
        notifyItemRemoved(position);
    }

    public void resetSelection() {
        this.selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself rather than a copy, so changes made through it skip the
     * adapter's notifications.
     */
    public ArrayList<CharacterAvatar> getAvatarCollection() {
        return gallery;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_character_gallery, parent, false);
        ProfileViewHolder viewHolder = new ProfileViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // The holder's adapter position replaces the passed index, and both the click handler and
        // the tick check use it.
        position = holder.getAdapterPosition();
        final CharacterAvatar avatar = gallery.get(position);
        final int click = position;

        holder.itemView.setOnClickListener(view -> {
            // Deselecting redraws only this item. Selecting redraws every item so that the
            // previously selected one loses its tick.
            if (this.selectedIndex == click) {
                this.selectedIndex = -1;
                events.onGalleryItemSelected(null, click);
                notifyItemChanged(click);
            } else {
                this.selectedIndex = click;
                events.onGalleryItemSelected(avatar, click);
                notifyDataSetChanged();
            }
        });

        holder.bindImage(avatar.getImageData(), selectedIndex == click);
    }

    @Override
    public int getItemCount() {
        return gallery.size();
    }


    class ProfileViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView galleryImage;
        ImageView selectedIcon;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            galleryImage = (RoundedImageView) itemView.findViewById(R.id.item_character_gallery_image);
            selectedIcon = (ImageView) itemView.findViewById(R.id.item_character_gallery_selected);
        }

        public void bindImage(final String url, boolean isSelected) {

            selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            // With a null url the tick state is still updated, but the image from a previous bind
            // stays in place.
            if (url == null)
                return;

            // Both branches load the url as a bitmap; the second one wraps the call so that an
            // exception thrown while starting the load is caught and ignored.
            if (url.contains("firebasestorage.googleapis.com")) {
                Glide
                        .with(galleryImage.getContext())
                        .asBitmap()
                        .load(url)
                        .into(galleryImage);
            } else {
                try {
                    Glide
                            .with(galleryImage.getContext())
                            .asBitmap()
                            .load(url)
                            .into(galleryImage);
                } catch (Exception e) {
                }
            }
        }
    }
}
