/*
 * Shows the profile of one matching character whose id comes in the intent, and lets the user
 * report that character. onCreate reads the id and stack position, then populateCharacter fetches
 * the character and fills in the name, bio, language, gender and avatar gallery from the callback.
 * A report first shows a progress dialog and then sends the request. On success it reaches the
 * discovery screen through MatchingDiscovery.getInstance(), removes the card at stackPosition from
 * that screen's shared list, refreshes its adapter and closes this screen.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.MatchingProfileAvatarsViewPagerAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiLanguage;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.view.ReportMatchingCharacterPopup;

import java.util.ArrayList;

/**
 * Shows one matching character's profile for the id passed in the intent. stackPosition is that
 * card's index in the discovery stack, and a successful report removes the card at that index.
 */
public class MatchingCharacter extends AppCompatActivity {

  @BindView(R.id.matching_profile_username) TextView name;
  @BindView(R.id.matching_profile_bio) TextView bio;
  @BindView(R.id.matching_profile_avatar_gallery) ViewPager2 avatarsGallery;
  @BindView(R.id.matching_profile_avatar_gallery_dots) DotsIndicator galleryDots;
  @BindView(R.id.match_character_gender_icon) ImageView genderIcon;
  @BindView(R.id.match_character_gender) TextView genderText;
  @BindView(R.id.match_character_language_name) TextView languageText;
  @BindView(R.id.match_character_language_flag) ImageView languageIcon;

  private UserController userController;

  private String mCharacterId;
  private int stackPosition;

  private MatchingProfileAvatarsViewPagerAdapter avatarsViewPagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set after super.onCreate but before setContentView, so the layout is inflated
    // with the dark or default theme from preferences.
    setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
    setContentView(R.layout.activity_matching_character);
    ButterKnife.bind(this);

    mCharacterId = getIntent().getStringExtra(IntentData.EXTRA_MATCHING_CHARACTER_ID);
    // A missing position extra defaults to 0, and that is the index a successful report removes
    // from the discovery list.
    stackPosition = getIntent().getIntExtra(IntentData.EXTRA_MATCHING_CHARACTER_POSITION, 0);
    userController = UserController.getInstance();

    populateCharacter();
  }

  private void populateCharacter() {
    // All view updates run inside the callback, so the screen stays empty until the character
    // arrives.
    userController.getMatchingCharacter(mCharacterId, (character) -> {
      name.setText(character.getName());
      bio.setText(character.getBio());

      // Update language data
      MemeiLanguage memeiLanguage = (MemeiLanguage) MatchingCharacters.getLanguages(this).get((int) character.getLanguage());
      languageText.setText(memeiLanguage.getName());
      languageIcon.setImageDrawable(memeiLanguage.getImage());

      // Update gender
      int gender = (int) character.getGender();
      // Only 0, 1 and 2 are handled. Any other value leaves the gender text and icon as the layout
      // defines them.
      switch (gender) {
        case 0:
          genderText.setText("Male");
          genderIcon.setImageDrawable(getDrawable(R.drawable.ic_male));
          break;

        case 1:
          genderText.setText("Female");
          genderIcon.setImageDrawable(getDrawable(R.drawable.ic_female));
          break;

        case 2:
          genderText.setText("Others");
          genderIcon.setImageDrawable(getDrawable(R.drawable.ic_transgender));
          break;
      }

      // Populate gallery view
      populateGallery(character);
    }, false);
  }

  private void populateGallery(MemeiMatchingCharacter character) {
    // A new adapter is built for each load, and the dots indicator is attached only after the
    // pager has its adapter.
    avatarsViewPagerAdapter = new MatchingProfileAvatarsViewPagerAdapter(character.getAvatarGallery());
    avatarsGallery.setAdapter(avatarsViewPagerAdapter);
    galleryDots.setViewPager2(avatarsGallery);
  }

  public void onCancelPressed(View view) {
    onBackPressed();
  }

  public void onReportCharacterPressed(View view) {
    new ReportMatchingCharacterPopup(this, reason -> {
      // The dialog is created only after the popup hands back a reason, and the request callback
      // dismisses it on both success and failure.
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setTitle("Please wait");
      progressDialog.setMessage("Submitting your report...");
      progressDialog.show();

      userController.reportMatchingProfile(mCharacterId, reason, (success, failureReason) -> {
        progressDialog.dismiss();
        // A report counts as failed if the success flag is false or any failure reason is
        // returned, even when the flag is true.
        if (!success || failureReason != null) {
          Toast.makeText(this, "Failed to submit your report", Toast.LENGTH_SHORT).show();
          return;
        }
        MatchingDiscovery matchingDiscoveryActivity = MatchingDiscovery.getInstance();
        ArrayList<MemeiMatchingCharacter> characters = matchingDiscoveryActivity.getMatchingCharacters();
        // Once the report succeeds, the card at stackPosition is dropped from the discovery
        // list and this screen closes.
        characters.remove(stackPosition);
        matchingDiscoveryActivity.setMatchingCharacters(characters);
        matchingDiscoveryActivity.profileCardsAdapter.notifyDataSetChanged();
        this.finish();
      });
    });
  }

}
