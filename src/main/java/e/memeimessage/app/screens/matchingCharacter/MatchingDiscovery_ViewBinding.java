/*
 * Connects the discovery screen's widgets to fields of its activity, and later disconnects them.
 * Construction looks up each view by resource id under a root view and stores it, typed, straight
 * into a package-private field of the target. Unbind drops the target and nulls those same fields,
 * so the released views can no longer be reached through the activity.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.yuyakaido.android.cardstackview.CardStackView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class MatchingDiscovery_ViewBinding implements Unbinder {
  private MatchingDiscovery target;

  public MatchingDiscovery_ViewBinding(MatchingDiscovery target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an exception naming the field if the id is missing from the view tree or
   * the view has another type, so the layout and these fields must stay in step.
   */
  public MatchingDiscovery_ViewBinding(MatchingDiscovery target, View source) {
    this.target = target;

    target.profilesStack = Utils.findRequiredViewAsType(source, R.id.matching_discovery_stack, "field 'profilesStack'", CardStackView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.matching_discovery_status_bar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.matching_discovery_empty, "field 'emptyLayout'", LinearLayout.class);
    target.reactionLayout = Utils.findRequiredViewAsType(source, R.id.matching_discovery_reaction_layout, "field 'reactionLayout'", ConstraintLayout.class);
    target.likeBtn = Utils.findRequiredViewAsType(source, R.id.matching_discovery_like, "field 'likeBtn'", CardView.class);
    target.dislikeBtn = Utils.findRequiredViewAsType(source, R.id.matching_discovery_dislike, "field 'dislikeBtn'", CardView.class);
    target.ownMatchAvatar = Utils.findRequiredViewAsType(source, R.id.matching_discovery_own_avatar, "field 'ownMatchAvatar'", RoundedImageView.class);
    target.remainingQuota = Utils.findRequiredViewAsType(source, R.id.matching_discovery_remaining_quota, "field 'remainingQuota'", TextView.class);
    target.remainingQuotaLayout = Utils.findRequiredViewAsType(source, R.id.matching_discovery_remaining_quota_layout, "field 'remainingQuotaLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MatchingDiscovery target = this.target;
    // A second call throws because the first call already cleared the target reference. Clearing
    // the reference before nulling the fields makes the instance single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilesStack = null;
    target.memeiStatusBar = null;
    target.emptyLayout = null;
    target.reactionLayout = null;
    target.likeBtn = null;
    target.dislikeBtn = null;
    target.ownMatchAvatar = null;
    target.remainingQuota = null;
    target.remainingQuotaLayout = null;
  }
}
