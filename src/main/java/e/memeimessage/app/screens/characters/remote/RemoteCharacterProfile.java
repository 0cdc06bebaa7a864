/*
 * Shows one remote character's name, bio and picture in an activity. onCreate applies the stored
 * light or dark theme, inflates the layout, binds the annotated views, reads the character id and
 * owner id from the launching intent, then starts the lookup. UserController fetches the
 * character, and its callback fills the name, bio and either the image or a one-letter initial.
 * When no owner id is passed, the signed-in user's id is used instead.
 */
package e.memeimessage.app.screens.characters.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.view.MemeiStatusBar;

public class RemoteCharacterProfile extends AppCompatActivity {

    private UserController userController;
    private String remoteCharacterId;
    private String remoteUserId;

    @BindView(R.id.remote_character_profile_statusBar)
    MemeiStatusBar memeiStatusBar;
    @BindView(R.id.remote_character_profile_initial)
    TextView initial;
    @BindView(R.id.remote_character_profile_name)
    TextView name;
    @BindView(R.id.remote_character_profile_bio)
    TextView bio;
    @BindView(R.id.remote_character_profile_image)
    RoundedImageView roundedImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick up its
        // attributes; if the dark-mode flag was never stored, it defaults to false and the light
        // theme is used.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ?
                R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        setContentView(R.layout.activity_remote_character_profile);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout; until this call every @BindView field is null.
        ButterKnife.bind(this);
        this.remoteCharacterId = this.getIntent().getStringExtra(IntentData.EXTRA_REMOTE_CHARACTER_ID);
        this.remoteUserId = this.getIntent().getStringExtra(IntentData.EXTRA_REMOTE_PROFILE_ID);
        this.userController = UserController.getInstance();
        this.populateCharacterData();
    }

    @Override
    protected void onResume() {
        // The status bar is initialised on every resume, not just once in onCreate, and before
        // super.onResume runs.
        this.memeiStatusBar.init(this, false);
        super.onResume();
    }

    private void populateCharacterData() {
        // A null or empty profile extra falls back to the current user's UID, so the character is
        // looked up under the viewer's own account.
        final String userId = TextUtils.isEmpty(remoteUserId) ?
                AuthController.getInstance().getUID() : remoteUserId;
        this.userController.getRemoteCharacter(this.remoteCharacterId, userId, (contact) -> {
            this.name.setText(contact.getName());
            // A null or empty bio shows the literal text "Not set" rather than a blank line.
            this.bio.setText(TextUtils.isEmpty(contact.getBio()) ? "Not set" : contact.getBio());
            // A non-null image URL hides the initial and lets Glide load into the rounded view;
            // Glide.with(this) ties the request to this activity's lifecycle.
            if (contact.getImage() != null) {
                this.initial.setVisibility(View.GONE);
                Glide.with(this)
                        .load(contact.getImage())
                        .into(this.roundedImageView);
            } else {
                this.initial.setVisibility(View.VISIBLE);
                // Without an image, the first character of the name is shown, so the name "Alice"
                // displays "A".
                this.initial.setText(String.valueOf(contact.getName().charAt(0)));
            }
        });
    }

    /**
     * The public, View-taking signature is the form a layout's android:onClick handler needs;
     * pressing cancel simply closes this screen.
     */
    public void onCancelPressed(View v) {
        this.finish();
    }
}
