/*
 * Edits the name and profile image of the conversation user whose id arrives in the "userId"
 * extra. populateUserInfo loads that user asynchronously into memeiConvUser and fills the form;
 * until it returns, Done refuses to save. Tapping the image or its label checks media permission,
 * opens the gallery, and passes the chosen picture to a square crop whose result arrives in
 * onActivityResult and sets selectedImageUri. Done then either uploads that image first and stores
 * its download URL, or saves straight away, showing a progress dialog that is dismissed on every
 * outcome and closing the screen on success.
 */
package e.memeimessage.app.screens.chat.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.StorageController;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteChatProfileEdit extends AppCompatActivity {
    @BindView(R.id.user_profile_edit_cancel)
    TextView cancel;

    @BindView(R.id.user_profile_edit_done)
    TextView done;

    @BindView(R.id.user_profile_edit_setImage)
    TextView setImage;

    @BindView(R.id.user_profile_edit_name)
    EditText userName;

    @BindView(R.id.user_profile_edit_image)
    RoundedImageView userImage;

    @BindView(R.id.user_profile_edit_statusBar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.user_profile_edit_initial)
    TextView userInitial;

    private ActivityResultLauncher<Intent> pickGalleryResultIntent;
    /**
     * ConversationController singleton used to load and save the conversation user.
     */
    private ConversationController conversationObserver;
    private String userId;
    /**
     * Null until a crop succeeds; a non-null value makes Done upload the image before saving.
     */
    private Uri selectedImageUri;

    /**
     * Null until getConversationUser answers; Done checks it before using it.
     */
    private MemeiConvUser memeiConvUser;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated layout uses it.
        int savedTheme= Prefs.getBoolean(SharedPreferences.DARK_MODE,false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme;
        setTheme(savedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_user_profile_edit);

        ButterKnife.bind(this);

        userId=getIntent().getStringExtra("userId");
        conversationObserver=ConversationController.getInstance();
        loader=new ProgressDialog(this);
        cancel.setOnClickListener(v->{
            finish();
        });

        done.setOnClickListener(v->{
            //Save edit
            String editUserName=userName.getText().toString();
            // Whitespace-only names pass this check, since only an empty string is rejected.
            if(editUserName.isEmpty()){
                Toast.makeText(this,"Please provide name for user",Toast.LENGTH_LONG).show();
                return;
            }

            if(memeiConvUser==null){
                Toast.makeText(this,"Please wait, loading user",Toast.LENGTH_LONG).show();
                return;
            }
            // The new name is set on the loaded object, which is what both save paths send.
            memeiConvUser.setName(editUserName);
            loader.setTitle("Please wait");
            loader.setMessage("Updating user profile...");
            // Keeps the dialog up until a callback dismisses it.
            loader.setCanceledOnTouchOutside(false);
            loader.show();

            if(selectedImageUri!=null){
                StorageController.getInstance().uploadToStorageById(this, Firebase.STORAGE_FAKE_USERS_REFERENCE,userId, selectedImageUri, new StorageController.StorageUploadCallBack() {
                    @Override
                    public void onSuccess(String downloadURL) {
                        // Replaces the local file path set in onActivityResult with the uploaded
                        // file's URL before the user record is saved.
                        memeiConvUser.setProfileURL(downloadURL);
                        conversationObserver.updateConversationUser(userId, memeiConvUser, new ConversationController.RemoteConversationUserUpdateCallback() {
                            @Override
                            public void onSuccess() {
                                loader.dismiss();
                                finish();
                            }

                            @Override
                            public void onError() {
                                Notifier.showMessage("Unable to save details",false,RemoteChatProfileEdit.this);
                                loader.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String message) {
                        loader.dismiss();
                        Notifier.showMessage("Failed to upload profile image",false,RemoteChatProfileEdit.this);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }else{
                // With no new image the record is saved as is, keeping its existing profile URL.
                conversationObserver.updateConversationUser(userId, memeiConvUser, new ConversationController.RemoteConversationUserUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        loader.dismiss();
                        finish();
                    }

                    @Override
                    public void onError() {
                        loader.dismiss();
                        Notifier.showMessage("Unable to save details",false,RemoteChatProfileEdit.this);
                    }
                });
            }

        });

        setImage.setOnClickListener(v->{
            openGalleryImagePicker();
        });

        userImage.setOnClickListener(v->{
            openGalleryImagePicker();
        });

        populateUserInfo();
        // Registration happens in onCreate, before the activity starts, as
        // registerForActivityResult requires.
        registerIntentResultsCallbacks();
    }

    private void registerIntentResultsCallbacks() {
        pickGalleryResultIntent=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode()== Activity.RESULT_OK) {
                // The picked image's Uri goes to the crop screen fixed at a 1:1 ratio; its result
                // returns to onActivityResult, not to this launcher.
                CropImage.activity(result.getData().getData())
                        .setAspectRatio(1,1).start(this);
            }
        });
    }

    private void openGalleryImagePicker() {
        // The picker is launched only from the callback given to
        // PermissionUtils.checkReadMediaImages.
        PermissionUtils.checkReadMediaImages(this, () -> {
            Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickGalleryResultIntent.launch(intent);
        });
    }

    private void populateUserInfo() {
        conversationObserver.getConversationUser(userId, convUser->{
            memeiConvUser=convUser;
            userName.setText(convUser.getName());
            setUserImage();
        });
    }

    private void setUserImage(){
        // TextUtils.isEmpty treats both a null and an empty URL as no image.
        if(!TextUtils.isEmpty(memeiConvUser.getProfileURL())){
            //User has profile image
            setImage.setVisibility(View.GONE);
            userInitial.setVisibility(View.GONE);
            Picasso.get().load(memeiConvUser.getProfileURL()).placeholder(R.drawable.ic_user2).into(userImage);
        }else{
            //User has no profile image
            setImage.setVisibility(View.VISIBLE);
            userInitial.setVisibility(View.VISIBLE);
            // The initial is the name's first character, e.g. "Sam" shows "S".
            userInitial.setText(String.valueOf(memeiConvUser.getName().charAt(0)));
            Picasso.get().load(R.drawable.ic_user2).placeholder(R.drawable.ic_user2).into(userImage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 with RESULT_OK is handled, and its data is read as a CropImage
        // result.
        if(requestCode==203 && resultCode==Activity.RESULT_OK){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            selectedImageUri = result.getUri();
            // Setting the local path makes setUserImage take the has-image branch, hiding the
            // label and initial; Glide then shows the cropped file itself.
            memeiConvUser.setProfileURL(selectedImageUri.getPath());
            setUserImage();
            Glide.with(this).load(selectedImageUri).into(userImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        memeiStatusBar.init(this,false);
    }
}
