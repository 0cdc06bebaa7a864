/*
 * Edits a locally stored group conversation whose id arrives in the "conversationId" extra: its
 * name, its member list and members added from the local character picker. The conversation and
 * its members are loaded from MemeiDB on create and again on every resume, then handed to
 * GroupUsersAdapter, which calls back here when a member is removed or selected. Adding a member
 * passes through an activity-result launcher, a duplicate-name check and a confirmation dialog
 * before the row is written to the database and the local list. Done saves the name and closes the
 * screen.
 */
package e.memeimessage.app.screens.chat.local.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import e.memeimessage.app.adapter.GroupUsersAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.screens.chat.local.LocalChatProfile;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;

public class LocalGroupSettings extends AppCompatActivity implements GroupUsersAdapter.GroupUsersEvents {

    @BindView(R.id.group_settings_done)
    TextView groupDone;
    @BindView(R.id.group_settings_users)
    RecyclerView groupUsers;
    @BindView(R.id.group_settings_add_contact)
    TextView addContact;
    @BindView(R.id.group_settings_name)
    EditText groupName;
    @BindView(R.id.group_settings_leave)
    TextView groupLeave;
    @BindView(R.id.group_settings_alerts)
    Switch groupAlerts;
    @BindView(R.id.group_settings_status_bar)
    MemeiStatusBar memeiStatusBar;

    private GroupUsersAdapter groupUsersAdapter;
    private MemeiDB dbHelper;
    private MemeiConversation memeiConversation;
    private String groupId;
    /**
     * This is the local copy of the rows shown in the adapter. Each reload replaces it, and add
     * and remove change it in place, so its positions must match the adapter's.
     */
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private ActivityResultLauncher<Intent> addCharacterResultIntent;
    /**
     * This is a scratch flag for one duplicate check; the result callback resets it after every
     * pick.
     */
    private boolean exists = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        boolean darkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        if (darkMode) {
            setTheme(R.style.darktMemeiTheme);
        } else {
            setTheme(R.style.defaultMemeiTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_settings);
        ButterKnife.bind(this);
        groupId = getIntent().getStringExtra("conversationId");

        // When the AI-chat flag is set, the add-contact row is hidden, so no members can be added
        // from here.
        if (getIntent().getBooleanExtra(IntentData.EXTRA_AI_CHAT_GROUP_SETTINGS, false)) {
            findViewById(R.id.group_settings_add_contact_layout).setVisibility(View.GONE);
        }

        dbHelper = MemeiDB.getInstance();

        memeiConvUsers = new ArrayList<>();
        // The adapter starts with an empty list; populateConversationInfo then replaces the list
        // with the database rows.
        groupUsersAdapter = new GroupUsersAdapter(this, memeiConvUsers, true, this);

        groupUsers.setLayoutManager(new LinearLayoutManager(this));
        groupUsers.setAdapter(groupUsersAdapter);

        populateConversationInfo();
        // The launcher must be registered during onCreate, before the activity starts, because
        // registering later throws.
        registerIntentResultsCallbacks();

        addContact.setOnClickListener(v -> {
            Intent localCharacters = new Intent(this, LocalCharacters.class);

            //Only allowed to add up to Free Group Chat Limit
            if (memeiConvUsers.size() < Subscriptions.FREE_GROUP_CHAT_MEMBER_LIMIT) {
                // Below the limit the picker opens directly. At or above it,
                // UIUtils.checkMemberShip receives the same launch as its callback.
                addCharacterResultIntent.launch(localCharacters);
            } else {
                UIUtils.checkMemberShip(this, () -> addCharacterResultIntent.launch(localCharacters));
            }
        });

        groupDone.setOnClickListener(v -> {
            String updatedName = groupName.getText().toString();

            // An empty name field is stored as null rather than as an empty string.
            dbHelper.updateConversationName(groupId, updatedName.isEmpty() ? null : updatedName);

            finish();
        });
    }

    private void registerIntentResultsCallbacks() {
        addCharacterResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled pick is ignored. On success, the returned Intent must carry an "id"
            // extra naming a stored character.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent resultIntent = result.getData();

                String selectedId = resultIntent.getStringExtra("id");
                MemeiContact memeiContact = (MemeiContact) dbHelper.getCharacter(selectedId);


                // Duplicates are detected by display name rather than id, so two characters that
                // share a name count as the same member.
                for (int i = 0; i < memeiConvUsers.size(); i++) {
                    if (memeiConvUsers.get(i).getName().equals(memeiContact.getName())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setMessage("Are you sure you want to add '" + memeiContact.getName() + "' as a Group member")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new member takes its name and image from the character,
                                    // and the database row id returned below becomes its string
                                    // id.
                                    MemeiConvUser newConvUser = new MemeiConvUser(memeiContact.getName());
                                    newConvUser.setProfileURL(memeiContact.getImage());

                                    long newUserId = dbHelper.createConversationUser(groupId, newConvUser);

                                    newConvUser.setId(String.valueOf(newUserId));

                                    //Local update
                                    memeiConvUsers.add(newConvUser);

                                    //Update UI
                                    groupUsersAdapter.setData(memeiConvUsers, groupId, memeiConversation.getViewPointUserId());
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("No", (dialog, id) -> {
                        dialog.dismiss();
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    Toast.makeText(this, "Already a Group Member", Toast.LENGTH_SHORT).show();
                }

                // The flag is cleared on both branches, so the next pick starts from false.
                exists = false;
            }
        });
    }

    private void populateConversationInfo() {
        // A reload replaces memeiConvUsers with a new list from the database, so each resume shows
        // stored content rather than earlier in-memory edits.
        memeiConversation = (MemeiConversation) dbHelper.getConversation(groupId);
        memeiConvUsers = dbHelper.getConversationUsers(groupId);

        // If the conversation is not found, the adapter and the name field are left as they were.
        if (memeiConversation != null) {
            groupUsersAdapter.setData(memeiConvUsers, groupId, memeiConversation.getViewPointUserId());
            groupName.setText(memeiConversation.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        memeiStatusBar.init(this, false);

        populateConversationInfo();
    }

    @Override
    public void onUserRemove(String id, int position, boolean isViewPoint) {
        //Delete User
        dbHelper.deleteConversationUser(id, true);

        //Reset view point if needed
        if (isViewPoint) dbHelper.updateConversationViewPointUserId(groupId, "me");

        //Remove user from local list
        memeiConvUsers.remove(position);

        groupUsersAdapter.setData(memeiConvUsers, groupId, isViewPoint ? "me" : memeiConversation.getViewPointUserId());
    }

    @Override
    public void onUserSelect(String id) {
        Intent chatProfile = new Intent(this, LocalChatProfile.class);
        chatProfile.putExtra(IntentData.EXTRA_CONVUSER_ID, id);
        startActivity(chatProfile);
    }
}
