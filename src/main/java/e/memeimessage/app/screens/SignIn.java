/*
 * Sign-in screen offering Google, Facebook and Twitter login, each passed to AuthController along
 * with a referrer uid read from a dynamic link. onCreate binds views, registers the Google result
 * launcher, builds the provider clients and a non-cancelable progress dialog, reads the optional
 * link and starts a looping background video. Each button shows the dialog and starts its own
 * provider flow. Google results return through the launcher, Facebook results through
 * onActivityResult and then onSuccess, onCancel or onError, and Twitter through its own callback.
 * A successful login clears the stored license, opens Messages and finishes this activity.
 */
package e.memeimessage.app.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.util.LicenseUtils;
import e.memeimessage.app.util.Notifier;

import java.util.Arrays;
import java.util.Objects;

public class SignIn extends AppCompatActivity implements FacebookCallback < LoginResult > {

    private FirebaseDynamicLinks    firebaseDynamicLinks;
    private AuthController          authController;
    private GoogleSignInClient      mGoogleSignInClient;
    private CallbackManager         fbCallbackManager;
    private OAuthProvider.Builder   twitterProvider;
    private ProgressDialog          loader;
    private ActivityResultLauncher <Intent> googleSignInResultIntent;
    /**
     * Passed to every AuthController call. It starts empty and is replaced by the link's uid query
     * parameter, which is null if the link has none.
     */
    private String                  refUID = "";

    @BindView (R.id.sign_in_google_btn) TextView googleBtn;
    @BindView (R.id.sign_in_facebook_btn) TextView facebookBtn;
    @BindView (R.id.sign_in_twitter_btn) TextView twitterBtn;
    @BindView (R.id.sign_in_referrer) TextView referrer;
    @BindView (R.id.termCheckBoxText) TextView checkBoxText;

    //Video
    private VideoView mVideoView;

    @ Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(this);
        // Must happen during onCreate, because AndroidX only allows registering result launchers
        // before the activity reaches STARTED.
        registerIntentResultCallBacks();

