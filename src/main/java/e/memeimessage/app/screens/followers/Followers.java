/*
 * Lets the user pick followers from a three-column grid and hands the choice back to the calling
 * screen. A map of follower UIDs, read from the launch intent, goes to the adapter, which loads
 * and filters profiles. Typing in the search box triggers new queries through the adapter. Each
 * onResume reloads the unfiltered list and registers for connectivity changes, and onPause
 * unregisters. Either a single tap (onSelect) or Select All ends the activity with RESULT_OK and a
 * list of MemeiInviteUser under the same extra key.
 */
package e.memeimessage.app.screens.followers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class Followers extends AppCompatActivity
        implements RemoteContactsAdapter.RemoteContactEvents, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Only a RESULT_OK result carrying this request code triggers a reload in onActivityResult.
     * Results with any other code are ignored.
     */
    private static final int ADD_REMOTE_CONTACTS_REQUEST_CODE = 9202;
    @BindView(R.id.remote_contacts_recycler)
    RecyclerView contactsRecycler;
    @BindView(R.id.remote_contacts_add)
    TextView sellectAll;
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
     * Taken unchanged from the launch intent and passed to the adapter. It is null when the extra
     * is absent.
     */
    private HashMap<String, String> filteredFollowerUIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, or the views would
        // be inflated with the default theme. Dark mode is off unless the preference is set.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_contacts);
        // Binding must follow setContentView, since the required views are looked up right away.
        ButterKnife.bind(this);

        filteredFollowerUIDs = (HashMap<String, String>) getIntent().getSerializableExtra(IntentData.EXTRA_FILTERED_FOLLOWERS_LIST);

        title.setText("Followers");
        searchText.setHint("Search followers");
        sellectAll.setText("Select All");

        remoteContactsAdapter = new RemoteContactsAdapter(this, this, filteredFollowerUIDs);
        // Three columns laid out vertically; items can differ in height within a column.
        contactsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL));
        contactsRecycler.setAdapter(remoteContactsAdapter);

        cancel.setOnClickListener(v -> onBackPressed());

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String entry = searchText.getText().toString();
                // When offline, no query runs at all, and checkConnection has already shown the
                // error message.
                if (!checkConnection())
                    return;
                // For example, "ab" gives an empty query with no loader, "abc12" is valid and
                // queries with the loader shown, and "ab_cd" fails the pattern and only shows a
                // message.
                if (entry.length() < 3) {
                    remoteContactsAdapter.queryFollowersProfiles("", null);
                } else if (isValidUsername(entry)) {
                    remoteContactsAdapter.queryFollowersProfiles(entry, searchLoader);
                } else {
                    Notifier.showMessageWithPosition("Please enter valid username", false, true,
                                                     Followers.this);
                }
            }
        });
        // Converts every profile the adapter currently holds, including any left by the last
        // search, copying username into name.
        sellectAll.setOnClickListener(v -> {
            ArrayList<MemeiInviteUser> memeiInviteUsers = new ArrayList<>();
            for (MemeiUser profile : remoteContactsAdapter.getAllProfiles()) {
                MemeiInviteUser user = new MemeiInviteUser(profile.getUid(), profile.getEmail());
                user.setProfileImage(profile.getProfileImage());
                user.setName(profile.getUsername());
                memeiInviteUsers.add(user);
            }
            Intent data = new Intent();
            data.putExtra(IntentData.EXTRA_SELECTED_FOLLOWERS_LIST, memeiInviteUsers);

            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    /**
     * Accepts 3 to 20 ASCII letters or digits across the whole string; "alice99" passes, while
     * "al" or any entry with a space or underscore fails.
     */
    private static boolean isValidUsername(String text) {
        String pattern = "^[a-zA-Z0-9]{3,20}$";

        return text.matches(pattern);
    }

    /**
     * Asks ConnectivityReceiver for the current state and, when offline, tells the user before
     * returning false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            Notifier.showMessage("Connection Error. Try again when you are online", false, Followers.this);
        return isConnected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        memeiStatusBar.init(this, false);
        MemeiApplication.getInstance().setConnectivityListener(this);
        // Reloads with an empty term on every resume, whatever text is still in the search box.
        remoteContactsAdapter.queryFollowersProfiles("", null);
    }

    @Override
    protected void onPause() {
        // The listener is removed before super.onPause so connectivity callbacks stop reaching the
        // activity while it is paused.
        MemeiApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_REMOTE_CONTACTS_REQUEST_CODE:
                    // Unlike the other reloads here, this one calls queryFollowingProfiles and
                    // shows the loader.
                    remoteContactsAdapter.queryFollowingProfiles("", searchLoader);
                    break;
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A message is shown on every change reported while this activity is registered.
        if (isConnected) {
            Notifier.showMessage("You are connected to internet", true, this);
        } else {
            Notifier.showMessage("No internet connection", false, this);
        }
    }

    /**
     * Wraps the single tapped user in a list under the same extra key as Select All, so the caller
     * reads both results the same way. The uid and email setters repeat the values already given
     * to the constructor.
     */
    @Override
    public void onSelect(MemeiUser user) {
        ArrayList<MemeiInviteUser> memeiInviteUsers = new ArrayList<>();
        MemeiInviteUser memeiInviteUser = new MemeiInviteUser(user.getUid(), user.getEmail());
        memeiInviteUser.setProfileImage(user.getProfileImage());
        memeiInviteUser.setEmail(user.getEmail());
        memeiInviteUser.setName(user.getUsername());
        memeiInviteUser.setUid(user.getUid());
        memeiInviteUsers.add(memeiInviteUser);

        Intent data = new Intent();
        data.putExtra(IntentData.EXTRA_SELECTED_FOLLOWERS_LIST, memeiInviteUsers);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
