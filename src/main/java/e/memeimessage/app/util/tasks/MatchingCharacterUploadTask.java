/*
 * Uploads a matching character's local images to Firebase Storage and replaces their paths with
 * download URLs before handing the character back. The constructor counts how many images still
 * need uploading. doInBackground then starts one upload per such image under a folder named by the
 * signed-in user's UID. Each successful upload and URL lookup increments completedUploads and
 * calls verifyUploadCompletion, which fires complete once the two counters match. Any failed
 * upload or URL lookup calls failed instead.
 */
package e.memeimessage.app.util.tasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiMatchingCharacter;

import java.io.File;

public class MatchingCharacterUploadTask extends AsyncTask
{
    private MatchingCharacterUploadTaskEvents events;
    private MemeiMatchingCharacter memeiMatchingCharacter;
    /**
     * Incremented only from success callbacks and compared with totalUploads to decide when every
     * image is done.
     */
    int completedUploads;
    /**
     * Fixed in the constructor. It counts the profile image if it is set and local, plus each
     * local gallery avatar. Example: a local profile image and three avatars, one of which already
     * has a Storage URL, gives 3.
     */
    int totalUploads;

    public MatchingCharacterUploadTask(MemeiMatchingCharacter memeiMatchingCharacter,
                                       MatchingCharacterUploadTaskEvents events)
    {
        this.memeiMatchingCharacter = memeiMatchingCharacter;
        this.events = events;
        this.completedUploads = 0;
        this.totalUploads = 0;

        if(memeiMatchingCharacter.getProfileImage() != null &&
                shouldUpload(memeiMatchingCharacter.getProfileImage()))
        {
           totalUploads++;
        }

        // Unlike the profile image, gallery entries are passed to shouldUpload without a null
        // check, so every avatar needs non-null image data.
        for(CharacterAvatar characterAvatar: memeiMatchingCharacter.getAvatarGallery())
        {
            if(shouldUpload(characterAvatar.getImageData()))
            {
                totalUploads++;
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] paramArr)
    {
        // With nothing to upload, complete fires at once. The checks below then find no image to
        // send, so no later callback follows.
        if(totalUploads == 0)
        {
            verifyUploadCompletion();
        }

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        // Every file goes under the matching-character storage root, inside a child named by the
        // current user's UID.
        StorageReference storageReference = firebaseStorage.getReference(Firebase.STORAGE_MATCHING_CHARACTER_FILE_REFERENCE)
                .child(AuthController.getInstance().getUID());

        if(memeiMatchingCharacter.getProfileImage() != null &&
                shouldUpload(memeiMatchingCharacter.getProfileImage()))
        {
            StorageReference profileImageRef = storageReference.child("profileImage");
            // The stored profile image value is treated as a local file path and sent as a file
            // URI.
            UploadTask uploadTask = profileImageRef.putFile(Uri.fromFile(new File (memeiMatchingCharacter.getProfileImage())));
            uploadTask.addOnCompleteListener(task ->
            {
                if(task.isSuccessful())
                {
                    // A finished upload is not enough. The download URL must first replace the
                    // local path in the model, and only then does the counter move.
                    profileImageRef.getDownloadUrl().addOnSuccessListener(uri ->
                    {
                        memeiMatchingCharacter.setProfileImage(uri.toString());
                        completedUploads++;
                        verifyUploadCompletion();
                    }).addOnFailureListener(e -> events.failed());
                }
                else
                {
                    events.failed();
                }
            });
        }

        if(memeiMatchingCharacter.getAvatarGallery().size() > 0)
        {
            StorageReference avatarGalleryRef = storageReference.child("avatarGallery");
            for(int index = 0; index < memeiMatchingCharacter.getAvatarGallery().size(); index++)
            {
                CharacterAvatar characterAvatar = memeiMatchingCharacter.getAvatarGallery().get(index);
                if(shouldUpload(characterAvatar.getImageData()))
                {
                    File imageFile = new File (characterAvatar.getImageData());
                    // Copied into a final local so the async callback writes back into the same
                    // gallery slot.
                    final int avatarIndex = index;
                    // Names come from the gallery position, so uploading slot 2 again replaces the
                    // object at avatar_2.
                    StorageReference thisAvatarRef = avatarGalleryRef.child("avatar_" + index);
                    UploadTask uploadTask = thisAvatarRef.putFile(Uri.fromFile(imageFile));
                    uploadTask.addOnCompleteListener(task ->
                    {
                        if(task.isSuccessful())
                        {
                            thisAvatarRef.getDownloadUrl().addOnSuccessListener(uri ->
                            {
                                characterAvatar.setImageData(uri.toString());
                                memeiMatchingCharacter.getAvatarGallery().set(avatarIndex, characterAvatar);
                                completedUploads++;
                                verifyUploadCompletion();
                            }).addOnFailureListener(e -> events.failed());
                        }
                        else
                        {
                            events.failed();
                        }
                    });
                }
            }
        }
        return null;
    }

    /**
     * Called from each success callback, and once up front when nothing needs uploading. It
     * requires exact equality, so after any failure the counters never meet and complete does not
     * fire for that run.
     */
    public void verifyUploadCompletion(){
        if(completedUploads == totalUploads)
        {
            events.complete(memeiMatchingCharacter);
        }
    }

    /**
     * A path counts as already uploaded when it contains the Firebase Storage host. path must not
     * be null, or contains throws.
     */
    public boolean shouldUpload(String path)
    {
        if(!path.contains("firebasestorage.googleapis.com"))
           return true;
        else
            return false;
    }

    /**
     * failed can fire more than once in a run if several images fail.
     */
    public interface MatchingCharacterUploadTaskEvents
    {
        void complete(MemeiMatchingCharacter memeiMatchingCharacter);
        void failed();
    }
}
