/*
 * Shows one character avatar image in a gallery row. ButterKnife.bind fills roundedImageView
 * through its binding class in the constructor, before setAvatar can use it.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.model.CharacterAvatar;

public class MatchingProfileAvatarGalleryHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_matching_profile_avatar_gallery_image)
    public ImageView roundedImageView;

    public MatchingProfileAvatarGalleryHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this,itemView);
    }

    public void setAvatar(CharacterAvatar characterAvatar) {

        // Image data is loaded as a bitmap through the application-scoped Glide, and null data
        // starts no request.
        if(characterAvatar.getImageData() != null) {
            Glide.with(MemeiApplication.getInstance())
                    .asBitmap()
                    .load(characterAvatar.getImageData())
                    .into(roundedImageView);
        }
    }
}
