package e.memeimessage.app.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiUser;

/**
 * Signs in through Google, Facebook or Twitter onto Firebase Auth and records a first sign-in as a
 * new user, with the uid of whoever referred them.
 */
public class AuthController {
    private static AuthController authController;

    private final FirebaseAuth firebaseAuth;

    private AuthController() {
        firebaseAuth = FirebaseAuth.getInstance();
    }

    public static synchronized AuthController getInstance() {
        if (authController == null) {
            authController = new AuthController();
        }
        return authController;
    }

    /**
     * The signed-in uid, or null when signed out.
     */
    public String getUID() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public FirebaseUser getUser() {
        return firebaseAuth.getCurrentUser();
    }

    public boolean isLoggedIn() {
        return firebaseAuth.getCurrentUser() != null;
    }

    public void logOut() {
        firebaseAuth.signOut();
    }

    /**
     * The name a referral link shows: the username cached for this user, else the email.
     */
    public String referringName() {
        String username = Prefs.getString(SharedPreferences.REMOTE_PROFILE_USERNAME, null);
        if (!TextUtils.isEmpty(username) && TextUtils.equals(getUID(), Prefs.getString(SharedPreferences.REMOTE_PROFILE_UID, null))) {
            return username;
        }
        return getUser().getEmail();
    }

    public void authenticateWithGoogle(GoogleSignInAccount account, String refUID, AuthCallBack callBack) {
        signIn(firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null)), refUID, callBack);
    }

    public void authenticateWithFacebook(AccessToken accessToken, String refUID, AuthCallBack callBack) {
        signIn(firebaseAuth.signInWithCredential(FacebookAuthProvider.getCredential(accessToken.getToken())), refUID, callBack);
    }

    public void authenticateWithTwitter(OAuthProvider.Builder provider, Activity activity, String refUID, AuthCallBack callBack) {
        signIn(firebaseAuth.startActivityForSignInWithProvider(activity, provider.build()), refUID, callBack);
    }

    /**
     * writeNewUser leaves an existing user as it is, so the referrer is only kept from the first
     * sign-in.
     */
    private void signIn(Task<AuthResult> signInTask, String refUID, AuthCallBack callBack) {
        signInTask.addOnSuccessListener(result -> {
            FirebaseUser firebaseUser = result.getUser();
            MemeiUser user = new MemeiUser();
            user.setUid(firebaseUser.getUid());
            user.setEmail(firebaseUser.getEmail());
            user.setReferrer(refUID);
            UserController.getInstance().writeNewUser(user, new UserController.UserWriteCallBack() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess(firebaseUser);
                }

                @Override
                public void onFailure(String error) {
                    callBack.onFailure(error);
                }
            });
        }).addOnFailureListener(e -> callBack.onFailure(e.getMessage()));
    }

    public interface AuthCallBack {
        void onSuccess(FirebaseUser firebaseUser);

        void onFailure(String errorMessage);
    }
}
