/*
 * Runs the chat screen for one conversation stored in the Firebase Realtime Database. The
 * conversation id from the intent locates a local record, whose remote reference is then used to
 * load the live conversation, its members and its messages. Message listeners write into the
 * chatMessages list, which the one-to-one adapter and the group adapter both hold, so list changes
 * are announced to both and whichever adapter is attached shows them. New text is shown at once as
 * an optimistic row and confirmed when the server echoes it, images go through upload tasks, and
 * stickers are written straight to the server. onCreate builds the bar managers before the views
 * that use them and loads conversation info before messages, and onDestroy detaches every stored
 * query listener.
 */
package e.memeimessage.app.screens.chat.remote;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.adapter.GroupChatAdapter;
import e.memeimessage.app.adapter.ImojiAdapter;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;
import e.memeimessage.app.adapter.StagedAttachmentsAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.MessageController;
import e.memeimessage.app.controller.StorageController;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SoftInputAssist;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.tasks.MemeiMessageTask;
import e.memeimessage.app.util.tasks.MemeiUploadTask;
import e.memeimessage.app.view.BatteryLevelPopup;
import e.memeimessage.app.view.BubbleColorPicker;
import e.memeimessage.app.view.ConversationColorPicker;
import e.memeimessage.app.view.GroupSenderSelectPopup;
import e.memeimessage.app.view.MemeiBubbleDesign;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.NotificationCountPopup;
import e.memeimessage.app.view.ReadTagOptions;
import e.memeimessage.app.view.ReplaceImagePopup;
import e.memeimessage.app.view.StoryScroll;
import e.memeimessage.app.view.TimeSetPopup;
import e.memeimessage.app.view.bottomBar.AppleChatBottomBar;
import e.memeimessage.app.view.bottomBar.MemeiBottomBarManager;
import e.memeimessage.app.view.chatHeader.AppleTopBar;
import e.memeimessage.app.view.chatHeader.MemeiTopBarManager;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives callbacks from the connectivity receiver, the gallery, staged-attachment
 * and sticker adapters, both chat adapters and the top and bottom bars, so user actions from all
 * of those views arrive as methods here.
 */
