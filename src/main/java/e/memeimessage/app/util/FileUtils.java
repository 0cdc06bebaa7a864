package e.memeimessage.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import e.memeimessage.app.MemeiApplication;

/**
 * Files under external storage. Paths are relative to the app's own external files directory
 * when appSpecific is true, and to the shared external storage root otherwise.
 */
public class FileUtils {

    private static File getExternalRoot(Context context, boolean appSpecific) {
        return appSpecific ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
    }

    /**
     * Writes a Base64 image to a new file in the app's external pictures directory.
     */
    public static File base64ToExternalImage(String base64) throws Exception {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        boolean isPng = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        File directory = MemeiApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(directory, UUID.randomUUID() + (isPng ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static void createExternalAppDirectory(boolean appSpecific, String directory) {
        new File(getExternalRoot(MemeiApplication.getInstance(), appSpecific), directory).mkdirs();
    }

    public static void createFileInExternalStorage(String path, boolean appSpecific) throws IOException {
        new File(getExternalRoot(MemeiApplication.getInstance(), appSpecific), path).createNewFile();
    }

    public static File getFileInExternalStorage(String path, boolean appSpecific) {
        return new File(getExternalRoot(MemeiApplication.getInstance(), appSpecific), path);
    }

    public static void writeFileInExternalStorage(Context context, String path, boolean appSpecific, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(getExternalRoot(context, appSpecific), path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Offers the file to other apps through the app's FileProvider.
     */
    public static void shareFile(Context context, File file, String title) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The directory's absolute path inside the app's external files directory, ending with a
     * separator.
     */
    public static String getOrCreateExternalDirectory(String directory) {
        File dir = new File(getExternalRoot(MemeiApplication.getInstance(), true), directory);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Copies srcPath to destDirectory/fileName. A failed copy leaves no complete file behind, which
     * callers check for.
     */
    public static void copyFile(String srcPath, String destDirectory, String fileName) {
        File dest = new File(destDirectory, fileName);
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
        }
    }
}