        checkBoxText.setText(Html.fromHtml("I agree to the <a href='https://terms.example/privacy-policy/'>Terms of Service</a>"));
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());

        authController          = AuthController.getInstance();
        firebaseDynamicLinks    = FirebaseDynamicLinks.getInstance();
        // Requests an ID token for the configured web client id, plus the email address, from the
        // Google sign-in client.
        mGoogleSignInClient     = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        fbCallbackManager       = CallbackManager.Factory.create();
        // Sends Facebook login outcomes to this activity's onSuccess, onCancel and onError. They
        // only arrive because onActivityResult forwards results to fbCallbackManager.
        LoginManager.getInstance().registerCallback(fbCallbackManager, this);
        twitterProvider         = OAuthProvider.newBuilder("twitter.com");
        loader                  = new ProgressDialog(SignIn.this);
        loader.setMessage("Authenticating...");
        // The dialog cannot be dismissed by the user, so every failure path below calls hide to
        // take it down.
        loader.setCancelable(false);

        // data is null when the launching intent carries no dynamic link. In that case refUID
        // stays empty and the referrer label is left as it is.
        firebaseDynamicLinks.getDynamicLink(getIntent()).addOnSuccessListener(data -> {

            if (data != null) {

                Uri deepLink    = data.getLink();
                refUID          = deepLink.getQueryParameter("uid");

                String name = deepLink.getQueryParameter("name");
                if (name != null) {
                    try {
                        // Flag 0 is Base64's default alphabet. Malformed text makes decode throw
                        // IllegalArgumentException, which is logged instead of crashing the
                        // listener. The bytes become a String in the platform default charset.
                        byte[] valueDecoded = Base64.decode(name, 0);
                        referrer.setText("Referred By: " + new String(valueDecoded));
                    } catch (IllegalArgumentException e) {
                        Log.e("SignIn", "Invalid referrer name", e);
                    }
                }
            }
        });

        twitterBtn.setText("Twitter");
        Drawable img = this.getDrawable(R.drawable.ic_twitter);
        // Puts the icon at the left of the label, using the drawable's own size.
        twitterBtn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        mVideoView  = (VideoView) findViewById(R.id.bgVideoView);
        // Points to a raw resource by package name and numeric id; onResume builds the same URI
        // again.
        Uri uri     = Uri.parse("android.resource://" + getPackageName() + "/2131886080");
        mVideoView.setVideoURI(uri);
        mVideoView.start();

        // Looping is set once the player is prepared, so the video repeats until onStop stops
        // playback.
        mVideoView.setOnPreparedListener(mp -> mp.setLooping(true));
    }

    private void registerIntentResultCallBacks() {

        // The callback runs whether or not the user completed sign-in. The outcome is read from
        // the returned task in handleSignInResult.
        googleSignInResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result.getData())));
    }

    /**
     * Shows the dialog_software_update layout filled with the sign-in notice strings on a
     * transparent window. Its button stores SIGN_IN_MESSAGE as true in Prefs before dismissing.
     */
    public void notificationMessageShow (){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_software_update, null);

        builder.setView(dialogView);

        final TextView updateButton = dialogView.findViewById(R.id.updateButtonAlertdialog_id);
        final TextView titleBox     = dialogView.findViewById(R.id.titlebox);
        final TextView messageView  = dialogView.findViewById(R.id.notification_message);

        updateButton.setText(R.string.signInNotification_buttonText);
        titleBox.setText(R.string.signInNotification_title);
        messageView.setText(R.string.signInNotification_message);

        AlertDialog alertDialog = builder.create();
        // Throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.putBoolean(SharedPreferences.SIGN_IN_MESSAGE, true);
                alertDialog.dismiss();
            }
        });
    }

    @ OnClick (R.id.sign_in_google_btn)
    void initGoogleSign () {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // launch returns at once; the loader is then shown until handleSignInResult hides it or
        // moves on.
        googleSignInResultIntent.launch(signInIntent);

        loader.show();
    }

    @ OnClick (R.id.sign_in_facebook_btn)
    void initFacebookSign () {
        // Asks for email and public_profile; the outcome returns through onActivityResult to the
        // registered callback.
        LoginManager.getInstance().logInWithReadPermissions(SignIn.this, Arrays.asList("email", "public_profile"));

        loader.show();
    }

    @ OnClick (R.id.sign_in_twitter_btn)
    void initTwitter () {

        loader.show();

        // Twitter needs this activity passed in and reports straight to this callback, not through
        // an activity result.
        authController.authenticateWithTwitter(twitterProvider, SignIn.this, refUID, new AuthController.AuthCallBack() {

            @ Override
            public void onSuccess(FirebaseUser firebaseUser) {
                loader.hide();
                routeAuthenticatedUser();
            }

            @ Override
            public void onFailure(String errorMessage) {
                loader.hide();
                Notifier.showMessage("Twitter Authentication Error: " + errorMessage, false, SignIn.this);
            }
        });
    }

    private void routeAuthenticatedUser () {

        // finish removes this screen, so pressing Back in Messages does not return to sign-in.
        LicenseUtils.clearLicense();
        startActivity(new Intent(SignIn.this, Messages.class));
        finish();
    }

    private void handleFacebookSignInResult (LoginResult loginResult) {

        authController.authenticateWithFacebook(loginResult.getAccessToken(), refUID, new AuthController.AuthCallBack() {

            @ Override
            public void onSuccess(FirebaseUser firebaseUser) {
                loader.hide();
                routeAuthenticatedUser();
            }

            @ Override
            public void onFailure(String errorMessage) {
                loader.hide();
                Notifier.showMessage("Facebook Authentication Error: " + errorMessage, false, SignIn.this);
            }
        });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // Rethrows a failed task's ApiException so the catch below handles it.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            authController.authenticateWithGoogle(account, refUID, new AuthController.AuthCallBack() {

                @Override
                public void onSuccess(FirebaseUser firebaseUser) {
                    routeAuthenticatedUser ();
                    Log.d("Auth With Google", firebaseUser.getEmail());
                }

                @Override
                public void onFailure(String error) {
                    loader.hide();
                    Log.e("Auth With Google", error);
                }
            });
        } catch (ApiException e) {
            loader.hide();
            // The ApiException status code indicates the detailed failure reason.
            Log.e("Auth With Google", "signInResult:failed code=" + e.getStatusCode());
            // The user sees only the numeric status code.
            Notifier.showMessage("Google Authentication Error: " + e.getStatusCode(), false, this);
        }
    }

    @ Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook manager; Google results go through the
        // launcher, not through here.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @ Override
    public void onSuccess(LoginResult loginResult) { handleFacebookSignInResult(loginResult); }

    @ Override
    public void onCancel() {
        // A cancelled Facebook login only hides the loader and shows no message.
        loader.hide();
    }

    @ Override
    public void onError(FacebookException e) {
        loader.hide();
        Notifier.showMessage("Facebook Authentication Error: " + e.getMessage(), false, this);
    }

    /**
     * Dismiss dialog when activity destroyed.
     */
    @ Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        loader.dismiss();
        super.onDestroy();
    }

    /**
     * Start Video View when the app resumes.
     * */
    @ Override
    protected void onResume() {
        super.onResume();
        // Restarts the video each time the activity returns, because stopPlayback in onStop
        // releases the player.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131886080");
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    /**
     * Stop Video View when the app stops.
     * */
    @ Override
    protected void onStop() {
        super.onStop();
        mVideoView.stopPlayback();
    }
}
