// Stand-in for the edmodo cropper's CropImageActivity (theartofdev, not served): crops the image CropImage.activity() names and returns the cropped file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        cropImageView = new CropImageView(this, null);
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(intent.getStringExtra(CropImage.EXTRA_GUIDELINES)));
        cropImageView.setFixedAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT_URI, result.getUri());
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, result.getError());
            setResult(result.getError() == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
            finish();
        });
        cropImageView.setImageUriAsync((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button("Cancel", () -> {
            setResult(RESULT_CANCELED);
            finish();
        }));
        buttons.addView(button("Rotate", () -> cropImageView.setRotatedDegrees(cropImageView.getRotatedDegrees() + 90)));
        buttons.addView(button("Flip", () -> cropImageView.flipImageHorizontally()));
        buttons.addView(button("Crop", this::crop));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void crop() {
        try {
            File output = File.createTempFile("cropped", ".jpg", getCacheDir());
            cropImageView.saveCroppedImageAsync(Uri.fromFile(output), Bitmap.CompressFormat.JPEG, 90);
        } catch (IOException e) {
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
            finish();
        }
    }
}
