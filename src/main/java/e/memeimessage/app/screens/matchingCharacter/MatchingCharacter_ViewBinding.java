/*
 * Connects MatchingCharacter's eight @BindView fields to the views with matching ids under a root
 * view, and sets them back to null on unbind. The one-argument constructor uses the activity
 * window's decor view as that root.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import e.memeimessage.app.R;

public class MatchingCharacter_ViewBinding implements Unbinder {
  private MatchingCharacter target;

  public MatchingCharacter_ViewBinding(MatchingCharacter target) {
    // Delegates to the two-argument constructor, which does the actual lookups.
    this(target, target.getWindow().getDecorView());
  }

  public MatchingCharacter_ViewBinding(MatchingCharacter target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is not found or the view is not of the given class,
    // and the quoted field name is used in its error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.matching_profile_username, "field 'name'", TextView.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.matching_profile_bio, "field 'bio'", TextView.class);
    target.avatarsGallery = Utils.findRequiredViewAsType(source, R.id.matching_profile_avatar_gallery, "field 'avatarsGallery'", ViewPager2.class);
    target.galleryDots = Utils.findRequiredViewAsType(source, R.id.matching_profile_avatar_gallery_dots, "field 'galleryDots'", DotsIndicator.class);
    target.genderIcon = Utils.findRequiredViewAsType(source, R.id.match_character_gender_icon, "field 'genderIcon'", ImageView.class);
    target.genderText = Utils.findRequiredViewAsType(source, R.id.match_character_gender, "field 'genderText'", TextView.class);
    target.languageText = Utils.findRequiredViewAsType(source, R.id.match_character_language_name, "field 'languageText'", TextView.class);
    target.languageIcon = Utils.findRequiredViewAsType(source, R.id.match_character_language_flag, "field 'languageIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MatchingCharacter target = this.target;
    // Unbinding can happen once only. target is cleared first, so a second call reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.bio = null;
    target.avatarsGallery = null;
    target.galleryDots = null;
    target.genderIcon = null;
    target.genderText = null;
    target.languageText = null;
    target.languageIcon = null;
  }
}
