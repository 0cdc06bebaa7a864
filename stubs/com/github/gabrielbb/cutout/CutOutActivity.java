// Stand-in for CutOut's CutOutActivity (gabrielbb, not served; its background removal is a renderer): clears the background by flood-filling from the image border, and returns the result as a PNG.
package com.github.gabrielbb.cutout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pixels joined to the border whose colour lies near the border's average colour count as
 * background and become transparent.
 */
public class CutOutActivity extends Activity {

    private static final int MAX_SIZE = 1024;
    private static final int TOLERANCE = 60;

    private ImageView preview;
    private Button done;
    private Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new ImageView(this);
        preview.setBackgroundColor(Color.LTGRAY);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        done = new Button(this);
        done.setText("Done");
        done.setEnabled(false);
        done.setOnClickListener(v -> save());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);

        Uri source = getIntent().getParcelableExtra(CutOut.EXTRA_SOURCE);
        if (savedInstanceState != null) return;
        if (getIntent().getBooleanExtra(CutOut.EXTRA_CROP, true)) {
            CropImage.activity(source).start(this);
        } else {
            removeBackground(source);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) return;
        CropImage.ActivityResult cropped = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK && cropped != null) {
            removeBackground(cropped.getUri());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void removeBackground(Uri source) {
        new Thread(() -> {
            try {
                Bitmap cleared = clearBackground(decode(source));
                runOnUiThread(() -> {
                    result = cleared;
                    preview.setImageBitmap(cleared);
                    done.setEnabled(true);
                });
            } catch (Exception e) {
                runOnUiThread(() -> fail(e));
            }
        }).start();
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("Not an image: " + source);
            return bitmap;
        }
    }

    static Bitmap clearBackground(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        long red = 0, green = 0, blue = 0;
        int border = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                red += Color.red(pixels[i]);
                green += Color.green(pixels[i]);
                blue += Color.blue(pixels[i]);
                border++;
            }
        }
        int backgroundRed = (int) (red / border), backgroundGreen = (int) (green / border), backgroundBlue = (int) (blue / border);

        boolean[] visited = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int head = 0, tail = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                visited[i] = true;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++];
            int p = pixels[i];
            int dr = Color.red(p) - backgroundRed, dg = Color.green(p) - backgroundGreen, db = Color.blue(p) - backgroundBlue;
            if (dr * dr + dg * dg + db * db > TOLERANCE * TOLERANCE) continue;
            pixels[i] = Color.TRANSPARENT;
            int x = i % w, y = i / w;
            int[] neighbours = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : neighbours) {
                if (n >= 0 && !visited[n]) {
                    visited[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        Bitmap cleared = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cleared.setPixels(pixels, 0, w, 0, 0, w, h);
        return cleared;
    }

    private void save() {
        try {
            File output = File.createTempFile("cutout", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(output)) {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent data = new Intent();
            data.putExtra(CutOut.EXTRA_RESULT, Uri.fromFile(output));
            setResult(RESULT_OK, data);
            finish();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        Intent data = new Intent();
        data.putExtra(CutOut.EXTRA_RESULT_ERROR, e);
        setResult(CutOut.CUTOUT_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
