/*
 * Lets the user edit an existing phone contact, found from the "phone" intent extra, and save its
 * name, number and picture. onCreate sets the theme, binds the views and registers both result
 * launchers first. It then loads the contact and fills the form. The contact object is shared
 * state: the picture callbacks write an image path into it, setUserImage reads it to draw the
 * avatar, and the done button writes the validated name and phone into it before passing it to
 * SMSUtils.updatePhoneContact. A picture comes from one of two routes: a gallery pick followed by
 * a square crop that returns through onActivityResult, or an external avatar app that returns
 * through customAvatarResultIntent.
 */
package e.memeimessage.app.screens.phoneContacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.theartofdev.edmodo.cropper.CropImage;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.view.MeMiProfileAvatarPopup;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;

public class EditPhoneContact extends AppCompatActivity {

    @BindView(R.id.user_profile_edit_cancel)
    TextView cancel;
    @BindView(R.id.user_profile_edit_done)
    TextView done;
    @BindView(R.id.user_profile_edit_setImage)
    TextView setImage;
    @BindView(R.id.user_profile_edit_image)
    RoundedImageView userImage;
    @BindView(R.id.user_profile_edit_name)
    EditText userName;
    @BindView(R.id.user_profile_edit_phone)
    EditText userPhone;
    @BindView(R.id.user_profile_edit_initial)
    TextView userInitial;
    @BindView(R.id.user_profile_edit_statusBar)
    MemeiStatusBar memeiStatusBar;
    @BindView(R.id.user_profile_create_image)
    Button createImage;

    /**
     * Loaded once in onCreate; the picture callbacks and the done handler all modify this same
     * instance, so a new picture is only persisted when done is pressed.
     */
    private MemeiContact memeiContact;
    private ActivityResultLauncher<Intent> selectGalleryImageResultIntent;
    private ActivityResultLauncher<Intent> customAvatarResultIntent;
    /**
     * Keeps the number used for the lookup; the done handler declares its own local phone from the
     * text field, so this field is not changed by editing.
     */
    private String phone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView so the inflated
        // layout uses it; a missing preference falls back to false, the light theme.
        boolean defaultTheme = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        setTheme(defaultTheme ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);

        ButterKnife.bind(this);

        // AndroidX requires registerForActivityResult before the activity is started, so this runs
        // in onCreate ahead of any click that could launch either intent.
        registerIntentResultsCallbacks();

        phone = getIntent().getStringExtra("phone");

        // The returned contact is cast to MemeiContact, and every later step assumes the lookup
        // found one.
        memeiContact = (MemeiContact) ContactUtils.getContactFromPhoneNumber(phone);

        // The phone field is made visible explicitly, since the done handler requires it to be
        // non-empty.
        userPhone.setVisibility(View.VISIBLE);

        // setUserImage reads the name from the contact rather than the text field, so it can run
        // before the fields are filled.
        setUserImage();

        userName.setText(memeiContact.getName());
        userPhone.setText(memeiContact.getPhone());

        cancel.setOnClickListener(v -> {
            finish();
        });

        done.setOnClickListener(v -> {
            String name = userName.getText().toString();
            String phone = userPhone.getText().toString();

            // Name is checked before phone, so only the first missing value is reported; isEmpty
            // means a name of only spaces is accepted.
            if (name.isEmpty()) {
                Toast.makeText(this, "Please provide name for user", Toast.LENGTH_LONG).show();
                return;
            }

            if (phone.isEmpty()) {
                Toast.makeText(this, "Please provide phone number for user", Toast.LENGTH_LONG).show();
                return;
            }

            // The contact is changed only after both checks pass, so a rejected save leaves the
            // name and phone unchanged.
            memeiContact.setName(name);
            memeiContact.setPhone(phone);
            SMSUtils.updatePhoneContact(this, memeiContact);

            finish();
        });

        setImage.setOnClickListener(v -> {
            openGalleryImagePicker();
        });

        userImage.setOnClickListener(v -> {
            openGalleryImagePicker();
        });

        createImage.setOnClickListener(v -> {
            // Only appInstalled does anything; notInstalled is left empty, so the button has no
            // effect in that case.
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile", new ExternalCommunicationUtils.ExAppTransportListener() {
                @Override
                public void appInstalled() {
                    // Any exception while showing the popup or launching the intent, such as no
                    // activity handling the action, becomes the update prompt instead of a crash.
                    try {
                        new MeMiProfileAvatarPopup(EditPhoneContact.this, (selection) -> {
                            // The AI-avatar action is used only when the selection equals the AI
                            // constant; every other selection uses the plain avatar action, and
                            // the selection is also sent as the gender_type extra.
                            String intentAction = selection.equals(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE) ? "com.memiprofile.app.CREATE_AI_AVATAR" : "com.memiprofile.app.CREATE_AVATAR";
                            Intent intent = new Intent(intentAction);
                            intent.putExtra("gender_type", selection);
                            intent.putExtra("create_avatar_request", true);
                            customAvatarResultIntent.launch(intent);
                        });
                    } catch (Exception ex) {
                        Toast.makeText(EditPhoneContact.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void notInstalled() {

                }
            });
        });
    }

    private void registerIntentResultsCallbacks() {
        selectGalleryImageResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Both the result code and the returned intent are checked, so a cancelled
                    // pick or an empty result changes nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri imageUri = result.getData().getData();
                        // The crop is fixed at 1:1, and start(this) sends its result to
                        // onActivityResult rather than to a registered launcher.
                        CropImage.activity(imageUri)
                                .setAspectRatio(1, 1)
                                .start(this);
                    }
                });

        customAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The returned file is read from the result data; a null file leaves the
                        // current picture untouched.
                        File avatarImage = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), this);
                        if (avatarImage != null) {
                            memeiContact.setImage(avatarImage.getAbsolutePath());
                            setUserImage();
                        }
                    }
                });
    }

    /**
     * Chooses between a loaded image and a letter placeholder. With a non-null path, Glide loads
     * it and the set-image prompt and initial are hidden. Otherwise the first character of the
     * contact's name is shown, so "Alice" shows "A".
     */
    private void setUserImage() {
        if (memeiContact.getImage() != null) {
            setImage.setVisibility(View.GONE);
            userInitial.setVisibility(View.GONE);
            Glide.with(this)
                    .load(memeiContact.getImage())
                    .into(userImage);
        } else {
            setImage.setVisibility(View.VISIBLE);
            userInitial.setVisibility(View.VISIBLE);
            userInitial.setText(String.valueOf(memeiContact.getName().charAt(0)));
        }
    }

    /**
     * The picker opens only through the permission helper's callback, so the launch happens once
     * read access to images is confirmed.
     */
    private void openGalleryImagePicker() {
        PermissionUtils.checkReadMediaImages(this, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            selectGalleryImageResultIntent.launch(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 203 with RESULT_OK is handled here; this is where the crop started
            // from the gallery callback reports back.
            if (requestCode == 203) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                // Only the path part of the cropped image's URI is stored, and setUserImage then
                // redraws the avatar from it.
                memeiContact.setImage(resultUri.getPath());
                setUserImage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is re-initialised on each resume, so it also refreshes when the user
        // returns from the picker, crop or avatar screens.
        memeiStatusBar.init(this, false);
    }
}
