/*
 * Runs the home screen that lists conversations in a three-page pager: page 0 holds SMS, page 1
 * local chats and page 2 cloud chats. onCreate either sends a signed-out user to SignIn, or binds
 * the views, loads the offline profile and then calls prepareInitialScreen. That method builds the
 * adapter, restores the last page from preferences and, for the SMS page, runs the default-SMS-app
 * and permission checks. Each page change passes through onPageSelected to populateTabContent,
 * which retints the tab heads, refreshes that page's data and picks which floating buttons to
 * show. The adapter field stays null until prepareInitialScreen runs, and the isImporting flag
 * lets only one backup import run at a time.
 */
package e.memeimessage.app.screens;

import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ConversationsViewPagerAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiOfflineUser;
import e.memeimessage.app.receivers.SMSReceiver;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.screens.chat.NewChat;
import e.memeimessage.app.screens.matchingCharacter.MatchingDiscovery;
import e.memeimessage.app.screens.profile.SetupAccount;
import e.memeimessage.app.services.NotificationService;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.LicenseUtils;
import e.memeimessage.app.util.MemeiFileValidate;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.tasks.CommunalSubscriptionCheckTask;
import e.memeimessage.app.view.AICharacterSelection;
import e.memeimessage.app.view.BackupOptionsPopup;
import e.memeimessage.app.view.MMSPhoneNumberPopup;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.PopupNotification;
import e.memeimessage.app.view.menus.HomeMenuPopup;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity, SMS/MMS and pager-adapter callback interfaces so the application
 * instance and the adapter can call back into this screen.
 */
