/*
 * Connects MatchingProfileAvatarGalleryHolder to its layout for ButterKnife. The constructor
 * stores the holder and assigns roundedImageView from the required view id, and unbind clears
 * both.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class MatchingProfileAvatarGalleryHolder_ViewBinding implements Unbinder {
  private MatchingProfileAvatarGalleryHolder target;

  public MatchingProfileAvatarGalleryHolder_ViewBinding(MatchingProfileAvatarGalleryHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or has a different type, naming the field in the message.
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.item_matching_profile_avatar_gallery_image, "field 'roundedImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MatchingProfileAvatarGalleryHolder target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roundedImageView = null;
  }
}
