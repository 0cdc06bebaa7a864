/*
 * Shows and edits the settings of a remote group conversation: its name, its characters, the real
 * users managing it, its viewers and a per-user alert switch. onCreate binds the views and builds
 * one adapter per list. It then calls populateConversationInfo, which reads the local conversation
 * record to get its remote reference and subscribes through ConversationController to the
 * conversation, its characters, its viewers and its managers. Each of those callbacks refills one
 * list and its adapter. The isViewer intent flag decides whether the viewer callback or the
 * manager callback wires the leave button and the alert switch, and it locks editing for viewers.
 * New characters come from the LocalCharacters picker after a confirm dialog, and new viewers are
 * chosen on the AddViewer screen.
 */
package e.memeimessage.app.screens.chat.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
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

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ConversationRealUsersAdapter;
import e.memeimessage.app.adapter.GroupUsersAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiSettings;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;

/**
 * Implements GroupUsersEvents so that taps and removals in the character list come back to this
 * screen.
 */
public class RemoteChatSettings extends AppCompatActivity implements GroupUsersAdapter.GroupUsersEvents {

    @BindView(R.id.remote_settings_name)
    EditText groupName;

    @BindView(R.id.remote_settings_add_contact)
    LinearLayout addContact;

    @BindView(R.id.remote_settings_add_viewer)
    LinearLayout addViewer;

    @BindView(R.id.remote_settings_fake_users)
    RecyclerView fakeUsersRecycler;

    @BindView(R.id.remote_settings_real_users)
    RecyclerView realUsersRecycler;

    @BindView(R.id.remote_settings_viewers)
    RecyclerView viewersRecycler;

    @BindView(R.id.remote_settings_alerts)
    Switch groupAlerts;

    @BindView(R.id.remote_settings_leave)
    TextView groupLeave;

    @BindView(R.id.remote_settings_done)
    TextView groupDone;

    @BindView(R.id.remote_settings_status_bar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.remote_settings_role_play_layout)
    LinearLayout rolePlaySettingsLayout;

    private GroupUsersAdapter fakeUsersAdapter;
    private ConversationRealUsersAdapter realUsersAdapter;
    private ConversationRealUsersAdapter viewerUsersAdapter;
    /**
     * Start empty so the adapters have a list at first; the controller callbacks later replace
     * each field with the list they deliver.
     */
    private ArrayList<MemeiConvUser> fakeUsers, managers, viewers;
    private MemeiDB dbHelper;
    private String conversationId;
    /**
     * Registered in onCreate and used by the add-character button; its callback builds the confirm
     * dialog.
     */
    private ActivityResultLauncher<Intent> addCharacterResultIntent;
    /**
     * Read and reset by the add-character result callback; nothing shown here sets it to true.
     */
    private boolean exists = false;
    private ConversationController conversationObserver;
    private MemeiConversation memeiConversation;
    /**
     * Stays null until a getConversationSettings callback delivers it; the alert switch ignores
     * changes until then.
     */
    private MemeiSettings memeiSettings;
    /**
     * Read from the intent; when true the screen shows the viewer controls, otherwise it shows the
     * manager controls.
     */
    private boolean isViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // keep the default theme.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_settings);
        // Fills the @BindView fields and so must follow setContentView; any field used before this
        // line is still null.
        ButterKnife.bind(this);

        conversationId = getIntent().getStringExtra("conversationId");
        isViewer = getIntent().getBooleanExtra("isViewer", false);
        dbHelper = MemeiDB.getInstance();
        conversationObserver = ConversationController.getInstance();

        fakeUsers = new ArrayList<>();
        managers = new ArrayList<>();
        viewers = new ArrayList<>();

        // The character adapter gets an edit flag that is false for viewers and this activity as
        // its event listener.
        fakeUsersAdapter = new GroupUsersAdapter(this, fakeUsers, !isViewer, this);
        realUsersAdapter = new ConversationRealUsersAdapter(this, managers);
        viewerUsersAdapter = new ConversationRealUsersAdapter(this, viewers);

        fakeUsersRecycler.setLayoutManager(new LinearLayoutManager(this));
        realUsersRecycler.setLayoutManager(new LinearLayoutManager(this));
        viewersRecycler.setLayoutManager(new LinearLayoutManager(this));

        fakeUsersRecycler.setAdapter(fakeUsersAdapter);
        realUsersRecycler.setAdapter(realUsersAdapter);
        viewersRecycler.setAdapter(viewerUsersAdapter);

