/*
 * Lets the user stage followers as viewers of a remote conversation and send them invitations.
 * Typing a username searches the current user's followers, and picking a result or returning from
 * the Followers screen appends entries to the staged list shown in viewersRecycler.
 * filteredFollowerUIDs is the shared record of uids: it starts from the launching intent's list,
 * grows with each staged user, shrinks on removal, and is passed to both the search and the
 * Followers screen. Done sends the staged list with the conversation id and closes the screen once
 * the invitations are created.
 */
package e.memeimessage.app.screens.chat.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.followers.Followers;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class AddViewer extends AppCompatActivity implements InviteSearchUserAdapter.InviteSearchEvents, ConnectivityReceiver.ConnectivityReceiverListener, StagedRemoteContactsAdapter.InvitedUserEvents {
    private final static int ADD_FOLLOWERS_REQUEST_CODE = 9202;
    /**
     * Launcher for the Followers picker; it is assigned in registerIntentResultsCallbacks at the
     * end of onCreate, which is before any click on addFollowers can use it.
     */
    private ActivityResultLauncher<Intent> addFollowersResultIntent;
    @BindView(R.id.add_viewer_done)
    TextView done;

    @BindView(R.id.add_viewer_cancel)
    TextView cancel;

    @BindView(R.id.add_viewer_username_search)
    EditText userSearch;

    @BindView(R.id.add_viewer_viewers_recycler)
    RecyclerView viewersRecycler;

    @BindView(R.id.add_viewer_search_recycler)
    RecyclerView searchRecycler;

    @BindView(R.id.add_viewer_status)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.add_viewer_add_followers)
    ImageView addFollowers;

    private UserController userController;
    private InviteSearchUserAdapter inviteSearchUserAdapter;
    private StagedRemoteContactsAdapter inviteViewersAdapter;
    /**
     * Staged viewers shown by viewersRecycler; every add or remove is followed by a notify call on
     * inviteViewersAdapter so the rows stay in step with the list.
     */
    private ArrayList<MemeiInviteUser> inviteUsers;
    /**
     * Current search hits; they are cleared for short input and on a failed search, and replaced
     * wholesale on a successful one.
     */
    private ArrayList<MemeiUser> searchUsers;
    /**
     * Each uid maps to itself, so the map is used as a set of uids; it starts from the intent's
     * list, gains every staged uid and loses a uid when its row is removed.
     */
    private HashMap<String, String> filteredFollowerUIDs;
    private String conversationId;
    private ConversationController conversationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the layout
        // inflates with it; the dark-mode preference defaults to false.
        int savedTheme = Prefs.getBoolean(SharedPreferences.DARK_MODE,false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme;
        setTheme(savedTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_viewer);

        // Fills the @BindView fields from the inflated layout, so it must follow setContentView
        // and precede any use of those views.
        ButterKnife.bind(this);

        filteredFollowerUIDs = new HashMap<>();
        searchUsers = new ArrayList<>();
        inviteUsers = new ArrayList<>();

        userController = UserController.getInstance();
        conversationController = ConversationController.getInstance();

        // The loop below assumes the launching intent carries this list.
        ArrayList<String> filteredFollowersRequest=(ArrayList<String>) getIntent().getSerializableExtra(IntentData.EXTRA_FILTERED_FOLLOWERS_LIST);
        conversationId=getIntent().getStringExtra(IntentData.EXTRA_REMOTE_CONVERSATION_ID);
        for(String uid:filteredFollowersRequest){
            filteredFollowerUIDs.put(uid,uid);
        }

        inviteSearchUserAdapter=new InviteSearchUserAdapter(this,searchUsers,this);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchRecycler.setAdapter(inviteSearchUserAdapter);

        inviteViewersAdapter=new StagedRemoteContactsAdapter(this,inviteUsers,this);
        viewersRecycler.setLayoutManager(new LinearLayoutManager(this));
        viewersRecycler.setAdapter(inviteViewersAdapter);

        cancel.setOnClickListener(v->{
            onBackPressed();
        });

        userSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String username=userSearch.getText().toString();
                // Offline input returns early after checkConnection shows its message, leaving the
                // current results as they are.
                if(!checkConnection()){
                    return;
                }
                // Under three characters the results are emptied, e.g. "ab" clears the list; this
                // also covers the empty text set by onSelect.
                if(username.length()<3){
                    searchUsers.clear();
                    inviteSearchUserAdapter.notifyDataSetChanged();
                    return;
                }
                // Only 3 to 20 ASCII letters or digits pass, so "ab_c" or a 21-character name
                // shows the warning instead of searching.
                if(isValidUsername(username)){
                    // The search takes the current user's uid and filteredFollowerUIDs alongside
                    // the typed text; either outcome replaces the results shown.
                    userController.getFollowersProfiles(username, AuthController.getInstance().getUID(), filteredFollowerUIDs, new UserController.RemoteContactsCallBack() {
                        @Override
                        public void onSuccess(ArrayList<MemeiUser> users) {
                            searchUsers.clear();
                            searchUsers.addAll(users);
                            inviteSearchUserAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String message) {
                            searchUsers.clear();
                            inviteSearchUserAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    Notifier.showMessageWithPosition("Please enter valid username",false,true,AddViewer.this);
                }
            }
        });

        done.setOnClickListener(v->{
            //Perform invite users
            conversationController.createConversationViewerInvites(conversationId, inviteUsers, () -> {
                Toast.makeText(this,"Successfully sent invitations to all viewers",Toast.LENGTH_LONG).show();
                finish();
            });
        });

        addFollowers.setOnClickListener(v->{
            Intent in=new Intent(AddViewer.this, Followers.class);
            // The HashMap goes as a Serializable extra so the Followers screen receives the
            // current uid set.
            in.putExtra(IntentData.EXTRA_FILTERED_FOLLOWERS_LIST,filteredFollowerUIDs);
            addFollowersResultIntent.launch(in);
        });

        registerIntentResultsCallbacks();
    }

    private void registerIntentResultsCallbacks() {
        // On RESULT_OK the returned followers are appended, e.g. with 2 staged and 3 returned,
        // insertStart is 2 and rows 2 to 4 are announced as inserted; their uids then join
        // filteredFollowerUIDs.
        addFollowersResultIntent=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode()== Activity.RESULT_OK){
                Intent in= result.getData();
                ArrayList<MemeiInviteUser> invitedUsers=(ArrayList<MemeiInviteUser>) in.getSerializableExtra(IntentData.EXTRA_SELECTED_FOLLOWERS_LIST);
                int insertStart=inviteUsers.size();
                inviteUsers.addAll(invitedUsers);
                inviteViewersAdapter.notifyItemRangeInserted(insertStart,invitedUsers.size());
                for(MemeiInviteUser invitedUser:invitedUsers){
                    filteredFollowerUIDs.put(invitedUser.getUid(),invitedUser.getUid());
                }
            }
        });
    }

    /**
     * Reads the shared connectivity state, shows an error message when offline, and returns the
     * same flag to the caller.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            Notifier.showMessage("Connection Error. Try again when you are online", false, AddViewer.this);
        }
        return isConnected;
    }

    private static boolean isValidUsername(String username) {
        return username.matches("^[a-zA-Z0-9]{3,20}$");
    }

    @Override
    protected void onPause() {
        // Clearing the listener while paused keeps connectivity changes from reaching this screen
        // until onResume registers it again.
        MemeiApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        memeiStatusBar.init(this,false);
        MemeiApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onSelect(MemeiUser memeiUser) {
        // Builds the staged entry from the chosen user's uid and email, with the generated user
        // name as its name.
        MemeiInviteUser memeiInviteUser=new MemeiInviteUser(memeiUser.getUid(),memeiUser.getEmail());
        memeiInviteUser.setName(memeiUser.getGeneratedUserName());
        memeiInviteUser.setProfileImage(memeiUser.getProfileImage());
        inviteUsers.add(memeiInviteUser);
        filteredFollowerUIDs.put(memeiInviteUser.getUid(),memeiInviteUser.getUid());
        // The new entry is last, so only position size-1 is announced.
        inviteViewersAdapter.notifyItemInserted(inviteUsers.size()-1);

        // Clearing the box fires afterTextChanged with empty text, which empties the search
        // results when online.
        userSearch.setText("");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            Notifier.showMessage("You are connected to internet", true, AddViewer.this);
        } else {
            Notifier.showMessage("No internet connection", false, AddViewer.this);
        }
    }

    @Override
    public void onRemove(int index, String uid) {
        // Removal shifts later positions, so the whole list is refreshed; then the uid is taken
        // out of the set passed to later searches and the Followers screen.
        inviteUsers.remove(index);
        inviteViewersAdapter.notifyDataSetChanged();
        if(filteredFollowerUIDs.containsKey(uid)){
            filteredFollowerUIDs.remove(uid);
        }
    }
}
