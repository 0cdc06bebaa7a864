/*
 * Connects RemoteUserProfile's annotated fields and click handlers to the views under a given
 * root, and detaches them in unbind. The constructor finds each required view by id, checks its
 * type and stores it on the activity. For the back, message and friend-action views it installs a
 * DebouncingOnClickListener that forwards the click to the matching activity method. unbind may
 * run once: it nulls every field it set and removes the three click listeners it installed.
 */
package e.memeimessage.app.screens.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteUserProfile_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RemoteUserProfile target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View friendActionView;

  private View friendMessageActionView;

  private View backView;

  /**
   * Uses the window's decor view as the search root so every id in the activity's content layout
   * can be found.
   */
  public RemoteUserProfile_ViewBinding(RemoteUserProfile target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemoteUserProfile_ViewBinding(final RemoteUserProfile target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is absent or the view is not of the
    // requested class, so a layout change surfaces at bind time.
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.user_profile_username, "field 'usernameText'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.user_profile_image, "field 'profileImage'", RoundedImageView.class);
    target.avatarInitial = Utils.findRequiredViewAsType(source, R.id.user_profile_initial, "field 'avatarInitial'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'nameText'", TextView.class);
    target.pronouns = Utils.findRequiredViewAsType(source, R.id.user_profile_pronouns, "field 'pronouns'", TextView.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.user_profile_bio, "field 'bio'", TextView.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.user_profile_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
    target.topLeftAction = Utils.findRequiredViewAsType(source, R.id.user_profile_edit, "field 'topLeftAction'", ImageView.class);
    target.charactersRecycler = Utils.findRequiredViewAsType(source, R.id.user_profile_remote_characters_recycler, "field 'charactersRecycler'", RecyclerView.class);
    target.remoteCharactersInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_remote_characters_info, "field 'remoteCharactersInfo'", TextView.class);
    // The friend-action view serves both as a field and as a click target, so it is looked up once
    // and then cast to ImageView.
    view = Utils.findRequiredView(source, R.id.own_profile_action, "field 'friendAction' and method 'onProfileActionPressed'");
    target.friendAction = Utils.castView(view, R.id.own_profile_action, "field 'friendAction'", ImageView.class);
    friendActionView = view;
    // The debouncing wrapper drops clicks that follow one another too quickly; the activity later
    // replaces this listener on the same view with its own.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileActionPressed(v);
      }
    });
    // The message button gets the same two-step lookup and a debounced forward to
    // onMessagePressed, which guards against a second tap starting a parallel lookup.
    view = Utils.findRequiredView(source, R.id.own_profile_message, "field 'friendMessageAction' and method 'onMessagePressed'");
    target.friendMessageAction = Utils.castView(view, R.id.own_profile_message, "field 'friendMessageAction'", Button.class);
    friendMessageActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessagePressed(v);
      }
    });
    target.friendBlockAction = Utils.findRequiredViewAsType(source, R.id.own_profile_block, "field 'friendBlockAction'", Button.class);
    target.followersPager = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_pager, "field 'followersPager'", ViewPager2.class);
    target.followersPaginationDots = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_pager_dots, "field 'followersPaginationDots'", DotsIndicator.class);
    target.followersEmptyInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_info, "field 'followersEmptyInfo'", TextView.class);
    target.friendsPaginationDots = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_pager_dots, "field 'friendsPaginationDots'", DotsIndicator.class);
    target.friendsPager = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_pager, "field 'friendsPager'", ViewPager2.class);
    target.friendsEmptyInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_info, "field 'friendsEmptyInfo'", TextView.class);
    target.characterCountStat = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_characters, "field 'characterCountStat'", TextView.class);
    target.characterFollowersCountStat = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_followers, "field 'characterFollowersCountStat'", TextView.class);
    target.characterFollowingCountStat = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_following, "field 'characterFollowingCountStat'", TextView.class);
    // The back button has no field on the activity; only its click handler is bound, so the view
    // is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.own_profile_back, "method 'onBackPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed(v);
      }
    });
  }

  @Override
  public void unbind() {
    RemoteUserProfile target = this.target;
    // Throws on a second call instead of silently clearing already-null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to these views.
    target.usernameText = null;
    target.profileImage = null;
    target.avatarInitial = null;
    target.nameText = null;
    target.pronouns = null;
    target.bio = null;
    target.memeiStatusBar = null;
    target.topLeftAction = null;
    target.charactersRecycler = null;
    target.remoteCharactersInfo = null;
    target.friendAction = null;
    target.friendMessageAction = null;
    target.friendBlockAction = null;
    target.followersPager = null;
    target.followersPaginationDots = null;
    target.followersEmptyInfo = null;
    target.friendsPaginationDots = null;
    target.friendsPager = null;
    target.friendsEmptyInfo = null;
    target.characterCountStat = null;
    target.characterFollowersCountStat = null;
    target.characterFollowingCountStat = null;

    // Setting null removes whichever listener the view holds at this point, including one the
    // activity set over the debounced one.
    friendActionView.setOnClickListener(null);
    friendActionView = null;
    friendMessageActionView.setOnClickListener(null);
    friendMessageActionView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
