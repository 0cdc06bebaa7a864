/*
 * Wires an OwnProfile's view fields to the views in its layout, attaches two click handlers, and
 * undoes both on unbind. The constructor looks up nineteen views by id, each required and
 * type-checked. It then finds the edit and back views and gives each a DebouncingOnClickListener
 * that calls onEditPressed or onBackPressed with the clicked view. Those two views are kept in
 * view7f0a05a2 and view7f0a0437 only so that unbind can remove their listeners. unbind clears the
 * target and all fields, so a second call throws IllegalStateException.
 */
package e.memeimessage.app.screens.profile;

import android.view.View;
import android.widget.LinearLayout;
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

public class OwnProfile_ViewBinding implements Unbinder {
    private OwnProfile target;

    /**
     * Holds the edit view from the constructor until unbind removes its listener.
     */
    private View view7f0a05a2;

    /**
     * Holds the back view, for the same purpose.
     */
    private View view7f0a0437;

    public OwnProfile_ViewBinding(OwnProfile target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final so that the anonymous listeners below can capture it.
     */
    public OwnProfile_ViewBinding(final OwnProfile target, View source) {
        this.target = target;

        // Reused for both click-target lookups.
        View view;
        target.usernameText = Utils.findRequiredViewAsType(source, R.id.user_profile_username, "field 'usernameText'", TextView.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.user_profile_image, "field 'profileImage'", RoundedImageView.class);
        target.avatarInitial = Utils.findRequiredViewAsType(source, R.id.user_profile_initial, "field 'avatarInitial'", TextView.class);
        target.nameText = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'nameText'", TextView.class);
        target.pronouns = Utils.findRequiredViewAsType(source, R.id.user_profile_pronouns, "field 'pronouns'", TextView.class);
        target.bio = Utils.findRequiredViewAsType(source, R.id.user_profile_bio, "field 'bio'", TextView.class);
        target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.user_profile_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
        target.charactersRecycler = Utils.findRequiredViewAsType(source, R.id.user_profile_remote_characters_recycler, "field 'charactersRecycler'", RecyclerView.class);
        target.remoteCharactersInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_remote_characters_info, "field 'remoteCharactersInfo'", TextView.class);
        target.remoteProfileActions = Utils.findRequiredViewAsType(source, R.id.remote_user_profile_actions, "field 'remoteProfileActions'", LinearLayout.class);
        target.friendsPager = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_pager, "field 'friendsPager'", ViewPager2.class);
        target.friendsPaginationDots = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_pager_dots, "field 'friendsPaginationDots'", DotsIndicator.class);
        target.friendsEmptyInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_friends_info, "field 'friendsEmptyInfo'", TextView.class);
        target.followersPager = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_pager, "field 'followersPager'", ViewPager2.class);
        target.followersPaginationDots = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_pager_dots, "field 'followersPaginationDots'", DotsIndicator.class);
        target.followersEmptyInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_followers_info, "field 'followersEmptyInfo'", TextView.class);
        target.characterCountStat = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_characters, "field 'characterCountStat'", TextView.class);
        target.characterFollowersCountStat = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_followers, "field 'characterFollowersCountStat'", TextView.class);
        target.friendsCount = Utils.findRequiredViewAsType(source, R.id.user_profile_stats_following, "field 'friendsCount'", TextView.class);
        // findRequiredView checks only that the view exists, not its type, because only View's
        // setOnClickListener is needed. The description names the method to call and appears in
        // the error if the id is missing.
        view = Utils.findRequiredView(source, R.id.user_profile_edit, "method 'onEditPressed'");
        view7f0a05a2 = view;
        // DebouncingOnClickListener ignores further clicks on any view using it until it
        // re-enables itself through a post to the main thread, so a burst of taps triggers
        // onEditPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onEditPressed(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.own_profile_back, "method 'onBackPressed'");
        view7f0a0437 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed, so this calls an onBackPressed overload that takes a
                // View, not the no-argument Activity method.
                target.onBackPressed(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        OwnProfile target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.usernameText = null;
        target.profileImage = null;
        target.avatarInitial = null;
        target.nameText = null;
        target.pronouns = null;
        target.bio = null;
        target.memeiStatusBar = null;
        target.charactersRecycler = null;
        target.remoteCharactersInfo = null;
        target.remoteProfileActions = null;
        target.friendsPager = null;
        target.friendsPaginationDots = null;
        target.friendsEmptyInfo = null;
        target.followersPager = null;
        target.followersPaginationDots = null;
        target.followersEmptyInfo = null;
        target.characterCountStat = null;
        target.characterFollowersCountStat = null;
        target.friendsCount = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // listeners pointing at the old target.
        view7f0a05a2.setOnClickListener(null);
        view7f0a05a2 = null;
        view7f0a0437.setOnClickListener(null);
        view7f0a0437 = null;
    }
}
