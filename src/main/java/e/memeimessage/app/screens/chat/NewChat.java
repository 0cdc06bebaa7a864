/*
 * Activity where the user picks characters and, depending on the chat type in the launch intent,
 * also remote friends or phone contacts, then creates a remote, local, AI or group MMS
 * conversation and opens it. onCreate reads the type, wires every button and registers three
 * activity-result launchers whose callbacks fill the selection lists. The done button checks those
 * lists and sends control to one of the creation methods. The selected-character list is shared
 * state: the backspace handler, the picker result, the suggestion list and addSelectedContact all
 * change it and push it to the horizontal selection strip. Each creation path that succeeds starts
 * the new chat screen and finishes this one.
 */
package e.memeimessage.app.screens.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.MyContactAdapter;
import e.memeimessage.app.adapter.SelectionAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiOfflineUser;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.screens.Invite;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.screens.chat.remote.RemoteChat;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.screens.profile.SetupAccount;
import e.memeimessage.app.services.OpenAIService;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadUtils;
import e.memeimessage.app.view.MMSPhoneNumberPopup;
import e.memeimessage.app.view.MemeiStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Implements MyContactAdapter.MemeiContactEvents so that tapping a suggested character in the
 * search results reaches onContactSelect, which uses the same addSelectedContact as the character
 * picker result.
 */
public class NewChat extends AppCompatActivity implements MyContactAdapter.MemeiContactEvents {