public class RemoteChat extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        PhotoGalleryAdapter.PhotoSelections, StagedAttachmentsAdapter.StagedAttachmentEvents,
        ImojiAdapter.StickerSelections, GroupChatAdapter.ChatAdapterEventListener, ChatAdapter.ChatAdapterEventListener,
        AppleChatBottomBar.BottomBarEvents, AppleTopBar.TopBarEvents {

    /**
     * View fields are filled by ButterKnife.bind in onCreate and are null before that call, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    @BindView(R.id.photos_option)
    CardView photoOption;
    @BindView(R.id.memi_profile_ai_generate)
    CardView aiGenerateOption;
    @BindView(R.id.videos_option)
    CardView videoOption;
    @BindView(R.id.chat_stickerLayout)
    LinearLayout stickerLayout;
    @BindView(R.id.down_arroaw)
    ImageView down_arroaw;
    @BindView(R.id.sheet_expand_icon)
    ImageView sheet_expand_icon;
    @BindView(R.id.imoji_recyclerview)
    RecyclerView imoji_recyclerview;
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;
    /**
     * Requested once at startup through requestPermissions; requestMultiplePermissions asks only
     * for the entries not yet granted.
     */
    private final String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * onRequestPermissionsResult opens the media toolbar only for this request code; the startup
     * request uses 101, so granting at startup does not open the toolbar.
     */
    private static final int CAMERA_PERMISSION = 100;
    /**
     * onActivityResult compares against the literal 3, which is the same value, to recognise a
     * camera capture result.
     */
    private static final int CAMERA_REQUEST_CODE = 3;
    @BindView(R.id.chat_bottom_toolbar_scroll)
    HorizontalScrollView horizontalscrollview;
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.chat_refresher)
    SwipeRefreshLayout chatRefresher;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.chatscreen)
    ImageView chatBackground;
    @BindView(R.id.battery_action)
    FrameLayout battery_action;
    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;
    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;
    @BindView(R.id.chat_memei_gallery)
    MemeiMediaGallery memeiMediaGallery;
    @BindView(R.id.topBlurView)
    BlurView topBlurView;
    private MemeiDB dbHelper;
    private MemeiTopBarManager topBarManager;
    private MemeiBottomBarManager bottomBarManager;
    private SoftInputAssist softInputAssist;
    public ChatAdapter chatAdapter;
    public GroupChatAdapter groupChatAdapter;
    private AuthController authController;
    private ConversationController conversationObserver;
    private MessageController messageController;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Shared by both chat adapters as the same list instance, so adding, setting or removing here
     * changes what both render; each change is followed by notify calls on both.
     */
    private ArrayList<MemeiMessage> chatMessages;
    private BottomSheetBehavior sheetBehavior;
    private Dialog slideDialog;
    /**
     * True while the media toolbar is open; flipped by openCameraToolBar and also read, negated,
     * when the group sender popup is built.
     */
    private boolean visibility = false;
    /**
     * True while the sticker sheet is in its tall state; reset to false whenever the sheet reaches
     * the hidden state.
     */
    private boolean expanded = false;
    private String conversationId;
    private MemeiConversation memeiConversation;
    /**
     * Resource id of the staged sticker, taken from Conversation.MESSAGE_STICKERS when a sticker
     * is picked and sent as message content.
     */
    private Integer imo;
    /**
     * Filled by the member callbacks in populateConversationInfo; for a direct chat the owner
     * comes first, followed by the other users.
     */
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private GroupSenderSelectPopup groupSenderSelectPopup;
    /**
     * Points at this conversation's messages under its remote reference; it is set in
     * populateConversationInfo, which onCreate runs before populateConversation starts the message
     * queries.
     */
    private DatabaseReference messagesRef;
    /**
     * Expected number of callbacks for the current image batch; the progress dialog closes once
     * completedUploads plus failedUploads reaches it.
     */
    private int uploadJobCount;
    private int completedUploads = 0;
    private int failedUploads = 0;
    /**
     * Maps the id of a locally added, not yet confirmed message to the index it was added at.
     * Entries are removed once the server echo confirms the row.
     */
    private HashMap<String, Integer> optimisticMessages;
    /**
     * Index in chatMessages of the message being edited, or -1 when no edit is in progress; the
     * result callbacks use a value of 0 or more to replace the staged image instead of adding one.
     */
    private int editingMsgPosition = -1;
    /**
     * Selects between sending new content and updating the message at editingMsgPosition in
     * sendMessage and sendImages.
     */
    private boolean isMessageEditMode;
    /**
     * Set from the remote viewer check; a viewer gets no bottom action layout, a reduced action
     * menu, and the flag is passed on to the settings screen.
     */
    private boolean isViewer = false;
    /**
     * Every query listener added, keyed by listener with its query, so onDestroy can remove each
     * one from the query it was attached to.
     */
    private final HashMap<ChildEventListener, Query> messageListeners = new HashMap<>();

    /**
     * Attachments staged for sending; the staged-list adapter is handed this same list after every
     * change.
     */
    private ArrayList<MemeiAttachment> selectedPhotosToSend;
    public StagedAttachmentsAdapter stagedPhotoAdapter;
    /**
     * Upload tasks started by sendImages, kept for the life of the activity.
     */
    private ArrayList<MemeiUploadTask> memeiUploadTasks;
    /**
     * Page counter; it is 1 when the first window of 20 is requested and is raised on each pull to
     * refresh.
     */
    private int mCurrentPage = 1;
    /**
     * Count of rows delivered in the current load; during paging it is also the insertion index,
     * so older rows are placed top-down in arrival order.
     */
    private int itemPos = 0;
    /**
     * Key of the oldest listed message, used as the inclusive end of the next page query.
     */
    private String mLastKey = "";
    /**
     * Key the page loader skips because it is already listed; it starts equal to mLastKey and is
     * moved to the new anchor when the skipped key arrives.
     */
    private String mPrevKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up the dark or default style.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ?
                R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_remote);
        this.softInputAssist = new SoftInputAssist(this);
        // Binding has to happen before setHeaderNFooter, which clears and fills the bound top and
        // bottom holders.
        ButterKnife.bind(RemoteChat.this);
        conversationId = getIntent().getStringExtra("conversationID");
        // Creates bottomBarManager and topBarManager; prepareUIElements and the conversation
        // callbacks dereference them, so this call must stay ahead of both.
        setHeaderNFooter();
        this.dbHelper = MemeiDB.getInstance();
        this.authController = AuthController.getInstance();
        this.conversationObserver = ConversationController.getInstance();
        this.messageController = MessageController.getInstance();
        chatMessages = new ArrayList<>();
        memeiConvUsers = new ArrayList<>();
        memeiUploadTasks = new ArrayList<>();
        optimisticMessages = new HashMap<>();
        // prepareUIElements creates selectedPhotosToSend and sheetBehavior, which the conversation
        // callbacks and send paths rely on, so it runs before the conversation is loaded.
        prepareUIElements();
        populateConversationInfo();
        populateConversation();
        requestPermissions();
        registerIntentResultsCallbacks();
        // The tour flag is stored only when the second tour step is tapped or long-pressed, so
        // cancelling the tour shows it again on the next visit.
        Boolean isShownChatTour = Prefs.getBoolean(SharedPreferences.REMOTE_CHAT_TOUR, false);
        if (!isShownChatTour) {
            screenTour();
        }
    }

    /**
     * registerForActivityResult has to be called before the activity reaches the started state,
     * which is why this runs from onCreate and the launchers are only used later by click
     * handlers.
     */
    private void registerIntentResultsCallbacks() {
        attachImageResultIntent = registerForActivityResult(new
                ActivityResultContracts.StartActivityForResult(), result -> {
            // The picked image is resolved to a file path through the MediaStore DATA column of
            // the returned content URI before it is staged.
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null) {
                    Uri imageURI = result.getData().getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageURI, filePath, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    // While editing, the staged image at position 0 is removed first and the new
                    // one staged in its place, so an edit never holds two images.
                    if (editingMsgPosition >= 0) {
                        onRemoveSelected(0);
                        onImageSelected(imagePath, 0);
                    } else {
                        // Outside an edit the image is appended to the staged list and the bottom
                        // bar switches to its image-staged mode.
                        MemeiAttachment memeiAttachment = new MemeiAttachment(imagePath, Conversation.MEDIA_TYPE.IMAGE);
                        memeiAttachment.setFileURI(imageURI);
                        selectedPhotosToSend.add(memeiAttachment);
                        bottomBarManager.setImageStagedMode();
                        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
                    }
                    cursor.close();
                }
            }
        });

        selectChatBGResultIntent = registerForActivityResult(new
                ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // A chat background pick is uploaded to storage under the name "background" within
                // the conversation's remote reference, and the returned download URL is then
                // written into the conversation's "background" field.
                if (result.getData().getData() != null) {
                    Uri imageURI = result.getData().getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageURI, filePath, null, null, null);
                    cursor.moveToFirst();
                    cursor.close();
                    // The dialog cannot be dismissed by an outside touch, and every success, error
                    // and failure callback below dismisses it.
                    ProgressDialog progressDialog = new ProgressDialog(RemoteChat.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setTitle("Please wait");
                    progressDialog.setMessage("Uploading background image...");
                    progressDialog.show();
                    StorageController bgUpload = StorageController.getInstance();
                    bgUpload.uploadToStorageById(RemoteChat.this, memeiConversation.getFireRef(), "background", imageURI,
                            new StorageController.StorageUploadCallBack() {
                                @Override
                                public void onSuccess(String downloadUrl) {
                                    HashMap<String, Object> bgUpload = new HashMap<>();
                                    bgUpload.put("background", downloadUrl);
                                    conversationObserver.updateConversationData(memeiConversation.getFireRef(),
                                            bgUpload, new ConversationController.RemoteConversationUpdateCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    progressDialog.dismiss();
                                                }

                                                @Override
                                                public void onError() {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                }

                                @Override
                                public void onFailed(String msg) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                }
            }
        });

        createAvatarResultIntent = registerForActivityResult(new
                ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // The file is extracted from the avatar app's response; a null file leaves the
                // staged list unchanged.
                File imagePath = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), RemoteChat.this);
                if (imagePath != null) {
                    String imagePathString = imagePath.getAbsolutePath();
                    // Same rule as the gallery pick: editing replaces the staged image at position
                    // 0, otherwise the file is appended and staged.
                    if (editingMsgPosition >= 0) {
                        onRemoveSelected(0);
                        onImageSelected(imagePathString, 0);
                    } else {
                        MemeiAttachment memeiAttachment = new MemeiAttachment(imagePathString,
                                Conversation.MEDIA_TYPE.IMAGE);
                        memeiAttachment.setFileURI(Uri.fromFile(imagePath));
                        selectedPhotosToSend.add(memeiAttachment);
                        bottomBarManager.setImageStagedMode();
                        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
                    }
                }
            }
        });
    }

    private ActivityResultLauncher<Intent> attachImageResultIntent;
    private ActivityResultLauncher<Intent> selectChatBGResultIntent;
    private ActivityResultLauncher<Intent> createAvatarResultIntent;

    /**
     * One-step tour on the send button; finishing it chains to showTargetSendMessage, and
     * cancelling it shows a dialog whose OK button is highlighted with the step id that was
     * cancelled.
     */
    private void screenTour() {
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Blue Message", "" +
                                        "Click on Blue Arrow\n" +
                                        "This will create a blue message!")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.bubble_blue)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.white)
                                .cancelable(true)
                                .id(1)
                ).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                showTargetSendMessage();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                final AlertDialog dialog = new AlertDialog.Builder(RemoteChat.this)
                        .setTitle("Uh oh")
                        .setMessage("You canceled the sequence")
                        .setPositiveButton("OK", null).show();
                // The highlight is attached to the dialog's positive button, and tapping that
                // target dismisses the dialog as well as the highlight.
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
     * Second tour step explaining the long press on the send button; it cannot be cancelled, and
     * both a tap and a long press store the tour flag and dismiss it.
     */
    private void showTargetSendMessage() {
        TapTargetView.showFor(RemoteChat.this,
                TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Gray Bubble", "" +
                                "Type the message then,\n" +
                                "HOLD on the Blue Arrow\n" +
                                "for 3 seconds.")
                        .dimColor(R.color.transparent)
                        .outerCircleColor(R.color.speech_bubble_gray)
                        .targetCircleColor(R.color.transparent)
                        .descriptionTextColor(R.color.black)
                        .titleTextColor(android.R.color.black)
                        .cancelable(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.REMOTE_CHAT_TOUR, true);
                        view.dismiss(true);
                    }

                    @Override
                    public void onTargetLongClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.REMOTE_CHAT_TOUR, true);
                        view.dismiss(true);
                    }
                });
    }

    /**
     * Both adapters are created over the same chatMessages list with "me" as the default viewpoint
     * id; the group adapter is attached first, and populateConversationInfo swaps adapters once it
     * knows whether the chat is direct or grouped.
     */
    private void populateConversation() {
        linearLayoutManager = new LinearLayoutManager(RemoteChat.this, RecyclerView.VERTICAL, false);
        // Init normal adapter that will be used in message view
        chatAdapter = new ChatAdapter(conversationId, chatMessages, "me", this, false, getSupportFragmentManager());
        chatAdapter.setRemoteMode(true);
        // Init group adapter that will be used in message view
        groupChatAdapter = new GroupChatAdapter(conversationId, chatMessages, "me", this, memeiConvUsers, getSupportFragmentManager());
        groupChatAdapter.setRemoteMode(true);
        // Setup main recycler view linear layout and animator
        chatRecycler.setLayoutManager(linearLayoutManager);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        // A shared configuration for the recycled view pool is applied before any rows are bound.
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        // Set the default adapter to be the group one
        chatRecycler.setAdapter(this.groupChatAdapter);
        chatRecycler.setHasFixedSize(true);
        // Up to 30 off-screen rows are kept bound, so scrolling back over recent messages does not
        // rebind them.
        chatRecycler.setItemViewCacheSize(30);
        storyScroll.setRecycler(chatRecycler);
        loadInitialMessages();
    }

    /**
     * Reads the local conversation record by id, then uses its remote reference for the messages
     * path, the active-conversation setting, the viewer check and the remote conversation
     * listener.
     */
    private void populateConversationInfo() {
        this.memeiConversation = (MemeiConversation) this.dbHelper.getConversation(this.conversationId);
        messagesRef = FirebaseDatabase.getInstance().getReference(Firebase.MESSAGES_DB_REFERENCE)
                .child(this.memeiConversation.getFireRef());
        messageController.setActiveConversation(this.memeiConversation.getFireRef());
        // Viewers cannot post, so the whole bottom action layout is hidden once the check reports
        // a viewer.
        conversationObserver.isConversationViewer(this.memeiConversation.getFireRef(), isViewer -> {
            this.isViewer = isViewer;
            if (isViewer) {
                findViewById(R.id.chat_bottom_action_layout).setVisibility(View.GONE);
            }
        });
        // The remote conversation replaces the local object but keeps the local id; the grouped
        // flag set here comes from whatever members are listed at that moment and is recomputed
        // once the member callback runs.
        conversationObserver.getConversation(this.memeiConversation.getFireRef(), conversation -> {
            // Replace the local memei conversation with the remote one
            conversation.setId(conversationId);
            conversation.setGrouped(memeiConvUsers.size() > 1);
            this.memeiConversation = conversation;
            // Populate all chat data
            if (this.memeiConversation.isDirectRemoteChat()) {
                this.memeiConversation.setViewPointUserId(authController.getUID());
                chatAdapter.setActiveUser(authController.getUID());
            } else {
                this.memeiConversation.setViewPointUserId("me");
            }
            // The two chat-view themes compared here always use a bundled background chosen by
            // dark mode; every other theme shows the conversation's remote background only when
            // its URL is non-empty.
            String theme = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
            if (theme.equals("CONVERSATION_WHATSAPP_STYLE") || theme.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
                Glide.with(this).load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg).into(chatBackground);
            } else {
                if (!TextUtils.isEmpty(conversation.getBackground())) {
                    Glide.with(this).load(conversation.getBackground()).into(chatBackground);
                }
            }

            // Both adapters receive the same map keyed by INCOMING and OUTGOING, so bubble colours
            // match whichever adapter is attached.
            HashMap<String, Integer> bubbleColors = new HashMap<>();
            bubbleColors.put("INCOMING", this.memeiConversation.getIncomingColor());
            bubbleColors.put("OUTGOING", this.memeiConversation.getOutGoingColor());
            // put colors in both adapters
            groupChatAdapter.setBubbleColors(bubbleColors);
            chatAdapter.setBubbleColors(bubbleColors);

            // Direct chats hide the posting-user picker, list the owner first, force the grouped
            // flag off and use the one-to-one adapter; with no other users left the title becomes
            // "User Left".
            if (this.memeiConversation.isDirectRemoteChat()) {
                bottomBarManager.disabledPostingUser();
                this.conversationObserver.getConversationManagers(this.memeiConversation.getFireRef(), (users, owner) -> {
                    memeiConvUsers.clear();
                    memeiConvUsers.add(owner);
                    memeiConvUsers.addAll(users);
                    this.memeiConversation.setGrouped(false);
                    groupChatAdapter.setUsers(memeiConvUsers);
                    if (users.size() == 0) {
                        this.memeiConversation.setName("User Left");
                    }
                    topBarManager.setConversation(this.memeiConversation, users, false, new ConversationUtils.TopBarAvatarNavEvents() {
                        @Override
                        public void onTopBarRemoteAvatarPressed() {
                            // The settings screen opens only when the current conversation is not
                            // direct, carrying the conversation id and the viewer flag.
                            if (!memeiConversation.isDirectRemoteChat()) {
                                Intent remoteChatSettingsIntent = new Intent(RemoteChat.this, RemoteChatSettings.class);
                                remoteChatSettingsIntent.putExtra("conversationId", conversationId);
                                remoteChatSettingsIntent.putExtra("isViewer", isViewer);
                                startActivity(remoteChatSettingsIntent);
                            }
                        }

                        @Override
                        public void onTopBarSMSAvatarPressed() {
                            // Do nothing for remote chat
                        }
                    });
                    chatRecycler.setAdapter(chatAdapter);
                    View sendMsgButton = bottomBarManager.getSendMessageBtn();
                    // In a direct chat the long-press listener is cleared, leaving the normal send
                    // button action as the only way to send.
                    sendMsgButton.setOnLongClickListener(null);
                });
            } else {
                // Group-style chats list all remote members; the chat counts as grouped when more
                // than one member is listed, which decides the adapter and the long-press
                // behaviour.
                this.conversationObserver.getConversationUsers(conversation.getFireRef(), users -> {
                    // Add all remote users from Firebase to our list with info for display
                    memeiConvUsers.clear();
                    memeiConvUsers.addAll(users);
                    groupChatAdapter.setUsers(memeiConvUsers);
                    memeiConversation.setGrouped(memeiConvUsers.size() > 1);
                    topBarManager.setConversation(this.memeiConversation, memeiConvUsers, false, new ConversationUtils.TopBarAvatarNavEvents() {
                        @Override
                        public void onTopBarRemoteAvatarPressed() {
                            if (!memeiConversation.isDirectRemoteChat()) {
                                Intent remoteChatSettings = new Intent(RemoteChat.this, RemoteChatSettings.class);
                                remoteChatSettings.putExtra("conversationId", conversationId);
                                remoteChatSettings.putExtra("isViewer", isViewer);
                                startActivity(remoteChatSettings);
                            }
                        }

                        @Override
                        public void onTopBarSMSAvatarPressed() {
                            // Do nothing for remote chat
                        }
                    });

                    // The popup lets the user choose which member a message is sent as; the chosen
                    // member's id is passed straight to sendMessage.
                    groupSenderSelectPopup = new GroupSenderSelectPopup(RemoteChat.this, memeiConversation.getViewPointUserId(), users, !visibility, (sender, pos) -> {
                        sendMessage(sender.getId());
                    });

                    if (this.memeiConversation.isGrouped()) {
                        chatRecycler.setAdapter(groupChatAdapter);
                        // Long press lets the user pick the sender in group chats
                        View sendBtn = bottomBarManager.getSendMessageBtn();
                        sendBtn.setOnLongClickListener(null);
                        // In a grouped chat a long press opens the sender picker only when text,
                        // staged photos or a staged sticker exists, so an empty composer does
                        // nothing.
                        sendBtn.setOnLongClickListener(sendMsgBtn -> {
                            if (!bottomBarManager.getMessageText().isEmpty()) {
                                groupSenderSelectPopup.show();
                            } else if (selectedPhotosToSend.size() > 0) {
                                groupSenderSelectPopup.show();
                            } else if (bottomBarManager.getStagedSticker() != null) {
                                groupSenderSelectPopup.show();
                            }
                            return false;
                        });
                    } else {
                        chatRecycler.setAdapter(chatAdapter);
                        View sendBtn = bottomBarManager.getSendMessageBtn();
                        sendBtn.setOnLongClickListener(null);
                        // With a single member the long press sends directly as the first listed
                        // member, with no picker.
                        sendBtn.setOnLongClickListener(sendMsgBtn -> {
                            sendMessage(users.get(0).getId());
                            return false;
                        });
                    }
                });

            }
        });

        this.messageController.getMessageCount(this.memeiConversation.getFireRef(), count -> {
        });
    }

    private void requestPermissions() {
        // Permissions are requested only when at least one of them is missing, and
        // requestMultiplePermissions then filters out the ones already granted.
        if (!ConversationUtils.checkPermissions(permissions, this)) {
            this.requestMultiplePermissions(permissions);
        }
    }

    private void loadInitialMessages() {
        chatMessages.clear();
        // mCurrentPage is 1 at startup, so this fetches the newest 20 messages. The listener stays
        // attached until onDestroy, so later server additions, edits and deletions arrive through
        // the same callbacks.
        Query initialQuery = messagesRef.limitToLast(mCurrentPage * 20);
        messageListeners.put(initialQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                MemeiMessage message = dataSnapshot.getValue(MemeiMessage.class);
                // itemPos counts delivered rows; the first row of the initial window is the
                // oldest, and its key becomes both the paging anchor and the key the first page
                // skips.
                itemPos++;
                if (itemPos == 1) {
                    String mMessageKey = dataSnapshot.getKey();
                    mLastKey = mMessageKey;
                    mPrevKey = mMessageKey;
                }
                // A known optimistic id means this child is the server echo of a locally sent
                // message, so the row is marked confirmed instead of inserted again.
                if (optimisticMessages.containsKey(message.getId())) {
                    int optimisticPos = getMessageIndex(message);
                    // The row is found by id, since paging and removals move it from the index it
                    // was added at. A row no longer listed is left unconfirmed in the map.
                    if (optimisticPos != -1) {
                        MemeiMessage optimisticMSG = chatMessages.get(optimisticPos);
                        optimisticMSG.setOptimistic(false);
                        chatMessages.set(optimisticPos, optimisticMSG);
                        chatAdapter.notifyItemChanged(optimisticPos);
                        groupChatAdapter.notifyItemChanged(optimisticPos);
                        optimisticMessages.remove(message.getId());
                    }
                } else if (!isMessageExist(message)) {
                    // After a delete, the message before the window enters it first (no previous
                    // key). It is older than every row listed, unless paging listed it already.
                    int position = s == null ? 0 : chatMessages.size();
                    chatMessages.add(position, message);
                    chatAdapter.notifyItemInserted(position);
                    groupChatAdapter.notifyItemInserted(position);
                    groupChatAdapter.notifyNewMessage();
                    chatAdapter.notifyNewMessage();
                    // Each insertion scrolls to the newest row, including rows that enter at the
                    // top of the window.
                    ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                MemeiMessage updatedMessage = dataSnapshot.getValue(MemeiMessage.class);
                // Edits replace the listed row found by id in both adapters; a change to a message
                // not in chatMessages is ignored.
                int index = getMessageIndex(updatedMessage);
                if (index != -1) {
                    chatMessages.set(index, updatedMessage);
                    groupChatAdapter.notifyItemChanged(index);
                    chatAdapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                MemeiMessage removedMessage = dataSnapshot.getValue(MemeiMessage.class);
                // The oldest message also leaves this limited window when a new one arrives. It
                // stays listed unless it is gone from the server too.
                messagesRef.child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The index is looked up inside the callback because rows may have been
                        // added or removed while the read was pending.
                        int index = getMessageIndex(removedMessage);
                        if (!snapshot.exists() && index != -1) {
                            chatMessages.remove(index);
                            groupChatAdapter.notifyItemRemoved(index);
                            chatAdapter.notifyItemRemoved(index);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }), initialQuery);
    }

    private void loadMoreMessages() {
        // Ending at mLastKey inclusive with a limit of 10 returns the anchor plus up to nine older
        // messages. Example: anchor k21 returns k12 to k21; k21 equals mPrevKey and is skipped,
        // k12 to k20 are inserted at indexes 0 to 8, and k12 becomes the next anchor.
        Query pageQuery = messagesRef.orderByKey().endAt(mLastKey).limitToLast(10);
        // Page listeners are kept in messageListeners too, so they stay attached until onDestroy
        // and later edits to older messages still reach onChildChanged.
        messageListeners.put(pageQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                MemeiMessage message = dataSnapshot.getValue(MemeiMessage.class);
                String mMessageKey = dataSnapshot.getKey();
                // A row is inserted only if it is not the skipped anchor and not already listed;
                // the skipped anchor instead moves mPrevKey to the new anchor for the next page.
                if (!mPrevKey.equals(mMessageKey) && !isMessageExist(message)) {
                    if (optimisticMessages.containsKey(message.getId())) {
                        int optimisticPos = optimisticMessages.get(message.getId());
                        MemeiMessage optimisticMSG = chatMessages.get(optimisticPos);
                        optimisticMSG.setOptimistic(false);
                        chatMessages.set(optimisticPos, optimisticMSG);
                        chatAdapter.notifyItemChanged(optimisticPos);
                        groupChatAdapter.notifyItemChanged(optimisticPos);
                        optimisticMessages.remove(message.getId());
                    } else {
                        // Rows are inserted top-down at itemPos in arrival order, which keeps the
                        // oldest first; the full dataset is refreshed because indexes below the
                        // insertion point shift.
                        chatMessages.add(itemPos++, message);
                        groupChatAdapter.notifyDataSetChanged();
                        chatAdapter.notifyDataSetChanged();
                        // After nine insertions the row that was on top before the page sits at
                        // index 9, so this keeps the user's reading position instead of jumping to
                        // the oldest row.
                        linearLayoutManager.scrollToPositionWithOffset(9, 0);
                    }
                } else {
                    mPrevKey = mLastKey;
                }

                // The first row inserted into a page is the oldest, so its key becomes the anchor
                // for the next pull to refresh.
                if (itemPos == 1) {
                    mLastKey = mMessageKey;
                }
                // The refresh spinner is stopped as soon as a child from the page arrives.
                chatRefresher.setRefreshing(false);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                MemeiMessage updatedMessage = dataSnapshot.getValue(MemeiMessage.class);
                int index = getMessageIndex(updatedMessage);
                if (index != -1) {
                    chatMessages.set(index, updatedMessage);
                    groupChatAdapter.notifyItemChanged(index);
                    chatAdapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Ignore Child deletion in loader
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }), pageQuery);
    }

    private void prepareUIElements() {
        setupBlurView();
        memeiMediaGallery.initPhotoGallery(RemoteChat.this);
        // The staged-attachment strip lives inside the bottom bar and scrolls horizontally; it
        // shares selectedPhotosToSend with the send paths.
        RecyclerView stagedPhotoList = bottomBarManager.getStagedListRecycler();
        stagedPhotoList.setLayoutManager(new LinearLayoutManager(RemoteChat.this, RecyclerView.HORIZONTAL, false));
        stagedPhotoAdapter = new StagedAttachmentsAdapter(this, this);
        selectedPhotosToSend = new ArrayList<>();
        stagedPhotoList.setAdapter(stagedPhotoAdapter);
        photoOption.setOnClickListener(v -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            attachImageResultIntent.launch(photoPickerIntent);
        });
        aiGenerateOption.setOnClickListener(v -> {
            // The AI avatar option first checks that the external avatar app is installed, then
            // launches its avatar action through createAvatarResultIntent; a failed launch shows a
            // toast asking for an app update.
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile", new ExternalCommunicationUtils.ExAppTransportListener() {
                @Override
                public void appInstalled() {
                    try {
                        Intent intent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                        intent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                        intent.putExtra("create_avatar_request", true);
                        createAvatarResultIntent.launch(intent);
                    } catch (Exception e) {
                        Toast.makeText(RemoteChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void notInstalled() {

                }
            });
        });
        videoOption.setOnClickListener(v -> {
            PermissionUtils.checkReadMediaVideos(RemoteChat.this,
                    () -> new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        });
        // The sticker header acts only while the sheet is collapsed: the first tap raises the peek
        // height to 1400 pixels and swaps the arrow icons, and the second tap hides the sheet with
        // a peek height of 0.
        stickerLayout.setOnClickListener(v -> {
            // Toggle the sticker sheet height
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                if (!expanded) {
                    sheetBehavior.setPeekHeight(1400);
                    sheet_expand_icon.setVisibility(View.GONE);
                    down_arroaw.setVisibility(View.VISIBLE);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    expanded = true;
                } else {
                    sheetBehavior.setPeekHeight(0);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    sheet_expand_icon.setVisibility(View.VISIBLE);
                    down_arroaw.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        });
        chatRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page counter goes up and itemPos is reset to 0 before loading, because the
                // page loader uses itemPos as the insertion index from the top.
                mCurrentPage++;
                itemPos = 0;
                loadMoreMessages();
            }
        });
        // Setup bottom sheet callback
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden; onSendStickerPressed opens it at a 600-pixel peek.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.getState();
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any route to the hidden state, including a swipe, clears the expanded flag and
                // restores the expand icon, so the next header tap starts from the short state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    expanded = false;
                    sheet_expand_icon.setVisibility(View.VISIBLE);
                    down_arroaw.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Setup normal chat list setup
        bottomBarManager.getSendMessageBtn().setOnLongClickListener(sendMsgBtn -> {
            // Until the remote conversation has loaded, a long press sends as the placeholder
            // "me"; populateConversationInfo later clears or replaces this listener depending on
            // the conversation kind.
            sendMessage("me");
            return false;
        });

    }

    /**
     * Outside edit mode the composer is checked in order text, staged photos, staged sticker, and
     * only the first non-empty one is sent; in edit mode text updates the edited message and
     * staged photos replace its image.
     */
    private void sendMessage(String senderId) {
        String msgText = bottomBarManager.getMessageText();
        if (!isMessageEditMode) {
            // Determine type of message to send
            if (!msgText.isEmpty()) {
                // Send simple text message
                MemeiMessage textMessage = new MemeiMessage(msgText, senderId, "text");
                // The id is generated locally before the write so the server echo in onChildAdded
                // can be matched against optimisticMessages.
                textMessage.setId(messageController.getNextMessageId());
                textMessage.setOptimistic(true);
                // The sound is chosen by comparing senderId with the viewpoint user, so sending as
                // another group member plays the receive sound.
                messagePostSound(senderId);
                // update optimistic record holder with the position the message is added at
                optimisticMessages.put(textMessage.getId(), chatMessages.size());
                chatMessages.add(textMessage);
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                // The optimistic row is appended at the end, which is also the index stored in
                // optimisticMessages; for example with 20 rows listed, 20 is stored and the row
                // lands at index 20.
                groupChatAdapter.notifyItemInserted(chatMessages.size() - 1);
                groupChatAdapter.notifyNewMessage();
                chatAdapter.notifyNewMessage();
                bottomBarManager.setMessageText("");
                // The write runs as a background task; its failure callback can arrive off the UI
                // thread, so the toast is posted with runOnUiThread.
                new MemeiMessageTask(this.messageController, textMessage, new MemeiMessageTask.MemeiMessageTaskEvents() {
                    @Override
                    public void complete() {

                    }

                    @Override
                    public void failed() {
                        runOnUiThread(() -> {
                            Notifier.showMessage("Unable to send message", false, RemoteChat.this);
                        });
                    }
                }).execute();
            } else if (selectedPhotosToSend.size() > 0) {
                sendImages(senderId);
            } else if (bottomBarManager.getStagedSticker() != null) {
                sendSticker(imo, senderId);
            }
            // Scrolls to the newest row after any of the three send branches, even when nothing
            // was staged.
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        } else {
            if (!msgText.isEmpty()) {
                // The edited message takes the new text, the current time in milliseconds as its
                // moment and the chosen sender, and is stored in the list before the server write.
                MemeiMessage message = chatMessages.get(editingMsgPosition);
                message.setContent(msgText);
                message.setMoment(String.valueOf(new Date().getTime()));
                message.setSenderId(senderId);
                chatMessages.set(editingMsgPosition, message);
                this.messageController.updateMessageById(message, new MessageController.MessageWriteCallBack() {
                    @Override
                    public void success() {
                        // Edit mode ends and the composer clears only after the server accepts the
                        // update; on failure the text and edit state stay so the user can retry.
                        chatAdapter.notifyItemChanged(editingMsgPosition);
                        groupChatAdapter.notifyItemChanged(editingMsgPosition);
                        bottomBarManager.setMessageText("");
                        editingMsgPosition = -1;
                        isMessageEditMode = false;
                    }

                    @Override
                    public void onFailed() {
                        Notifier.showMessage("Failed to update message", false, RemoteChat.this);
                    }
                });
            } else if (selectedPhotosToSend.size() > 0) {
                sendImages(senderId);
            }
        }
    }

    private void sendImages(String senderId) {
        if (!isMessageEditMode) {
            ProgressDialog progressDialog = new ProgressDialog(RemoteChat.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Uploading images...");
            progressDialog.show();
            // Counters are reset for each batch, and every attachment gets its own upload task
            // with a null message, meaning each image becomes a new message.
            uploadJobCount = selectedPhotosToSend.size();
            completedUploads = 0;
            failedUploads = 0;
            for (int i = 0; i < selectedPhotosToSend.size(); i++) {
                MemeiAttachment memeiAttachment = selectedPhotosToSend.get(i);
                MemeiUploadTask memeiUploadTask = new MemeiUploadTask(this.conversationObserver, this.messageController,
                        this.authController.getUID(), senderId, memeiAttachment, RemoteChat.this, null, new MemeiUploadTask.MemeiUploadTaskEvents() {
                    @Override
                    public void complete() {
                        completedUploads++;
                        // Success and failure both count toward the total. Example: three photos
                        // with two successes and one failure reach 3 on the third callback, which
                        // closes the dialog and clears the staging.
                        if ((completedUploads + failedUploads) == uploadJobCount) {
                            progressDialog.dismiss();
                            clearStagedImages();
                            bottomBarManager.revertImageStagedMode();
                        }
                    }

                    @Override
                    public void failed() {
                        failedUploads++;
                        if ((completedUploads + failedUploads) == uploadJobCount) {
                            progressDialog.dismiss();
                            clearStagedImages();
                            bottomBarManager.revertImageStagedMode();
                        }
                    }
                });
                memeiUploadTask.execute();
                memeiUploadTasks.add(memeiUploadTask);
            }
        } else {
            // In edit mode only the first staged attachment is used, and the edited message's
            // content is parsed as JSON holding the current image under "path".
            MemeiMessage messageToUpdate = chatMessages.get(editingMsgPosition);
            MemeiAttachment memeiAttachment = selectedPhotosToSend.get(0);
            // Check if we just need to update message text
            try {
                JSONObject messageJSON = new JSONObject(messageToUpdate.getContent());
                String singleImage = messageJSON.getString("path");
                // If the staged file is the same image already in the message, only the sender
                // changes and the message is updated without uploading anything.
                if (memeiAttachment.getFilePath().equals(singleImage)) {
                    messageToUpdate.setSenderId(senderId);
                    this.messageController.updateMessageById(messageToUpdate, new MessageController.MessageWriteCallBack() {
                        @Override
                        public void success() {
                            chatAdapter.notifyItemChanged(editingMsgPosition);
                            groupChatAdapter.notifyItemChanged(editingMsgPosition);
                            bottomBarManager.setMessageText("");
                            clearStagedImages();
                            editingMsgPosition = -1;
                            isMessageEditMode = false;
                        }

                        @Override
                        public void onFailed() {
                            Notifier.showMessage("Failed to update message", false, RemoteChat.this);

                        }
                    });
                } else {
                    ProgressDialog progressDialog = new ProgressDialog(RemoteChat.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setTitle("Please wait");
                    progressDialog.setMessage("Updating images...");
                    progressDialog.show();
                    // A different image is uploaded with the edited message passed in, so the task
                    // updates that message instead of creating a new one; edit mode ends only on
                    // completion.
                    MemeiUploadTask fileUpdateTask = new MemeiUploadTask(this.conversationObserver, this.messageController,
                            this.authController.getUID(), senderId, memeiAttachment, RemoteChat.this, messageToUpdate, new MemeiUploadTask.MemeiUploadTaskEvents() {
                        @Override
                        public void complete() {
                            progressDialog.dismiss();
                            clearStagedImages();
                            editingMsgPosition = -1;
                            isMessageEditMode = false;
                        }

                        @Override
                        public void failed() {
                            progressDialog.dismiss();
                        }
                    });
                    fileUpdateTask.execute();
                }
            } catch (Exception e) {
                Notifier.showMessage("Something went wrong", false, RemoteChat.this);
            }
        }
    }

    private void sendSticker(Integer imo, String senderId) {
        // The sticker's resource id is sent as text content with type "sticker"; no optimistic row
        // is added, so the sticker appears only once the message listener delivers it.
        MemeiMessage stickerMessage = new MemeiMessage(String.valueOf(imo), senderId, "sticker");
        messagePostSound(senderId);
        this.messageController.addNewMessage(stickerMessage, new MessageController.MessageWriteCallBack() {
            @Override
            public void success() {
                // The staged sticker is cleared only after a successful write; on failure it stays
                // staged for another try.
                bottomBarManager.revertStickerStagedMode();
            }

            @Override
            public void onFailed() {
                Notifier.showMessage("Unable to send message", false, RemoteChat.this);
            }
        });
    }

    private void messagePostSound(String senderId) {
        // Sounds are on by default; the preference has to be set to false to silence them.
        if (!Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true))
            return;
        // The send sound plays when the sender is the viewpoint user (the uid in a direct chat,
        // "me" otherwise) and the receive sound plays for anyone else.
        String authUserId = memeiConversation.isDirectRemoteChat() ? authController.getUID() : "me";
        MediaPlayer player = MediaPlayer.create(RemoteChat.this, senderId.equals(authUserId) ?
                R.raw.imessagesend : R.raw.imessagereceive);
        // Each player releases itself when playback ends, so a new player per message does not
        // keep media resources.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();

    }

    /**
     * Linear scan by message id, returning the first matching index or -1; a list of n rows costs
     * up to n comparisons per lookup.
     */
    private int getMessageIndex(MemeiMessage searchCriteria) {
        int position = -1;
        for (MemeiMessage message : chatMessages) {
            position++;
            if (searchCriteria.getId().equals(message.getId())) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Same id match as getMessageIndex, reduced to whether any listed row has the id.
     */
    private boolean isMessageExist(MemeiMessage searchCriteria) {
        for (MemeiMessage message : chatMessages) {
            if (message.getId().equals(searchCriteria.getId())) {
                return true;
            }
        }
        return false;
    }

    private void setupBlurView() {
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        // The top bar's blur samples the root layout, uses the window background to clear each
        // frame and blurs with a radius of 10.
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Toggles the media toolbar: opening clears the composer's focus, hides the keyboard, slides
     * the toolbar up, places the list above it and reloads the gallery; closing slides it down and
     * restores touch focus.
     */
    private void openCameraToolBar() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRefresher.getLayoutParams();
        String msgTheme = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        boolean lessBottomMargin = msgTheme.equals("CONVERSATION_IPHONE_STYLE");
        if (!visibility) {
            EmojiEditText textMsg = bottomBarManager.getMessageTextView();
            textMsg.setFocusable(false);
            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is active, using the composer's
            // window token.
            if (input.isActive()) {
                input.hideSoftInputFromWindow(textMsg.getWindowToken(), 0);
            }
            horizontalscrollview.setVisibility(View.INVISIBLE);
            bottomBarManager.setBlurViewVisibility(View.INVISIBLE);
            slideUp(horizontalscrollview);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_toolbar_scroll);
            memeiMediaGallery.reloadPhotos();
            visibility = true;
        } else {
            slideDown(horizontalscrollview);
            // Closing aligns the list to the bottom again; the toolbar is marked gone here and
            // slideDown also hides it when the animation ends.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            horizontalscrollview.setVisibility(View.GONE);
            bottomBarManager.getMessageTextView().setFocusableInTouchMode(true);
            visibility = false;
        }
        chatRecycler.setLayoutParams(layoutParams);
        // With messages listed, full-size params are applied whose bottom margin leaves room for
        // the open toolbar (600) or a small gap (5), and then the list scrolls to the newest row.
        if (chatMessages.size() > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, visibility ? 600 : 5);
            chatRecycler.setLayoutParams(params);
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        }
    }

    public void slideUp(View view) {
        // Starts one toolbar height below its place and moves up to rest over 500 ms; the view is
        // made visible when the animation starts and the bottom blur returns when it ends.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 //fromXDelta
                0,                 //toXDelta
                horizontalscrollview.getHeight(),  //fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBarManager.setBlurViewVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(animate);
    }

    //for slide down animation
    public void slideDown(View view) {
        // Moves the view down by its own height over 500 ms; fill-after is off, so the view would
        // snap back, which is why it is set to gone when the animation ends.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 //fromXDelta
                0,                 //toXDelta
                0,                 //fromYDelta
                view.getHeight()); //toYDelta
        animate.setDuration(500);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animate);
    }


    public void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);
        // Remove all views
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        // Get new
        View bottomBar = bottomBarManager.setBottomBar(conversationId, Conversation.CONVERSATION_TYPE_DUAL, this);
        View topBar = topBarManager.setTopBar(this);
        // Set new to container holder
        chatBottomActionHolder.addView(bottomBar);
        chatTopActionHolder.addView(topBar);
        bottomBarManager.componentLinking();
        bottomBarManager.populateAppBar(chatRecycler);
        bottomBarManager.populatePostingUser();
        bottomBarManager.setUpBottomBlurView();
    }

    public void populateAppBar() {
        // The list's bottom margin follows the app-bar preference: 150 pixels when the app bar is
        // shown and 5 when it is not.
        boolean showAppBar = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
        bottomBarManager.populateAppBar(chatRecycler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, showAppBar ? 150 : 5);
        chatRefresher.setLayoutParams(params);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
    }

    public void clearStagedImages() {
        // Clears the staged list, the gallery selections and the staged strip together so all
        // three stay in step.
        selectedPhotosToSend.clear();
        memeiMediaGallery.deselectAll();
        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
        bottomBarManager.revertImageStagedMode();
    }

    private void requestMultiplePermissions(String[] permissions) {
        // Only permissions not yet granted are requested, under request code 101, which
        // onRequestPermissionsResult treats as a plain startup request.
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int result = checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        requestPermissions(remainingPermissions.
                toArray(new String[remainingPermissions.size()]), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result carries a bitmap in the "data" extra; it is inserted into MediaStore for
        // a content URI and also written as bytes into DCIM/Camera under the current time in
        // milliseconds.
        if ((requestCode == 3) && (resultCode == RESULT_OK)) {
            Bitmap b = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            Uri path = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), b, "Title", null));
            byte[] input = bytes.toByteArray();
            if (input != null) {
                String saveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                FileOutputStream fos = null;
                try {
                    //To add your folder name in string
                    fos = new FileOutputStream(String.format(saveFolder + "/Camera/%d.jpg", System.currentTimeMillis()));
                    //write th bytes in file
                    fos.write(input);
                    fos.close();
                    Log.d("Log", "onPictureTaken - wrote bytes: " + input.length);
                    // The staged path comes from the MediaStore URI; while editing it replaces the
                    // image at position 0, otherwise it is appended as a selected attachment and
                    // the gallery reloads to include the new photo.
                    if (editingMsgPosition >= 0) {
                        onRemoveSelected(0);
                        onImageSelected(ConversationUtils.getRealPathFromURI(path, RemoteChat.this), 0);
                    } else {
                        MemeiAttachment memeiAttachment = new MemeiAttachment(ConversationUtils.getRealPathFromURI(path, RemoteChat.this),
                                0, Conversation.MEDIA_TYPE.IMAGE);
                        memeiAttachment.setSelected(true);
                        selectedPhotosToSend.add(memeiAttachment);
                        bottomBarManager.setStagedListVisibility(true);
                        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
                        memeiMediaGallery.reloadPhotos();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // ReplaceImagePopup's gallery pick replaces the image staged for the edit.
            onRemoveSelected(0);
            onImageSelected(ConversationUtils.getRealPathFromURI(data.getData(), this), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The soft-input helper is resumed and paused together with the activity, and the
        // connectivity listener is registered only while the screen is in the foreground.
        softInputAssist.onResume();
        statusBar.init(RemoteChat.this, true);
        MemeiApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        softInputAssist.onPause();
        // Clearing the listener on pause keeps network changes from driving this screen while it
        // is in the background.
        MemeiApplication.getInstance().setConnectivityListener(null);
    }

    @Override
    protected void onDestroy() {
        softInputAssist.onDestroy();
        // Removes the initial-window listener and every page listener from their own queries
        // before the views go away.
        for (Map.Entry<ChildEventListener, Query> listener : messageListeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; any denial shows a toast, including a denial of the
        // startup request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CAMERA_PERMISSION) {
                RemoteChat.this.openCameraToolBar();
            }
        } else {
            Toast.makeText(RemoteChat.this, "Permission Need to Continue", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onImageSelected(String imagePath, int position) {
        MemeiAttachment memeiAttachment = new MemeiAttachment(imagePath, position, Conversation.MEDIA_TYPE.IMAGE);
        File imageFIle = new File(imagePath);
        memeiAttachment.setFileURI(Uri.fromFile(imageFIle));
        selectedPhotosToSend.add(memeiAttachment);
        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
        bottomBarManager.getStagedListRecycler().scrollToPosition(selectedPhotosToSend.size() - 1);
        bottomBarManager.setImageStagedMode();
    }

    @Override
    public void onRemoveSelected(int imagePos) {
        // Removes every attachment with the given gallery position; the index steps back after a
        // removal so the entry that shifted into that slot is still checked.
        for (int i = 0; i < selectedPhotosToSend.size(); i++) {
            if (selectedPhotosToSend.get(i).getPosition() == imagePos) {
                selectedPhotosToSend.remove(i);
                i--;
                stagedPhotoAdapter.setNewData(selectedPhotosToSend);
                if (selectedPhotosToSend.size() == 0) {
                    bottomBarManager.setStagedListVisibility(false);
                }
            }
        }
    }

    @Override
    public void onRemoveLoadedImage(int imagePos, int rawPos) {
        selectedPhotosToSend.remove(imagePos);
        if (selectedPhotosToSend.size() == 0) {
            bottomBarManager.revertImageStagedMode();
            if (editingMsgPosition >= 0) {
                editingMsgPosition = -1;
                isMessageEditMode = false;
            }
        }
        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
        memeiMediaGallery.deselectImage(rawPos);
    }

    @Override
    public void onImageSelect() {
        // Opens the replace-image popup only while a message is being edited; its gallery pick
        // comes back through onActivityResult.
        if (editingMsgPosition >= 0) {
            ReplaceImagePopup replaceImagePopup = new ReplaceImagePopup(RemoteChat.this);
        }
    }


    @Override
    public void onStickerSelected(int pos) {
        // The picked index maps to a sticker resource, which is staged in the bottom bar while the
        // sheet is hidden.
        imo = Conversation.MESSAGE_STICKERS[pos];
        bottomBarManager.setStickerStagedMode(imo);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onMicPressed() {

    }

    @Override
    public void onMessageDelete(int messagePos) {
        MemeiMessage message = chatMessages.get(messagePos);
        // Optimistic rows have no confirmed server copy yet, so they are not deleted; a server
        // deletion reaches the list through the onChildRemoved path after the existence check.
        if (message.isOptimistic()) {
            return;
        }
        this.messageController.deleteMessageById(message.getId(), new MessageController.MessageDeleteCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onMessageEdit(MemeiMessage message, int messagePos) {
        // Text messages go back into the composer; attachment messages stage their current image
        // at position 0, the same slot the replacement flows remove, and both record the edited
        // index.
        if (message.getMessageType().equals("text")) {
            isMessageEditMode = true;
            bottomBarManager.setMessageText(message.getContent());
            editingMsgPosition = messagePos;
        } else if (message.getMessageType().equals("attachment")) {
            isMessageEditMode = true;
            try {
                JSONObject messageJSON = new JSONObject(message.getContent());
                String singleImage = messageJSON.getString("path");
                onImageSelected(singleImage, 0);
                editingMsgPosition = messagePos;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageUpdate(MemeiMessage memeiMessage, int messagePos) {
        // Rows still waiting for their server echo cannot be updated; confirmed rows are written
        // to the server and the change comes back through onChildChanged.
        if (memeiMessage.isOptimistic()) {
            Notifier.showMessage("Unable to update message not synced with server", false, RemoteChat.this);
            return;
        }
        this.messageController.updateMessageById(memeiMessage, new MessageController.MessageWriteCallBack() {
            @Override
            public void success() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onMessageSelectMode() {
        // Selection mode swaps the top bar, shows the bulk actions, turns on selection in both
        // adapters and hides the app bar.
        topBarManager.toggleTopBar();
        bottomBarManager.setBulkMessageActionVisibility(true);
        groupChatAdapter.changeSelectionMode(true);
        chatAdapter.changeSelectionMode(true);
        bottomBarManager.setAppBarVisibility(false);
    }

    @Override
    public void onMessageColorChange(MemeiMessage memeiMessage, int messagePos) {
        // The chosen colour is applied to the listed row and both adapters first, then written to
        // the server.
        BubbleColorPicker bubbleColorPicker = new BubbleColorPicker(RemoteChat.this, color -> {
            memeiMessage.setBubbleColor(color);
            chatMessages.set(messagePos, memeiMessage);
            groupChatAdapter.notifyItemChanged(messagePos);
            chatAdapter.notifyItemChanged(messagePos);
            this.messageController.updateMessageById(memeiMessage, new MessageController.MessageWriteCallBack() {
                @Override
                public void success() {

                }

                @Override
                public void onFailed() {

                }
            });
        });
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The bottom bar is locked while offline and unlocked when the connection returns, each
        // with a notice.
        if (isConnected) {
            bottomBarManager.setUILock(false);
            Notifier.showMessage("You are back online!!", true, RemoteChat.this);
        } else {
            bottomBarManager.setUILock(true);
            Notifier.showMessage("You are not connected to internet", false, RemoteChat.this);
        }
    }

    @Override
    public void onSendPhotoPressed() {
        // The media toolbar opens only after camera access is confirmed.
        PermissionUtils.checkCameraAccess(RemoteChat.this, this::openCameraToolBar);
    }

    @Override
    public void onSendStickerPressed() {
        // Each press builds a fresh three-column sticker grid, then toggles the sheet between
        // hidden and a 600-pixel peek.
        imoji_recyclerview.setLayoutManager(new GridLayoutManager(RemoteChat.this, 3));
        ImojiAdapter stickerAdapter = new ImojiAdapter(RemoteChat.this, this);
        imoji_recyclerview.setAdapter(stickerAdapter);
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setPeekHeight(600);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            sheetBehavior.setPeekHeight(0);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onSharePressed() {

    }

    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String activeConversation) {
        switch (action) {
            case MY_MESSAGE:
            case CENTER_MESSAGE:
                // Both actions send; a direct chat always sends as the signed-in uid, and other
                // chats send as the id supplied by the bottom bar.
                sendMessage(memeiConversation.isDirectRemoteChat() ? authController.getUID() : activeConversation);
                break;
        }
    }

    @Override
    public void onStartVideoPressed() {

    }

    @Override
    public void onResetMessageView() {
        // Clears staged images, gallery selections and the staged strip without touching text or
        // stickers.
        selectedPhotosToSend.clear();
        stagedPhotoAdapter.setNewData(selectedPhotosToSend);
        memeiMediaGallery.deselectAll();
        bottomBarManager.setStagedListVisibility(false);
    }

    @Override
    public void onDeletePressed() {
        topBarManager.toggleTopBar();
        // A confirmed message is deleted when its id is selected in either adapter; the rows leave
        // the list only when the server removals reach the message listener.
        for (int i = 0; i < chatMessages.size(); i++) {
            MemeiMessage message = chatMessages.get(i);
            if (!message.isOptimistic()) {
                boolean isPresentInGroup = groupChatAdapter.getSelections().containsKey(message.getId());
                boolean isPresentInChat = chatAdapter.getSelections().containsKey(message.getId());
                if (isPresentInGroup || isPresentInChat) {
                    this.messageController.deleteMessageById(message.getId(), new MessageController.MessageDeleteCallBack() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }
        bottomBarManager.setBulkMessageActionVisibility(false);
        chatAdapter.changeSelectionMode(false);
        groupChatAdapter.changeSelectionMode(false);
    }

    @Override
    public void onSelectAll() {
        // Both adapters select all, so the selection is kept whichever adapter is attached.
        chatAdapter.selectAllMessage();
        groupChatAdapter.selectAllMessage();
    }

    @Override
    public void onCancel() {
        // Leaves selection mode in both adapters and restores the bottom bar's normal layout and
        // app bar.
        chatAdapter.changeSelectionMode(false);
        groupChatAdapter.changeSelectionMode(false);
        bottomBarManager.hideStartVideo();
        bottomBarManager.setBulkMessageActionVisibility(false);
        bottomBarManager.populateAppBar(chatRecycler);
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void onActionMenu(View view) {
        // The menu is themed and given icons; viewers lose four items, and in a direct chat the
        // user item is retitled "Chat Users".
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.remote_chat_menu_options, popup.getMenu());
        PopupMenu chatMenu = ThemeUtils.getThemedChatMenu(popup);
        Menu chatMenue = chatMenu.getMenu();
        if (this.isViewer) {
            chatMenue.removeItem(R.id.app_bar_posting_user);
            chatMenue.removeItem(R.id.read_tag_options);
            chatMenue.removeItem(R.id.theme_style);
            chatMenue.removeItem(R.id.set_header);
        }
        if (this.memeiConversation.isDirectRemoteChat()) {
            chatMenue.findItem(R.id.edit_user).setTitle("Chat Users");
        }
        UIUtils.injectMenuIcons(chatMenu, this);
        chatMenu.setOnMenuItemClickListener(menuItem -> {
            // Handle simple single menu items such as setting text sizes and preferences
            switch (menuItem.getItemId()) {
                case R.id.app_bar_option:
                    // Flips the app-bar preference, whose default is off, and re-applies the bar
                    // and list margin.
                    Prefs.putBoolean(SharedPreferences.CHAT_APP_BAR, !Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false));
                    populateAppBar();
                    break;
                case R.id.app_bar_posting_user:
                    // Flips the posting-user preference, whose default is on, and refreshes the
                    // picker in the bottom bar.
                    Prefs.putBoolean(SharedPreferences.CHAT_POSTING_USER, !Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true));
                    bottomBarManager.populatePostingUser();
                    break;
                case R.id.background:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    selectChatBGResultIntent.launch(photoPickerIntent);
                    break;
                case R.id.bubbleStyle:
                    MemeiBubbleDesign bubbleDesign = new MemeiBubbleDesign(RemoteChat.this);
                    break;
                case R.id.edit_user:
                    Intent intent = new Intent(RemoteChat.this, RemoteChatSettings.class);
                    intent.putExtra("conversationId", conversationId);
                    intent.putExtra("isViewer", isViewer);
                    startActivity(intent);
                    break;
                case R.id.read_tag_options:
                    ReadTagOptions readTagOptions = new ReadTagOptions(RemoteChat.this, getSupportFragmentManager());
                    readTagOptions.setOnDismissListener(dialog -> {
                        chatAdapter.notifyDataSetChanged();
                        groupChatAdapter.notifyDataSetChanged();
                    });
                    break;
                case R.id.set_battery:
                    BatteryLevelPopup.BatteryLevelPopupEvents batteryLevelPopupEvents = new BatteryLevelPopup.BatteryLevelPopupEvents() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onChange(int level) {
                            statusBar.init(RemoteChat.this, true);
                        }
                    };
                    BatteryLevelPopup batteryLevelPopup = new BatteryLevelPopup(RemoteChat.this, batteryLevelPopupEvents);
                    break;
                case R.id.set_message_colors:
                    new ConversationColorPicker(RemoteChat.this, (out, in) -> {
                        // The new colours are saved to the local record first, then written
                        // remotely; nonzero picks overwrite the preset map entries before the
                        // update.
                        dbHelper.updateConversationColours(out, in, conversationId);
                        // Update conversation on firebase
                        HashMap<String, Object> colorUpdateData = new HashMap<>();
                        colorUpdateData.put("inColor", R.color.bubble_grey);
                        colorUpdateData.put("outColor", R.color.bubble_blue);
                        if (out != 0) {
                            colorUpdateData.put("outColor", out);
                        }
                        if (in != 0) {
                            colorUpdateData.put("inColor", in);
                        }
                        conversationObserver.updateConversationData(memeiConversation.getFireRef(), colorUpdateData,
                                new ConversationController.RemoteConversationUpdateCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    });
                    break;
                case R.id.set_notification:
                    // The notification-count popup opens only after the membership check passes,
                    // and closing it refreshes the top bar's count.
                    UIUtils.checkMemberShip(RemoteChat.this, () -> {
                        NotificationCountPopup notificationCountPopup = new NotificationCountPopup(RemoteChat.this, () -> {
                            topBarManager.setNotificationCount(null);
                        });
                        notificationCountPopup.show();
                    });
                    break;
                case R.id.set_time:
                    // Changing the displayed time re-initialises the status bar so the new value
                    // shows at once.
                    TimeSetPopup timeSetPopup = new TimeSetPopup(RemoteChat.this, () -> statusBar.init(RemoteChat.this, true));
                    break;
            }
            return true;
        });
        chatMenu.show(); //showing popup menu
    }

    @Override
    public void onMessagesSwap(int oldPos, int newPos) {

    }

    @Override
    public void onCall(String name, long id) {

    }

    @Override
    public void onMakeNotification(long userId, int time) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
