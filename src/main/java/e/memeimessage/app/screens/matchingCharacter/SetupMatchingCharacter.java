/*
 * Runs the screen where a user sets up or edits a matching character before entering discovery. On
 * creation it links a tab strip to a pager that cannot be swiped. It then fills a
 * MemeiMatchingCharacter either from a local character named in the intent or from the remote
 * profile, and hands it to the pager adapter. Gallery picks go through a square crop, and avatar
 * requests go to another app; both add avatars to the shared character and mark the adapter
 * changed. Done validates the character, uploads and saves only when something changed, then opens
 * discovery.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.pixplicity.easyprefs.library.Prefs;
import com.theartofdev.edmodo.cropper.CropImage;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.setupMatching.SetupMatchingViewPagerAdapter;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.tasks.MatchingCharacterUploadTask;
import e.memeimessage.app.view.MeMiProfileAvatarPopup;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the adapter's event sink: pager pages call back here to request gallery or externally
 * created avatars.
 */
public class SetupMatchingCharacter extends AppCompatActivity implements SetupMatchingViewPagerAdapter.SetupMatchingViewPagerEvents {

    private MemeiDB memeiDB;

    /**
     * These three fields are assigned by ButterKnife.bind and must stay non-private so the binder
     * in this package can write them.
     */
    @BindView(R.id.matching_character_edit_loader)
    LinearProgressIndicator savingLoader;

    @BindView(R.id.match_character_setup_view_pager)
    ViewPager2 setupMatchingViewPager;

    @BindView(R.id.match_character_tab_layout)
    TabLayout tabLayout;

    /**
     * Id of the local character to edit. The intent extra replaces this default in onCreate, and a
     * null result there selects loading the remote profile instead.
     */
    private String selectedLocalCharacter = "";

    private UserController userController;
    /**
     * Working copy that the image results edit; it is passed to the adapter again after each
     * change.
     */
    private MemeiMatchingCharacter matchingCharacter;
    private SetupMatchingViewPagerAdapter matchingViewPagerAdapter;
    /**
     * Remembers, across the pick and crop round trip, whether the cropped image should also become
     * the profile image.
     */
    private boolean isSetAndAddSelection = false;

    //intent launchers
    private ActivityResultLauncher<Intent> createAvatarResultIntent;
    private ActivityResultLauncher<Intent> pickGalleryResultIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView so the inflated views pick up the dark or
        // default styles.
        if (Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) setTheme(R.style.darktMemeiTheme);
        else setTheme(R.style.defaultMemeiTheme);
        setContentView(R.layout.activity_setup_matching_character);
        ButterKnife.bind(this);

        matchingViewPagerAdapter = new SetupMatchingViewPagerAdapter(this, this);
        setupMatchingViewPager.setAdapter(matchingViewPagerAdapter);
        // Swiping is disabled, so pages change only through the tabs or from code, such as the
        // jump to the discovery page in onDonePressed.
        setupMatchingViewPager.setUserInputEnabled(false);

        // The tab listener and the page callback below mirror each other, keeping the selected tab
        // and the visible page on the same index whichever side changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setupMatchingViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setupMatchingViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });

        selectedLocalCharacter = getIntent().getStringExtra(IntentData.EXTRA_SELECTED_CHARACTER);
        userController = UserController.getInstance();
        memeiDB = MemeiDB.getInstance();
        // The adapter must already exist when this runs, since both branches pass the character to
        // it.
        populateMatchingCharacter();

