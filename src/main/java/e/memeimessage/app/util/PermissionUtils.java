/*
 * Asks for Android runtime permissions through PermissionX and reports success to a
 * PermissionCallBack. Each request offers a reason dialog for denied permissions and a dialog that
 * points to Settings for ones that can no longer be asked for. granted() runs only when every
 * requested permission is granted; otherwise a long Toast is shown and the callback is never
 * called. Several methods choose the permission by SDK level: READ_EXTERNAL_STORAGE below Android
 * 13 (TIRAMISU), and the separate media permissions from Android 13 on.
 */
package e.memeimessage.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

public class PermissionUtils {
    /**
     * Checks only READ_CONTACTS and asks for nothing, so it returns at once without any dialog.
     */
    public static boolean hasContactPermission(Context context) {
        // test if we have permission to read contacts
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If READ_CONTACTS is already held, granted() runs synchronously and WRITE_CONTACTS is not
     * requested. Otherwise both are requested and the result arrives later through the lambda. The
     * context is cast to FragmentActivity only on that request path, so it must be one whenever
     * read access is missing.
     */
    public static void checkContactsPermission(Context context, @NonNull final PermissionCallBack permissionCallBack) {
        // test if we can skip permission check
        if (hasContactPermission(context)) {
            permissionCallBack.granted();
        } else {
            // The request is asynchronous, so code after this call runs before the user answers.
            PermissionX.init((FragmentActivity) context)
                    .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need SMS and Contacts permission to access messages and contacts", "OK", "Cancel"))
                    .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow SMS and Contacts permission in Settings manually", "OK", "Cancel"))
                    .request((allGranted, grantedList, deniedList) -> {
                        // allGranted is false if either contacts permission is refused, even when
                        // the other was granted. The user then sees only the Toast.
                        if (allGranted) {
                            permissionCallBack.granted();
                        } else {
                            Toast.makeText(context,"Unable to use this feature without SMS permission", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Below Android 13, images are covered by READ_EXTERNAL_STORAGE; from Android 13 on,
     * READ_MEDIA_IMAGES is requested instead. The callback can fire after this method returns, so
     * callers must do the image work inside granted().
     */
    public static void checkReadMediaImages(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_IMAGES;
        // showRequestReasonDialog takes the denied list, the message, and the positive and
        // negative button labels; the Settings dialog takes the same arguments.
        PermissionX.init(context)
                .permissions(permission)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need media images permission to use this features", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow read media images permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    // grantedList and deniedList are not used; only the all-or-nothing flag
                    // decides the outcome.
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast.makeText(context,"Unable to use this feature without read media images permission", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Same as checkReadMediaImages, with READ_MEDIA_AUDIO as the Android 13+ permission.
     */
    public static void checkReadMediaAudios(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_AUDIO;

        PermissionX.init(context)
                .permissions(permission)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need media audios permission to use this features", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow media audios permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without read media audios permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }
    /**
     * Same as checkReadMediaImages, with READ_MEDIA_VIDEO as the Android 13+ permission.
     */
    public static void checkReadMediaVideos(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.READ_MEDIA_VIDEO;
        PermissionX.init(context)
                .permissions(permission)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need media videos permission to use this features", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow media videos permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without read media videos permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }
    /**
     * Requests CAMERA alone, on every SDK level.
     */
    public static void checkCameraAccess(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        PermissionX.init(context)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need camera permission to use this features", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow camera permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    // Once camera access is refused for good, only the Settings dialog can lead
                    // the user to grant it, and this method ends with the Toast.
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without camera access permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }
    /**
     * Requests RECORD_AUDIO alone. checkScreenRecording reuses it on Android 13 and later.
     */
    public static void checkRecordAudio(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        PermissionX.init(context)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need record audio permission to use this features", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow record audio permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without record audio permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }
    /**
     * Needs microphone access on every SDK level, plus WRITE_EXTERNAL_STORAGE below Android 13.
     */
    public static void checkScreenRecording(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        // From Android 13 on, only RECORD_AUDIO is asked for. A refusal then shows the
        // record-audio Toast, not the storage-and-mic text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkRecordAudio(context, permissionCallBack);
            return;
        }

        // Both permissions must be granted for granted() to run; refusing either one shows the
        // Toast.
        PermissionX.init(context)
                .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need mic and storage permission to record screen", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow storage and mic permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without storage and mic permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }
    /**
     * Below Android 13, READ_EXTERNAL_STORAGE is requested. From Android 13 on, no request is made
     * and granted() runs synchronously before the method returns.
     */
    public static void checkReadExternalStorage(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionX.init(context)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need storage permission to read files", "OK", "Cancel"))
                    .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow storage permission in Settings manually", "OK", "Cancel"))
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            permissionCallBack.granted();
                        } else {
                            Toast
                                    .makeText(context,"Unable to use this feature without storage permission", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        } else {
            // Nothing is checked or asked for on this branch.
            permissionCallBack.granted();
        }
    }

    /**
     * Unlike the other methods, explainReasonBeforeRequest shows the reason dialog before the
     * system prompt. This method also does no check of its own for permissions already held,
     * unlike checkContactsPermission. Both READ_CONTACTS and WRITE_CONTACTS must be granted.
     */
    public static void checkPhoneContacts(@NonNull FragmentActivity context, @NonNull final PermissionCallBack permissionCallBack) {
        PermissionX.init(context)
                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(
                        deniedList,
                        "Allow permissions to access your phone's contact list to create/edit contacts. \n\n The changes you make also update your phone's contacts",
                        "Agree", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow contacts permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        permissionCallBack.granted();
                    } else {
                        Toast
                                .makeText(context,"Unable to use this feature without contacts permission", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * Has only a success hook. A refusal produces no call at all, so callers cannot react to
     * denial through it.
     */
    public interface PermissionCallBack {
        void granted();
    }
}
