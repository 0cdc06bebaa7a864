/*
 * Reads an audio file's length in milliseconds with MediaMetadataRetriever, using the application
 * instance as context and a Uri parsed from the file's path.
 */
package e.memeimessage.app.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import e.memeimessage.app.MemeiApplication;

import java.io.File;

public class AudioUtils {

    public static int getAudioFileDuration(File file){
        Uri uri = Uri.parse(file.getAbsolutePath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(MemeiApplication.getInstance(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration reaches parseInt as null and throws NumberFormatException; the
            // release below still runs.
            return Integer.parseInt(duration);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
