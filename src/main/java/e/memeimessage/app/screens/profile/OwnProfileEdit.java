/*
 * Lets the signed-in user edit their name, pronouns, bio, avatar and remote characters, then
 * writes them back with several usage counts. onCreate themes and binds the screen, starts
 * independent asynchronous loads of the profile, the remote characters and the friends count, and
 * registers two result launchers. The characters list is shared state: the remote-characters
 * callback, the picker result and onRemoveCharacter change it and push it to the adapter, and
 * onDonePressed sends it and counts it. A new avatar goes from gallery pick to crop to
 * selectedImageUri, and is uploaded on Done before the profile write.
 */
package e.memeimessage.app.screens.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharactersAdapter;
import e.memeimessage.app.constants.AppConstants;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.StorageController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.screens.following.RemoteContacts;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnProfileEdit extends AppCompatActivity implements CharactersAdapter.ProfileAdapterEvents {

    @BindView(R.id.own_profile_edit_image)
    RoundedImageView profileImage;
    @BindView(R.id.own_profile_edit_name)
    TextInputLayout nameInputLayout;
    @BindView(R.id.own_profile_edit_pronouns)
    TextInputLayout proNounInputLayout;
    @BindView(R.id.own_profile_edit_bio)
    TextInputLayout bioInputLayout;
    @BindView(R.id.own_profile_edit_initial)
    TextView avatarInitial;
    @BindView(R.id.own_profile_edit_statusBar)
    MemeiStatusBar memeiStatusBar;
    @BindView(R.id.edit_user_profile_edit_loader)
    LinearProgressIndicator progressIndicator;
    @BindView(R.id.own_profile_remote_characters)
    RecyclerView charactersRecycler;
    @BindView(R.id.own_profile_edit_remote_character_actions)
    LinearLayout remoteCharacterOptions;

    private UserController userController;
    private AuthController authController;
    /**
     * Null until a crop succeeds in onActivityResult; onDonePressed uploads an avatar only when
     * this is set.
     */
    private Uri selectedImageUri;
    private CharactersAdapter charactersAdapter;
    /**
     * The characters the user will publish. Each change is followed by setProfiles so the grid
     * matches, and onDonePressed sends this list and uses its size as stat_remoteCharactersCount.
     */
    private ArrayList<MemeiContact> characters;
    private ActivityResultLauncher avatarSelectionResultIntent;
    private ActivityResultLauncher selectCharactersResultIntent;
    private MemeiContact selectedContact;
    /**
     * Index of the selected grid cell, or -1 when none is selected; onCharacterPress toggles it
     * and onRemoveCharacter deletes by it.
     */
    private int selectedIndex = -1;
    /**
     * Stays -1 until the friends-count callback arrives. If Done is pressed before that,
     * stat_friendsCount is left out of the write.
     */
    private int remoteFriendsCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout uses the chosen dark or default theme.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ?
                R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        setContentView(R.layout.activity_own_profile_edit);
        // Must follow setContentView, because the bound fields are looked up in the inflated
        // layout and everything below uses them.
        ButterKnife.bind(this);

        userController = UserController.getInstance();
        authController = AuthController.getInstance();

        characters = new ArrayList<>();
        charactersAdapter = new CharactersAdapter(this, Conversation.CHARACTER_TYPE_GENERAL, this);
        charactersAdapter.setSelectionMode(true);

        // Three columns, laid out vertically.
        charactersRecycler.setLayoutManager(
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        charactersRecycler.setAdapter(charactersAdapter);

        // The loads below run asynchronously, so the form and the grid can fill in after the user
        // has started editing.
        populateUserInfo();
        // Launchers are registered in onCreate because the AndroidX result API requires
        // registration before the activity reaches STARTED.
        registerIntentResultsCallbacks();
    }

    @Override
    protected void onResume() {
        memeiStatusBar.init(this, false);
        super.onResume();
    }

    private void registerIntentResultsCallbacks() {
        avatarSelectionResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The crop screen is started through the older startActivityForResult
                        // route, so its result comes back through onActivityResult rather than
                        // through a launcher.
                        Uri imageUri = result.getData().getData();
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON).start(this);
                    }
                });


        selectCharactersResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();
                    if (resultCode == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The picker returns the character as four string extras, which are
                        // rebuilt into a MemeiContact here.
                        String characterName = data.getStringExtra("name");
                        String characterImage = data.getStringExtra("image");
                        String characterId = data.getStringExtra("id");
                        String characterBio = data.getStringExtra("bio");

                        MemeiContact memeiContact = new MemeiContact(characterName);
                        memeiContact.setId(characterId);
                        memeiContact.setImage(characterImage);
                        memeiContact.setBio(characterBio);

                        // Duplicates are rejected by id. The size limit is checked earlier, in
                        // onAddRemoteCharacterPressed, before the picker opens.
                        if (canAddNewCharacter(memeiContact)) {
                            characters.add(memeiContact);
                            charactersAdapter.setProfiles(characters);
                        } else {
                            Toast.makeText(this, "Characters already added", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void populateUserInfo() {

        // Each field is filled only when the stored value is non-empty; otherwise the layout's own
        // text stays.
        userController.getUserById(authController.getUID(), new UserController.UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser memeiUser) {

                String name = memeiUser.getName();
                String username = memeiUser.getUsername();

                if (!TextUtils.isEmpty(memeiUser.getBio())) {
                    bioInputLayout.getEditText().setText(memeiUser.getBio());
                }

                if (!TextUtils.isEmpty(memeiUser.getPronouns())) {
                    proNounInputLayout.getEditText().setText(memeiUser.getPronouns());
                }

                if (!TextUtils.isEmpty(name)) {
                    nameInputLayout.getEditText().setText(memeiUser.getName());
                }

                // With no image, the initial comes from the name, else from the username,
                // uppercased: the name "ada" shows "A". If both are empty, the initial is shown
                // with its existing text.
                if (!TextUtils.isEmpty(memeiUser.getProfileImage())) {
                    avatarInitial.setVisibility(View.GONE);
                    Picasso.get().load(memeiUser.getProfileImage()).into(profileImage);
                } else {
                    avatarInitial.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(name))
                        avatarInitial.setText(String.valueOf(name.charAt(0)).toUpperCase());
                    else if (!TextUtils.isEmpty(username))
                        avatarInitial.setText(String.valueOf(username.charAt(0)).toUpperCase());
                }


            }

            @Override
            public void onFailure(String message) {
                // The screen closes, so Done can't be pressed with fields that were never loaded.
                Toast.makeText(OwnProfileEdit.this, "Failed to load profile", Toast.LENGTH_LONG).show();
                OwnProfileEdit.this.finish();
            }
        });

        // The remote list replaces the local one; characters added before this response arrived
        // are kept after it unless already present.
        userController.getRemoteCharacters("", authController.getUID(), memeiContacts -> {
            // The current list is copied before clearing, because characters picked before this
            // response are re-added from the copy.
            ArrayList<MemeiContact> added = new ArrayList<>(characters);
            characters.clear();
            characters.addAll(memeiContacts);
            for (MemeiContact contact : added) {
                // A kept entry must be new by id and fit under the limit. For example, if the
                // remote list already holds the limit minus one, only the first new earlier pick
                // is re-added.
                if (characters.size() < AppConstants.REMOTE_CHARACTERS_MAX_LIMIT && canAddNewCharacter(contact)) characters.add(contact);
            }
            charactersAdapter.setProfiles(characters);
        });


        userController.getRemoteFriendsCount(friendsCount -> remoteFriendsCount = friendsCount);
    }

    public void onEditProfileImagePressed(View view) {
        // The gallery picker is launched from the callback given to
        // PermissionUtils.checkReadMediaImages. Its result goes to avatarSelectionResultIntent,
        // which starts the crop.
        PermissionUtils.checkReadMediaImages(this, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            avatarSelectionResultIntent.launch(intent);
        });
    }

    /**
     * Opened with plain startActivity, so nothing comes back here. onAddRemoteCharacterPressed
     * instead launches the same screen without EXTRA_VIEW_MODE and reads its result.
     */
    public void onAddCharacterPressed(View view) {
        Intent intent = new Intent(this, LocalCharacters.class);
        intent.putExtra(IntentData.EXTRA_VIEW_MODE, true);
        startActivity(intent);
    }

    public void onAddFriendPressed(View view) {
        Intent intent = new Intent(this, RemoteContacts.class);
        intent.putExtra(IntentData.EXTRA_VIEW_MODE, true);
        startActivity(intent);
    }

    public void onCancelPressed(View view) {
        finish();
    }

    /**
     * A linear scan that calls equals on each listed contact's id against the candidate's id.
     */
    private boolean canAddNewCharacter(MemeiContact memeiContact) {
        for (MemeiContact currentContact : characters) {
            if (currentContact.getId().equals(memeiContact.getId())) {
                return false;
            }
        }
        return true;
    }

    public void onDonePressed(View view) {

        String name = nameInputLayout.getEditText().getText().toString();
        String pronouns = proNounInputLayout.getEditText().getText().toString();
        String bio = bioInputLayout.getEditText().getText().toString();
        HashMap<String, Object> updates = new HashMap<>();
        // TextUtils.isEmpty also treats null as empty, so each text field is always written as a
        // string, possibly "".
        updates.put("name", TextUtils.isEmpty(name) ? "" : name);
        updates.put("bio", TextUtils.isEmpty(bio) ? "" : bio);
        updates.put("pronouns", TextUtils.isEmpty(pronouns) ? "" : pronouns);
        // The button stays disabled until a failure callback re-enables it; on success the
        // activity finishes instead.
        progressIndicator.setVisibility(View.VISIBLE);
        view.setEnabled(false);
        // Local counts are read from MemeiDB at the moment Done is pressed.
        updates.put("stat_localChatsCount", MemeiDB.getInstance().getLocalConversationsCount());
        updates.put("stat_localCharactersCount", MemeiDB.getInstance().getCharacterCount());

        updates.put("stat_remoteChatCount", MemeiDB.getInstance().getRemoteConversationsCount());
        updates.put("stat_remoteCharactersCount", characters.size());
        if (remoteFriendsCount >= 0) updates.put("stat_friendsCount", remoteFriendsCount);

        // Sent with no callback, before and apart from the profile write below.
        userController.setRemoteCharacters(characters);

        // With a new avatar, the upload runs first. Its download URL is then added as profileImage
        // to the same updates map before the write.
        if (selectedImageUri != null) {
            StorageController.getInstance().uploadToStorageById(this, Firebase.STORAGE_PROFILE_REFERENCE, authController.getUID(),
                    selectedImageUri, new StorageController.StorageUploadCallBack() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            updates.put("profileImage", downloadUrl);
                            // In this path the avatar URL, UID and name are cached as soon as the
                            // upload succeeds, before the profile write reports back.
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, downloadUrl);
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_UID, authController.getUID());
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_NAME, (String) updates.get("name"));

                            userController.updateUserById(authController.getUID(), updates, new UserController.UserWriteCallBack() {
                                @Override
                                public void onSuccess() {
                                    OwnProfileEdit.this.finish();
                                }

                                @Override
                                public void onFailure(String message) {
                                    view.setEnabled(true);
                                    progressIndicator.setVisibility(View.GONE);
                                    Notifier.showMessage("Failed to update profile", false, OwnProfileEdit.this);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String message) {
                            view.setEnabled(true);
                            progressIndicator.setVisibility(View.GONE);
                            Notifier.showMessage("Failed to upload the image", false, OwnProfileEdit.this);
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Upload progress drives the same indicator that was shown when Done
                            // was pressed.
                            progressIndicator.setProgress(progress);
                        }
                    });
        } else {

            userController.updateUserById(authController.getUID(), updates, new UserController.UserWriteCallBack() {
                @Override
                public void onSuccess() {
                    // Without an upload, only the UID and name are cached, and only after the
                    // write succeeds; the cached avatar URL keeps its old value.
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_UID, authController.getUID());
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_NAME, (String) updates.get("name"));

                    OwnProfileEdit.this.finish();
                }

                @Override
                public void onFailure(String message) {
                    view.setEnabled(true);
                    progressIndicator.setVisibility(View.GONE);
                    Notifier.showMessage("Failed to update profile", false, OwnProfileEdit.this);
                }
            });

        }
    }

    @Override
    public void onCharacterPress(MemeiContact memeiContact, int index) {
        selectedContact = selectedContact == null ? null : memeiContact;
        // Toggles the selection: a press with nothing selected selects that index, and any press
        // while something is selected clears it. For example, pressing 2 gives 2, then pressing 4
        // gives -1.
        selectedIndex = selectedIndex != -1 ? -1 : index;
    }

    public void onRemoveCharacter(View view) {
        if (selectedIndex != -1) {
            // Removes by position, then resets the adapter's selection so it agrees with
            // selectedIndex being -1.
            characters.remove(selectedIndex);
            charactersAdapter.setProfiles(characters);
            charactersAdapter.setSelection(-1);
            selectedIndex = -1;
        } else {
            Toast.makeText(this, "Select character to delete", Toast.LENGTH_LONG).show();
        }
    }

    public void onAddRemoteCharacterPressed(View view) {
        // The limit is checked here, before the picker opens, so a full list never reaches the
        // picker.
        if (characters.size() < AppConstants.REMOTE_CHARACTERS_MAX_LIMIT) {
            Intent intent = new Intent(this, LocalCharacters.class);
            selectCharactersResultIntent.launch(intent);
        } else {
            Toast.makeText(this, String.format("Can't add more than %d characters", AppConstants.REMOTE_CHARACTERS_MAX_LIMIT), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful crops are handled here; the gallery pick itself returns through the
        // launcher.
        if (resultCode == RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            selectedImageUri = result.getUri();
            // This is only a local preview; the file is uploaded in onDonePressed.
            Glide.with(OwnProfileEdit.this)
                    .load(selectedImageUri)
                    .into(profileImage);
        }
    }

}
