/*
 * Receives each new Firebase Cloud Messaging registration token, logs that one arrived, then calls
 * the base class.
 */
package e.memeimessage.app.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class TokenService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String newToken) {
        Log.e("Token", "New token received");
        super.onNewToken(newToken);
    }
}
