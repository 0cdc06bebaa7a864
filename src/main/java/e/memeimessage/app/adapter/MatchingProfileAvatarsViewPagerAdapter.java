/*
 * Provides the pages of a pager that shows a matching profile's avatars, one CharacterAvatar per
 * page.
 */
package e.memeimessage.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.MatchingProfileAvatarGalleryHolder;
import e.memeimessage.app.model.CharacterAvatar;

import java.util.ArrayList;
import java.util.List;

public class MatchingProfileAvatarsViewPagerAdapter extends RecyclerView.Adapter<MatchingProfileAvatarGalleryHolder> {

    private List<CharacterAvatar> avatars;
    public MatchingProfileAvatarsViewPagerAdapter(List<CharacterAvatar> avatars) {
        // An empty list is swapped for a single default CharacterAvatar, so the pager always has
        // at least one page. A non-empty list is kept as the same object, not copied.
        if(avatars.size() > 0) {
            this.avatars = avatars;
        } else {
            this.avatars = new ArrayList<>();
            this.avatars.add(new CharacterAvatar());
        }
    }

    @NonNull
    @Override
    public MatchingProfileAvatarGalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_matching_profile_avatar_gallery, parent, false);
        return new MatchingProfileAvatarGalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchingProfileAvatarGalleryHolder holder, int position) {
        // Overwrites the position parameter with the holder's current adapter position before
        // looking up the avatar.
        position = holder.getAdapterPosition();
        holder.setAvatar(avatars.get(position));
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }
}
