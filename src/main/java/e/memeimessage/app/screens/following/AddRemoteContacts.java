/*
 * Lets the user search other users by username, stage picks in a list and commit them as remote
 * contacts. On start it loads the current user's following profiles and puts their uids into
 * excludeInvites. Only after that load succeeds does the search field get its listener, so
 * searches leave out people already followed. Picking a search result moves it into inviteUsers
 * and its uid into excludeInvites, and removing a staged row reverses both. Done hands inviteUsers
 * to UserController.addRemoteContacts and finishes with RESULT_OK and no extras, while Cancel
 * finishes without setting a result.
 */
package e.memeimessage.app.screens.following;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.InviteSearchUserAdapter;
import e.memeimessage.app.adapter.StagedRemoteContactsAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class AddRemoteContacts extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, InviteSearchUserAdapter.InviteSearchEvents, StagedRemoteContactsAdapter.InvitedUserEvents {

    @BindView(R.id.add_remote_contacts_user_email)
    TextView inviteEmail;
    @BindView(R.id.add_remote_contacts_recycler)
    RecyclerView invitedRecycler;
    @BindView(R.id.add_remote_contacts_search_recycler)
    RecyclerView searchRecycler;
    @BindView(R.id.add_remote_contacts_cancel)
    TextView cancel;
    @BindView(R.id.add_remote_contacts_done)
    TextView done;
    @BindView(R.id.add_remote_contacts_loader)
    ProgressBar searchLoader;
    @BindView(R.id.add_remote_contacts_status)
    MemeiStatusBar memeiStatusBar;
    /**
     * Uids sent with every search so those users are left out of the results; seeded from
     * following profiles, grown by onSelect and shrunk by onRemove.
     */
    private ArrayList<String> excludeInvites;

    private StagedRemoteContactsAdapter inviteUserAdapter;
    /**
     * Staged invites, the same list object handed to inviteUserAdapter, so it is changed in place
     * and the adapter is notified afterwards.
     */
    private ArrayList<MemeiInviteUser> inviteUsers;
    private InviteSearchUserAdapter inviteSearchUserAdapter;
    /**
     * Current search results shown by inviteSearchUserAdapter; each reply replaces the whole
     * content.
     */
    private ArrayList<MemeiUser> searchUsers;

    private UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up the dark or default style.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_contacts);

        // Binding comes after setContentView, since the annotated views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        this.searchUsers = new ArrayList<>();
        this.inviteUsers = new ArrayList<>();
        excludeInvites = new ArrayList<>();

        userController = UserController.getInstance();

        inviteUserAdapter = new StagedRemoteContactsAdapter(this, inviteUsers, this);
        inviteUserAdapter.setActionButtonText("Delete");
        invitedRecycler.setLayoutManager(new LinearLayoutManager(this));
        invitedRecycler.setAdapter(inviteUserAdapter);

        inviteSearchUserAdapter = new InviteSearchUserAdapter(this, searchUsers, this);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchRecycler.setAdapter(inviteSearchUserAdapter);

        cancel.setOnClickListener(v -> {
            finish();
        });

        done.setOnClickListener(v -> {
            // Commits whatever is staged at this moment, even an empty list.
            userController.addRemoteContacts(inviteUsers);

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();


        });

        // Empty query and empty map; on failure only a message is shown and the search listener is
        // never attached, so typing then does nothing on this screen.
        userController.getFollowingProfiles("", AuthController.getInstance().getUID(), new HashMap<>(), new UserController.RemoteContactsCallBack() {
            @Override
            public void onSuccess(ArrayList<MemeiUser> profiles) {
                for(MemeiUser pic : profiles){
                    excludeInvites.add(pic.getUid());
                }

                inviteEmail.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String searchText = inviteEmail.getText().toString();
                        // Offline, the check shows its own message and the old results stay on
                        // screen.
                        if(!checkConnection())
                            return;

                        // Under three characters the results are cleared: typing "ab" empties the
                        // list, as does the empty text set by onSelect.
                        if(searchText.length() < 3){
                            searchUsers.clear();
                            inviteSearchUserAdapter.notifyDataSetChanged();
                            searchLoader.setVisibility(View.GONE);
                            return;
                        }else if(!isValidUsername(searchText)){
                            searchLoader.setVisibility(View.GONE);
                            Notifier.showMessageWithPosition("Please enter valid username", false, true, AddRemoteContacts.this);
                            return;
                        }
                        // Both callbacks below hide the loader again, unless the text has changed
                        // since this search started.
                        searchLoader.setVisibility(View.VISIBLE);
                        userController.getUsersByUserName(searchText,excludeInvites, new UserController.UserSearchCallBack() {
                            @Override
                            public void onSuccess(ArrayList<MemeiUser> users) {
                                // Results are replaced, not appended, so the list shows only the
                                // reply for the current text; a reply for older text is ignored.
                                if(!searchText.equals(inviteEmail.getText().toString()))
                                    return;
                                searchUsers.clear();
                                searchUsers.addAll(users);
                                inviteSearchUserAdapter.notifyDataSetChanged();
                                searchLoader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(String message) {
                                if(!searchText.equals(inviteEmail.getText().toString()))
                                    return;
                                searchUsers.clear();
                                inviteSearchUserAdapter.notifyDataSetChanged();
                                searchLoader.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Notifier.showMessage(message, false, AddRemoteContacts.this);
            }
        });
    }

    /**
     * Accepts 3 to 20 ASCII letters or digits only: "alice42" passes, "alice_42" fails on the
     * underscore and a 21-character name fails on length.
     */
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
        // Cleared on pause and set again on resume, so connectivity notices reach this screen only
        // while it is in the foreground.
        MemeiApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        memeiStatusBar.init(this, false);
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
        // Turns the picked search user into an invite carrying uid, email, generated user name and
        // profile image.
        MemeiInviteUser dateInvited = new MemeiInviteUser(user.getUid(), user.getEmail());
        dateInvited.setName(user.getGeneratedUserName());
        dateInvited.setProfileImage(user.getProfileImage());
        inviteUsers.add(dateInvited);
        // Excluding the uid keeps the same user out of later search results while staged.
        excludeInvites.add(dateInvited.getUid());
        inviteUserAdapter.notifyItemInserted(inviteUsers.size()-1);
        // Clearing the field fires afterTextChanged with empty text, which empties the search
        // list.
        inviteEmail.setText("");
    }

    @Override
    public void onRemove(int position, String uid) {
        // The first matching uid is dropped from excludeInvites so the user can be found by search
        // again; position is an index into inviteUsers.
        int i = excludeInvites.indexOf(uid);
        excludeInvites.remove(i);
        inviteUsers.remove(position);
        // A full refresh, because rows after the removed one shift up by one.
        inviteUserAdapter.notifyDataSetChanged();
    }
}