        // Loads the data and registers the controller callbacks; the launcher must also be
        // registered here in onCreate, because AndroidX rejects registration once the activity is
        // started.
        populateConversationInfo();
        registerIntentResultsCallbacks();
        // Saves the typed name to the remote conversation and closes the screen only on success;
        // on error a message is shown and the screen stays open.
        groupDone.setOnClickListener(v -> {
            String newGroupName = groupName.getText().toString();
            conversationObserver.updateConversation(memeiConversation.getFireRef(), newGroupName, new ConversationController.RemoteConversationUpdateCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onError() {
                    Notifier.showMessage("Unable to save conversation info", false, RemoteChatSettings.this);
                }
            });
        });
        addContact.setOnClickListener(v -> {
            Intent intent = new Intent(RemoteChatSettings.this, LocalCharacters.class);
            // Below the free member limit the picker opens at once; at or above it,
            // UIUtils.checkMemberShip decides and opens the picker through its callback.
            if (fakeUsers.size() < Subscriptions.FREE_GROUP_CHAT_MEMBER_LIMIT) {
                addCharacterResultIntent.launch(intent);
            } else {
                UIUtils.checkMemberShip(RemoteChatSettings.this, () -> addCharacterResultIntent.launch(intent));
            }
        });
        addViewer.setOnClickListener(v -> {
            // Collects the ids of every current viewer and manager so AddViewer receives them
            // under the filtered-followers extra, together with the remote conversation reference.
            ArrayList<MemeiConvUser> combinedUsers = new ArrayList<>();

            combinedUsers.addAll(viewers);
            combinedUsers.addAll(managers);

            ArrayList<String> uIds = new ArrayList<>();
            for (MemeiConvUser user : combinedUsers) {
                uIds.add(user.getUId());
            }

            Intent intent = new Intent(RemoteChatSettings.this, AddViewer.class);
            intent.putExtra(IntentData.EXTRA_FILTERED_FOLLOWERS_LIST, uIds);
            intent.putExtra(IntentData.EXTRA_REMOTE_CONVERSATION_ID, memeiConversation.getFireRef());
            startActivity(intent);
        });
    }

    /**
     * Handles the LocalCharacters result: it only acts on RESULT_OK with data, reads the name,
     * image and id extras, and asks for confirmation before adding the character.
     */
    private void registerIntentResultsCallbacks() {
        addCharacterResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Intent data = result.getData();
                            String name = data.getStringExtra("name");
                            String image = data.getStringExtra("image");
                            String guid = data.getStringExtra("id");
                            MemeiContact memeiContact = new MemeiContact(name);
                            memeiContact.setId(guid);
                            memeiContact.setImage(image);
                            if (!exists) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteChatSettings.this);
                                builder.setMessage("Are you sure you want to add '" + name + "' as a Group member")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                MemeiConvUser user = new MemeiConvUser(name);
                                                // A null or empty image becomes an empty profile
                                                // URL; the picked id is not copied onto the
                                                // conversation user.
                                                user.setProfileURL(TextUtils.isEmpty(image) ? "" : image);
                                                conversationObserver.addNewUser(memeiConversation.getFireRef(), user);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("No", (dialog, id) -> {
                                            dialog.dismiss();
                                        });
                                builder.create().show();

                            } else {
                                Toast.makeText(RemoteChatSettings.this, "Already a Group Member", Toast.LENGTH_SHORT).show();
                            }
                            // Resets the flag after every handled result, so the next pick starts
                            // from false.
                            exists = false;
                        }
                    }
                });
    }

    private void populateConversationInfo() {
        // Reads the locally stored record synchronously, only for its remote reference; the remote
        // copy from the callback below then replaces the field.
        MemeiConversation conversation = (MemeiConversation) dbHelper.getConversation(conversationId);
        memeiConversation = conversation;
        // The lambda parameter hides the field, so the code writes through this.memeiConversation
        // to replace it.
        conversationObserver.getConversation(memeiConversation.getFireRef(), memeiConversation -> {
            // The remote copy does not keep the local id here, so the local id is set on it and it
            // is marked grouped before it replaces the field.
            memeiConversation.setId(conversationId);
            memeiConversation.setGrouped(true);
            this.memeiConversation = memeiConversation;
            if (!TextUtils.isEmpty(memeiConversation.getName())) {
                groupName.setText(this.memeiConversation.getName());
            } else {
                groupName.setText("");
            }
            // Hides the add-viewer row when viewers are disabled, and the role-play section for
            // direct chats.
            if (memeiConversation.isViewersDisabled()) {
                addViewer.setVisibility(View.GONE);
            }
            rolePlaySettingsLayout.setVisibility(memeiConversation.isDirectRemoteChat() ? View.GONE : View.VISIBLE);
        });
        conversationObserver.getConversationUsers(memeiConversation.getFireRef(), fakeUsers -> {
            this.fakeUsers = fakeUsers;
            // Passes the local conversation id and the viewpoint user id so the adapter can mark
            // which character the conversation is seen from.
            fakeUsersAdapter.setData(fakeUsers, conversationId, memeiConversation.getViewPointUserId());
        });
        // The viewer callback also gets the current user's viewer id; only in viewer mode does
        // that id drive the alert switch, the leave button and the settings lookup.
        conversationObserver.getConversationViewers(memeiConversation.getFireRef(), (viewers, viewerId) -> {
            this.viewers = viewers;
            viewerUsersAdapter.setData(viewers);
            if (isViewer) {
                attachNotificationToggle(viewerId);
                groupLeave.setOnClickListener(v -> {
                    dbHelper.deleteConversation(conversationId);
                    Intent i = new Intent(RemoteChatSettings.this, Messages.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("flag", "modify");
                    startActivity(i);
                    finish();
                    // finish() does not stop this handler, so leaving the viewership still runs
                    // after the Messages screen is started.
                    conversationObserver.leaveViewerShip(viewerId);
                });

                conversationObserver.getConversationSettings(viewerId, memeiSettings -> {
                    this.memeiSettings = memeiSettings;
                    // The switch is checked when notifications are off, so isNotifications true
                    // shows it unchecked. memeiSettings is assigned first, so the toggle
                    // listener's null guard passes if setChecked fires it.
                    groupAlerts.setChecked(!memeiSettings.isNotifications());
                });
            }
        });
        conversationObserver.getConversationManagers(memeiConversation.getFireRef(), (managers, currentManager) -> {
            this.managers = managers;
            // The current manager is appended only when it has a name, so the list shown and
            // counted below includes the user themself.
            if (currentManager != null && currentManager.getName() != null) {
                this.managers.add(currentManager);
            }
            realUsersAdapter.setData(this.managers);
            if (!isViewer) {
                attachNotificationToggle(currentManager.getId());
                groupLeave.setOnClickListener(v -> {
                    dbHelper.deleteConversation(conversationId);
                    Intent i = new Intent(RemoteChatSettings.this, Messages.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("flag", "modify");
                    startActivity(i);
                    finish();
                    // With one manager left, for example only the current user, leaving deletes
                    // the whole remote conversation; otherwise it only removes this manager.
                    if (this.managers.size() == 1) {
                        conversationObserver.deleteConversation(memeiConversation.getFireRef());
                    } else {
                        conversationObserver.leaveConversation(currentManager.getId());
                    }
                });
                //get conversation settings of current manager
                if (currentManager.getId() != null) {
                    conversationObserver.getConversationSettings(currentManager.getId(), memeiSettings -> {
                        this.memeiSettings = memeiSettings;
                        groupAlerts.setChecked(!memeiSettings.isNotifications());
                    });
                }
            }
        });
        // Runs right after the callbacks are registered and hides the add rows and locks the name
        // for viewers, whatever the callbacks later deliver.
        if (isViewer) {
            addViewer.setVisibility(View.GONE);
            addContact.setVisibility(View.GONE);
            groupName.setEnabled(false);
        }
    }

    /**
     * settingsId is the viewer id or the manager id, so each user keeps their own notification
     * setting. The switch state is inverted before it is stored: checked means notifications off.
     */
    private void attachNotificationToggle(String settingsId) {
        groupAlerts.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (memeiSettings == null) {
                return;
            }
            memeiSettings.setNotifications(!isChecked);
            conversationObserver.updateConversationSettings(settingsId, memeiSettings);
        });
    }

    /**
     * Removes by id alone; the position and the canRemove flag are ignored here.
     */
    @Override
    public void onUserRemove(String id, int position, boolean canRemove) {
        conversationObserver.removeUser(id);
    }

    /**
     * Opens the profile editor for the tapped character, passing its id as the userId extra.
     */
    @Override
    public void onUserSelect(String id) {
        Intent intent = new Intent(RemoteChatSettings.this, RemoteChatProfileEdit.class);
        intent.putExtra("userId", id);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinitialises the status bar on every resume, not just on creation.
        memeiStatusBar.init(this, false);
    }
}