        // Result launchers must be registered before the activity is started, which is why this
        // happens in onCreate rather than when an image is requested.
        registerIntentResultsCallbacks();
    }

    private void populateMatchingCharacter(){
        matchingCharacter = new MemeiMatchingCharacter();

        // Local path: copies bio, name and image from the stored contact, tags the character with
        // the signed-in user's id, makes it discoverable and attaches the locally saved avatars,
        // all synchronously.
        if (selectedLocalCharacter != null) {
            MemeiContact character = (MemeiContact) memeiDB.getCharacter(selectedLocalCharacter);
            matchingCharacter.setBio(character.getBio());
            matchingCharacter.setName(character.getName());
            matchingCharacter.setProfileImage(character.getImage());
            matchingCharacter.setUid(AuthController.getInstance().getUID());
            matchingCharacter.setDiscoverable(true);

            ArrayList<CharacterAvatar> avatars = memeiDB.getCharacterAvatars(selectedLocalCharacter);
            matchingCharacter.setAvatarGallery(avatars);
            matchingViewPagerAdapter.setMatchingCharacter(matchingCharacter, selectedLocalCharacter);
        }else{

            // Remote path: a progress dialog shows until the lookup answers. A null result leaves
            // the empty character created above in place and the adapter untouched.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("Loading Profile...");
            dialog.setMessage("Please wait while your matching profile load");
            dialog.show();

            userController.getMatchingCharacter(AuthController.getInstance().getUID(), matchingCharacter -> {
                dialog.dismiss();
                if(matchingCharacter == null) return;
                this.matchingCharacter = matchingCharacter;
                matchingViewPagerAdapter.setMatchingCharacter(matchingCharacter, null);
            }, true);
        }
    }

    private void registerIntentResultsCallbacks() {
        // Handles the external app's reply. On success its image file is converted to an app image
        // path and added as an avatar, and the adapter is refreshed and marked changed so Done
        // will upload it. Conversion errors only show a toast.
        createAvatarResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // MeMi Profile avatar created
                    if (result.getResultCode() == RESULT_OK) {
                        File file = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), this);
                        if (file != null) {
                            String avatarImagePath = file.getAbsolutePath();
                            try {
                                String newImage = ConversationUtils.fileToExternalImagePath(avatarImagePath, false);
                                matchingCharacter.createAvatar(newImage);
                                matchingViewPagerAdapter.setMatchingCharacter(matchingCharacter, selectedLocalCharacter);
                                matchingViewPagerAdapter.setDataChanged();
                            } catch (Exception e) {
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );

        pickGalleryResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // A picked image is not used directly; it goes to a 1:1 crop whose result
                        // comes back through onActivityResult under the crop request code.
                        CropImage.activity(result.getData().getData()).setAspectRatio(1, 1).start(this);

                    }
                }
        );

    }

    /**
     * Checks run in a fixed order, and each failure stops with a toast: name first, then profile
     * image, then discovery preferences. For example, a named character with an image but no
     * preferences is sent to page 1, the discovery tab.
     */
    public void onDonePressed(View view) {
        MemeiMatchingCharacter matchingCharacter = matchingViewPagerAdapter.getMatchingCharacter();
        if (TextUtils.isEmpty(matchingCharacter.getName())) {
            Toast.makeText(this, "Provide name for the matching character", Toast.LENGTH_LONG).show();
            return;
        }

        if(this.matchingCharacter.getProfileImage() == null){
            Toast.makeText(this, "Add profile image for the matching character", Toast.LENGTH_LONG).show();
            return;
        }

        if(matchingCharacter.getMatchingPreferences() == null){
            Toast.makeText(this, "Set discovery settings and save", Toast.LENGTH_LONG).show();
            // navigate to Discovery tab
            setupMatchingViewPager.setCurrentItem(1, true);
            return;
        }

        // With no changes, the upload and save are skipped and discovery opens directly.
        if (matchingViewPagerAdapter.isDataChanged()) {
            savingLoader.animate();
            savingLoader.show();
            ProgressDialog saveDialog = new ProgressDialog(this);
            saveDialog.setTitle("Saving matching profile");
            saveDialog.setMessage("Uploading avatars...");
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.show();

            // Saving has two stages: the task uploads avatars first, and only the character it
            // completes is written through UserController. A failure in either stage hides the
            // loaders and shows the same message without leaving the screen.
            MatchingCharacterUploadTask characterUploadTask = new MatchingCharacterUploadTask(matchingCharacter, new MatchingCharacterUploadTask.MatchingCharacterUploadTaskEvents() {
                @Override
                public void complete(MemeiMatchingCharacter matchingCharacter) {
                    saveDialog.setMessage("Updating character info...");
                    userController.createOrUpdateOwnMatchingCharacter(matchingCharacter, new UserController.MatchingCharacterWriteCallBack() {
                        @Override
                        public void onSuccess() {
                            saveDialog.dismiss();
                            savingLoader.hide();
                            navigateToDiscovery();
                        }

                        @Override
                        public void onFailure() {
                            saveDialog.dismiss();
                            savingLoader.hide();
                            Notifier.showMessage("Unable to save matching character", true, SetupMatchingCharacter.this);
                        }
                    });
                }

                @Override
                public void failed() {
                    saveDialog.dismiss();
                    savingLoader.hide();
                    Notifier.showMessage("Unable to save matching character", true, SetupMatchingCharacter.this);
                }
            });
            characterUploadTask.execute();
        } else {
            navigateToDiscovery();
        }
    }

    /**
     * Starts discovery without finishing this activity, so this screen stays on the back stack.
     */
    private void navigateToDiscovery(){
        startActivity(new Intent(this, MatchingDiscovery.class));
    }

    public void onCancelPressed(View view) {
        onBackPressed();
    }

    /**
     * The gallery picker is launched from the callback passed to the media read permission check.
     */
    public void navigateToAddImage(boolean setAndAddSelection) {
        isSetAndAddSelection = setAndAddSelection;
        PermissionUtils.checkReadMediaImages(this, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickGalleryResultIntent.launch(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled here; every request code still reaches super afterwards.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();
                try {
                    String newImage = ConversationUtils.fileToExternalImagePath(resultUri.getPath(), false);
                    // When the pick asked for it, the cropped image becomes the profile image and
                    // the flag is cleared. In every case the image is also added to the avatar
                    // gallery and the adapter is marked changed.
                    if(isSetAndAddSelection) {
                        matchingCharacter.setProfileImage(newImage);
                        isSetAndAddSelection = false;
                    }
                    matchingCharacter.createAvatar(newImage);
                    matchingViewPagerAdapter.setMatchingCharacter(matchingCharacter, selectedLocalCharacter);
                    matchingViewPagerAdapter.setDataChanged();
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                Exception error = result.getError();
                // Falls back to a fixed message when the crop error or its message is null.
                Toast.makeText(this, error != null && error.getMessage() != null ? error.getMessage() : "Unable to crop image", Toast.LENGTH_LONG).show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestCustomAvatar() {
        // The popup appears only once the external app is confirmed present. The chosen gender
        // type picks the intent action, with the AI image value selecting the AI action, and is
        // also passed as an extra. If building the popup fails, the user is asked to update that
        // app.
        ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile", new ExternalCommunicationUtils.ExAppTransportListener() {
            @Override
            public void appInstalled() {
                try {
                    new MeMiProfileAvatarPopup(SetupMatchingCharacter.this, genderType -> {
                        String action = "com.memiprofile.app.CREATE_AVATAR";
                        if (genderType.equals(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE))
                            action = "com.memiprofile.app.CREATE_AI_AVATAR";

                        Intent intent = new Intent(action);
                        intent.putExtra("gender_type", genderType);
                        intent.putExtra("create_avatar_request", true);
                        createAvatarResultIntent.launch(intent);
                    });
                } catch (Exception e) {
                    Toast.makeText(SetupMatchingCharacter.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notInstalled() {

            }
        });
    }

    @Override
    public void requestGalleryImage(boolean setAndAddSelection) {
        // Gallery requests from the pager take the same path as navigateToAddImage.
        navigateToAddImage(setAndAddSelection);
    }

    @Override
    public void onSettingsChanged() {

    }
}
