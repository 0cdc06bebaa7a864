/*
 * Stages recipients in one of three modes, chosen by which list extras the launching intent
 * carries. With an "invites" list, it stages remote users found by username search or by the
 * remote contacts picker, and Done returns that list as the result. With only a "phoneContacts"
 * list, it does the same for device contacts. With neither list, it collects device contacts and
 * Done opens an SMS thread for them. Text in the search box feeds the suggestion recycler, and
 * tapping a suggestion appends it to the staged list; the staged adapter's remove callbacks take
 * entries out again.
 */
package e.memeimessage.app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.InviteSearchUserAdapter;
import e.memeimessage.app.adapter.MyContactAdapter;
import e.memeimessage.app.adapter.StagedPhoneContactsAdapter;
import e.memeimessage.app.adapter.StagedRemoteContactsAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.screens.following.RemoteContacts;
import e.memeimessage.app.screens.phoneContacts.PhoneContacts;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadUtils;
import e.memeimessage.app.view.MMSPhoneNumberPopup;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the listener for the search, staged-list and contact-suggestion adapters, and for
 * connectivity changes while the screen is resumed.
 */
public class Invite extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        InviteSearchUserAdapter.InviteSearchEvents, StagedRemoteContactsAdapter.InvitedUserEvents,
        StagedPhoneContactsAdapter.StagedPhoneContactEvents, MyContactAdapter.MemeiContactEvents {

    @BindView(R.id.invite_cancel)
    TextView cancel;

    @BindView(R.id.invite_done)
    TextView done;

    @BindView(R.id.invite_remote_contacts)
    ImageView invite;

    @BindView(R.id.invite_user_email)
    TextView inviteEmail;

    @BindView(R.id.invite_recycler)
    RecyclerView invitedRecycler;

    @BindView(R.id.search_recycler)
    RecyclerView searchRecycler;

    @BindView(R.id.new_chat_status)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.invite_title)
    TextView title;

    private UserController userController;

    /**
     * Backing list for remoteUserSuggestionsAdapter; each username search clears and refills this
     * same object rather than assigning a new list.
     */
    private ArrayList<MemeiUser> searchUsers;
    private InviteSearchUserAdapter remoteUserSuggestionsAdapter;
    private MyContactAdapter contactSuggestionsAdapter;

    /**
     * Stays null unless the intent carried an "invites" list. The invite and Done handlers test
     * that null to tell the phone-contact modes from remote-invite mode.
     */
    private ArrayList<MemeiInviteUser> selectedRemoteContacts;
    private ArrayList<MemeiContact> selectedPhoneContacts;

    /**
     * True only when the intent carried neither list; Done then creates an SMS conversation
     * instead of returning a result.
     */
    private boolean directConversationMode;

    /**
     * Uids of the staged remote users, passed to every username search as its exclusion list.
     * onSelect and the remote picker result add to it, and onRemove takes uids out.
     */
    private ArrayList<String> excludeInvites;

    private StagedRemoteContactsAdapter stagedRemoteContactsAdapter;
    private StagedPhoneContactsAdapter stagedPhoneContactsAdapter;

    /**
     * Accepts 3 to 20 ASCII letters or digits: "jo" and "john_doe" fail, while "john99" passes.
     */
    private static boolean isValidUsername(String username) {
        return username.matches("^[a-zA-Z0-9]{3,20}$");
    }

    private ActivityResultLauncher<Intent> inviteRemoteContactsResultsIntent;
    private ActivityResultLauncher<Intent> invitePhoneContactsResultsIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        boolean isDarkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        int style = (isDarkMode) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme;
        setTheme(style);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        ButterKnife.bind(this);

        // Result launchers have to be registered while the activity is being created, before it
        // starts, so this runs here rather than inside the click handler.
        registerIntentResultCallbacks();

        selectedRemoteContacts = new ArrayList<>();
        selectedPhoneContacts = new ArrayList<>();

        searchUsers = new ArrayList<>();
        excludeInvites = new ArrayList<>();

        userController = UserController.getInstance();

        // An absent extra comes back null, and those nulls decide the mode below.
        selectedRemoteContacts = (ArrayList<MemeiInviteUser>) getIntent().getSerializableExtra("invites");
        selectedPhoneContacts = (ArrayList<MemeiContact>) getIntent().getSerializableExtra("phoneContacts");

        invitedRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));

        if (selectedRemoteContacts == null) {
            // For example, no extras at all gives direct mode with a fresh empty list and the "New
            // SMS Chat" title. A phoneContacts list without an invites list keeps that list and
            // shows "Add Contacts".
            directConversationMode = selectedPhoneContacts == null;
            title.setText(directConversationMode ? "New SMS Chat" : "Add Contacts");
            selectedPhoneContacts = directConversationMode ? new ArrayList<>() : selectedPhoneContacts;
            stagedPhoneContactsAdapter = new StagedPhoneContactsAdapter(Invite.this, selectedPhoneContacts, this);
            invitedRecycler.setAdapter(stagedPhoneContactsAdapter);
            contactSuggestionsAdapter = new MyContactAdapter(Invite.this, this);
            searchRecycler.setAdapter(contactSuggestionsAdapter);
            inviteEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = inviteEmail.getText().toString();
                    // An empty box clears the suggestions without querying contacts; a single
                    // character is enough to search.
                    if (query.length() < 1) {
                        contactSuggestionsAdapter.setData(new ArrayList<>());
                        contactSuggestionsAdapter.notifyDataSetChanged();
                        return;
                    }
                    // The contact lookup is handed to checkContactsPermission as a callback, with
                    // the query captured from this edit.
                    PermissionUtils.checkContactsPermission(Invite.this, () -> {
                                ArrayList<MemeiContact> contacts = SMSUtils.getPhoneContacts(Invite.this, query, 0);
                                contactSuggestionsAdapter.setData(contacts);
                                contactSuggestionsAdapter.notifyDataSetChanged();
                            }
                    );
                }
            });
        } else {
            title.setText("Invite Friends to Chat");
            // Users the caller already staged go into the exclusion list before any search runs.
            for (MemeiInviteUser stagedUser : selectedRemoteContacts) {
                excludeInvites.add(stagedUser.getUid());
            }
            stagedRemoteContactsAdapter = new StagedRemoteContactsAdapter(Invite.this, selectedRemoteContacts, this);
            invitedRecycler.setAdapter(stagedRemoteContactsAdapter);
            remoteUserSuggestionsAdapter = new InviteSearchUserAdapter(Invite.this, searchUsers, this);
            searchRecycler.setAdapter(remoteUserSuggestionsAdapter);
            inviteEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = inviteEmail.getText().toString();
                    // When offline, the edit stops after the error message and the earlier
                    // suggestions stay on screen.
                    if (!checkConnection())
                        return;

                    // Below three characters no username can match the pattern, so the suggestions
                    // are cleared instead. For example, "ab" clears the list, while "ab_" reaches
                    // the pattern check and shows the invalid-username message.
                    if (query.length() < 3) {
                        searchUsers.clear();
                        remoteUserSuggestionsAdapter.notifyDataSetChanged();
                    } else {
                        if (isValidUsername(query)) {
                            userController.getUsersByUserName(query, excludeInvites, new UserController.UserSearchCallBack() {
                                @Override
                                public void onSuccess(ArrayList<MemeiUser> users) {
                                    // Both callbacks clear and refill searchUsers, the list handed
                                    // to the adapter when it was built, and then refresh the
                                    // adapter; a failure leaves the list empty.
                                    searchUsers.clear();
                                    searchUsers.addAll(users);
                                    remoteUserSuggestionsAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(String message) {
                                    searchUsers.clear();
                                    remoteUserSuggestionsAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            Notifier.showMessageWithPosition("Please enter valid username", false, true, Invite.this);
                        }

                    }
                }
            });
        }


        invite.setOnClickListener(v -> {

            // Phone modes open the device contact picker for SMS contacts. Remote mode opens the
            // remote contacts screen with the current staged list under "invited". Either result
            // comes back through the handlers registered in registerIntentResultCallbacks.
            if (selectedRemoteContacts == null) {
                Intent intent = new Intent(this, PhoneContacts.class);
                intent.putExtra(IntentData.EXTRA_NEW_CHAT_CONTACTS_TYPE, Conversation.CONVERSATION_TYPE_SMS);
                invitePhoneContactsResultsIntent.launch(intent);
            } else {
                Intent intent = new Intent(this, RemoteContacts.class);
                intent.putExtra("invited", selectedRemoteContacts);
                inviteRemoteContactsResultsIntent.launch(intent);
            }


        });

        cancel.setOnClickListener(v -> finish());

        done.setOnClickListener(v -> {
            // Each mode returns its staged list under the same extra key it arrived with:
            // "invites" for remote mode, "phoneContacts" for phone staging.
            if (selectedRemoteContacts == null) {
                if (directConversationMode) {
                    createSMSConversation();
                    // navigateToSMSChat finishes the screen once the chat opens.
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("phoneContacts", selectedPhoneContacts);
                    setResult(RESULT_OK, intent);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("invites", selectedRemoteContacts);
                setResult(RESULT_OK, intent);
            }
            finish();
        });

    }

    /**
     * Registers the two picker result handlers. Only RESULT_OK results are used, so a cancelled
     * picker changes nothing.
     */
    private void registerIntentResultCallbacks() {
        invitePhoneContactsResultsIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        String contactName = intent.getStringExtra("name");
                        String contactImage = intent.getStringExtra("image");
                        String contactId = intent.getStringExtra("id");
                        String contactPhone = intent.getStringExtra("phone");

                        MemeiContact newContact = new MemeiContact(contactName);
                        newContact.setId(contactId);
                        newContact.setImage(contactImage);
                        newContact.setPhone(contactPhone);

                        // Contacts are matched by id, so a contact picked a second time is refused
                        // with a toast instead of being staged twice.
                        boolean exist = false;

                        for (MemeiContact contact : selectedPhoneContacts) {
                            if (contact.getId().equals(contactId)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            selectedPhoneContacts.add(newContact);
                            stagedPhoneContactsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, "Contact already exist", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        inviteRemoteContactsResultsIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        MemeiInviteUser memeiInviteUser = (MemeiInviteUser) intent.getSerializableExtra("remoteContact");
                        // The picked user is staged and its uid is added to excludeInvites, the
                        // same as onSelect does for a search pick.
                        selectedRemoteContacts.add(memeiInviteUser);
                        excludeInvites.add(memeiInviteUser.getUid());
                        stagedRemoteContactsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Gathers the staged phone numbers and makes sure a self phone number is stored before the
     * thread is created. If none is stored, a non-cancelable popup asks for it. If the popup is
     * dismissed without a number being stored, nothing further happens and the screen stays open.
     */
    private void createSMSConversation() {
        // A set, so staged contacts that share a number give one address; two contacts with the
        // same number count as a single, non-group recipient.
        Set<String> phoneNumbers = new HashSet<>();
        for (MemeiContact contact : selectedPhoneContacts) {
            phoneNumbers.add(contact.getPhone());
        }

        String selfPhoneNumber = Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "");

        if (TextUtils.isEmpty(selfPhoneNumber)) {
            MMSPhoneNumberPopup mmsPhoneNumberPopup = new MMSPhoneNumberPopup(this);
            mmsPhoneNumberPopup.show();
            mmsPhoneNumberPopup.setCancelable(false);
            mmsPhoneNumberPopup.setOnDismissListener(dialog -> {
                String currentPhoneNumber = Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, "");
                if (!TextUtils.isEmpty(currentPhoneNumber)) {
                    postSMSConversationCreation(phoneNumbers);
                }
            });
        } else {
            postSMSConversationCreation(phoneNumbers);
        }

    }

    /**
     * Looks up or creates the telephony thread for the address set, then opens it. A thread not
     * yet known to MemeiSMSDB is synced first, and navigation waits for the sync task's completion
     * callback.
     */
    private void postSMSConversationCreation(Set<String> phoneNumbers) {
        Long threadId = ThreadUtils.getOrCreateThreadByAddress(phoneNumbers);
        if (!MemeiSMSDB.getInstance().isSMSConversationExist(threadId)) {
            MemeiSMSConversation memeiSMSConversation = new MemeiSMSConversation();
            // The conversation is a group when there is more than one distinct address: {a, b} is
            // a group, {a} is not.
            memeiSMSConversation.setGroupSMS(phoneNumbers.size() > 1);
            memeiSMSConversation.setTreadId(threadId);
            memeiSMSConversation.setGroupReady(false);
            memeiSMSConversation.setDate(new Date().getTime());

            SMSThreadSyncTask smsThreadSyncTask = new SMSThreadSyncTask(this, () -> {
                navigateToSMSChat(threadId);
            });
            smsThreadSyncTask.execute(threadId);

        } else {
            navigateToSMSChat(threadId);
        }

    }

    /**
     * Opens the chat for threadId using the first conversation ThreadUtils returns for it, then
     * finishes this screen. For a group thread, it first sends an invitation text to every
     * participant through system sending with delivery reports, and routes the sent and delivered
     * broadcasts to the two status receivers. A send exception is printed and the chat opens
     * anyway. If no conversation is found, an error is shown and the screen stays open.
     */
    public void navigateToSMSChat(long threadId) {
        ArrayList<MemeiSMSConversation> conversations = ThreadUtils.getConversations(threadId);
        if (conversations.size() > 0) {
            MemeiSMSConversation smsConversation = conversations.get(0);
            if (smsConversation.isGroupSMS()) {
                Settings sendSettings = new Settings();
                sendSettings.setUseSystemSending(true);
                sendSettings.setDeliveryReports(true);
                sendSettings.setGroup(true);
                Transaction sendTransaction = new Transaction(this, sendSettings);
                String[] participants = smsConversation.getPhoneNumbers()
                        .toArray(new String[0]);
                com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message("You've been invited to join a group chat on MeMi Message!",
                        participants);

                sendTransaction.setExplicitBroadcastForSentSms(new Intent(this, SMSStatusSentReceiver.class));
                sendTransaction.setExplicitBroadcastForDeliveredSms(new Intent(this, SMSStatusDeliveredReceiver.class));
                try {
                    sendTransaction.sendNewMessage(message, threadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(this, SMSChat.class);
            intent.putExtra("threadId", threadId);
            intent.putExtra("title", smsConversation.getTitle());
            startActivity(intent);
            finish();
        } else {
            Notifier.showMessage("Failed to create SMS Conversation", false, this);
        }
    }

    /**
     * Shows the offline message itself, so callers only need to return on false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected)
            Notifier.showMessage("Connection Error. Try again when you are online", false, this);
        return isConnected;
    }

    /**
     * The connectivity listener is set only between onResume and onPause, so network changes reach
     * this screen only while it is in the foreground.
     */
    @Override
    protected void onPause() {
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
        // Only the picker button is toggled; the search box and Done stay usable.
        if (isConnected) {
            Notifier.showMessage("You are connected to internet", true, this);
            invite.setEnabled(true);
        } else {
            invite.setEnabled(false);
            Notifier.showMessage("No internet connection", false, this);
        }
    }

    @Override
    public void onSelect(MemeiUser contactUser) {

       // A pick is refused once the staged list holds CONVERSATION_MAXIMUM_REAL_USERS entries.
       if (selectedRemoteContacts.size() == Subscriptions.CONVERSATION_MAXIMUM_REAL_USERS) {
            Notifier.showMessageWithPosition("Exceeded maximum invites limit", false, true, Invite.this);
            return;
        }

        MemeiInviteUser memeiInviteUser = new MemeiInviteUser(contactUser.getUid(), contactUser.getEmail());
        memeiInviteUser.setName(contactUser.getGeneratedUserName());
        memeiInviteUser.setProfileImage(contactUser.getProfileImage());
        selectedRemoteContacts.add(memeiInviteUser);
        excludeInvites.add(memeiInviteUser.getUid());
        // Only the appended row is announced, at the last index.
        stagedRemoteContactsAdapter.notifyItemInserted(selectedRemoteContacts.size() - 1);
        // Clearing the box runs the watcher with an empty query, which clears the suggestions when
        // online.
        inviteEmail.setText("");


    }

    @Override
    public void onRemove(int index, String uid) {
        // The uid is removed from excludeInvites by value and the staged entry by the adapter's
        // index. If the uid is not found, only the staged entry is removed.
        int uIndex = excludeInvites.indexOf(uid);
        if (uIndex > -1)
            excludeInvites.remove(uIndex);
        selectedRemoteContacts.remove(index);
        stagedRemoteContactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemovePhoneContact(int index, MemeiContact contact) {
        // Removal goes by index alone; the contact argument is not consulted.
        selectedPhoneContacts.remove(index);
        stagedPhoneContactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContactSelect(MemeiContact contact) {
        // Uses the same id check as the picker result, so a contact already staged from either
        // source is refused.
        boolean exist = false;
        for (MemeiContact existingContact : selectedPhoneContacts) {
            if (existingContact.getId().equals(contact.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            selectedPhoneContacts.add(contact);
            stagedPhoneContactsAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Contact already exist", Toast.LENGTH_LONG).show();
        }
        // Clearing the text reruns the watcher with an empty query, which empties the suggestions.
        inviteEmail.setText("");
    }
}
