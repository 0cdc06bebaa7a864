package e.memeimessage.app.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.constants.Conversation;

/**
 * Re-encodes an image into a cache file off the main thread, as JPEG at BITMAP_COMPRESSION
 * quality (PNG for stickers, to keep transparency). The callback runs on the main thread with the
 * new file's Uri, or with null when the image could not be read or written.
 */
public class ImageCompressor {

    public static void compress(ContentResolver contentResolver, Uri imageUri, boolean isSticker, CompressCallBack callBack) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Uri result = null;
            try (InputStream in = contentResolver.openInputStream(imageUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    File out = File.createTempFile("compressed_", isSticker ? ".png" : ".jpg", MemeiApplication.getInstance().getCacheDir());
                    try (OutputStream os = new FileOutputStream(out)) {
                        bitmap.compress(isSticker ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, Conversation.BITMAP_COMPRESSION, os);
                    }
                    result = Uri.fromFile(out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri compressedUri = result;
            mainHandler.post(() -> callBack.onCompressed(compressedUri));
        });
    }

    public interface CompressCallBack {
        void onCompressed(Uri uri);
    }
}
