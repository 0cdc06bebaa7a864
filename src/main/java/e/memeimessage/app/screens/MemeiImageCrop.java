/*
 * Lets the user adjust an image before it is saved as an avatar. It loads the URI string passed
 * under IMAGE_CROP_URI and offers flip, quarter-turn rotation and background removal. On Done it
 * writes the cropped result as a PNG under the avatars directory. Saving runs asynchronously, and
 * background removal goes through the CutOut screen, whose output replaces the image being
 * cropped.
 */
package e.memeimessage.app.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.gabrielbb.cutout.CutOut;
import com.pixplicity.easyprefs.library.Prefs;
import com.theartofdev.edmodo.cropper.CropImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;

public class MemeiImageCrop extends AppCompatActivity {

    public static String IMAGE_CROP_URI = "IMAGE_CROP_URI";

    public static String IMAGE_CROP_RESULTS = "IMAGE_CROP_RESULTS";

    private Uri imageUri;

    @BindView(R.id.advanced_cropper_status_bar)
    MemeiStatusBar statusBar;

    @BindView(R.id.advanced_cropper_crop_view)
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean isDarkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        int style = (isDarkMode) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme;
        setTheme(style);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_cropper);

        ButterKnife.bind(this);

        // The caller must supply the extra as a URI string.
        imageUri = Uri.parse(getIntent().getStringExtra(IMAGE_CROP_URI));
        cropImageView.setImageUriAsync(imageUri);

        // Fires when the save started in onDone finishes. On success it returns the saved file's
        // URI and closes.
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            if (!result.isSuccessful() || result.getUri() == null) {
                Notifier.showMessage("Unable to create avatar", false, this);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra(IMAGE_CROP_RESULTS, result.getUri().toString());

            setResult(RESULT_OK, intent);
            finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        statusBar.init(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 368: CutOut request code, 3680: CutOut error result
        if (requestCode == 368) {
            switch (resultCode) {
                case RESULT_OK:
                    // The background-removed image replaces imageUri and reloads the view, so
                    // later flips, rotations and the crop act on it.
                    imageUri = CutOut.getUri(data);
                    cropImageView.setImageUriAsync(imageUri);
                    break;
                case 3680:
                    CutOut.getError(data);
                    break;
                default:
                    // Any other result code, including a cancel, leaves the current image in
                    // place.
                    System.out.print("User cancelled the CutOut screen");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.advanced_cropper_status_back_container)
    public void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.advanced_cropper_remove_background)
    public void onRemoveBG() {
        // Sends the view's current image, so a second removal starts from the first one's output;
        // the result comes back through onActivityResult.
        CutOut.activity()
                .src(cropImageView.getImageUri())
                .noCrop()
                .start(this);
    }

    @OnClick(R.id.advanced_cropper_flip)
    public void onFlip() {
        cropImageView.flipImageHorizontally();
    }

    @OnClick(R.id.advanced_cropper_rotate)
    public void onRotate() {
        int currentRotation = cropImageView.getRotatedDegrees();
        // Steps a quarter turn and wraps around: 0, 90, 180, 270, then back to 0 rather than 360.
        int rotation = (currentRotation == 270) ? 0 : currentRotation + 90;
        cropImageView.setRotatedDegrees(rotation);
    }

    @OnClick(R.id.advanced_cropper_done)
    public void onDone() {
        try {
            // The current time in milliseconds names the file; for example, 12345 gives the
            // avatars directory, a separator, then 12345.png.
            String filename = String.valueOf(System.currentTimeMillis());
            String path = String.format("%s%s%s.png", FilePaths.EXTERNAL_AVATARS_DIRECTORY, File.separator, filename);
            FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_AVATARS_DIRECTORY);
            FileUtils.createFileInExternalStorage(path, true);
            File croppedFile = FileUtils.getFileInExternalStorage(path, true);
            // Returns at once. Because PNG is lossless, the quality value 50 has no effect on the
            // output.
            cropImageView.saveCroppedImageAsync(Uri.fromFile(croppedFile), Bitmap.CompressFormat.PNG, 50);
        } catch (Exception e) {
            Notifier.showMessage("Unable to create avatar", false, this);
        }

    }
}
