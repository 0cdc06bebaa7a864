/*
 * Shows another user's profile inside the shared own-profile layout, with its edit control hidden;
 * the user is identified by the UID passed in the launching intent. Each onResume loads that
 * user's characters, friends and followers into their adapters. It also attaches live listeners
 * for the profile data, the friend status and the block state for both orderings of the two UIDs.
 * Each listener's removal Runnable is stored in profileListeners, and onPause runs and clears them
 * all. The message button looks up a direct conversation with this user, creates one when none
 * exists, and opens it in the chat screen by its local database id.
 */
package e.memeimessage.app.screens.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.characters.remote.RemoteCharacterProfile;
import e.memeimessage.app.screens.chat.remote.RemoteChat;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;

/**
 * Implements both adapter event interfaces so the characters grid and the two pagers report taps
 * and loaded counts straight back to this activity.
 */
public class RemoteUserProfile extends AppCompatActivity implements CharactersAdapter.ProfileAdapterEvents, FriendsGalleryViewPagerAdapter.FriendsAdapterEvents {
    @BindView(R.id.user_profile_username)
    TextView usernameText;

    @BindView(R.id.user_profile_image)
    RoundedImageView profileImage;

    @BindView(R.id.user_profile_initial)
    TextView avatarInitial;

    @BindView(R.id.user_profile_name)
    TextView nameText;

    @BindView(R.id.user_profile_pronouns)
    TextView pronouns;

    @BindView(R.id.user_profile_bio)
    TextView bio;

    @BindView(R.id.user_profile_statusBar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.user_profile_edit)
    ImageView topLeftAction;

    @BindView(R.id.user_profile_remote_characters_recycler)
    RecyclerView charactersRecycler;

    @BindView(R.id.user_profile_remote_characters_info)
    TextView remoteCharactersInfo;

    @BindView(R.id.own_profile_action)
    ImageView friendAction;

    @BindView(R.id.own_profile_message)
    Button friendMessageAction;

    @BindView(R.id.own_profile_block)
    Button friendBlockAction;

    @BindView(R.id.user_profile_followers_pager)
    ViewPager2 followersPager;

    @BindView(R.id.user_profile_followers_pager_dots)
    DotsIndicator followersPaginationDots;

    @BindView(R.id.user_profile_followers_info)
    TextView followersEmptyInfo;

    @BindView(R.id.user_profile_friends_pager_dots)
    DotsIndicator friendsPaginationDots;

    @BindView(R.id.user_profile_friends_pager)
    ViewPager2 friendsPager;

    @BindView(R.id.user_profile_friends_info)
    TextView friendsEmptyInfo;

    @BindView(R.id.user_profile_stats_characters)
    TextView characterCountStat;

    @BindView(R.id.user_profile_stats_followers)
    TextView characterFollowersCountStat;

    @BindView(R.id.user_profile_stats_following)
    TextView characterFollowingCountStat;

    /**
     * Both pagers use the same adapter class; onResume asks this one for followers and the other
     * for friends of remoteUID.
     */
    private FriendsGalleryViewPagerAdapter followersPagerAdapter;
    private FriendsGalleryViewPagerAdapter friendsPagerAdapter;
    private UserController userController;
    private AuthController authController;
    private CharactersAdapter charactersAdapter;
    /**
     * Read once in onCreate and used by every query and navigation below; getStringExtra returns
     * null when the launching intent lacks the extra.
     */
    private String remoteUID;
    /**
     * Holds the removal Runnable returned by each listen call; only onPause runs and empties it,
     * so every attach in populateUserProfile must add its remover here.
     */
    private final ArrayList<Runnable> profileListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so the inflated views pick up the dark
        // or default style; dark mode defaults to off when the preference is unset.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        setContentView(R.layout.activity_own_profile);
        ButterKnife.bind(this);

