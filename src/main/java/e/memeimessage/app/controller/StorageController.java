package e.memeimessage.app.controller;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.UUID;

public class StorageController {
    private static StorageController storageController;

    private final FirebaseStorage storage;

    private StorageController() {
        storage = FirebaseStorage.getInstance();
    }

    public static synchronized StorageController getInstance() {
        if (storageController == null) {
            storageController = new StorageController();
        }
        return storageController;
    }

    /**
     * Stores the file under folder/id with a new name each time: uploads that share a folder (all
     * chat images of a user) keep their own files, and a replaced image gets a new URL.
     */
    public void uploadToStorageById(Context context, String folder, String id, Uri file, StorageUploadCallBack callBack) {
        StorageReference reference = storage.getReference(folder).child(id).child(UUID.randomUUID().toString());
        reference.putFile(file)
                .addOnProgressListener(snapshot -> callBack.onProgress(
                        (int) (100 * snapshot.getBytesTransferred() / Math.max(1, snapshot.getTotalByteCount()))))
                .addOnSuccessListener(snapshot -> reference.getDownloadUrl()
                        .addOnSuccessListener(uri -> callBack.onSuccess(uri.toString()))
                        .addOnFailureListener(e -> callBack.onFailed(e.getMessage())))
                .addOnFailureListener(e -> callBack.onFailed(e.getMessage()));
    }

    public interface StorageUploadCallBack {
        void onProgress(int progressInPercent);

        void onSuccess(String downloadUrl);

        void onFailed(String errMsg);
    }
}
