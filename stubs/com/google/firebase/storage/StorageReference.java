// Stand-in for Firebase Storage (not served): a stored file, named by its path under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(root, childPath.toString());
    }

    /**
     * Copies the file (a file: or content: URI) to this location in the background.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseApp.getInstance().getApplicationContext().getContentResolver(), uri, new File(root, path));
    }

    /**
     * The file: URI of the stored file; fails when nothing was uploaded here.
     */
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