        remoteUID = getIntent().getStringExtra(IntentData.EXTRA_REMOTE_PROFILE_ID);
        userController = UserController.getInstance();
        authController = AuthController.getInstance();
        // Kept hidden until the contact-status callback knows whether to show the add or the
        // remove icon.
        friendAction.setVisibility(View.GONE);

        this.charactersAdapter = new CharactersAdapter(this, Conversation.CHARACTER_TYPE_GENERAL, this);
        // Characters are laid out in three vertical staggered columns.
        this.charactersRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        this.charactersRecycler.setAdapter(charactersAdapter);

        friendsPagerAdapter = new FriendsGalleryViewPagerAdapter(this);
        friendsPager.setAdapter(friendsPagerAdapter);
        // The dots follow the friends pager's pages; the same pairing is repeated for followers
        // below.
        friendsPaginationDots.setViewPager2(friendsPager);

        followersPagerAdapter = new FriendsGalleryViewPagerAdapter(this);
        followersPager.setAdapter(followersPagerAdapter);
        followersPaginationDots.setViewPager2(followersPager);
        // The remote profile reuses the own-profile layout, so its edit control is removed here.
        topLeftAction.setVisibility(View.GONE);
    }

    private void populateUserProfile() {
        // The value returned here is not kept in profileListeners, so onPause does not detach this
        // request.
        this.userController.getRemoteCharacters("", remoteUID, characters -> {
            // An empty character list shows the info text instead of an empty grid.
            remoteCharactersInfo.setVisibility(characters.size() > 0 ? View.GONE : View.VISIBLE);
            charactersAdapter.setProfiles(characters);
        });

        // Each delivery of user data rewrites all the header views, so later updates replace
        // earlier text and images.
        profileListeners.add(this.userController.listenUserById(remoteUID, new UserController.UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser user) {
                String username = user.getUsername();
                String name = user.getName();

                if (!TextUtils.isEmpty(username)) usernameText.setText(user.getUsername());
                // Bio, pronouns and name each fall back to the literal "Not set" when null or
                // empty, while an empty username leaves the previous text in place.
                bio.setText(!TextUtils.isEmpty(user.getBio()) ? user.getBio() : "Not set");
                pronouns.setText(!TextUtils.isEmpty(user.getPronouns()) ? user.getPronouns() : "Not set");
                nameText.setText(!TextUtils.isEmpty(name) ? user.getName() : "Not set");

                // Concatenating with an empty string turns the numeric stat into display text,
                // e.g. 12 becomes "12".
                characterFollowersCountStat.setText(user.getStat_followersCount() + "");
                characterCountStat.setText(user.getStat_localCharactersCount() + "");

                // A non-empty image URL hides the letter avatar and loads the picture through
                // Picasso; otherwise the letter avatar is shown.
                if (!TextUtils.isEmpty(user.getProfileImage())) {
                    avatarInitial.setVisibility(View.GONE);
                    Picasso.get().load(user.getProfileImage()).into(profileImage);
                } else {
                    avatarInitial.setVisibility(View.VISIBLE);

                    // The initial comes from the name first and from the username second, e.g.
                    // name "alice" shows "A"; if both are empty the avatar keeps whatever text it
                    // had.
                    if (!TextUtils.isEmpty(name))
                        avatarInitial.setText(String.valueOf(name.charAt(0)).toUpperCase());
                    else if (!TextUtils.isEmpty(username))
                        avatarInitial.setText(String.valueOf(username.charAt(0)).toUpperCase());
                }

                // Registered from inside the user callback so the add branch can build the invite
                // from this user's data; its remover joins the same list and is cleared on pause.
                // Setting a click listener here replaces the one bound to onProfileActionPressed.
                profileListeners.add(userController.isRemoteContact(remoteUID, isFriend -> {
                    friendAction.setVisibility(View.VISIBLE);
                    friendAction.setImageDrawable(getDrawable(isFriend ? R.drawable.ic_remove_remote_character : R.drawable.ic_add_remote_character));
                    friendAction.setOnClickListener(view -> {
                        // isFriend is captured when this listener is set, so a click acts on the
                        // last reported status, not on a fresh check.
                        if (isFriend) {
                            // The removal message is shown only when the delete call reports
                            // completion.
                            userController.deleteRemoteContact(remoteUID, () -> Notifier.showMessage("Successfully removed from friends", true, RemoteUserProfile.this));
                        } else {
                            // Adding a friend sends a one-element list built from the user's UID,
                            // email, generated username and image.
                            ArrayList<MemeiInviteUser> friend = new ArrayList<>();
                            MemeiInviteUser memeiInviteUser = new MemeiInviteUser(user.getUid(), user.getEmail());

                            memeiInviteUser.setName(user.getGeneratedUserName());
                            memeiInviteUser.setProfileImage(user.getProfileImage());

                            friend.add(memeiInviteUser);

                            userController.addRemoteContacts(friend);

                            // This message appears right after the add call, without waiting for
                            // any result from it.
                            Notifier.showMessage("Successfully added as a friend", true, RemoteUserProfile.this);
                        }
                    });
                }));
            }

            @Override
            public void onFailure(String e) {

            }
        }));

        // With the remote UID first and the own UID second, a true result hides the message button
        // and false shows it.
        profileListeners.add(this.userController.listenRemoteProfileBlock(remoteUID, authController.getUID(), blocked -> {
            friendMessageAction.setVisibility(blocked ? View.GONE : View.VISIBLE);
        }));

        // The same listener with the UIDs swapped drives the block button's label and what its
        // click sends.
        profileListeners.add(this.userController.listenRemoteProfileBlock(authController.getUID(), remoteUID, blocked -> {
            friendBlockAction.setText(blocked ? "Unblock" : "Block");
            friendBlockAction.setOnClickListener(view -> {
                // Sends the opposite of the last reported state, so "Block" requests true and
                // "Unblock" requests false.
                this.userController.updateRemoteProfileBlock(remoteUID, !blocked);
            });
        }));
    }

    @Override
    protected void onResume() {
        // Listeners are attached on every resume because onPause removes them, and the pagers
        // reload so their counts refresh.
        memeiStatusBar.init(this, false);
        populateUserProfile();
        friendsPagerAdapter.loadFriends(remoteUID);
        followersPagerAdapter.loadFollowers(remoteUID);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The live profile listeners are attached again by the next onResume.
        for (Runnable removeListener : profileListeners) removeListener.run();
        profileListeners.clear();
        super.onPause();
    }

    @Override
    public void onCharacterPress(MemeiContact character, int position) {
        Intent remoteCharacterIntent = new Intent(this, RemoteCharacterProfile.class);
        remoteCharacterIntent.putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, remoteUID);
        remoteCharacterIntent.putExtra(IntentData.EXTRA_REMOTE_CHARACTER_ID, character.getId());
        startActivity(remoteCharacterIntent);
    }

    @OnClick(R.id.own_profile_back)
    public void onBackPressed(View view) {
        // Closes only this profile screen and returns to whatever opened it.
        finish();
    }

    @OnClick(R.id.own_profile_action)
    public void onProfileActionPressed(View view) {
    }

    @OnClick(R.id.own_profile_message)
    public void onMessagePressed(View view) {
        // The whole flow is passed to UIUtils.checkMemberShip as a callback, so it runs only if
        // and when that helper invokes it.
        UIUtils.checkMemberShip(this, () -> {
            String myUID = AuthController.getInstance().getUID();

            // The button is disabled while lookups are pending to stop repeat taps; every outcome
            // below re-enables it, except the no-result branch, which keeps it disabled until
            // creation succeeds or fails.
            friendMessageAction.setEnabled(false);
            friendMessageAction.setText("Checking...");

            ConversationController.getInstance()
                    .getDirectChatIdByUIDs(myUID, remoteUID, new ConversationController.RemoteConversationDirectChatCheckCallBack() {
                        @Override
                        public void onFound(String foundConversationId) {
                            friendMessageAction.setEnabled(true);
                            friendMessageAction.setText("Message");

                            // The remote conversation id is mapped to a local database row, and
                            // the chat screen is given that row id as a string under
                            // "conversationID".
                            long id = MemeiDB.getInstance().createOrGetRemoteConversation(foundConversationId);

                            Intent remoteChatIntent = new Intent(RemoteUserProfile.this, RemoteChat.class);
                            remoteChatIntent.putExtra("conversationID", String.valueOf(id));
                            startActivity(remoteChatIntent);
                        }

                        @Override
                        public void noResults() {
                            // When no direct chat exists, the own user and then the remote user
                            // are fetched, because creating the conversation needs both user
                            // objects.
                            friendMessageAction.setEnabled(false);
                            friendMessageAction.setText("Creating...");

                            userController.getUserById(myUID, new UserController.UserDataCallBack() {
                                @Override
                                public void onSuccess(MemeiUser ownUser) {
                                    userController.getUserById(remoteUID, new UserController.UserDataCallBack() {
                                        @Override
                                        public void onSuccess(MemeiUser user) {
                                            ConversationController.getInstance().createDirectRemoteConversation(ownUser, user, new ConversationController.RemoteConversationCreateCallBack() {
                                                @Override
                                                public void onSuccess(String remoteConversationId) {
                                                    friendMessageAction.setEnabled(true);
                                                    friendMessageAction.setText("Message");

                                                    long id = MemeiDB.getInstance().createOrGetRemoteConversation(remoteConversationId);

                                                    Intent remoteChatIntent = new Intent(RemoteUserProfile.this, RemoteChat.class);
                                                    remoteChatIntent.putExtra("conversationID", String.valueOf(id));
                                                    startActivity(remoteChatIntent);
                                                }

                                                // Creation failure restores the button and shows the
                                                // same toast as the two fetch failures below.
                                                @Override
                                                public void onFailure(String e) {
                                                    friendMessageAction.setEnabled(true);
                                                    friendMessageAction.setText("Message");
                                                    Toast.makeText(RemoteUserProfile.this, "Failed to create conversation", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                        // Fetching the remote user failed, so no conversation is
                                        // created and the button returns to "Message".
                                        @Override
                                        public void onFailure(String e) {
                                            friendMessageAction.setEnabled(true);
                                            friendMessageAction.setText("Message");
                                            Toast.makeText(RemoteUserProfile.this, "Failed to create conversation", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                // Fetching the own user failed, so the flow stops before the
                                // remote user is requested.
                                @Override
                                public void onFailure(String e) {
                                    friendMessageAction.setEnabled(true);
                                    friendMessageAction.setText("Message");
                                    Toast.makeText(RemoteUserProfile.this, "Failed to create conversation", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });

        });
    }

    @Override
    public void onFriendsLoaded(int count) {
        // The friends count also fills the following stat, and zero shows the empty-friends text.
        friendsEmptyInfo.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        characterFollowingCountStat.setText(count + "");
    }

    @Override
    public void onFollowersLoaded(int count) {
        followersEmptyInfo.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        // Unlike the friends pager, the followers pager is hidden entirely when there are no
        // followers.
        followersPager.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFriendPress(MemeiUser user) {
        // Tapping your own entry opens OwnProfile; any other user opens a new instance of this
        // screen stacked on top.
        if (user.getUid().equals(AuthController.getInstance().getUID())) {
            Intent intent = new Intent(this, OwnProfile.class);
            startActivity(intent);
        } else {
            Intent friendIntent = new Intent(this, RemoteUserProfile.class);
            friendIntent.putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, user.getUid());
            startActivity(friendIntent);
        }
    }
}
