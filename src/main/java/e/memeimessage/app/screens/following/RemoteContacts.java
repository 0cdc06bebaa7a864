/*
 * Shows the user's remote contacts in a three-column grid through RemoteContactsAdapter, with a
 * username search that re-queries the adapter. In view mode, tapping a contact opens its
 * RemoteUserProfile; otherwise the screen acts as a picker that returns the tapped contact under
 * "remoteContact" with RESULT_OK, leaving out the uids passed in the "invited" extra. The Add
 * button opens AddRemoteContacts, and a RESULT_OK from it reloads the unfiltered list. The list is
 * also reloaded unfiltered on every resume.
 */
package e.memeimessage.app.screens.following;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.RemoteContactsAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.profile.RemoteUserProfile;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteContacts extends AppCompatActivity implements RemoteContactsAdapter.RemoteContactEvents, ConnectivityReceiver.ConnectivityReceiverListener {

    @BindView(R.id.remote_contacts_recycler)
    RecyclerView contactsRecycler;

    @BindView(R.id.remote_contacts_add)
    TextView addRemoteContacts;

    @BindView(R.id.remote_contacts_cancel)
    TextView cancel;

    @BindView(R.id.remote_contacts_statusBar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.remote_contacts_search)
    EditText searchText;

    @BindView(R.id.remote_contacts_loader)
    ProgressBar searchLoader;

    @BindView(R.id.remote_contacts_title)
    TextView title;

    private RemoteContactsAdapter remoteContactsAdapter;

    /**
     * Uids to leave out, stored as both key and value; filled only outside view mode and given to
     * the adapter at construction.
     */
    private HashMap<String, String> excludeList;

    /**
     * Read once from the intent; false when the extra is absent, which makes the screen a picker.
     */
    private boolean isViewMode;

    private ActivityResultLauncher<Intent> addRemoteCharactersResultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_contacts);
        ButterKnife.bind(this);
        // Result launchers must be registered before the activity starts, so this happens in
        // onCreate rather than in the click handler.
        registerIntentResultsCallbacks();
        title.setText("Remote Contacts");
        isViewMode = getIntent().getBooleanExtra(IntentData.EXTRA_VIEW_MODE, false);
        // Outside view mode the caller must supply this list, since it is iterated without a null
        // check.
        ArrayList<MemeiInviteUser> invited = (ArrayList<MemeiInviteUser>) getIntent().getSerializableExtra("invited");

        excludeList = new HashMap<>();

        if(!isViewMode) {
            for(MemeiInviteUser user: invited){
                excludeList.put(user.getUid(), user.getUid());
            }
        }
        remoteContactsAdapter = new RemoteContactsAdapter(this, this, excludeList);
        // Three columns; 1 is the vertical orientation, so the grid scrolls up and down.
        contactsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        contactsRecycler.setAdapter(remoteContactsAdapter);

        cancel.setOnClickListener(v -> {
            onBackPressed();
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The local name hides the EditText field, so the view is reached through
                // RemoteContacts.this.
                String searchText = RemoteContacts.this.searchText.getText().toString();
                if(!checkConnection())
                    return;
                if(searchText.length() < 3){
                    // Below three characters the unfiltered list is requested with no loader view,
                    // for example after deleting back down to "ab".
                    remoteContactsAdapter.queryFollowingProfiles("", null);
                    return;
                }else if(!isValidUsername(searchText)){
                    Notifier.showMessageWithPosition("Please enter valid username", false, true, RemoteContacts.this);
                    return;
                }
                remoteContactsAdapter.queryFollowingProfiles(searchText, searchLoader);
            }
        });

        addRemoteContacts.setOnClickListener(v -> {
            Intent intent = new Intent(RemoteContacts.this, AddRemoteContacts.class);
            addRemoteCharactersResultIntent.launch(intent);
        });
    }

    private void registerIntentResultsCallbacks(){
        // Runs when AddRemoteContacts returns; Cancel there sets no RESULT_OK, so the list is left
        // as is.
        addRemoteCharactersResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                // Reloads with an empty query, dropping any filter typed before leaving.
                remoteContactsAdapter.queryFollowingProfiles("", searchLoader);
            }
        });
    }

    private static boolean isValidUsername(String username) {
        return username.matches("^[a-zA-Z0-9]{3,20}$");
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        if (!isConnected) {
            Notifier.showMessage("Connection Error. Try again when you are online", false, this);
        }
        return isConnected;
    }

    @Override
    protected void onPause() {
        MemeiApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        memeiStatusBar.init(this, false);
        // Runs after onCreate too, so the first load happens here; search text still in the field
        // is not reapplied.
        remoteContactsAdapter.queryFollowingProfiles("", null);
        MemeiApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            Notifier.showMessage("You are connected to internet", true, this);
        } else {
            Notifier.showMessage("No internet connection", false, this);
        }
    }

    @Override
    public void onSelect(MemeiUser user) {
        // View mode only browses: the profile screen opens and this screen stays on the back
        // stack.
        if(isViewMode){
            Intent remoteProfile = new Intent(this, RemoteUserProfile.class);
            remoteProfile.putExtra(IntentData.EXTRA_REMOTE_PROFILE_ID, user.getUid());
            startActivity(remoteProfile);
        }else{

            // Picker mode packs uid, email, username and profile image into an invite and finishes
            // with it as the result.
            MemeiInviteUser inviteUser = new MemeiInviteUser(user.getUid(), user.getEmail());
            inviteUser.setProfileImage(user.getProfileImage());
            inviteUser.setName(user.getUsername());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("remoteContact", inviteUser);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