public class Messages extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, SMSReceiver.SMSMMSListener,
        ConversationsViewPagerAdapter.ConversationViewPagerEvents {
    /**
     * onCreate first sets this to an empty placeholder popup so isShowing() can be called before
     * any real notification arrives. It is replaced only when the current popup is not showing, so
     * popups from this field never stack.
     */
    private PopupNotification notification;
    // Local variables
    private UserController userController;
    /**
     * Fetched before super.onCreate because the login state decides whether a theme must be set
     * first.
     */
    private AuthController authController;
    /**
     * Shown while the offline profile loads. Every branch of the profile load dismisses it, and
     * onDestroy dismisses it again in case the activity dies mid-load.
     */
    private ProgressDialog userDataLoader;
    /**
     * Set by the edit listener and cleared by the cancel listener, together with the adapter's
     * selection mode.
     */
    private boolean isEditMode = false;
    /**
     * Set when a backup import starts and cleared in both import callbacks, so a second import
     * cannot start while one is pending.
     */
    private boolean isImporting = false;

    // Broad-cast Receiver
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts when the activity is at least RESUMED, so broadcasts that arrive while the
            // screen is paused are dropped, not queued.
            if (Messages.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // An actionName extra turns the broadcast into an actionable popup; without it,
                // only the body text is shown as a message.
                if (intent.getStringExtra("actionName") != null) {
                    String actionName = intent.getStringExtra("actionName");
                    String title = intent.getStringExtra("title");
                    String body = intent.getStringExtra("body");
                    // A new popup is skipped while one is still showing, so a burst of
                    // notifications does not pile up.
                    if (!notification.isShowing()) {
                        notification = new PopupNotification(Messages.this, title, body, actionName);
                        notification.show();
                    }
                } else {
                    Notifier.showMessage(intent.getStringExtra("body"), true, Messages.this);
                }
            }
        }
    };

    // UI
    @BindView(R.id.messages_view_pager)
    ViewPager2 messagesViewPager;
    @BindView(R.id.messages_tab_heads)
    LinearLayout messageTabHeadsLayout;
    @BindView(R.id.messages_edit)
    ImageView messageEdit;
    @BindView(R.id.message_action_edit)
    TextView conversationEdit;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.messages_app_bar_header)
    LinearLayout appBarHeader;
    @BindView(R.id.messages_app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar_holder)
    LinearLayout toolBarHolder;
    @BindView(R.id.toolbar_icon)
    ImageView toolBarIcon;
    @BindView(R.id.toolbar_title)
    TextView toolBarTitle;
    /**
     * The three tab-head icons. Their visibility follows the per-type enabled preferences, and
     * populateTabContent tints the active one.
     */
    @BindView(R.id.messages_sms_tab_head)
    ImageView smsTabHead;
    @BindView(R.id.messages_local_tab_head)
    ImageView localTabHead;
    @BindView(R.id.messages_remote_tab_head)
    ImageView remoteTabHead;
    /**
     * Which floating buttons are visible depends on the current page and on the default-SMS state;
     * see populateTabContent.
     */
    @BindView(R.id.messages_fake_mms_group)
    FloatingActionButton fabFakeMMS;
    @BindView(R.id.messages_fab_new_chat)
    FloatingActionButton fabNewChat;
    @BindView(R.id.messages_fab_bot)
    FloatingActionButton fabBot;
    @BindView(R.id.messages_fab_tinder)
    FloatingActionButton fabTinder;
    @BindView(R.id.messages_bottom_action_view)
    RelativeLayout bottomActions;
    @BindView(R.id.messages_action_cancel)
    TextView cancel;
    @BindView(R.id.messages_action_select_all)
    TextView selectAll;
    @BindView(R.id.messages_action_delete)
    ImageView delete;
    @BindView(R.id.messages_action_share)
    ImageView share;
    @BindView(R.id.messages_status)
    MemeiStatusBar memeiStatusBar;
    /**
     * Null until prepareInitialScreen runs. onResume checks for null, while the button listeners
     * assume the screen has already been prepared.
     */
    private ConversationsViewPagerAdapter conversationsViewPagerAdapter;
    /**
     * Both launchers are registered from onCreate, because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> selectBackupResultIntent, defaultSMSAppResultIntent;

    /**
     * Compared in onActivityResult so that a cancelled update result shows a toast.
     */
    private static final int UPDATE_REQUEST_CODE = 20000;
    private AppUpdateManager appUpdateManager;

    @OnClick(R.id.messages_tab_sms)
    public void onNavigateToSMS() {
        // Switching to page 0 re-runs the default-SMS-app check on every tap, so the user is
        // prompted again after declining.
        messagesViewPager.setCurrentItem(0);
        checkSMSPrerequisites();
    }

    @OnClick(R.id.messages_tab_local)
    public void onNavigateToLocal() {
        messagesViewPager.setCurrentItem(1);
        // The non-SMS pages register the listener with the last flag false; only
        // checkSMSPermissions passes true.
        MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
    }

    @OnClick(R.id.messages_tab_remote)
    public void onNavigateToRemote() {
        messagesViewPager.setCurrentItem(2);
        MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authController = AuthController.getInstance();
        // Initialize local variables
        userDataLoader = new ProgressDialog(this);
        notification = new PopupNotification(this, "", "", "");
        userDataLoader.setTitle("Please wait");
        userDataLoader.setMessage("Loading your data...");
        userDataLoader.setCanceledOnTouchOutside(false);
        // setTheme must run before super.onCreate and setContentView for the theme to reach the
        // inflated views, which is why each branch calls super.onCreate itself.
        if (authController.isLoggedIn()) {
            setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
            super.onCreate(savedInstanceState);
            // Hides the navigation bar and goes fullscreen. onWindowFocusChanged reapplies both
            // flags because the system can restore the bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_messages);
            // Must follow setContentView so that the @BindView fields resolve. Every listener set
            // up below depends on these bound views.
            ButterKnife.bind(this);

            // Show user data loading progress
            userDataLoader.show();
            // Local init
            userController = UserController.getInstance();

            userController.resetUserLimits(authController.getUID());

            // Register intent filter to receive messages
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));

            //Check for app launch from a notification
            Bundle data = getIntent().getExtras();
            // Extras are present when the screen is opened from a notification; they are handled
            // like the broadcast extras in mMessageReceiver.
            if (data != null) {
                // Received a toast
                if ((data.getString("message") != null) && (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))) {
                    Notifier.showMessage(data.getString("message"), true, this);
                }
                // Received a request notification to open screen
                if (data.getString("actionName") != null) {
                    String actionName = data.getString("actionName");
                    String title = data.getString("title");
                    String body = data.getString("body");
                    if (!notification.isShowing()) {
                        notification = new PopupNotification(this, title, body, actionName);
                        notification.show();
                    }
                } else if (data.getString("body") != null) {
                    Notifier.showMessage(data.getString("body"), true, this);
                }
            }

            // Users who are not premium see the daily upgrade prompt on each creation of this
            // screen.
            if (!MemeiApplication.getInstance().isPremiumUserState()) {
                UIUtils.promptDailyPremiumUpgrade(this);
            }

            // Load offline profile data
            if (LicenseUtils.isLicenseCodeExist() || ConnectivityReceiver.isConnected()) {
                // Check the user subscription
                CommunalSubscriptionCheckTask communalSubscriptionCheckTask = new CommunalSubscriptionCheckTask(this);
                // The subscription check runs alongside the profile fetch below; this method does
                // not wait for it.
                communalSubscriptionCheckTask.execute();
                // On success with an empty username, the user is sent to account setup and this
                // screen finishes. On failure the screen is still prepared, so the user is never
                // left behind the loader.
                userController.getOfflineUserProfile(new UserController.UserOfflineDataCallBack() {
                    @Override
                    public void onSuccess(MemeiOfflineUser userData) {
                        // A null or empty username is treated as an account that has not been set
                        // up yet.
                        if ((userData.getUsername() == null) || (userData.getUsername().equals(""))) {
                            userDataLoader.dismiss();
                            startActivity(new Intent(Messages.this, SetupAccount.class));
                            finish();
                        } else {
                            // The avatar URL is cached in preferences before the screen is
                            // prepared.
                            Prefs.putString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, userData.getProfileImage());
                            userDataLoader.dismiss();
                            prepareInitialScreen();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        userDataLoader.dismiss();
                        prepareInitialScreen();
                    }
                });
            } else {
                // With no license code and no connection, the profile fetch is skipped and the
                // screen is built straight away.
                userDataLoader.dismiss();
                prepareInitialScreen();
            }

            //Button setups
            messageEdit.setOnClickListener(view -> new HomeMenuPopup(Messages.this, messageEdit, memeiStatusBar, new HomeMenuPopup.HomeMenuPopupEvents() {
                @Override
                public void exportAllConversation(String[] selectedIDs, boolean exportMedia) {
                    // The menu's export-all and the edit-mode share both go through exportAllData.
                    exportAllData(selectedIDs, exportMedia);
                }

                @Override
                public void openImportFilePicker() {
                    // Opens the system document picker for any openable file of any MIME type. The
                    // chosen file is handled by selectBackupResultIntent.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    selectBackupResultIntent.launch(intent);
                }

                @Override
                public void onInitScreen() {
                    // Rebuilds the adapter, tab heads and current page from the current
                    // preferences.
                    prepareInitialScreen();
                }
            }).show());
            // Entering edit mode hides the menu, the edit button and the tab heads, then shows the
            // bottom action bar with cancel and select-all. It relies on the adapter that
            // prepareInitialScreen created.
            conversationEdit.setOnClickListener(view -> {
                isEditMode = true;
                conversationsViewPagerAdapter.changeSelectionMode(true);
                messageEdit.setVisibility(View.GONE);
                conversationEdit.setVisibility(View.GONE);
                messageTabHeadsLayout.setVisibility(View.GONE);
                bottomActions.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                selectAll.setVisibility(View.VISIBLE);
            });
            // Undoes edit mode. The tab heads come back only outside single-chat-type mode,
            // matching the rule in prepareInitialScreen.
            cancel.setOnClickListener(view -> {
                boolean isSingleChatType = Prefs.getBoolean(SharedPreferences.SINGLE_CHAT_TYPE_MODE, false);
                isEditMode = false;
                conversationsViewPagerAdapter.changeSelectionMode(false);
                if (!isSingleChatType) {
                    messageTabHeadsLayout.setVisibility(View.VISIBLE);
                }
                bottomActions.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                conversationEdit.setVisibility(View.VISIBLE);
            });
            // Selects every conversation on the page currently shown only; the other pages keep
            // their own selections.
            selectAll.setOnClickListener(view -> conversationsViewPagerAdapter.selectAllConvs(messagesViewPager.getCurrentItem()));
            delete.setOnClickListener(view -> {
                // Selections are read per page index, so delete acts only on the page in view.
                HashMap<String, Integer> selectedChats = conversationsViewPagerAdapter.getSelections(messagesViewPager.getCurrentItem());
                if (!selectedChats.isEmpty()) {
                    conversationsViewPagerAdapter.deleteSelectedConversation(messagesViewPager.getCurrentItem());
                    // After a delete, clicking cancel in code runs the cancel listener, which
                    // leaves edit mode and restores the normal header.
                    cancel.callOnClick();
                } else {
                    Toast.makeText(this, "Select conversation(s) to delete", Toast.LENGTH_SHORT).show();
                }
            });
            share.setOnClickListener(view -> {
                // share conversation
                HashMap<String, Integer> selectedChats = conversationsViewPagerAdapter.getSelections(messagesViewPager.getCurrentItem());
                if (!selectedChats.isEmpty()) {
                    // The keys of the selection map are used as the conversation IDs to export.
                    String[] keySets = selectedChats.keySet().toArray(new String[0]);
                    // The popup asks whether to include media and then exports only the selected
                    // conversations.
                    new BackupOptionsPopup(Messages.this, includeMedia -> exportAllData(keySets, includeMedia));
                } else {
                    Toast.makeText(this, "Select conversation(s) to share", Toast.LENGTH_SHORT).show();
                }
            });
            fabNewChat.setOnClickListener(v -> {
                Intent intent;
                // The current page picks the target: page 0 opens Invite, page 1 opens NewChat as
                // a local chat, and any other page opens NewChat as a dual chat.
                switch (messagesViewPager.getCurrentItem()) {
                    case 0:
                        intent = new Intent(Messages.this, Invite.class);
                        break;
                    case 1:
                        intent = new Intent(Messages.this, NewChat.class);
                        intent.putExtra(IntentData.EXTRA_NEW_CHAT_TYPE, Conversation.CONVERSATION_TYPE_LOCAL);
                        break;
                    default:
                        intent = new Intent(Messages.this, NewChat.class);
                        intent.putExtra(IntentData.EXTRA_NEW_CHAT_TYPE, Conversation.CONVERSATION_TYPE_DUAL);
                }
                startActivity(intent);
            });
            fabBot.setOnClickListener(v -> new AICharacterSelection(Messages.this));
            fabTinder.setOnClickListener(v ->
                    UIUtils.checkMemberShip(Messages.this, () -> {
                        ProgressDialog progressDialog = new ProgressDialog(Messages.this);
                        progressDialog.setTitle("Checking profiles...");
                        progressDialog.setMessage("Please wait until checking your matching profile");
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        // A null result means the user has no matching character yet, so they go
                        // to LocalCharacters flagged to pick one. Any other result opens the
                        // discovery screen.
                        userController.getMatchingCharacter(AuthController.getInstance().getUID(), hasMatchingCharacter -> {
                            progressDialog.dismiss();
                            Intent intent;
                            if (hasMatchingCharacter == null) {
                                intent = new Intent(Messages.this, LocalCharacters.class);
                                intent.putExtra(IntentData.EXTRA_IS_MATCHING_CHARACTER, true);
                            } else {
                                intent = new Intent(Messages.this, MatchingDiscovery.class);
                            }
                            startActivity(intent);
                        }, false);
                    }));

            fabFakeMMS.setOnClickListener(v -> {
                Intent intent = new Intent(Messages.this, NewChat.class);
                // Opens NewChat with the SMS conversation type. This button is shown only on page
                // 0 while the app is the default SMS app.
                intent.putExtra(IntentData.EXTRA_NEW_CHAT_TYPE, Conversation.CONVERSATION_TYPE_SMS);
                startActivity(intent);
            });
            // Register Activity Result Callbacks
            registerIntentResultsCallbacks();
        } else /*User is not signed in*/ {
            // When signed out, super.onCreate is still required before starting SignIn and
            // finishing. No layout is set and no views are bound on this path.
            super.onCreate(savedInstanceState);
            startActivity(new Intent(this, SignIn.class));
            finish();
        }
    }

    private void registerIntentResultsCallbacks() {
        selectBackupResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick returns no result code OK and is ignored.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent resultIntent = result.getData();
                        Uri uri = resultIntent.getData();
                        // The try-with-resources closes the stream. Any exception from reading,
                        // validating, or parsing the JSON in importBackUpFile shows the same
                        // "Invalid backup file format" message.
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            String jsonString = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                            // Validate this json first
                            MemeiFileValidate.validateBackUpJSON(jsonString);
                            importBackUpFile(jsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Notifier.showMessage("Invalid backup file format", false, this);
                        }
                    }
                });
        defaultSMSAppResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Continue the checks for SMS permissions
                    if (result.getResultCode() == RESULT_OK) {
                        // The permission checks continue only if the user accepted the default-SMS
                        // request; declining leaves the screen as it was.
                        checkSMSPermissions();
                    }
                });
    }

    private void exportAllData(String[] selectedIDs, boolean exportMedia) {
        // Passes the chosen IDs with an empty second ID array and a null final argument.
        ConversationUtils.createBackUpFile(Messages.this, selectedIDs, new String[0], exportMedia, null);
    }

    private void checkSMSPrerequisites() {
        // Captured here for the older-platform intent built in the dialog's Yes handler.
        String packageName = getPackageName();
        // Check whether this app is the default SMS app
        if (SMSUtils.isDefaultSMSApp(this)) {
            fabNewChat.setVisibility(View.VISIBLE);
            fabFakeMMS.setVisibility(View.VISIBLE);
            checkSMSPermissions();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Change SMS app?");
            builder.setMessage(String.format("Use %s instead of Messages as your SMS app?", getString(R.string.app_name)));
            builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                // Above API 28 (Android 10 and later) the role is requested through RoleManager;
                // older versions use the Telephony change-default intent with this package name.
                // Both paths report back through defaultSMSAppResultIntent.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
                    Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    defaultSMSAppResultIntent.launch(intent);
                } else {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    defaultSMSAppResultIntent.launch(intent);
                }
            });
            // Declining only closes the dialog; the floating buttons and listener registration are
            // left unchanged.
            builder.setNegativeButton("No", (dialog, i) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void checkSMSPermissions() {
        // Jumps to page 0 without animation so that callers reached from other pages still end on
        // the SMS list.
        messagesViewPager.setCurrentItem(0, false);
        fabNewChat.setVisibility(View.VISIBLE);
        fabFakeMMS.setVisibility(View.VISIBLE);
        // This is the only place that registers the SMS/MMS listener with the last argument true.
        MemeiApplication.getInstance().setSMSMMSListener(this, 0, true);
        // With no saved self phone number (the preference defaults to an empty string), the popup
        // asks for one.
        if (TextUtils.isEmpty(Prefs.getString(SharedPreferences.MMS_SELF_PHONE_NUMBER, ""))) {
            new MMSPhoneNumberPopup(this).show();
        }
    }

    private void importBackUpFile(String jsonString) throws JSONException {
        // The JSON is parsed before the guard, so malformed text throws to the caller's catch even
        // while an import is running.
        JSONObject jsonObject = new JSONObject(jsonString);
        // A request made while an import is pending returns silently without touching the
        // database.
        if (isImporting) {
            return;
        }
        isImporting = true;
        // On success, only the page currently shown is refreshed; on failure, the message is
        // shown. Both paths clear isImporting.
        MemeiDB.getInstance().importConversations(jsonObject, new MemeiBackImportCallback() {
            @Override
            public void onSuccess() {
                conversationsViewPagerAdapter.refreshData(messagesViewPager.getCurrentItem(), Messages.this);
                isImporting = false;
            }

            @Override
            public void onFailure(String message) {
                Notifier.showMessage(message, false, Messages.this);
                isImporting = false;
            }
        });
    }

    /**
     * May run more than once: after the profile load, and again from the menu's onInitScreen. Each
     * call creates a new adapter and sets it on the pager.
     */
    private void prepareInitialScreen() {
        // Set data initially for empty states
        boolean smsSelected = Prefs.getBoolean(SharedPreferences.CHAT_SMS_ENABLED, true);
        boolean localSelected = Prefs.getBoolean(SharedPreferences.CHAT_LOCAL_ENABLED, true);
        boolean remoteSelected = Prefs.getBoolean(SharedPreferences.CHAT_REMOTE_ENABLED, true);
        boolean chatTypeSelected = Prefs.getBoolean(SharedPreferences.SINGLE_CHAT_TYPE_MODE, false);
        // In single-chat-type mode the whole tab-head row is hidden, and each head's own
        // visibility is left unchanged.
        messageTabHeadsLayout.setVisibility(chatTypeSelected ? View.GONE : View.VISIBLE);
        if (!chatTypeSelected) {
            smsTabHead.setVisibility(smsSelected ? View.VISIBLE : View.GONE);
            localTabHead.setVisibility(localSelected ? View.VISIBLE : View.GONE);
            remoteTabHead.setVisibility(remoteSelected ? View.VISIBLE : View.GONE);
        }
        // Defaults to page 1, the local list, when no page has been saved.
        int lastSelectedTab = Prefs.getInt(SharedPreferences.LAST_ACTIVE_MESSAGES_TAB, 1);
        conversationsViewPagerAdapter = new ConversationsViewPagerAdapter(this, this);
        messagesViewPager.setAdapter(conversationsViewPagerAdapter);
        messagesViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                populateTabContent(position);
                // Saving the position on every page change lets the next launch restore the same
                // page.
                Prefs.putInt(SharedPreferences.LAST_ACTIVE_MESSAGES_TAB, position);
                super.onPageSelected(position);
            }
        });
        // Restores the saved page, falling back when that type is disabled. For example, a saved 0
        // with SMS off and local on lands on page 1, and with local off too it lands on page 2. A
        // saved value outside 0 to 2 matches no case and leaves the pager where it is.
        switch (lastSelectedTab) {
            case 0:
                if (smsSelected) {
                    messagesViewPager.setCurrentItem(0, false);
                    // Every landing on the SMS page goes through the prerequisite check, which may
                    // show the switch-default dialog.
                    checkSMSPrerequisites();
                } else {
                    messagesViewPager.setCurrentItem(localSelected ? 1 : 2, false);
                    MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
                }
                break;
            case 1:
                if (localSelected) {
                    messagesViewPager.setCurrentItem(1, false);
                    MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
                } else {
                    // Local is disabled here, so SMS is chosen if enabled and the cloud page
                    // otherwise.
                    messagesViewPager.setCurrentItem(smsSelected ? 0 : 2, false);
                    if (smsSelected) {
                        checkSMSPrerequisites();
                    } else {
                        MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
                    }
                }
                break;
            case 2:
                if (remoteSelected) {
                    messagesViewPager.setCurrentItem(2, false);
                    MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
                } else {
                    // Cloud is disabled here, so SMS is chosen if enabled and the local page
                    // otherwise.
                    messagesViewPager.setCurrentItem(!smsSelected ? 1 : 0, false);
                    if (smsSelected) {
                        checkSMSPrerequisites();
                    } else {
                        MemeiApplication.getInstance().setSMSMMSListener(this, 0, false);
                    }
                }
                break;
        }
        // Swiping is turned off, so pages change only through tab taps or code.
        messagesViewPager.setUserInputEnabled(false);
        // Matches the toolbar title styles to the same dark-mode preference that chose the theme
        // in onCreate.
        if (!Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) {
            collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedAppBar);
            collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedAppBar);
        } else {
            collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedAppBar_dark);
            collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedAppBar_dark);
        }
        // Re-init the notification service
        NotificationService notificationService = new NotificationService();
        notificationService.sendToken();
        // Resume notifications
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));

        // Check for active notifications
        Bundle data2 = getIntent().getExtras();
        if (data2 != null) {
            // Uses the same RESUMED check as the receiver before showing a launch message.
            if ((data2.getString("message") != null) && (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))) {
                Notifier.showMessage(data2.getString("message"), true, this);
            }
        }
        // The tour flag is set only in onSequenceFinish, so a cancelled tour plays again the next
        // time the screen is prepared.
        if (!Prefs.getBoolean(SharedPreferences.CONVERSATIONS_TOUR, false)) {
            screenTour();
        }
    }

    private void screenTour() {
        // Targets play in the listed order: new-chat button, bot button, menu, then the cloud,
        // local and SMS tab heads. Tapping outside a target cannot dismiss any of them.
        TapTargetSequence tap = new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(fabNewChat, "Roleplay Chat", "Make a chat with one of your character.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.red)
                                .targetCircleColor(R.color.translucent_black)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.white)
                                .cancelable(false)
                                .id(1),

                        TapTarget.forView(fabBot, "Chat-Bot Talk", "Talk with a Chat-Bot!")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_blue)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.white)
                                .titleTextColor(android.R.color.white)
                                .cancelable(false)
                                .id(2),

                        TapTarget.forView(messageEdit, "More Options", "Check out more options!")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_greenlight)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.black)
                                .cancelable(false)
                                .id(4),

                        TapTarget.forView(remoteTabHead, "Online Chats", "Roleplay chat online with your friends in this tab.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_purple)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.black)
                                .cancelable(false)
                                .id(5),
                        TapTarget.forView(localTabHead, "Local Chats", "Solo roleplay chat by yourself in this tab.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_blue)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.black)
                                .cancelable(false)
                                .id(6),
                        TapTarget.forView(smsTabHead, "SMS Message", "Send SMS messages or roleplay through SMS in this tab.")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_greenlight)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.black)
                                .cancelable(false)
                                .id(7)
                )
                .listener(new TapTargetSequence.Listener() {
                    // This listener will tell us when interesting(tm) events happen in regards
                    // to the sequence
                    @Override
                    public void onSequenceFinish() {
                        // Set only when every step has been tapped through.
                        Prefs.putBoolean(SharedPreferences.CONVERSATIONS_TOUR, true);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(final TapTarget lastTarget) {
                        // Shows a dialog naming the id of the last target. TapTargetView then
                        // highlights its OK button and dismisses the dialog when the target is
                        // tapped.
                        AlertDialog dialog = new AlertDialog.Builder(Messages.this)
                                .setTitle("Uh oh")
                                .setMessage("You canceled the sequence")
                                .setPositiveButton("OK", null).show();
                        TapTargetView.showFor(
                                dialog,
                                TapTarget.forView(
                                        dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                                        "Uh oh!",
                                        "You canceled the sequence at step " + lastTarget.id()).cancelable(false)
                                        .tintTarget(false),
                                new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
        tap.start();
    }

    private void populateTabContent(int position) {
        // Read once per call and used for both SMS-related buttons below.
        boolean defaultSMSApp = SMSUtils.isDefaultSMSApp(this);
        // All three heads are reset to grey first, so only the head tinted blue in the switch
        // stands out.
        smsTabHead.setColorFilter(ContextCompat.getColor(this, R.color.warm_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        localTabHead.setColorFilter(ContextCompat.getColor(this, R.color.warm_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        remoteTabHead.setColorFilter(ContextCompat.getColor(this, R.color.warm_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        switch (position) {
            case 0:
                toolBarTitle.setText("sms");
                smsTabHead.setColorFilter(ContextCompat.getColor(this, R.color.action_blue), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                toolBarTitle.setText("local");
                localTabHead.setColorFilter(ContextCompat.getColor(this, R.color.action_blue), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            // The default branch covers page 2 and any other index.
            default:
                toolBarTitle.setText("cloud chat");
                remoteTabHead.setColorFilter(ContextCompat.getColor(this, R.color.action_blue), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
        }
        // Reloads the data for the newly selected page on every page change.
        conversationsViewPagerAdapter.refreshData(position, Messages.this);
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.white));
        // New-chat defaults to visible with a white tint. Page 2 makes it purple, page 1 blue, and
        // page 0 green and visible only when this app is the default SMS app.
        fabNewChat.setVisibility(View.VISIBLE);
        if (position == 2) {
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.bubble_purple));
        }
        if (position == 1) {
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.bubble_blue));
        }
        if (position == 0) {
            fabNewChat.setVisibility(defaultSMSApp ? View.VISIBLE : View.GONE);
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.bubble_greenlight));
        }
        // Set color
        fabNewChat.setBackgroundTintList(colorStateList);
        // On page 0 without the SMS role, every floating button is hidden: new-chat and fake-MMS
        // by the default-SMS check, bot and tinder by position.
        fabFakeMMS.setVisibility((position == 0) && defaultSMSApp ? View.VISIBLE : View.GONE);
        fabBot.setVisibility((position == 1) ? View.VISIBLE : View.GONE);
        fabTinder.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-OK result for the update request code gets a toast. Every result, including
        // that one, is still passed to super.
        if (resultCode != RESULT_OK) {
            if (requestCode == UPDATE_REQUEST_CODE) {
                Toast.makeText(this, "Cancelled app update process", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Dismiss progress loader if needed
        userDataLoader.dismiss();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener here and setting it in onResume means network changes reach this
        // screen only while it is in the foreground.
        MemeiApplication.getInstance().setConnectivityListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is still null if onResume runs before prepareInitialScreen, for example
        // while the profile is loading.
        if (conversationsViewPagerAdapter != null) {
            conversationsViewPagerAdapter.refreshData(messagesViewPager.getCurrentItem(), this);
        }
        memeiStatusBar.init(this, false);
        MemeiApplication.getInstance().setConnectivityListener(Messages.this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // On reconnect, the profile is checked again, and an empty username sends the user to
        // account setup. A failure is ignored and a disconnect does nothing.
        if (isConnected) {
            userController.getOfflineUserProfile(new UserController.UserOfflineDataCallBack() {
                @Override
                public void onSuccess(MemeiOfflineUser userData) {

                    if ((userData.getUsername() == null) || (userData.getUsername().equals(""))) {
                        startActivity(new Intent(Messages.this, SetupAccount.class));
                        finish();
                    }
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    @Override
    public void onNewSMSReceived(String fromAddress, String body, long threadId, long timeStamp) {

        // Only when the SMS page is in view, the thread is marked read and page 0 is refreshed.
        // Messages received on other pages leave the data untouched.
        if (messagesViewPager.getCurrentItem() == 0) {
            MemeiSMSDB.getInstance().markConversationAsRead(threadId, false);
            conversationsViewPagerAdapter.refreshData(0, Messages.this);
        }
    }

    @Override
    public void onSMSStatusReceived(long id, int threadId) {

    }

    @Override
    public void onSMSDeliveredReceived(long id, int threadId) {

    }

    @Override
    public void onNewMMSReceived(String contentLocationURL, String transactionID, long threadId) {
        // Posts to the main thread before touching the pager and adapter, since views must be used
        // on the UI thread.
        runOnUiThread(() -> {
            if (messagesViewPager.getCurrentItem() == 0) {
                MemeiSMSDB.getInstance().markConversationAsRead(threadId, false);
                conversationsViewPagerAdapter.refreshData(0, Messages.this);
            }
        });
    }

    @Override
    public void onMMSSentReceived() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the fullscreen and hidden-navigation flags each time focus changes, since the
        // system can restore the bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Called from the adapter. It uses the same version split as the dialog in
     * checkSMSPrerequisites, so an accepted request continues into checkSMSPermissions.
     */
    @Override
    public void onRequestDefaultSMS() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
            defaultSMSAppResultIntent.launch(intent);
        } else {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
            defaultSMSAppResultIntent.launch(intent);
        }
    }

    /**
     * Implemented in importBackUpFile; both methods clear isImporting, so the next import can
     * start after either outcome.
     */
    public interface MemeiBackImportCallback {
        void onSuccess();

        void onFailure(String feedback);
    }
}
