// Stand-in for the edmodo cropper's CropImageView (theartofdev, not served): shows the image with a movable, resizable crop window; rotates, flips and saves the crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends View {

    private static final String TAG = "CropImageView";
    private static final int MAX_DECODE_SIZE = 2048;
    private static final float MIN_CROP_SIZE = 40f;

    public enum Guidelines {
        /** Shown while the crop window is dragged. */
        ON_TOUCH,
        ON
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;

    private Uri imageUri;
    private Bitmap source;
    private final Matrix transform = new Matrix();
    private int rotatedDegrees;
    private Bitmap image;
    /** The crop window, in pixels of the rotated and flipped image. */
    private final RectF crop = new RectF();
    private final RectF imageRect = new RectF();
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX;
    private int aspectRatioY;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(density);
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    void setFixedAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCrop();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /** Decodes the image off the main thread; rotation and flip start over. */
    public void setImageUriAsync(Uri uri) {
        imageUri = uri;
        Context context = getContext();
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                decoded = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot load " + uri, e);
            }
            Bitmap loaded = decoded;
            mainHandler.post(() -> {
                if (uri.equals(imageUri)) {
                    source = loaded;
                    transform.reset();
                    rotatedDegrees = 0;
                    rebuildImage();
                }
            });
        }).start();
    }

    static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("Not an image: " + uri);
            return bitmap;
        }
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        transform.postRotate(normalized - rotatedDegrees);
        rotatedDegrees = normalized;
        rebuildImage();
    }

    public void flipImageHorizontally() {
        transform.postScale(-1, 1);
        rebuildImage();
    }

    private void rebuildImage() {
        image = source == null ? null : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);
        resetCrop();
    }

    /** The largest window of the fixed ratio, or the whole image, centred. */
    private void resetCrop() {
        if (image == null) {
            crop.setEmpty();
        } else {
            float w = image.getWidth();
            float h = image.getHeight();
            if (hasFixedRatio()) {
                float ratio = aspectRatioX / (float) aspectRatioY;
                float cw = Math.min(w, h * ratio);
                float ch = cw / ratio;
                crop.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
            } else {
                crop.set(0, 0, w, h);
            }
        }
        invalidate();
    }

    private boolean hasFixedRatio() {
        return aspectRatioX > 0 && aspectRatioY > 0;
    }

    /** Crops off the main thread and reports to the OnCropImageCompleteListener. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality) {
        Bitmap current = image;
        RectF window = new RectF(crop);
        Context context = getContext();
        new Thread(() -> {
            Exception error = null;
            try {
                if (current == null) throw new IllegalStateException("No image to crop");
                int left = Math.min(current.getWidth() - 1, Math.round(window.left));
                int top = Math.min(current.getHeight() - 1, Math.round(window.top));
                int width = Math.max(1, Math.min(current.getWidth() - left, Math.round(window.width())));
                int height = Math.max(1, Math.min(current.getHeight() - top, Math.round(window.height())));
                Bitmap cropped = Bitmap.createBitmap(current, left, top, width, height);
                try (OutputStream out = "file".equals(saveUri.getScheme())
                        ? new FileOutputStream(saveUri.getPath()) : context.getContentResolver().openOutputStream(saveUri)) {
                    if (out == null || !cropped.compress(saveCompressFormat, saveCompressQuality, out)) {
                        throw new IOException("Cannot write " + saveUri);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            CropResult result = new CropResult(error == null ? saveUri : null, error);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) onCropImageCompleteListener.onCropImageComplete(this, result);
            });
        }).start();
    }

    private float scale() {
        return imageRect.width() / image.getWidth();
    }

    private void updateImageRect() {
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) return;
        updateImageRect();
        canvas.drawBitmap(image, null, imageRect, bitmapPaint);

        float scale = scale();
        float left = imageRect.left + crop.left * scale;
        float top = imageRect.top + crop.top * scale;
        float right = imageRect.left + crop.right * scale;
        float bottom = imageRect.top + crop.bottom * scale;
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, shadePaint);
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, imageRect.right, bottom, shadePaint);
        if (guidelines == Guidelines.ON || dragMove || dragCorner >= 0) {
            for (int i = 1; i < 3; i++) {
                float x = left + (right - left) * i / 3f;
                float y = top + (bottom - top) * i / 3f;
                canvas.drawLine(x, top, x, bottom, guidePaint);
                canvas.drawLine(left, y, right, y, guidePaint);
            }
        }
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || imageRect.isEmpty()) return false;
        float scale = scale();
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y, touchRadius / scale);
                dragMove = dragCorner < 0 && crop.contains(x, y);
                lastX = x;
                lastY = y;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeTo(dragCorner, x, y);
                } else if (dragMove) {
                    float dx = Math.max(-crop.left, Math.min(image.getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(image.getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                dragMove = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Corners are numbered 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 when none is near. */
    private int cornerAt(float x, float y, float radius) {
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= radius && Math.abs(y - corners[i][1]) <= radius) return i;
        }
        return -1;
    }

    /** Moves one corner; the opposite corner stays put. */
    private void resizeTo(int corner, float x, float y) {
        boolean leftSide = corner == 0 || corner == 3;
        boolean topSide = corner == 0 || corner == 1;
        float anchorX = leftSide ? crop.right : crop.left;
        float anchorY = topSide ? crop.bottom : crop.top;
        float maxW = leftSide ? anchorX : image.getWidth() - anchorX;
        float maxH = topSide ? anchorY : image.getHeight() - anchorY;
        float w = Math.min(maxW, Math.max(MIN_CROP_SIZE, leftSide ? anchorX - x : x - anchorX));
        float h = Math.min(maxH, Math.max(MIN_CROP_SIZE, topSide ? anchorY - y : y - anchorY));
        if (hasFixedRatio()) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            w = Math.min(Math.max(w, h * ratio), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        }
        crop.set(leftSide ? anchorX - w : anchorX, topSide ? anchorY - h : anchorY,
                leftSide ? anchorX : anchorX + w, topSide ? anchorY : anchorY + h);
    }
}
