// Stand-in for Firebase Authentication (not served): holds the signed-in user, kept across restarts; signed out at first.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final SharedPreferences store;
    private FirebaseUser currentUser;
    private TaskCompletionSource<AuthResult> providerSignIn;

    private FirebaseAuth(Context context) {
        store = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        String uid = store.getString("uid", null);
        if (uid != null) {
            currentUser = new FirebaseUser(uid, store.getString("email", null));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * The provider's token carries the account's email (Base64 of {"email": ...}).
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String claims = new String(Base64.decode(credential.token, Base64.URL_SAFE), StandardCharsets.UTF_8);
            return Tasks.forResult(signIn(new JSONObject(claims).getString("email")));
        } catch (IllegalArgumentException | NullPointerException | JSONException e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed.", e));
        }
    }

    /**
     * Opens the provider's sign-in page; the task ends when the page is left.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        providerSignIn = new TaskCompletionSource<>();
        activity.startActivity(new Intent(activity, GenericIdpActivity.class)
                .putExtra(GenericIdpActivity.EXTRA_PROVIDER_ID, provider.providerId));
        return providerSignIn.getTask();
    }

    /**
     * From the provider page: the email entered, or null when the page was left without one.
     */
    void finishProviderSignIn(String email) {
        if (providerSignIn == null) {
            return;
        }
        if (email == null) {
            providerSignIn.trySetException(new Exception("The web operation was canceled by the user."));
        } else {
            providerSignIn.trySetResult(signIn(email));
        }
        providerSignIn = null;
    }

    public void signOut() {
        currentUser = null;
        store.edit().clear().apply();
    }

    /**
     * One account per email address, so its uid is the same at every sign-in.
     */
    private synchronized AuthResult signIn(String email) {
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        currentUser = new FirebaseUser(uid, email);
        store.edit().putString("uid", uid).putString("email", email).apply();
        return new AuthResult(currentUser);
    }
}
