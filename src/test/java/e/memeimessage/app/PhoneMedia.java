package e.memeimessage.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, as far as the app reads it: each item's file path (the _data column) by its content URI;
 * and what the phone's decoders read from a clip (a one-second length, a first video frame).
 */
public class PhoneMedia extends ContentProvider {
    private static final List<String> files = new ArrayList<>();

    static void reset() {
        files.clear();
    }

    /** Puts a file in the media store; kind is images, video or audio. */
    public static Uri add(String kind, File file) {
        files.add(file.getAbsolutePath());
        Uri uri = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media/" + files.size());
        Context context = RuntimeEnvironment.getApplication();
        for (Uri source : new Uri[]{uri, Uri.parse(file.getAbsolutePath()), Uri.fromFile(file)}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, source), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            if (kind.equals("video")) {
                // Robolectric's retriever answers getFrameAtTime() with the frame at 1 us.
                ShadowMediaMetadataRetriever.addFrame(context, source, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            }
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        int id = (int) ContentUris.parseId(uri);
        if (id >= 1 && id <= files.size()) {
            cursor.addRow(new Object[]{id, files.get(id - 1)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
