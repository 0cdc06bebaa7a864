/*
 * Runs the swipe-card discovery screen. onResume first loads the user's own character. It then
 * loads either the daily quota and the first page of candidates, or one matched character when an
 * id comes in the intent. Swipes and like/dislike buttons both go through handleReactCharacter,
 * which treats swipedCount as the index of the top card, sends the reaction and then records a
 * match or finishes the matched flow. forceSwipe ties a button press to the swipe callback it
 * triggers, so each card is reacted on once. Non-premium users see quota minus swipedCount and get
 * the premium popup at zero. Premium users page in more profiles near the end of the list.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ProfileCardsAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.Subscription;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.tasks.MatchingQueryTask;
import e.memeimessage.app.view.CharactersMatchedDialog;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.PremiumFeaturePopup;

import java.util.ArrayList;

public class MatchingDiscovery extends AppCompatActivity {

  @BindView(R.id.matching_discovery_own_avatar) RoundedImageView ownMatchAvatar;
  @BindView(R.id.matching_discovery_stack) CardStackView profilesStack;
  @BindView(R.id.matching_discovery_like) CardView likeBtn;
  @BindView(R.id.matching_discovery_dislike) CardView dislikeBtn;
  @BindView(R.id.matching_discovery_empty) LinearLayout emptyLayout;
  @BindView(R.id.matching_discovery_remaining_quota) TextView remainingQuota;
  @BindView(R.id.matching_discovery_remaining_quota_layout) LinearLayout remainingQuotaLayout;
  @BindView(R.id.matching_discovery_reaction_layout) ConstraintLayout reactionLayout;
  @BindView(R.id.matching_discovery_status_bar) MemeiStatusBar memeiStatusBar;

  private CardStackLayoutManager cardStackLayoutManager;
  /**
   * Public so that MatchingCharacter can refresh the stack after it removes a reported card.
   */
  public ProfileCardsAdapter profileCardsAdapter;
  private ProgressDialog loader;

  private UserController userController;
  private MemeiMatchingCharacter ownCharacter;
  private ArrayList<MemeiMatchingCharacter> matchingCharacters;
  /**
   * A non-empty value switches the screen into matched-profile mode: a single card, swiping
   * disabled, and the screen finishes after one reaction.
   */
  private String matchedCharacterId = null;
  /**
   * Set to true just before a button-triggered swipe, and cleared by the onCardSwiped call that
   * swipe produces.
   */
  private boolean forceSwipe = false;
  /**
   * Counts the reactions since the last initial load. Because each reaction removes the top card,
   * it is also the index of the card on top. For example, after 3 reactions the card at index 3 is
   * on top.
   */
  private int swipedCount = 0;
  private int totalProfileCount = 0;
  /**
   * The remaining quota as fetched in onResume. It is not lowered locally; the shown remainder is
   * this value minus swipedCount.
   */
  private int quotaForTheDay = 0;

  /**
   * Holds the most recently created instance, which MatchingCharacter reads to edit the card list
   * after a report.
   */
  private static MatchingDiscovery instance;

  public static MatchingDiscovery getInstance() {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
    setContentView(R.layout.activity_matching_discovery);
    ButterKnife.bind(this);
    instance = this;

    matchedCharacterId = getIntent().getStringExtra(IntentData.EXTRA_LIST_MATCHED_CHARACTER_ID);

    matchingCharacters = new ArrayList<>();
    userController = UserController.getInstance();
    profileCardsAdapter = new ProfileCardsAdapter(matchingCharacters);
    cardStackLayoutManager = new CardStackLayoutManager(this, new CardStackListener() {
      @Override
      public void onCardDragging(Direction direction, float ratio) {
      }

      @Override
      public void onCardSwiped(Direction direction) {
        // A button press has already sent the reaction in handleReactCharacter, so the swipe it
        // triggered is ignored here.
        if (forceSwipe) {
          forceSwipe = false; // Revert the variable because we don't need to react in this case since this is already handled.
          return;
        }

        // Only left and right swipes count as reactions; any other direction sends nothing.
        if (direction == Direction.Left) {
          handleReactCharacter(MatchingCharacters.ACTIVITY_TYPE.DISLIKED, false);
        } else if (direction == Direction.Right) {
          handleReactCharacter(MatchingCharacters.ACTIVITY_TYPE.LIKED, false);
        }
      }

      @Override
      public void onCardRewound() {
      }

      @Override
      public void onCardCanceled() {
      }

      @Override
      public void onCardAppeared(View view, int position) {
      }

      @Override
      public void onCardDisappeared(View view, int position) {
        // The stack shows as empty once the card at the last index has left, which is the point
        // where no cards remain.
        if (position == matchingCharacters.size() - 1) {
          emptyLayout.setVisibility(View.VISIBLE);
          reactionLayout.setVisibility(View.GONE);
          profilesStack.setVisibility(View.GONE);
        }
      }
    });
    cardStackLayoutManager.setStackFrom(StackFrom.Bottom);
    // Cards stack from the bottom, and at most 10 are drawn at once.
    cardStackLayoutManager.setVisibleCount(10);
    profilesStack.setLayoutManager(cardStackLayoutManager);
    profilesStack.setAdapter(profileCardsAdapter);
    loader = new ProgressDialog(this);
    loader.setTitle("Loading profiles..");
    loader.setMessage("Please wait while profile data loading");

    // Don't show quota information for premium users.
    if (isPremium()) {
      remainingQuotaLayout.setVisibility(View.GONE);
    }
  }

  private void loadMatchedCharacter() {
    // Matched mode shows only the one fetched character, so any cards from an earlier load are
    // dropped.
    matchingCharacters.clear();

    // Disable swiping for this mode
    cardStackLayoutManager.setCanScrollHorizontal(false);
    cardStackLayoutManager.setCanScrollVertical(false);

    userController.getMatchingCharacter(matchedCharacterId, (matchedCharacter) -> {
      matchingCharacters.add(matchedCharacter);
      reactionLayout.setVisibility(View.VISIBLE);
      profilesStack.setVisibility(View.VISIBLE);
      profileCardsAdapter.notifyDataSetChanged();
      loader.dismiss();
    }, false);
  }

  public void loadInitialProfiles() {
    matchingCharacters.clear();
    // An empty string passed to execute asks for the first page; loadNextProfilePage passes the
    // last uid instead.
    MatchingQueryTask matchingQueryTask = new MatchingQueryTask(ownCharacter, this, new MatchingQueryTask.MatchingQueryTaskEvents() {
      @Override
      public void complete(ArrayList<MemeiMatchingCharacter> queriedCharacters) {
        // totalProfileCount starts again from this page's size, and the page-load trigger in
        // handleReactCharacter measures against it.
        totalProfileCount = queriedCharacters.size();
        matchingCharacters.addAll(queriedCharacters);

        // Show empty layout if there's no matching character
        boolean hasCharacters = matchingCharacters.size() > 0;
        emptyLayout.setVisibility(hasCharacters ? View.GONE : View.VISIBLE);
        profilesStack.setVisibility(hasCharacters ? View.VISIBLE : View.GONE);
        reactionLayout.setVisibility(hasCharacters ? View.VISIBLE : View.GONE);
        profileCardsAdapter.notifyDataSetChanged();
        // Resetting these values makes index 0 the top card again after every reload, including
        // the reload that runs in each onResume.
        forceSwipe = false;
        swipedCount = 0;
        loader.dismiss();

        // Update remaining quota if it has profiles
        if (hasCharacters) {
          populateRemainingQuota();
        }
      }

      @Override
      public void failed() {
        loader.dismiss();
        Notifier.showMessage("Unable to load profiles", false, MatchingDiscovery.this);
      }
    });
    matchingQueryTask.execute("");
  }

  public void onNavigateToSetupPressed(View view) {
    startActivity(new Intent(this, SetupMatchingCharacter.class));
  }

  public void onNavigateToRemoteChats(View view) {
    Intent chatsIntent  = new Intent(this, Messages.class);
    chatsIntent.putExtra(IntentData.EXTRA_NAVIGATE_TO_REMOTE_CHATS, true);
    startActivity(chatsIntent);
  }

  public ArrayList<MemeiMatchingCharacter> getMatchingCharacters() {
    return matchingCharacters;
  }

  public void setMatchingCharacters(ArrayList<MemeiMatchingCharacter> matchingCharacters) {
    // Replaces the reference only. MatchingCharacter passes back the same list object that
    // getMatchingCharacters returned.
    this.matchingCharacters = matchingCharacters;
  }

  // Handles the common logic related to reacting on a character. Here view animation is also controlled.
  public void handleReactCharacter(MatchingCharacters.ACTIVITY_TYPE reactType, boolean shouldSwipe) {
    // Matched mode is decided by whether an id came in the intent, not by the size of the list.
    boolean isDisliked = reactType == MatchingCharacters.ACTIVITY_TYPE.DISLIKED;
    boolean isInMatchedProfileViewingMode = !TextUtils.isEmpty(matchedCharacterId);

    // Does nothing once every loaded card has been reacted on, for example when swipedCount is 5
    // with 5 cards loaded.
    if (matchingCharacters.size() == 0 || matchingCharacters.size() <= swipedCount) {
      return;
    }

    MemeiMatchingCharacter character = matchingCharacters.get(swipedCount);

    if (character == null) {
      return;
    }

    // Return if an automatic swipe is still in progress
    if (forceSwipe) {
      return;
    }

    // Update the swiped count
    swipedCount++;

    // In matched mode the buttons are disabled rather than the card being swiped, because
    // loadMatchedCharacter turned swiping off.
    if (isInMatchedProfileViewingMode) {
      dislikeBtn.setEnabled(false);
      likeBtn.setEnabled(false);
    } else if (shouldSwipe) {
      forceSwipe = true;
      autoSwipeCard(isDisliked ? Direction.Left : Direction.Right);
    }

    // Runs after the increment, so with a quota of 10 the first reaction shows 9.
    populateRemainingQuota();

    // Preload the next profiles if the user scrolled up to the threshold
    if (isPremium() && totalProfileCount >= 10 && swipedCount == totalProfileCount - MatchingCharacters.MATCHING_CHARACTER_NEXT_PAGE_THRESHOLD) {
      // Fires only when swipedCount equals totalProfileCount minus the threshold exactly. Because
      // totalProfileCount grows when the next page arrives, the trigger point moves forward by one
      // page each time.
      loadNextProfilePage();
    }

    // We need to react now
    userController.reactOnMatchingProfile(character.getUid(), reactType, (success, message) -> {
      // The reaction counts as sent only when success is true and no message comes back; anything
      // else shows an error.
      if (success && message == null) {
        if (isInMatchedProfileViewingMode) {
          handlePostMatchedReaction(isDisliked, character);
        } else {
          userController.createMatchRecord(character.getUid(), ownCharacter, isDisliked);
        }
      } else {
        Notifier.showMessage("Unable to send your reaction", false, this);
      }
    });
  }

  // Make the top card swiped automatically by creating a custom swipe feature. This is useful when if the user taps
  // the dislike or like button of the profile card.
  private void autoSwipeCard(Direction direction) {
    // The direction set here makes swipe() fling the top card left for a dislike or right for a
    // like, with an accelerating motion.
    SwipeAnimationSetting setting = new SwipeAnimationSetting
        .Builder()
        .setDirection(direction)
        .setDuration(Duration.Normal.duration)
        .setInterpolator(new AccelerateInterpolator())
        .build();
    cardStackLayoutManager.setSwipeAnimationSetting(setting);
    profilesStack.swipe();
  }

  // Things to perform if there is a matched character whose first reaction is now done.
  private void handlePostMatchedReaction(boolean isDisliked, MemeiMatchingCharacter character) {
    // A dislike in matched mode removes the existing match record and closes the screen at once.
    if (isDisliked) {
      // Remove the match record as it is now disliked.
      userController.removedMatchRecord(character.getUid());
      this.finish();
    } else {
      CharactersMatchedDialog characterMatchedDialog = new CharactersMatchedDialog(this, character, ownCharacter);
      // A like closes the screen only when the matched dialog is dismissed.
      characterMatchedDialog.setOnDismissListener(di -> this.finish());
    }
  }

  private void loadNextProfilePage() {
    // The uid of the last loaded profile is the cursor for the next page query, so the list must
    // not be empty here.
    int lastProfileIndex = matchingCharacters.size() - 1;
    String lastProfileId = matchingCharacters.get(lastProfileIndex).getUid();
    MatchingQueryTask matchingQueryTask = new MatchingQueryTask(ownCharacter, this, new MatchingQueryTask.MatchingQueryTaskEvents() {
      @Override
      public void complete(ArrayList<MemeiMatchingCharacter> queriedCharacters) {
        // New cards are added after the existing ones, and only that range is reported to the
        // adapter, so the cards already on screen keep their place.
        int previousTotalItemCount = matchingCharacters.size();
        matchingCharacters.addAll(queriedCharacters);
        totalProfileCount += queriedCharacters.size();

        // Show empty layout if there's no matching character
        boolean hasCharacters = matchingCharacters.size() > 0;
        emptyLayout.setVisibility(hasCharacters ? View.GONE : View.VISIBLE);
        profilesStack.setVisibility(hasCharacters ? View.VISIBLE : View.GONE);
        reactionLayout.setVisibility(hasCharacters ? View.VISIBLE : View.GONE);
        profileCardsAdapter.notifyItemRangeInserted(previousTotalItemCount, queriedCharacters.size());
      }

      @Override
      public void failed() {
      }
    });
    matchingQueryTask.execute(lastProfileId);
  }

  // Shows the remaining profile quota for the current day
  private void populateRemainingQuota() {
    // Premium users never see the quota, so they never reach the popup from here.
    if (isPremium()) {
      return;
    }

    remainingQuotaLayout.setVisibility(View.VISIBLE);
    // For example, a quota of 10 with 10 swipes gives 0, and the popup opens.
    int remainingQuotaValue = quotaForTheDay - swipedCount;
    remainingQuota.setText(remainingQuotaValue + "");

    if (remainingQuotaValue == 0 && !isPremium()) {
      showPremiumFeaturePopup();
    }
  }

  private void showPremiumFeaturePopup() {
    PremiumFeaturePopup popup = new PremiumFeaturePopup(this, new PremiumFeaturePopup.PremiumFeaturePopupEvents() {
      @Override
      public void cancel() {
        // Declining the upgrade closes the discovery screen.
        finish();
      }

      @Override
      public void upgrade() {
        startActivity(new Intent(MatchingDiscovery.this, Subscription.class));
      }
    });
    popup.show();
  }

  public boolean isPremium() {
    return MemeiApplication.getInstance().isPremiumUserState();
  }

  @Override
  protected void onResume() {
    memeiStatusBar.init(this, false);
    super.onResume();
    loader.show();
    // Every resume begins by fetching the user's own character, because the profile queries and
    // match records below both need ownCharacter.
    userController.getMatchingCharacter(AuthController.getInstance().getUID(), (character) -> {
      ownCharacter = character;

      // Don't show remaining quota layout for premium users
      if (isPremium()) {
        remainingQuotaLayout.setVisibility(View.GONE);
      }

      // Load own matching character profile pic
      if (ownCharacter.getProfileImage() != null) {
        Glide.with(MemeiApplication.getInstance()).load(ownCharacter.getProfileImage()).into(ownMatchAvatar);
      }

      // Don't load any matching profile card if the user doesn't have any remaining quota
      // The quota logic is only valid for non-premium users.
      if (isPremium()) {
        // The premium path skips the quota request and loads profiles unless the screen is in
        // matched mode.
        if (TextUtils.isEmpty(matchedCharacterId)) {
          loadInitialProfiles();
        }
      } else {
        userController.getRemainingMatchingQuota((remainingQuota) -> {
          quotaForTheDay = remainingQuota;
          // A quota of zero stops before any profiles load and goes straight to the premium popup.
          if (remainingQuota == 0) {
            Notifier.showMessage("Daily quota for discovering profiles exceeded", false, this);
            loader.dismiss();
            showPremiumFeaturePopup();
          } else {
            // No matched character id is given, which means this activity should load profiles normally
            if (TextUtils.isEmpty(matchedCharacterId)) {
              loadInitialProfiles();
            }
          }
        });
      }

      // Load the selective match profile card if a request to view the matched profile is present
      if (!TextUtils.isEmpty(matchedCharacterId)) {
        // This sits outside both branches, so matched mode loads its one card for premium and
        // non-premium users alike, and dismisses the loader itself.
        loadMatchedCharacter();
      }
    }, false);
  }

  public void onDislikePressed(View view) {
    // shouldSwipe is true here, so the card also flies off screen; swipe gestures call the same
    // method with false.
    handleReactCharacter(MatchingCharacters.ACTIVITY_TYPE.DISLIKED, true);
  }

  public void onLikePressed(View view) {
    handleReactCharacter(MatchingCharacters.ACTIVITY_TYPE.LIKED, true);
  }

}