    /**
     * Serves two roles: its text filters the suggestion list, and a backspace pressed while it is
     * empty removes the last selected character.
     */
    @BindView(R.id.toNumber)
    EditText searchText;
    @BindView(R.id.selectedname)
    RecyclerView selectedNamesRecycler;
    @BindView(R.id.contactreference)
    RecyclerView contactSuggestRecycler;
    @BindView(R.id.new_chat_title)
    TextView title;
    @BindView(R.id.new_chat_to)
    TextView toText;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.group_settings_done)
    TextView done;
    @BindView(R.id.new_chat_status)
    MemeiStatusBar statusBar;

    @BindView(R.id.new_chat_contacts)
    ImageView addCharacters;

    @BindView(R.id.new_chat_invite)
    FloatingActionButton newInvite;
    private MyContactAdapter adapter;
    /**
     * Filled asynchronously by the email lookup at the end of onCreate; it stays null until that
     * call succeeds, and createNewDualConversation refuses to run while it is null.
     */
    private MemeiInviteUser myUser;

    /**
     * Scratch flag for the duplicate check in addSelectedContact; it is reset to false at the end
     * of every call, so no state carries over between selections.
     */
    private boolean exists = false;
    private ProgressDialog loader;
    private AuthController authController;
    private ConversationController conversationController;
    private UserController userController;
    private MemeiDB dbHelper;
    /**
     * Read from the launch intent. Every is*Chat helper calls equals on it, so the intent must
     * carry this extra before any of those helpers run.
     */
    private String newChatType;
    private SelectionAdapter selectionAdapter;

    //Data
    private ArrayList<MemeiInviteUser> remoteContacts;
    /**
     * Characters chosen so far. The same list instance is handed to selectionAdapter after every
     * change, so the strip always reflects this list.
     */
    private ArrayList<MemeiContact> selectedFakeContacts;
    /**
     * Used only in SMS mode; the Invite screen's result replaces this list wholesale rather than
     * adding to it.
     */
    private ArrayList<MemeiContact> selectedPhoneContacts;
    /**
     * Pool that filter() searches in memory; loadAllContacts refills it on create and on every
     * resume.
     */
    private ArrayList<MemeiContact> fakeContacts;

    /**
     * Character picker launcher; its result goes through addSelectedContact, so duplicate and size
     * limits apply.
     */
    private ActivityResultLauncher<Intent> addCharactersResultIntent;
    private ActivityResultLauncher<Intent> addPhoneContactsResultsIntent;
    /**
     * Friend invite launcher for remote chats; its result replaces remoteContacts.
     */
    private ActivityResultLauncher<Intent> inviteUsersResultsIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with the dark or default styles.
        boolean isDarkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE,false);
        setTheme(isDarkMode ? R.style.darktMemeiTheme:R.style.defaultMemeiTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        ButterKnife.bind(this);

        // Launchers are registered here because the activity result API requires registration
        // before the activity reaches the started state.
        registerIntentResultsCallbacks();

        newChatType = getIntent().getStringExtra(IntentData.EXTRA_NEW_CHAT_TYPE);

        // Title is chosen in the order remote, SMS, AI; any other type value falls through to the
        // local title.
        if (isRemoteChat()) {
            title.setText("New Remote Chat");
        } else if (isSMSChat()) {
            title.setText("New MeMi Group Chat");
        } else if (isLocalAIChat()) {
            title.setText("New AI Chat");
        } else {
            title.setText("New Local Chat");
        }

        toText.setText("Characters:");

        authController = AuthController.getInstance();
        conversationController = ConversationController.getInstance();
        userController = UserController.getInstance();

        dbHelper = MemeiDB.getInstance();
        selectedFakeContacts = new ArrayList<>();
        selectedPhoneContacts = new ArrayList<>();
        fakeContacts = new ArrayList<>();
        remoteContacts = new ArrayList<>();

        // The adapter receives the list reference itself; later additions and removals call
        // setDatas again with the same list.
        selectionAdapter = new SelectionAdapter(this);
        selectedNamesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedNamesRecycler.setAdapter(selectionAdapter);
        selectionAdapter.setDatas(selectedFakeContacts);

        adapter = new MyContactAdapter(this, this);
        contactSuggestRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactSuggestRecycler.setAdapter(adapter);

        loader = new ProgressDialog(this);

        cancel.setOnClickListener(v -> finish());

        // A prompt dialog is inflated on every tap but shown only when a branch needs to ask the
        // user for more selections; one branch per chat type follows.
        done.setOnClickListener(v -> {
            Dialog remoteContactsDialog = new Dialog(this);
            remoteContactsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            View remoteContactsDialogLayout = getLayoutInflater().inflate(R.layout.dialog_select_remote_contacts, null, false);
            remoteContactsDialog.setContentView(remoteContactsDialogLayout);
            remoteContactsDialogLayout.findViewById(R.id.cancel).setOnClickListener(v2 -> remoteContactsDialog.dismiss());

            TextView message = remoteContactsDialogLayout.findViewById(R.id.message);
            TextView ok = remoteContactsDialogLayout.findViewById(R.id.ok);

            // Remote chats check in order: at least one friend, at least one character, network
            // available, then a profile with a username.
            if (isRemoteChat()) {
                if (!remoteContacts.isEmpty()) {
                    if (!selectedFakeContacts.isEmpty()) {
                        if (ConnectivityReceiver.isConnected()) {
                            userController.getOfflineUserProfile(new UserController.UserOfflineDataCallBack() {
                                @Override
                                public void onSuccess(MemeiOfflineUser offlineUser) {
                                    // A null or empty username sends the user to account setup and
                                    // closes this screen, so the selections made here are lost.
                                    if (offlineUser.getUsername() != null && !offlineUser.getUsername().equals("")) {
                                        createNewDualConversation();
                                    } else {
                                        Notifier.showMessageWithPosition("Please setup your profile first", false, true, NewChat.this);
                                        startActivity(new Intent(NewChat.this, SetupAccount.class));
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    Notifier.showMessageWithPosition("Could not load your profile, please try again", false, true, NewChat.this);
                                }
                            });
                        } else {
                            Notifier.showMessageWithPosition("You are not connected to internet", false, true, this);
                        }
                    } else {
                        // The OK button opens the character picker; its result arrives in the
                        // addCharactersResultIntent callback.
                        message.setText("Please add characters to create a new Chat!");
                        ok.setOnClickListener(okListener -> {
                            Intent intent = new Intent(this, LocalCharacters.class);
                            addCharactersResultIntent.launch(intent);
                            remoteContactsDialog.dismiss();
                        });
                        remoteContactsDialog.show();
                    }
                } else {
                    // OK simulates a tap on the invite button, so the same connectivity and
                    // membership checks run there.
                    message.setText("Add friends from the blue plus button, to start a Remote Chat!");
                    ok.setOnClickListener(okListener -> {
                        newInvite.callOnClick();
                        remoteContactsDialog.dismiss();
                    });
                    remoteContactsDialog.show();
                }
            } else if (isLocalAIChat()) {
                // The language extra is passed both to the service's first message and to the
                // stored bot conversation.
                String locale = getIntent().getStringExtra(IntentData.EXTRA_AI_CHAT_LANGUAGE_SELECTED);
                // An AI chat needs at least one character; one is added from the intent in
                // onCreate, but backspace can remove it.
                if (selectedFakeContacts.isEmpty()){
                    Toast.makeText(this,"Please add characters to create AI chat", Toast.LENGTH_LONG).show();
                    return;
                }

                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Creating AI Chat");
                progressDialog.setMessage("Please wait...");
                progressDialog.show();

                // Ids are list positions as strings: three characters become "0", "1" and "2".
                ArrayList<MemeiConvUser> convUsers = new ArrayList<>();
                for (int i = 0; i < selectedFakeContacts.size(); i++) {
                    MemeiContact contact = selectedFakeContacts.get(i);
                    MemeiConvUser convUser = new MemeiConvUser();
                    convUser.setName(contact.getName());
                    convUser.setId(i + "");
                    convUsers.add(convUser);
                }

                // The service is given the conversation users before the first message request is
                // sent.
                OpenAIService.getInstance().setConversationUsers(convUsers);

                OpenAIService.getInstance().sendInitMessage(selectedFakeContacts, locale, new OpenAIService.IOpenAICallback() {
                    @Override
                    public void onResponse(HashMap<String, String> map, String chatGPTRole) {
                        MemeiDB instance = MemeiDB.getInstance();
                        // The database returns the new conversation row id, which is stored as a
                        // string and used for every message below and for the chat screen.
                        String conversationID =  String.valueOf(instance.createBOTConversation(selectedFakeContacts, map, locale));

                        Set<String> keySet = map.keySet();
                        // Each map entry becomes one stored text message built from its value and
                        // key, all tagged with the same role string.
                        for (String key : keySet) {
                            String value = map.get(key);
                            MemeiMessage message = new MemeiMessage(value, key, "text");
                            message.setChatGPTRole(chatGPTRole);
                            instance.createConversationMessage(conversationID, message, false);
                        }

                        progressDialog.dismiss();

                        Intent intent = new Intent(NewChat.this, AIChat.class);
                        intent.putExtra("conversationID", conversationID);
                        // One character gives false and two or more give true.
                        intent.putExtra("isGrouped", convUsers.size() > 1);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // The failure message is compared with the out-of-credits error code so
                        // the toast can name that cause.
                        boolean needsMoreMemiCredits = message.equals(e.memeimessage.app.constants.AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue());
                        progressDialog.dismiss();
                        String toastMessage = "Failed to create AI Chat" + (needsMoreMemiCredits?": Out of Credits":"");
                        Toast.makeText(NewChat.this,toastMessage,Toast.LENGTH_LONG).show();
                    }
                });

            } else if (isSMSChat()) {
                // MMS chats need phone contacts first and characters second; the first missing
                // list stops creation with a toast.
                if (selectedPhoneContacts.isEmpty()) {
                    Toast.makeText(this, "Please phone contact/s to create Memi MMS chat", Toast.LENGTH_LONG).show();
                    return;
                } else if (selectedFakeContacts.isEmpty()) {
                    Toast.makeText(this, "Please add fake users to create Memi MMS chat", Toast.LENGTH_LONG).show();
                    return;
                }
                createMemiMMSChat();
            } else {
                // Local chat is the fallback for any other type value; with no characters it
                // prompts to open the picker.
                if (!selectedFakeContacts.isEmpty()) {
                    createNewLocalConversation();
                } else {
                    message.setText("Please add characters to create a new Local Chat!");
                    ok.setOnClickListener(okListener -> {
                        Intent intent = new Intent(this, LocalCharacters.class);
                        addCharactersResultIntent.launch(intent);
                        remoteContactsDialog.dismiss();
                    });
                    remoteContactsDialog.show();
                }
            }

        });

        // Acts only for remote and SMS chats; for other types the tap does nothing.
        newInvite.setOnClickListener(v -> {
            if (isRemoteChat()) {
                if (ConnectivityReceiver.isConnected()) {
                    // The Invite screen opens only after the membership check calls back.
                    UIUtils.checkMemberShip(this,()->{
                        Intent intent = new Intent(this, Invite.class);
                        // The current friend list is passed in so the Invite screen starts from
                        // it; the returned list replaces remoteContacts.
                        intent.putExtra("invites", remoteContacts);
                        inviteUsersResultsIntent.launch(intent);
                    });

                } else {
                    Notifier.showMessageWithPosition("You are not connected to internet", false, true, this);
                }

            } else if (isSMSChat()) {
                Intent intent = new Intent(this, Invite.class);
                // Current phone selection is passed in and the result replaces it in the launcher
                // callback.
                intent.putExtra("phoneContacts", selectedPhoneContacts);
                addPhoneContactsResultsIntent.launch(intent);
            }

        });

        addCharacters.setOnClickListener(v -> {
            Intent intent;
            // SMS chats pick from the local character pool; AI chats also ask the picker for
            // AI-type characters only.
            if (isSMSChat()) {
                intent = new Intent(this, LocalCharacters.class);
                intent.putExtra(IntentData.EXTRA_NEW_CHAT_CONTACTS_TYPE, Conversation.CONVERSATION_TYPE_LOCAL);
            } else {
                intent = new Intent(this, LocalCharacters.class);
                intent.putExtra(IntentData.EXTRA_NEW_CHAT_CONTACTS_TYPE, newChatType);
                if (isLocalAIChat()){
                    intent.putExtra(IntentData.EXTRA_CHARACTER_TYPE,Conversation.CHARACTER_TYPE_AI);
                }
            }

            addCharactersResultIntent.launch(intent);

        });

        // Backspace with an empty box removes the last selected character, for example from [A, B]
        // to [A]. Returning false lets the EditText still handle the key itself.
        searchText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!selectedFakeContacts.isEmpty()) {
                    if (searchText.getText().toString().isEmpty()) {
                        selectedFakeContacts.remove(selectedFakeContacts.size() - 1);
                        selectionAdapter.setDatas(selectedFakeContacts);
                    }
                }
            }
            return false;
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
                // An empty box hides suggestions, so filter() never runs with an empty key from
                // here.
                if (searchText.getText().toString().equals("")) {
                    contactSuggestRecycler.setVisibility(View.GONE);
                } else {
                    contactSuggestRecycler.setVisibility(View.VISIBLE);
                    filter(s.toString());
                }
            }
        });

        // The current user is looked up by email; a failure leaves myUser null with no message.
        userController.getUserByKey(authController.getUser().getEmail(), "email", new UserController.UserInviteCallBack() {
            @Override
            public void onSuccess(MemeiInviteUser user) {
                myUser = user;
            }

            @Override
            public void onFailure(String message) {

            }
        });

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadAllContacts();

        // Tours repeat on each visit until one completes, since only onSequenceFinish sets its
        // preference.
        if (!Prefs.getBoolean(SharedPreferences.NEW_CONVERSATION_TOUR, false)) {
            showScreenTour();
        }

        // AI chats start with the character passed in the intent. Other non-local types, remote
        // and SMS, get the visible invite button and the second tour.
        if (isLocalAIChat()){
            MemeiContact characterSelected = (MemeiContact) getIntent().getSerializableExtra(IntentData.EXTRA_AI_CHARACTER_SELECTED);
            selectedFakeContacts.add(characterSelected);
            selectionAdapter.setDatas(selectedFakeContacts);
        } else if (!isLocalChat()) {
            newInvite.setVisibility(View.VISIBLE);
            if (!Prefs.getBoolean(SharedPreferences.NEW_CONVERSATION_TOUR_2, false)) {
                showScreenTour2();
            }
        }
    }

    /**
     * Creates the three launchers used by the buttons. Each callback acts only on RESULT_OK, so a
     * cancelled picker leaves the current selections unchanged.
     */
    private void registerIntentResultsCallbacks(){
        addCharactersResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK){
                    Intent data = result.getData();
                    String id = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    String image = data.getStringExtra("image");
                    String phone = data.getStringExtra("phone");
                    String bio = data.getStringExtra("bio");

                    // Rebuilds the picked character from the result extras; addSelectedContact
                    // then applies the duplicate check and size limits.
                    final MemeiContact memeiContact = new MemeiContact(name);
                    memeiContact.setId(id);
                    memeiContact.setImage(image);
                    memeiContact.setPhone(phone);
                    memeiContact.setBio(bio);
                    addSelectedContact(memeiContact);
                }
            }
        });
        addPhoneContactsResultsIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK){
                    Intent data = result.getData();
                    // The returned list replaces the selection instead of being merged with it.
                    selectedPhoneContacts = (ArrayList<MemeiContact>) data.getSerializableExtra("phoneContacts");
                }
            }
        });
        inviteUsersResultsIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK){
                    Intent data = result.getData();
                    // Same replacement rule for invited friends.
                    remoteContacts = (ArrayList<MemeiInviteUser>) data.getSerializableExtra("invites");
                }
            }
        });
    }

    /**
     * MMS creation needs the user's own phone number saved in preferences. If it is missing, a
     * popup that cannot be cancelled asks for it first.
     */
    private void createMemiMMSChat() {
        if (TextUtils.isEmpty(Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER,""))){
            MMSPhoneNumberPopup MMSPhoneNumberPopup = new MMSPhoneNumberPopup(this);
            MMSPhoneNumberPopup.show();
            MMSPhoneNumberPopup.setCancelable(false);
            MMSPhoneNumberPopup.setOnDismissListener(dialog -> {
                // The preference is checked again on dismiss; if it is still empty nothing happens
                // and the user must tap done again.
                if (!TextUtils.isEmpty(Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER,""))){
                    postSMSConversationCreation();
                }
            });
            return;
        }
        postSMSConversationCreation();
    }

    /**
     * Builds the recipient set, gets or creates the MMS thread, stores the conversation with its
     * characters if it is new, sends the invite MMS and opens the chat after a thread sync.
     */
    private void postSMSConversationCreation(){
        // The set drops repeated numbers: two contacts sharing one number yield one recipient.
        Set<String> phones = new HashSet<>();

        for (MemeiContact contact : selectedPhoneContacts) {
            phones.add(contact.getPhone());
        }

        Set<String> recipients = new HashSet<>();
        recipients.addAll(phones);

        ArrayList<MemeiConvUser> convUsers = new ArrayList<>();

        // Each character gets a new group MMS id and a generated recipient address, which joins
        // the real phone numbers in the recipient set.
        for (int i = 0; i < selectedFakeContacts.size(); i++) {
            MemeiContact fakeContact = selectedFakeContacts.get(i);
            String mmsId = MMSUtils.generateGroupMMSUid();
            MemeiConvUser user = new MemeiConvUser(fakeContact.getName());
            user.setProfileURL(fakeContact.getImage());

            user.setGroupMMSId(mmsId);
            convUsers.add(user);
            recipients.add(MMSUtils.generateFakeRecipient(user));
        }

        // The thread is looked up by the whole recipient set, real and generated addresses
        // together.
        Long threadID = ThreadUtils.getOrCreateThreadByAddress(recipients);

        // The character record is written only when this thread is not already in the SMS
        // database.
        boolean exists = MemeiSMSDB.getInstance().isSMSConversationExist(threadID);
        // The first conversation returned for the thread supplies the title passed to SMSChat.
        final MemeiSMSConversation newConversation = ThreadUtils.getConversations(threadID).get(0);
        if (!exists) {
            MemeiSMSDB.getInstance().createSMSConversationWithFakeContacts(newConversation, convUsers);
        }

        // Group send through the system, with delivery reports requested.
        Settings sendSettings = new Settings();
        sendSettings.setUseSystemSending(true);
        sendSettings.setDeliveryReports(true);
        sendSettings.setGroup(true);

        Transaction sendTransaction = new Transaction(this, sendSettings);
        // The constructor text is replaced by the bundled body; if building the bundle throws
        // JSONException, the plain invite text stays.
        Message message = new Message("You've been invited to join a group chat on MeMi Message!", recipients.toArray(new String[0]));
        try {
            String bundleText = MMSUtils.createGroupMMSBodyBundle("You've been invited to join a group chat on MeMi Message!", "text", convUsers);
            message.setText(bundleText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent and delivered status broadcasts are routed to the two receivers in this app.
        sendTransaction.setExplicitBroadcastForSentSms(new Intent(NewChat.this, SMSStatusSentReceiver.class));
        sendTransaction.setExplicitBroadcastForDeliveredSms(new Intent(NewChat.this, SMSStatusDeliveredReceiver.class));

        // A send failure is only printed; the flow still syncs the thread and opens the chat.
        try {
            sendTransaction.sendNewMessage(message, threadID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ProgressDialog progressDialog = new ProgressDialog(NewChat.this);
        progressDialog.setTitle("Creating Conversation...");
        progressDialog.setMessage("Please wait until create Memi Chat");
        progressDialog.show();
        // The chat screen opens only after the sync task for this thread calls back, which then
        // closes this screen.
        new SMSThreadSyncTask(NewChat.this, () -> {
            progressDialog.dismiss();
            Intent intent = new Intent(NewChat.this, SMSChat.class);
            intent.putExtra("threadId", threadID);
            intent.putExtra("title", newConversation.getTitle());
            startActivity(intent);
            finish();
        }).execute(threadID);
    }

    /**
     * Creates a remote conversation from the chosen characters, the invited friends and the
     * current user. It returns early with a message when the profile lookup has not produced
     * myUser.
     */
    private void createNewDualConversation() {
        if (myUser == null) {
            Notifier.showMessageWithPosition("Could not load your profile, please try again", false, true, this);
            return;
        }
        loader.setMessage("Creating conversation...");
        loader.show();

        ArrayList<MemeiConvUser> convUsers = new ArrayList<>();
        for (MemeiContact fakeUser : selectedFakeContacts) {
            MemeiConvUser fakeContact = new MemeiConvUser(fakeUser.getName());
            // A null or empty image becomes "", so every character sends a non-null URL.
            String imageUrl = android.text.TextUtils.isEmpty(fakeUser.getImage()) ? "" : fakeUser.getImage();
            fakeContact.setProfileURL(imageUrl);
            convUsers.add(fakeContact);
        }

        // Copies the friend list so remoteContacts is not changed, then appends the current user
        // as a participant.
        ArrayList<MemeiInviteUser> participants = new ArrayList<>(remoteContacts);
        participants.add(myUser);
        conversationController.createRemoteConversation(authController.getUID(), participants, convUsers, new ConversationController.RemoteConversationCreateCallBack() {
            @Override
            public void onSuccess(String conversationID) {
                // The remote id is mapped to a local conversation row, and RemoteChat receives
                // that local id as a string.
                Long convID = dbHelper.createOrGetRemoteConversation(conversationID);
                Intent chatIntent = new Intent(NewChat.this, RemoteChat.class);
                chatIntent.putExtra("conversationID", String.valueOf(convID));
                startActivity(chatIntent);
                loader.dismiss();
                finish();
            }

            @Override
            public void onFailure(String message) {
                loader.dismiss();
                Notifier.showMessageWithPosition("Failed to create conversation, please try again", false, true, NewChat.this);
            }
        });
    }

    /**
     * Stores a local conversation with each character's id, image and bio, then opens the chat
     * screen that matches the number of characters. The done handler calls it only when the list
     * is not empty.
     */
    private void createNewLocalConversation() {
        ArrayList<MemeiConvUser> convUsers = new ArrayList<>();
        for (MemeiContact fakeUser : selectedFakeContacts) {
            MemeiConvUser fakeContact = new MemeiConvUser(fakeUser.getName());
            fakeContact.setId(fakeUser.getId());
            fakeContact.setProfileURL(fakeUser.getImage());
            fakeContact.setBio(fakeUser.getBio());
            convUsers.add(fakeContact);
        }

        Class<?> clz = null;
        long convID = dbHelper.createLocalConversation(convUsers);

        // One character opens LocalSingleChat; two or more open LocalGroupChat.
        if (convUsers.size() > 1) {
            clz = LocalGroupChat.class;
        } else {
            clz = LocalSingleChat.class;
        }

        startActivity(new Intent(this, clz).putExtra("conversationID", String.valueOf(convID)));
        finish();
    }

    /**
     * Refills the search pool with general characters, or AI characters for AI chats; onResume
     * calls it too, so characters added on other screens appear after returning.
     */
    public void loadAllContacts() {
        int characterType = Conversation.CHARACTER_TYPE_GENERAL;

        if (isLocalAIChat()){
            characterType = Conversation.CHARACTER_TYPE_AI;
        }

        fakeContacts = dbHelper.getCharacterByName("", characterType, 0, 100);
    }

    /**
     * One-step tour on the add-characters icon; finishing it stores the preference so it is not
     * shown again.
     */
    private void showScreenTour() {
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(findViewById(R.id.new_chat_contacts), "Group or Single Chat", "Add 1 character for single fake chat.\n\nAdd 2+ for fake group chat.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.blue)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.white)
                                .cancelable(false)
                                .id(1)
                )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        Prefs.putBoolean(SharedPreferences.NEW_CONVERSATION_TOUR, true);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        final AlertDialog dialog = new AlertDialog.Builder(NewChat.this)
                                .setTitle("Uh oh")
                                .setMessage("You canceled the sequence")
                                .setPositiveButton("OK", null).show();
                        TapTargetView.showFor(dialog,
                                TapTarget.forView(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "Uh oh!", "You canceled the sequence at step " + lastTarget.id())
                                        .cancelable(false)
                                        .tintTarget(false), new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }).start();
    }

    /**
     * Two-step tour, add-characters icon then invite button, tracked by its own preference.
     */
    private void showScreenTour2() {
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(findViewById(R.id.new_chat_contacts), "Group or Single Chat", "Add 1 character for single chat.\n\nAdd 2+ for group chat.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.blue)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.white)
                                .cancelable(false)
                                .id(1),
                        TapTarget.forView(newInvite, "Add your friends!", "Add your friends from here, and roleplay together.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_purple)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.white)
                                .cancelable(false)
                                .id(2))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        Prefs.putBoolean(SharedPreferences.NEW_CONVERSATION_TOUR_2, true);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        final AlertDialog dialog = new AlertDialog.Builder(NewChat.this)
                                .setTitle("Uh oh")
                                .setMessage("You canceled the sequence")
                                .setPositiveButton("OK", null).show();
                        TapTargetView.showFor(dialog,
                                TapTarget.forView(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "Uh oh!", "You canceled the sequence at step " + lastTarget.id())
                                        .cancelable(false)
                                        .tintTarget(false), new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }).start();
    }

    /**
     * Case-insensitive substring match on names: "al" matches "Alice" and "Sally". The matches
     * replace the adapter's data.
     */
    private void filter(String key) {
        ArrayList<MemeiContact> filterList = new ArrayList<>();
        for (MemeiContact contact : fakeContacts) {
            if (contact.getName().toLowerCase().contains(key.toLowerCase())) {
                filterList.add(contact);
            }
        }

        adapter.updateData(filterList);

    }

    /**
     * Adds a character to the selection unless one with the same id is already there, applying
     * per-type size limits, then clears the search box.
     */
    public void addSelectedContact(MemeiContact contact) {
        // The selection strip is shown on the first addition.
        if (selectedNamesRecycler.getVisibility() == View.GONE) {
            selectedNamesRecycler.setVisibility(View.VISIBLE);
        }

        // The first character is always added directly, with no limit or membership check.
        if (!selectedFakeContacts.isEmpty()) {
            for (int i = 0; i < selectedFakeContacts.size(); i++) {
                if (selectedFakeContacts.get(i).getId().equals(contact.getId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // Local chats add directly below the free group limit, SMS chats below the MMS
                // character maximum, and AI chats always.
                if (isLocalChat() && selectedFakeContacts.size() < Subscriptions.FREE_GROUP_CHAT_MEMBER_LIMIT) {
                    selectedFakeContacts.add(contact);
                    selectionAdapter.setDatas(selectedFakeContacts);
                } else if (isSMSChat() && selectedFakeContacts.size() < Subscriptions.CONVERSATION_GROUP_MMS_MAX_FAKE_USERS) {
                    selectedFakeContacts.add(contact);
                    selectionAdapter.setDatas(selectedFakeContacts);
                } else if (isLocalAIChat()){
                    selectedFakeContacts.add(contact);
                    selectionAdapter.setDatas(selectedFakeContacts);
                }else {
                    // Covers remote chats and local or SMS chats at their caps. The add happens in
                    // the membership callback, possibly after this method has returned.
                    UIUtils.checkMemberShip(this,()->{
                        selectedFakeContacts.add(contact);
                        selectionAdapter.setDatas(selectedFakeContacts);
                    });
                }
            } else {
                Toast.makeText(this, "Already exists", Toast.LENGTH_SHORT).show();
            }
        } else {
            selectedFakeContacts.add(contact);
            selectionAdapter.setDatas(selectedFakeContacts);
        }

        // Clearing the text also hides the suggestion list through the text watcher.
        searchText.setText("");
        // Resets the flag so the next call starts its duplicate check from false.
        exists = false;
    }

    /**
     * Each type helper compares newChatType with one conversation type constant; at most one of
     * them can be true for a given value.
     */
    private boolean isSMSChat() {
        return newChatType.equals(Conversation.CONVERSATION_TYPE_SMS);
    }

    private boolean isRemoteChat() {
        return newChatType.equals(Conversation.CONVERSATION_TYPE_DUAL);
    }

    private boolean isLocalChat() {
        return newChatType.equals(Conversation.CONVERSATION_TYPE_LOCAL);
    }

    private boolean isLocalAIChat() {
        return newChatType.equals(Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
    }

    @Override
    protected void onResume() {
        // The status bar is set up and the character pool reloaded each time the screen returns to
        // the foreground.
        statusBar.init(this,false);
        loadAllContacts();
        super.onResume();
    }

    @Override
    public void onContactSelect(MemeiContact contact) {
        addSelectedContact(contact);
    }
}
