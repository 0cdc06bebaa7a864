/*
 * Shows the signed-in user's own profile: name, username, bio, pronouns, avatar, stats, friends
 * and followers galleries, and their characters. onCreate only builds the adapters and hides the
 * actions meant for other users' profiles. onResume reloads every section each time the screen
 * returns, so changes made in OwnProfileEdit appear on return. Data comes from UserController
 * keyed by AuthController's UID, from the local MemeiDB for the character count, and from the
 * gallery adapters, which report their sizes back through onFriendsLoaded and onFollowersLoaded.
 * Taps on a friend or a character open that remote profile screen.
 */
package e.memeimessage.app.screens.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharactersAdapter;
import e.memeimessage.app.adapter.FriendsGalleryViewPagerAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.characters.remote.RemoteCharacterProfile;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

public class OwnProfile extends AppCompatActivity implements FriendsGalleryViewPagerAdapter.FriendsAdapterEvents,
        CharactersAdapter.ProfileAdapterEvents{

    @BindView(R.id.user_profile_image)
    RoundedImageView profileImage;

    @BindView(R.id.user_profile_initial)
    TextView avatarInitial;

    @BindView(R.id.user_profile_username)
    TextView usernameText;

    @BindView(R.id.user_profile_name)
    TextView nameText;

    @BindView(R.id.user_profile_statusBar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.user_profile_stats_followers)
    TextView characterFollowersCountStat;

    @BindView(R.id.user_profile_stats_characters)
    TextView characterCountStat;

    @BindView(R.id.user_profile_stats_following)
    TextView friendsCount;

    @BindView(R.id.remote_user_profile_actions)
    LinearLayout remoteProfileActions;

    @BindView(R.id.user_profile_bio)
    TextView bio;

    @BindView(R.id.user_profile_pronouns)
    TextView pronouns;

    @BindView(R.id.user_profile_friends_pager)
    ViewPager2 friendsPager;

    @BindView(R.id.user_profile_followers_pager)
    ViewPager2 followersPager;

    @BindView(R.id.user_profile_friends_pager_dots)
    DotsIndicator friendsPaginationDots;

    @BindView(R.id.user_profile_followers_pager_dots)
    DotsIndicator followersPaginationDots;

    @BindView(R.id.user_profile_friends_info)
    TextView friendsEmptyInfo;

    @BindView(R.id.user_profile_followers_info)
    TextView followersEmptyInfo;

    @BindView(R.id.user_profile_remote_characters_recycler)
    RecyclerView charactersRecycler;

    @BindView(R.id.user_profile_remote_characters_info)
    TextView remoteCharactersInfo;

    private UserController userController;
    private AuthController authController;
    private FriendsGalleryViewPagerAdapter friendsPagerAdapter;
    private FriendsGalleryViewPagerAdapter followersPagerAdapter;
    private CharactersAdapter charactersAdapter;
    /**
     * Local database; used here only for the characters stat.
     */
    private MemeiDB memeiDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme((Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        setContentView(R.layout.activity_own_profile);
        ButterKnife.bind(this);

        userController = UserController.getInstance();
        authController = AuthController.getInstance();
        memeiDB = MemeiDB.getInstance();

        charactersAdapter = new CharactersAdapter(this, Conversation.CHARACTER_TYPE_GENERAL, this);
        charactersRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL));
        charactersRecycler.setAdapter(charactersAdapter);

        // Two separate instances of the same gallery adapter: onResume fills one with friends and
        // the other with followers, and both report back to this activity.
        friendsPagerAdapter = new FriendsGalleryViewPagerAdapter(this);
        friendsPager.setAdapter(friendsPagerAdapter);

        friendsPaginationDots.setViewPager2(friendsPager);

        followersPagerAdapter = new FriendsGalleryViewPagerAdapter(this);
        followersPager.setAdapter(followersPagerAdapter);

        followersPaginationDots.setViewPager2(followersPager);

        // This is the user's own profile, so the action row meant for other users' profiles stays
        // hidden.
        remoteProfileActions.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        memeiStatusBar.init(this, false);
        populateUserProfile();
        populateProfileStats();
        // Both loads use the signed-in user's UID, and their sizes arrive through onFriendsLoaded
        // and onFollowersLoaded.
        friendsPagerAdapter.loadFriends(authController.getUID());
        followersPagerAdapter.loadFollowers(authController.getUID());
        super.onResume();
    }

    private void populateProfileStats() {
        // The characters stat counts characters stored in the local database, not the remote list
        // loaded in populateUserProfile.
        int characterCounts = memeiDB.getCharacterCount();
        characterCountStat.setText(characterCounts+"");
    }

    private void populateUserProfile() {
        userController.getRemoteCharacters("", authController.getUID(), profiles -> {
            // The empty-state text shows only when the fetched list is empty; the adapter receives
            // the list either way.
            remoteCharactersInfo.setVisibility(profiles.size() > 0 ? View.GONE : View.VISIBLE);
            charactersAdapter.setProfiles(profiles);
        });

        userController.getUserById(authController.getUID(), new UserController.UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser user) {
                String username = user.getUsername();
                String name = user.getName();
                // Username is written only when non-empty, so otherwise the view keeps whatever it
                // held; bio, pronouns and name fall back to "Not set".
                if (!TextUtils.isEmpty(username))
                    usernameText.setText(user.getUsername());
                bio.setText(!TextUtils.isEmpty(user.getBio())?user.getBio():"Not set");
                pronouns.setText(!TextUtils.isEmpty(user.getPronouns())?user.getPronouns():"Not set");
                nameText.setText(!TextUtils.isEmpty(name)?user.getName():"Not set");
                // The followers stat comes from the user record, while the following stat is set
                // from the friends gallery's count in onFriendsLoaded.
                characterFollowersCountStat.setText(user.getStat_followersCount()+"");
                // With an image URL, Picasso loads it into the rounded view and the initial is
                // hidden. Without one, the initial shows the upper-cased first letter of the name,
                // or else of the username; for example, the name "ada" gives "A". When both are
                // empty, the initial's text is left unchanged.
                if (!TextUtils.isEmpty(user.getProfileImage())){
                    avatarInitial.setVisibility(View.GONE);
                    Picasso.get().load(user.getProfileImage()).into(profileImage);
                }else{
                    avatarInitial.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(name))
                        avatarInitial.setText(String.valueOf(name.charAt(0)).toUpperCase());
                    else if (!TextUtils.isEmpty(username))
                        avatarInitial.setText(String.valueOf(username.charAt(0)).toUpperCase());
                }
            }

            // A failed lookup changes nothing, so the views keep what the layout or an earlier
            // load put there.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    @OnClick(R.id.user_profile_edit)
    public void onEditPressed(View view) {
        startActivity(new Intent(this, OwnProfileEdit.class));
    }

    @OnClick(R.id.user_profile_back)
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    public void onFriendsLoaded(int totalFriends) {
        // Zero friends shows the empty text; the same count also fills the following stat.
        friendsEmptyInfo.setVisibility((totalFriends>0)?View.GONE:View.VISIBLE);
        friendsCount.setText(totalFriends+"");
    }

    @Override
    public void onFollowersLoaded(int followersCount) {
        followersEmptyInfo.setVisibility((followersCount > 0)?View.GONE:View.VISIBLE);
        // With no followers the pager is hidden too, leaving only the empty text.
        followersPager.setVisibility((followersCount > 0)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onFriendPress(MemeiUser friend) {
        Intent userProfileIntent = new Intent(this, RemoteUserProfile.class);
        // Only the friend's UID is passed to the remote profile screen.
        userProfileIntent.putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, friend.getUid());
        startActivity(userProfileIntent);
    }

    @Override
    public void onCharacterPress(MemeiContact char_profile, int position) {
        Intent characterProfileIntent = new Intent(this, RemoteCharacterProfile.class);
        // Only the character's id is passed to the remote character screen.
        characterProfileIntent.putExtra(IntentData.EXTRA_REMOTE_CHARACTER_ID, char_profile.getId());
        startActivity(characterProfileIntent);
    }
}
