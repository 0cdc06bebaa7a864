/*
 * Lets a signed-in user choose a username and an optional square-cropped avatar, then saves them
 * to the remote profile and the local Prefs cache. onCreate wires the buttons, registers the
 * picker launcher and loads the stored profile into memeiUser. A picked image goes through the
 * cropper and ends up in selectedImageUri. On a first setup, tapping save checks the name format,
 * asks UserController whether the name is taken, and shows a confirmation dialog before calling
 * handleSaveProfile. handleSaveProfile uploads the avatar if one was chosen, then either closes
 * the screen when editing or hands off to saveProfile, which opens Messages.
 */
package e.memeimessage.app.screens.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.StorageController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;

import java.util.ArrayList;

@Deprecated
public class SetupAccount extends AppCompatActivity {


    @BindView(R.id.setup_account_avatar)
    RoundedImageView avatar;
    @BindView(R.id.setup_account_initial)
    TextView initial;
    @BindView(R.id.setup_account_name)
    EditText name;
    @BindView(R.id.setup_account_save)
    Button done;
    private UserController userController;
    private AuthController authController;
    /**
     * One progress dialog, shown by handleSaveProfile and dismissed by each callback that ends a
     * save, whether it succeeds or fails.
     */
    private ProgressDialog loader;

    /**
     * Set only by onActivityResult after a successful crop; null means no new avatar, so
     * handleSaveProfile skips the upload.
     */
    private Uri selectedImageUri;
    /**
     * Null until getUserById succeeds in populateUserInfo; the save button stays disabled until
     * then, so the save path can dereference it.
     */
    private MemeiUser memeiUser;
    /**
     * Starts true and becomes false only when the loaded profile already has a username; it
     * decides whether save checks the name and whether saveProfile runs.
     */
    private boolean isInitialSetup = true;
    /**
     * Registered in onCreate through registerIntentResultsCallbacks and launched by the avatar
     * click to open the gallery picker.
     */
    private ActivityResultLauncher avatarSelectionResultIntent;
    private ConversationController conversationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it.
        int themeId = Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme
                : R.style.defaultMemeiTheme;
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_account);
        // Fills the @BindView fields through SetupAccount_ViewBinding; the fields are null until
        // this call.
        ButterKnife.bind(this);

        userController = UserController.getInstance();
        authController = AuthController.getInstance();
        conversationController = ConversationController.getInstance();

        loader = new ProgressDialog(this);
        loader.setTitle("Please wait");
        loader.setMessage("Setting up your account...");
        loader.setCanceledOnTouchOutside(false);

        done.setOnClickListener((v) -> {

            // The name is lowercased before it is checked, so "Alice" is validated and stored as
            // "alice".
            final String nameText = name.getText().toString().trim().toLowerCase();

            // When editing an existing profile, every name check is skipped, because the name
            // field is locked and only the avatar can change.
            if (!isInitialSetup) {
                handleSaveProfile();
                return;
            }
            if (nameText.isEmpty()) {
                Notifier.showMessage("Username cant be Empty.", false, this);
            } else if (!isValidUsername(nameText)) {
                Notifier.showMessage("Username must contain only alphabetical " +
                        "(a-z) or numeric (0-9) characters.", false, this);
            } else {
                // Disabled while the lookup runs so repeated taps don't start parallel searches;
                // both callbacks enable it again.
                done.setEnabled(false);
                userController.getUsersByUserName(nameText, new ArrayList<>(), new UserController.UserSearchCallBack() {
                    @Override
                    public void onSuccess(ArrayList<MemeiUser> result) {
                        boolean nameExist = false;
                        for (MemeiUser user : result) {
                            // Only an entry whose username equals nameText exactly counts as
                            // taken; every other entry in the result is ignored.
                            if (user.getUsername().equals(nameText)) {
                                Notifier.showMessage("That username already exist. Pick a different username.", false, SetupAccount.this);
                                nameExist = true;
                            }
                        }
                        done.setEnabled(true);
                        if (!nameExist) {
                            // The name is only stored on memeiUser here; it reaches Prefs and the
                            // remote record later, through handleSaveProfile and saveProfile.
                            memeiUser.setUsername(nameText);
                            renderNameConfirmationDialog(nameText);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        done.setEnabled(true);
                        // The "Results not exist" failure is treated as the name being free; any
                        // other error just re-enables the button and shows no message.
                        if (errorMessage.equals("Results not exist")) {
                            memeiUser.setUsername(nameText);
                            renderNameConfirmationDialog(nameText);
                        }
                    }
                });
            }
        });

        avatar.setOnClickListener((v) -> {

            // The picker is launched only from PermissionUtils' callback, once image-read access
            // is granted.
            PermissionUtils.checkReadMediaImages(this, () -> {
                Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                avatarSelectionResultIntent.launch(imagePickerIntent);
            });
        });


        populateUserInfo();
        registerIntentResultsCallbacks();
    }

    private void registerIntentResultsCallbacks() {
        // registerForActivityResult must run while the activity is being created, which is why
        // onCreate calls this method.
        avatarSelectionResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // Hands the picked URI to the cropper at a fixed 1:1 ratio; the crop result comes
                // back through onActivityResult. A cancelled pick is ignored.
                CropImage.activity(result.getData().getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        });
    }

    /**
     * Shows the chosen name for a last check; confirm is the only way from the first-setup name
     * check to handleSaveProfile, and cancel just closes the dialog.
     */
    private void renderNameConfirmationDialog(String nameText) {
        Dialog dialog = new Dialog(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog_setup_account_confirmation, null, false);

        TextView nameTextView = dialogLayout.findViewById(R.id.dialog_setup_account_username);

        Button cancel = dialogLayout.findViewById(R.id.dialog_setup_account_cancel);
        Button confirm = dialogLayout.findViewById(R.id.dialog_setup_account_confirm);
        dialog.setContentView(dialogLayout);

        nameTextView.setText(nameText);

        dialog.show();

        cancel.setOnClickListener((v) -> dialog.cancel());

        confirm.setOnClickListener((v) -> {
            dialog.cancel();
            handleSaveProfile();
        });
    }

    /**
     * With a new avatar, it uploads the image, caches the profile in Prefs and writes
     * profileImage, then finishes (when editing) or calls saveProfile (on first setup). Without a
     * new avatar, it goes straight to that last step.
     */
    private void handleSaveProfile() {
        loader.show();
        if (selectedImageUri != null)
            StorageController.getInstance()
                    .uploadToStorageById(this, Firebase.STORAGE_PROFILE_REFERENCE, authController.getUID(), selectedImageUri, new StorageController.StorageUploadCallBack() {
                        @Override
                        public void onSuccess(String downloadUrl) {

                            memeiUser.setProfileImage(downloadUrl);

                            // Caching here keeps Prefs up to date on the edit path, which never
                            // reaches saveProfile.
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_UID, authController.getUID());
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, memeiUser.getProfileImage());
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_USERNAME, memeiUser.getUsername());
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_NAME, memeiUser.getName());
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_EMAIL, memeiUser.getEmail());

                            // Only the profileImage field is written here; the username field is
                            // written by saveProfile.
                            userController.updateUserById(authController.getUID(), "profileImage",
                                    downloadUrl, new UserController.UserWriteCallBack() {
                                        @Override
                                        public void onSuccess() {

                                            if (isInitialSetup) {
                                                saveProfile();
                                            } else {
                                                loader.dismiss();
                                                finish();
                                            }

                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            loader.dismiss();
                                            Notifier.showMessage("Unable to complete setup account", false, SetupAccount.this);
                                        }
                                    });
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            loader.dismiss();
                            Notifier.showMessage("Unable to upload profile image", false, SetupAccount.this);
                        }
                    });
        else {

            if (isInitialSetup) {
                saveProfile();
            } else {
                loader.dismiss();
                finish();
            }

        }
    }

    /**
     * A non-empty stored username switches the screen into edit mode: isInitialSetup becomes false
     * and the name field is locked. Save stays disabled until the profile loads; a failure closes the screen.
     */
    private void populateUserInfo() {
        done.setEnabled(false);
        userController.getUserById(authController.getUID(), new UserController.UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser resultUser) {
                memeiUser = resultUser;
                done.setEnabled(true);

                // An empty string counts the same as null, so a profile with "" as its username
                // still gets the first-setup flow.
                if (memeiUser.getUsername() != null && !memeiUser.getUsername().equals("")) {
                    name.setText(memeiUser.getUsername());
                    name.setEnabled(false);
                    isInitialSetup = false;
                } else {
                    name.setEnabled(true);
                }
                // Only the stored remote image is loaded here; a newly cropped image is shown by
                // setUserImage through Glide.
                if (memeiUser.getProfileImage() != null) {
                    initial.setVisibility(View.GONE);
                    Picasso.get().load(memeiUser.getProfileImage()).into(avatar);

                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Notifier.showMessage("Unable to load your profile", false, SetupAccount.this);
                finish();
            }
        });
    }

    /**
     * Caches the profile with its avatar URL (null without one). The remote "username" field gets
     * getGeneratedUserName(), while the cache gets getUsername(). Success opens Messages and
     * closes this screen.
     */
    private void saveProfile() {

        Prefs.putString(SharedPreferences.REMOTE_PROFILE_UID, authController.getUID());
        Prefs.putString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, memeiUser.getProfileImage());
        Prefs.putString(SharedPreferences.REMOTE_PROFILE_USERNAME, memeiUser.getUsername());
        Prefs.putString(SharedPreferences.REMOTE_PROFILE_NAME, memeiUser.getName());
        Prefs.putString(SharedPreferences.REMOTE_PROFILE_EMAIL, memeiUser.getEmail());

        userController.updateUserById(authController.getUID(), "username", memeiUser.getGeneratedUserName(), new UserController.UserWriteCallBack() {
            @Override
            public void onSuccess() {
                loader.dismiss();
                Notifier.showMessage("Setting up your account is completed", true, SetupAccount.this);
                // Messages is started before finish, so the user lands there instead of on the
                // previous screen.
                startActivity(new Intent(SetupAccount.this, Messages.class));
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                loader.dismiss();
                Notifier.showMessage("Unable to complete setup account", false, SetupAccount.this);
            }
        });
    }

    /**
     * Called after a crop: with a URI it hides the initial and shows the image through Glide; with
     * null it does the reverse.
     */
    private void setUserImage() {
        if (selectedImageUri == null) {
            avatar.setVisibility(View.GONE);
            initial.setVisibility(View.VISIBLE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            initial.setVisibility(View.GONE);
            Glide.with(this).load(selectedImageUri).into(avatar);
        }
    }

    private static boolean isValidUsername(String username) {
        // matches() requires the whole string to fit the pattern: "alice" passes, while "alice!"
        // and any 21-character name fail.
        return (username.matches("^[a-zA-Z0-9]{5,20}$"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the cropper's request code is handled; a crop that isn't RESULT_OK leaves
        // selectedImageUri and the avatar unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                selectedImageUri = result.getUri();
                setUserImage();
            }
        }
    }

}
