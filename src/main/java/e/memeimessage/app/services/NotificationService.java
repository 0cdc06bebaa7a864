/*
 * Handles Firebase Cloud Messaging callbacks. A new token is written to the signed-in user's
 * remote record as device_token. Each incoming message that has a notification payload is
 * re-broadcast inside the app as a local "notification" intent carrying body, title and an
 * optional actionName.
 */
package e.memeimessage.app.services;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;

public class NotificationService extends FirebaseMessagingService {

    private UserController userController;
    private AuthController authController;

    /**
     * The controller singletons are fetched once per service instance, in the constructor.
     */
    public NotificationService() {
        super();
        userController = UserController.getInstance();
        authController = AuthController.getInstance();
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // A token issued while the user is signed out is not stored here.
        if (authController.isLoggedIn()) {
            sendToken();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        int size = remoteMessage.getData().size();
        // Data-only messages, which have no notification part, are not forwarded.
        if (remoteMessage.getNotification() != null) {
            Log.d("onMessageReceived", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            String actionName = (String) remoteMessage.getData().get("actionName");
            Intent intentBody = new Intent("notification").putExtra("body", body).putExtra("title", title);
            if (actionName != null) {
                intentBody.putExtra("actionName", actionName);
            }
            // send this to our Activity.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBody);
        }
    }

    /**
     * Reads the current token itself from FirebaseInstanceId and ignores both outcomes of the
     * write, so a failed update produces no message or retry.
     */
    public void sendToken() {
        String newToken = FirebaseInstanceId.getInstance().getToken();
        userController.updateUserById(authController.getUID(), "device_token", newToken, new UserController.UserWriteCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }
}
