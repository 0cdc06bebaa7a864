/*
 * Creates a new phone contact or, when a "contactId" extra is present, edits a character stored in
 * MemeiDB. onCreate sets the theme, binds the views, registers both result launchers and then
 * picks a mode from contactId. In edit mode it loads the stored character and shows its picture
 * and name; in create mode it starts from a contact with an empty name. The done handler validates
 * the fields and writes them into the shared contact. It then saves through
 * dbHelper.updateCharacter when editing, or SMSUtils.createPhoneContact when creating. Pictures
 * arrive the same two ways as elsewhere in this package: a gallery pick followed by a square crop
 * returned in onActivityResult, or an external avatar app returned through
 * customAvatarResultIntent.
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
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MeMiProfileAvatarPopup;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;

public class NewPhoneContact extends AppCompatActivity {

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

    private MemeiContact memeiContact;
    /**
     * A null value means create mode; it selects the branch both in onCreate and in the done
     * handler.
     */
    private String contactId;
    private MemeiDB dbHelper;
    private ActivityResultLauncher<Intent> pickGalleryResultIntent;
    private ActivityResultLauncher<Intent> customAvatarResultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it; the preference defaults to false, the light theme.
        boolean defaultTheme = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        setTheme(defaultTheme ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);

        ButterKnife.bind(this);

        // Launchers are registered before the activity starts, as AndroidX requires, and before
        // any click handler can use them.
        registerIntentResultsCallbacks();

        contactId = getIntent().getStringExtra("contactId");
        dbHelper = MemeiDB.getInstance();
        // Edit mode fills only the picture and the name; the phone field is not filled from the
        // loaded character.
        if (contactId != null) {
            //Edit
            memeiContact = (MemeiContact) dbHelper.getCharacter(contactId);
            setUserImage();
            userName.setText(memeiContact.getName());
        } else {
            //New
            memeiContact = new MemeiContact("");
        }

        cancel.setOnClickListener(v -> {
            finish();
        });

        done.setOnClickListener(v -> {
            String name = userName.getText().toString();
            String phone = userPhone.getText().toString();

            if (name.isEmpty()) {
                Toast.makeText(this, "Please provide name for user", Toast.LENGTH_LONG).show();
                return;
            }

            // Phone is required only while its field is visible; this activity never changes that
            // visibility, so it follows the layout. If the field is hidden, an empty string is
            // stored as the phone.
            if (userPhone.getVisibility() == View.VISIBLE && phone.isEmpty()) {
                Toast.makeText(this, "Please provide phone number for user", Toast.LENGTH_LONG).show();
                return;
            }

            memeiContact.setName(name);
            memeiContact.setPhone(phone);
            // Editing updates the stored character through the database helper, while a new
            // contact goes through SMSUtils instead.
            if (contactId != null)
                dbHelper.updateCharacter(memeiContact);
            else
                SMSUtils.createPhoneContact(this, memeiContact);

            finish();
        });

        setImage.setOnClickListener(v -> {
            openGalleryImagePicker();
        });

        userImage.setOnClickListener(v -> {
            openGalleryImagePicker();
        });

        createImage.setOnClickListener(v -> {
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile", new ExternalCommunicationUtils.ExAppTransportListener() {
                @Override
                public void appInstalled() {
                    try {
                        new MeMiProfileAvatarPopup(NewPhoneContact.this, (selection) -> {
                            // The AI-avatar action is chosen only when the selection equals the AI
                            // constant; the selection is also sent as the gender_type extra.
                            String intentAction = selection.equals(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE) ? "com.memiprofile.app.CREATE_AI_AVATAR" : "com.memiprofile.app.CREATE_AVATAR";
                            Intent intent = new Intent(intentAction);
                            intent.putExtra("gender_type", selection);
                            intent.putExtra("create_avatar_request", true);
                            customAvatarResultIntent.launch(intent);
                        });
                    } catch (Exception ex) {
                        Toast.makeText(NewPhoneContact.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void notInstalled() {

                }
            });
        });
    }

    /**
     * If an image path is set, Glide loads it and the prompt and initial are hidden; otherwise the
     * name's first character is shown, so "Bob" shows "B".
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

    private void registerIntentResultsCallbacks() {
        pickGalleryResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only the result code is checked before the returned URI is read and sent to
                    // a 1:1 crop, whose result comes back through onActivityResult.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri selectedImage = result.getData().getData();
                        CropImage.activity(selectedImage)
                                .setAspectRatio(1, 1)
                                .start(this);
                    }
                });

        customAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A null file from the avatar response leaves the current picture as it
                        // is.
                        File avatarImage = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), this);
                        if (avatarImage != null) {
                            String imagePath = avatarImage.getAbsolutePath();
                            memeiContact.setImage(imagePath);
                            setUserImage();
                        }
                    }
                });
    }

    private void openGalleryImagePicker() {
        // The gallery picker launches only from the permission helper's callback, after read
        // access to images is available.
        PermissionUtils.checkReadMediaImages(this, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickGalleryResultIntent.launch(intent);
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Handles only request code 203 with RESULT_OK, the crop started from the gallery
            // callback; only the URI's path is stored before the avatar is redrawn.
            if (requestCode == 203) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                memeiContact.setImage(resultUri.getPath());
                setUserImage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialised on every resume so the status bar is redrawn after returning from the
        // picker, crop or avatar screens.
        memeiStatusBar.init(this, false);
    }


}
