/*
 * Runs one SMS/MMS thread, chosen by the "threadId" intent extra. It copies the system SMS and MMS
 * rows into a local database and shows them through one of two adapters that share one message
 * list: the group adapter when the conversation has more than one fake user, and the plain adapter
 * otherwise. Text, images and audio are sent as system messages through the klinker Transaction
 * API, and the list is reloaded from the databases 2000 ms later. onCreate must build the bar
 * managers, adapters and pagination manager before onResume runs populateConversationInfo, which
 * reloads contacts, colours and backgrounds each time the screen returns. Receivers, adapters, the
 * gallery, popups and pickers all call back into this activity, which also drives the background
 * video, camera, audio and notification broadcasts.
 */
package e.memeimessage.app.screens.chat.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.extensions.HdrImageCaptureExtender;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;
import com.permissionx.guolindev.PermissionX;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.adapter.GroupChatAdapter;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;
import e.memeimessage.app.adapter.StagedAttachmentsAdapter;
import e.memeimessage.app.adapter.viewHolders.AudioViewHolder;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.receivers.SMSReceiver;
import e.memeimessage.app.receivers.SMSStatusDeliveredReceiver;
import e.memeimessage.app.receivers.SMSStatusSentReceiver;
import e.memeimessage.app.screens.chat.AIChat;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.screens.phoneContacts.EditPhoneContact;
import e.memeimessage.app.util.AudioUtils;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalAppAckReceiver;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.ImageCompressor;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SoftInputAssist;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.chat.LocalChatPaginationManager;
import e.memeimessage.app.util.chat.WrapContentLinearLayoutManager;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.util.sms.MMSUtils;
import e.memeimessage.app.util.sms.SMSThreadSyncTask;
import e.memeimessage.app.util.sms.ThreadMarkAsReadTask;
import e.memeimessage.app.util.sms.ThreadUtils;
import e.memeimessage.app.view.AudioBGSettingsPopup;
import e.memeimessage.app.view.AudioTypePopup;
import e.memeimessage.app.view.BatteryLevelPopup;
import e.memeimessage.app.view.BubbleColorPicker;
import e.memeimessage.app.view.ConversationColorPicker;
import e.memeimessage.app.view.ExAppLaunchPopup;
import e.memeimessage.app.view.GroupSenderSelectPopup;
import e.memeimessage.app.view.InfoPopup;
import e.memeimessage.app.view.MemeiBubbleDesign;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiVideoView;
import e.memeimessage.app.view.MessagePinsDialog;
import e.memeimessage.app.view.NotificationCountPopup;
import e.memeimessage.app.view.ReadTagOptions;
import e.memeimessage.app.view.StoryScroll;
import e.memeimessage.app.view.TimeSetPopup;
import e.memeimessage.app.view.TransparencyPopup;
import e.memeimessage.app.view.VideoBGSettingsPopup;
import e.memeimessage.app.view.VideoSettingsDialog;
import e.memeimessage.app.view.VideoSpeedPopup;
import e.memeimessage.app.view.VideoTypePopup;
import e.memeimessage.app.view.bottomBar.AppleChatBottomBar;
import e.memeimessage.app.view.bottomBar.MemeiBottomBarManager;
import e.memeimessage.app.view.chatHeader.AppleTopBar;
import e.memeimessage.app.view.chatHeader.MemeiTopBarManager;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Implements each callback interface that the bars, adapters, gallery, staged strip, SMS/MMS
 * receiver and acknowledgement receiver report to, so those components only need this activity as
 * their listener; several of the callbacks have empty bodies.
 */
public class SMSChat extends AppCompatActivity implements
        AppleChatBottomBar.BottomBarEvents, AppleTopBar.TopBarEvents,
        ChatAdapter.ChatAdapterEventListener, GroupChatAdapter.ChatAdapterEventListener, SMSReceiver.SMSMMSListener,
        PhotoGalleryAdapter.PhotoSelections, StagedAttachmentsAdapter.StagedAttachmentEvents,
        ExternalAppAckReceiver.ExAppCommunicationAckListener, ChatAdapter.SMSThreadEventListener {

    /**
     * These views are injected by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.sms_chat_background)
    ImageView chatBackground;
    @BindView(R.id.chat_bg_camera)
    PreviewView chatCamera;
    @BindView(R.id.chat_video_bg)
    MemeiVideoView chatVideo;
    @BindView(R.id.sms_chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    @BindView(R.id.sms_chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    @BindView(R.id.memi_profile_ai_generate)
    CardView aiGenerateOption;
    @BindView(R.id.sms_chat_top_bar_shadow)
    View chatTopBarShadow;
    @BindView(R.id.sms_chat_recycler)
    RecyclerView chatRecycler;
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;
    @BindView(R.id.sms_chat_status_bar)
    MemeiStatusBar statusBar;
    @BindView(R.id.sms_chat_header)
    BlurView topBlurView;
    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.chat_bottom_toolbar_scroll)
    HorizontalScrollView horizontalscrollview;

    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.photos_option)
    CardView photoOption;
    @BindView(R.id.videos_option)
    CardView videoOption;
    @BindView(R.id.chat_memei_gallery)
    MemeiMediaGallery memeiMediaGallery;

    /**
     * Conversation record for the thread, loaded in onCreate and reloaded on every resume and
     * after the video background popup closes. Its DB id keys the local database, while getTreadId
     * is compared against incoming system thread ids.
     */
    private MemeiSMSConversation memeiSMSConversation;
    /**
     * System thread id from the launching intent, or 0 when the extra is missing. Messages are
     * sent to this thread and synced from it.
     */
    private Long threadId;
    private MemeiSMSDB smsDbHelper;
    /**
     * One list shared by both adapters and the pagination manager. Every removal, insertion or
     * replacement here is followed by a notify call on the adapter currently attached to the
     * recycler.
     */
    private ArrayList<MemeiMessage> chatMessages;
    private MemeiDB dbHelper;
    public ChatAdapter chatAdapter;
    public GroupChatAdapter groupChatAdapter;
    private LinearLayoutManager linearLayoutManager;
    private String[] addresses;
    private LocalChatPaginationManager paginationManager;
    /**
     * Phone contacts built from the conversation's numbers. Index 0 is used as the one-to-one
     * contact, so the conversation needs at least one number.
     */
    private ArrayList<MemeiConvUser> convPhoneContacts;
    /**
     * Fake users read from the local database. Their count selects the behaviour: more than one
     * selects the group adapter, and any at all turns outgoing text and images into group MMS with
     * generated extra recipients.
     */
    private ArrayList<MemeiConvUser> convFakeUsers;
    private MemeiBottomBarManager bottomBarManager;
    private MemeiTopBarManager topBarManager;
    private GroupSenderSelectPopup groupSenderSelectPopup;
    /**
     * Whether the photo toolbar is open. openCameraToolBar flips it, and the group sender popup is
     * built with its negation.
     */
    private boolean isGalleryVisible;
    private BottomSheetBehavior sheetBehavior;
    public StagedAttachmentsAdapter stagedAttachmentsAdapter;
    /**
     * Images waiting to be sent. Each keeps the gallery position it came from so that gallery
     * deselection and onRemoveSelected can find it. The list is cleared after sending.
     */
    private ArrayList<MemeiAttachment> stagedAttachments;
    /**
     * This timer and the flag below track the notification acknowledgement. The flag is set when a
     * broadcast goes out and cleared by onAcknowledge, and the timer task reads it once the wait
     * time has passed.
     */
    private Timer acknowledgeTimeout;
    private Boolean isExAppTransmitted = false;
    private Dialog slideDialog;
    /**
     * These launchers have to be registered before the activity starts, which is why
     * registerIntentResultsCallbacks runs from onCreate.
     */
    private ActivityResultLauncher<Intent> attachImageResultIntent;
    private ActivityResultLauncher<Intent> attachAudioResultIntent;
    private ActivityResultLauncher<Intent> selectChatBGResultIntent;
    private ActivityResultLauncher<Intent> createAvatarResultIntent;
    private SoftInputAssist softInputAssist;
    /**
     * Looping background audio. At most one player is kept, because startBGAudio and onDestroy
     * release the old one first.
     */
    private MediaPlayer backgroundAudioPlayer;
    /**
     * Hooks that the background settings popups hand back. onActivityResult forwards picked files
     * to them, so they work only after the matching popup has been opened.
     */
    private AudioBGSettingsPopup.AudioBGSettingReverseResults audioBGSettingReverseResults;
    private VideoBGSettingsPopup.VideoBGSettingReverseResults videoBGSettingReverseResults;
    /**
     * -1 means no message is being edited. At 0 or more, an image that is picked or generated
     * replaces the staged entry at gallery position 0 instead of being added.
     */
    private int editingMsgPosition = -1;


    /**
     * setTheme must run before super.onCreate and setContentView so the inflated views use the
     * chosen theme. The calls after binding depend on their order: setHeaderNFooter creates the
     * bar managers that prepareUIElements and readyTransparentBG use, and populateConversation
     * creates the adapters and pagination manager that populateConversationInfo in onResume relies
     * on. Result launchers are registered here because registering them after the activity has
     * started throws. The thread is marked read by a background task each time the screen is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ?
                R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_sms);
        softInputAssist = new SoftInputAssist(this);
        ButterKnife.bind(this);

        threadId = getIntent().getLongExtra("threadId", 0);
        dbHelper = MemeiDB.getInstance();
        smsDbHelper = MemeiSMSDB.getInstance();
        chatMessages = new ArrayList<>();
        convPhoneContacts = new ArrayList<>();
        convFakeUsers = new ArrayList<>();
        addresses = new String[]{};
        // The cast expects the SMS database to return an SMS conversation for this thread id.
        memeiSMSConversation = (MemeiSMSConversation) smsDbHelper.getConversation(threadId);
        setHeaderNFooter();
        setupBlurView();
        prepareUIElements();
        populateConversation();
        readyTransparentBG();
        registerIntentResultsCallbacks();
        new ThreadMarkAsReadTask().execute(threadId);
    }

    /**
     * Registers four launchers: image pick, audio pick, chat background pick and avatar creation.
     * The image and background picks turn the content URI into a file path by reading the
     * MediaStore DATA column from the first row of the cursor.
     */
    private void registerIntentResultsCallbacks() {
        // imageAttachment
        attachImageResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Only an OK result that carries data is handled, so a cancelled picker
                    // changes nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String path = cursor.getString(columnIndex);

                        // if editing message and images selected
                        if (editingMsgPosition >= 0) {
                            // Removing the staged entries at gallery position 0 and then staging
                            // the new path at position 0 swaps the image in place while a message
                            // is being edited.
                            onRemoveSelected(0);
                            onImageSelected(path, 0);
                        } else {
                            // Outside edit mode the image is appended with its content URI kept,
                            // because sendMediaAttachments later compresses and reads from that
                            // URI. The staged strip is shown and the send button is enabled.
                            MemeiAttachment attachment = new MemeiAttachment(path, Conversation.MEDIA_TYPE.IMAGE);
                            attachment.setFileURI(uri);
                            stagedAttachments.add(attachment);
                            bottomBarManager.setStagedListVisibility(true);
                            stagedAttachmentsAdapter.setNewData(stagedAttachments);
                            bottomBarManager.toggleSendButton(true);
                        }

                        cursor.close();
                    }
                });
        // audio attachment
        attachAudioResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData().getData() != null) {
                        Uri uri = result.getData().getData();
                        File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(uri, SMSChat.this));

                        // Durations are in milliseconds and 60000 is one minute. A 45000 ms clip
                        // is staged for sending, while a 75000 ms clip only shows the toast.
                        if (AudioUtils.getAudioFileDuration(audioFile) <= 60000){
                            bottomBarManager.setAudioStageMode(audioFile);
                        } else {
                            Toast.makeText(this, String.format("Please select audio file with duration less than %d minute", 1), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // select a new chat bg
        selectChatBGResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData().getData() != null) {
                        Uri uri = result.getData().getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String path = cursor.getString(columnIndex);
                        cursor.close();

                        // The path is saved against the conversation's DB id before it is
                        // displayed, so populateConversationInfo loads it again on later resumes,
                        // except in the chat view types that use a bundled background.
                        dbHelper.updateConversationBackground(memeiSMSConversation.getDBId(), path);
                        Glide.with(this).load(path).into(chatBackground);
                    }
                });
        // create AI Avatar
        createAvatarResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A null file from the response stages nothing. Otherwise a file URI is
                        // built, since the result is a local file rather than a MediaStore entry.
                        File outFile = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), SMSChat.this);
                        if (outFile != null) {
                            String path = outFile.getAbsolutePath();

                            // if editing message and images selected
                            if (editingMsgPosition >= 0) {
                                onRemoveSelected(0);
                                onImageSelected(path, 0);
                            } else {
                                MemeiAttachment attachment = new MemeiAttachment(path, Conversation.MEDIA_TYPE.IMAGE);
                                attachment.setFileURI(Uri.fromFile(outFile));
                                stagedAttachments.add(attachment);
                                bottomBarManager.setStagedListVisibility(true);
                                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                                bottomBarManager.toggleSendButton(true);
                            }
                        }
                    }
                });
    }

    /**
     * Both adapters are built over the same chatMessages list with "me" as the local sender id,
     * and both are set to SMS mode. Only the plain adapter gets the thread event listener and
     * notification creation. The plain adapter is attached first, and populateConversationInfo
     * swaps in the group adapter when there are more than one fake user.
     */
    private void populateConversation() {
        FragmentManager fragmentManager = getSupportFragmentManager();;
        chatAdapter = new ChatAdapter(memeiSMSConversation.getDBId(), chatMessages, "me", this, false, fragmentManager);
        groupChatAdapter = new GroupChatAdapter(memeiSMSConversation.getDBId(), chatMessages, "me", this, convFakeUsers, fragmentManager);
        chatAdapter.setSmsThreadEventListener(this);
        chatAdapter.setSMSMode(true);
        groupChatAdapter.setSMSMode(true);
        chatAdapter.enableMakeNotification();
        linearLayoutManager = new WrapContentLinearLayoutManager(this);
        chatRecycler.setLayoutManager(linearLayoutManager);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        // A configured shared view pool and a cache of 30 views cut down on view creation and
        // rebinding while scrolling long threads.
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemViewCacheSize(30);
        String firstChatMessageId = dbHelper.getFirstMessage(memeiSMSConversation.getDBId());
        chatAdapter.setFirstMessageId(firstChatMessageId);
        groupChatAdapter.setFirstMessageId(firstChatMessageId);

        // The pagination manager fills chatMessages using the conversation's DB id and the system
        // thread id. Only the group adapter is registered with it here.
        paginationManager = new LocalChatPaginationManager(
                memeiSMSConversation.getDBId(), chatRecycler, chatMessages, true);
        paginationManager.setSmsThreadId(memeiSMSConversation.getTreadId());
        paginationManager.addAdapter(groupChatAdapter);
        storyScroll.setRecycler(chatRecycler);
    }

    /**
     * Syncs the system SMS rows and then the MMS rows for this thread into the local database,
     * reloads the first page into chatMessages and notifies whichever adapter the fake-user count
     * selects. Each send path schedules it 2000 ms later, and the receiver callbacks run it right
     * away.
     */
    private void fetchMessages() {
        // fetch existing messages
        smsDbHelper.syncSMSMessages(threadId, Long.valueOf(memeiSMSConversation.getDBId()), this);
        smsDbHelper.syncMMSMessage(threadId, Long.valueOf(memeiSMSConversation.getDBId()), this);
        paginationManager.fetchInitialData();
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.notifyDataSetChanged();
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both holders are cleared before views are added, so a repeat call replaces the bars instead
     * of stacking them. componentLinking runs only after both bars are attached, and the app bar,
     * posting user and bottom blur are set up after that linking.
     */
    public void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        View bottomAction = bottomBarManager.setBottomBar(memeiSMSConversation.getDBId(), Conversation.CONVERSATION_TYPE_SMS, this);
        View topBar = topBarManager.setTopBar(this);
        chatBottomActionHolder.addView(bottomAction);
        chatTopActionHolder.addView(topBar);
        bottomBarManager.componentLinking();
        // show Chat App Bar
        bottomBarManager.populateAppBar(chatRecycler);
        bottomBarManager.populatePostingUser();
        bottomBarManager.setUpBottomBlurView();
    }

    /**
     * Blurs the root view behind the header at radius 10, with the window background used as the
     * frame clear drawable under the blurred content.
     */
    private void setupBlurView() {
        Drawable windowBackground = getWindow().getDecorView().getBackground();

        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Needs bottomBarManager from setHeaderNFooter because the staged strip's recycler comes from
     * the bottom bar. The staged list and its horizontal adapter are created here, and the bottom
     * sheet starts hidden.
     */
    private void prepareUIElements() {
        // blur view
        setupBlurView();
        memeiMediaGallery.initPhotoGallery(this);

        // image selection
        RecyclerView imageSelectionView = bottomBarManager.getStagedListRecycler();
        imageSelectionView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stagedAttachmentsAdapter = new StagedAttachmentsAdapter(this, this);
        stagedAttachments = new ArrayList<>();
        imageSelectionView.setAdapter(stagedAttachmentsAdapter);

        // Get the BottomSheetBehavior from layoutBottom
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.getState();

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {}

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        photoOption.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            attachImageResultIntent.launch(intent);
        });

        // The avatar request is launched only when the companion app is reported installed. If
        // launching throws, for example because no activity handles the action, the user is asked
        // to update that app. A missing app does nothing.
        aiGenerateOption.setOnClickListener(v -> {
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile",
                    new ExternalCommunicationUtils.ExAppTransportListener() {
                        @Override
                        public void appInstalled() {
                            try {
                                Intent intent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                                intent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                                intent.putExtra("create_avatar_request", true);
                                createAvatarResultIntent.launch(intent);
                            } catch (Exception e) {
                                Toast.makeText(SMSChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void notInstalled() {
                            // do nothing
                        }
                    });
        });

        videoOption.setOnClickListener(v -> {
        });
    }

    /**
     * Runs on every resume. It reloads the conversation, rebuilds the phone contacts and fake
     * users, configures the top bar, sender popup, background and bubble colours, attaches the
     * adapter that matches the fake-user count and reloads the first page. convPhoneContacts is
     * cleared first so repeated resumes don't add duplicates. convFakeUsers is replaced with a new
     * list, which is why the group adapter and the popup are given the new list below.
     */
    private void populateConversationInfo() {
        memeiSMSConversation = (MemeiSMSConversation) smsDbHelper.getConversation(threadId);
        convPhoneContacts.clear();
        for (String address: memeiSMSConversation.getPhoneNumbers()) {
            // Each address becomes a conversation user with the contact's id, name and phone plus
            // the photo URI. The lookup is expected to return a contact object for every address.
            MemeiContact contact = (MemeiContact) ContactUtils.getContactFromPhoneNumber(address);
            String contactURI = ContactUtils.getPhotoUriFromPhoneNumber(address);
            MemeiConvUser convPAhoneContact = new MemeiConvUser(contact.getId(), contact.getName());
            convPAhoneContact.setProfileURL(contactURI);
            convPAhoneContact.setPhoneNumber(contact.getPhone());
            convPhoneContacts.add(convPAhoneContact);
        }

        convFakeUsers = dbHelper.getConversationUsers(memeiSMSConversation.getDBId());

        // top bar setup
        topBarManager.setSMSConversation(memeiSMSConversation, convPhoneContacts, convFakeUsers, new ConversationUtils.TopBarAvatarNavEvents() {
            @Override
            public void onTopBarSMSAvatarPressed() {
                // edit the phone contact of a one-to-one conversation
                if (!memeiSMSConversation.isMemiMMSGroup()) {
                    if (convFakeUsers.size() > 0) {
                        // display group talent
                    } else {
                        if (convPhoneContacts.get(0).isValid()) {
                            Intent editContactScreen = new Intent(SMSChat.this, EditPhoneContact.class);
                            editContactScreen.putExtra("phone", convPhoneContacts.get(0).getPhoneNumber());
                            startActivity(editContactScreen);
                        }
                    }
                }
            }

            @Override
            public void onTopBarRemoteAvatarPressed() {
            }
        });

        // The plain adapter gets contact 0 as the other party, so this line needs at least one
        // phone number.
        groupChatAdapter.setUsers(convFakeUsers);
        chatAdapter.setConversationUser(convPhoneContacts.get(0));

        // With no fake users there is no one else to post as, so the posting-user selector is
        // turned off.
        if (convFakeUsers.size() == 0) {
            bottomBarManager.disabledPostingUser();
        }

        // create popup

        groupSenderSelectPopup = new GroupSenderSelectPopup(this, "me", convFakeUsers, !isGalleryVisible, (user, pos) -> {
            sendMessage(user.getGroupMMSId(), false);
        });


        // background selection
        String chatViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        if (chatViewType.equals("CONVERSATION_WHATSAPP_STYLE") ||
                 chatViewType.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            Glide.with(this).
                    load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg)
                    .into(chatBackground);
        } else {
            if (memeiSMSConversation.getBackground() != null) {
                Glide.with(this).load(memeiSMSConversation.getBackground()).into(chatBackground);
            }
        }

        // colors
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", memeiSMSConversation.getIncomingColor());
        colors.put("OUTGOING", memeiSMSConversation.getOutGoingColor());
        chatAdapter.setBubbleColors(colors);
        groupChatAdapter.setBubbleColors(colors);

        // More than one fake user attaches the group adapter, and zero or one keeps the plain
        // adapter. For example, two fake users select group rendering, while one fake user still
        // sends group MMS but shows the plain adapter.
        if (convFakeUsers.size() > 1) {
            chatRecycler.setAdapter(groupChatAdapter);
        } else {
            chatRecycler.setAdapter(chatAdapter);
        }

        // The first page is reloaded on each resume so that messages synced while the screen was
        // away appear.
        paginationManager.fetchInitialData();
        String firstChatMessageId = smsDbHelper.getFirstMessage(memeiSMSConversation.getDBId());
        chatAdapter.setFirstMessageId(firstChatMessageId);
        groupChatAdapter.setFirstMessageId(firstChatMessageId);
    }

    /**
     * Plays the send sound for "me" and the receive sound for any other sender id, unless the
     * audio-bubble preference, on by default, is turned off. Each player releases itself on
     * completion so that repeated sends don't pile up players.
     */
    private void messagePostSound(String sender) {
        if (!Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true)) {
            return;
        }
        if (sender.equals("me")) {
            MediaPlayer sentMessageSound = MediaPlayer.create(this, R.raw.imessagesend);
            sentMessageSound.setOnCompletionListener(MediaPlayer::release);
            sentMessageSound.start();
        } else {
            MediaPlayer receivedMessageSound = MediaPlayer.create(this, R.raw.imessagereceive);
            receivedMessageSound.setOnCompletionListener(MediaPlayer::release);
            receivedMessageSound.start();
        }
    }

    /**
     * With no messages it only shows a toast. The story theme skips manual picking by selecting
     * everything and opening the video type popup at once. Other themes enter selection mode so
     * the user can choose messages before pressing start.
     */
    private void prepVideoStartScreen() {
        if (chatMessages.size() > 0) {
            if (ThemeUtils.isStoryTheme()) {
                onSelectAll();
                onStartVideoPressed();
            } else {
                topBarManager.toggleTopBar();
                bottomBarManager.setCreateVideoMode();
                if (convFakeUsers.size() > 1) {
                    groupChatAdapter.changeSelectionMode(true);
                } else {
                    chatAdapter.changeSelectionMode(true);
                }
            }
        } else {
            Toast.makeText(this, "No Messages in Chat", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads three transparency preferences, each defaulting to 0, and converts them with
     * generateAlpha for the recycler, header shadow and bottom bar. The header blur is enabled
     * only while the header alpha is above 0.5, and the blur background's own alpha comes from
     * getBackgroundAlpha. Runs at creation and whenever the transparency popup closes.
     */
    private void readyTransparentBG() {
        int headerTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
        int bottomTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
        int recyclerTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);
        float recyclerAlpha = ConversationUtils.generateAlpha(recyclerTransparency);
        float topbarAlpha = ConversationUtils.generateAlpha(headerTransparency);
        float bottomBarAplha = ConversationUtils.generateAlpha(bottomTransparency);

        chatRecycler.setAlpha(recyclerAlpha);
        statusBar.setAlpha(headerTransparency);
        chatTopBarShadow.setAlpha(topbarAlpha);
        topBlurView.setBlurEnabled(topbarAlpha > 0.5);
        topBlurView.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(headerTransparency));
        bottomBarManager.setAlpha(bottomBarAplha);
        topBarManager.setAlpha(headerTransparency);
    }

    /**
     * Source 0 plays a stored video file, and any other source shows the live camera feed once
     * camera permission is granted. When the feature is disabled, playback stops and both views
     * are hidden. Runs on each resume and after the video settings popup closes.
     */
    private void readyBGVideo() {
        boolean isEnabled = memeiSMSConversation.isVideoBGEnabled();
        int source = memeiSMSConversation.getVideoBGSource();
        if (isEnabled) {
            if (source == 0) {
                chatVideo.setVisibility(View.VISIBLE);
                String videoFile = memeiSMSConversation.getVideoBGFile();
                // verify and check if the file exists else hide the video view
                File file = new File(videoFile);
                if (file.exists()) {
                    Uri uri = Uri.parse(file.getAbsolutePath());
                    chatVideo.setVideoURI(uri);
                    chatVideo.start();
                    // Looping is turned on once the player is prepared, so the clip restarts when
                    // it ends.
                    chatVideo.setOnPreparedListener(mp -> mp.setLooping(true));
                } else {
                    chatVideo.setVisibility(View.GONE);
                }
            } else {
                chatCamera.setVisibility(View.VISIBLE);
                checkCamPermission();
            }
        } else {
            if (chatVideo.isPlaying()) {
                chatVideo.stopPlayback();
            }
            chatVideo.setVisibility(View.GONE);
            chatCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Stops and releases any current player before anything else, so only one background track
     * exists; an empty path therefore ends with no audio at all. Playback needs read-storage
     * permission, and a denial shows a toast and leaves no player.
     */
    private void startBGAudio() {
        String audioFile = memeiSMSConversation.getAudioBGFile();
        if (backgroundAudioPlayer != null && backgroundAudioPlayer.isPlaying()) {
            backgroundAudioPlayer.stop();
        }
        if (backgroundAudioPlayer != null) {
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }
        if (!TextUtils.isEmpty(audioFile)) {
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) ->
                            scope.showRequestReasonDialog(deniedList, "Need storage permission to playback background audio", "OK", "Cancel"))
                    .onForwardToSettings((scope, deniedList) ->
                            scope.showForwardToSettingsDialog(deniedList, "You need to allow storage permission in Settings manually", "OK", "Cancel"))
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            File file = new File(audioFile);
                            try {
                                backgroundAudioPlayer = new MediaPlayer();
                                // prepare is a blocking call here, so an unreadable file throws
                                // IOException, which is only logged and leaves no audio playing.
                                backgroundAudioPlayer.setDataSource(file.getAbsolutePath());
                                backgroundAudioPlayer.prepare();
                                backgroundAudioPlayer.setLooping(true);
                                backgroundAudioPlayer.setOnPreparedListener(mp -> mp.start());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(this, "Unable to use this feature without storage permission", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * After CAMERA permission is granted, it waits for the camera provider on the main executor
     * and then binds the preview. A denial only shows a toast.
     */
    private void checkCamPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason((scope, deniedList) ->
                        scope.showRequestReasonDialog(deniedList, "Need camera permission to access the stream", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "You need to allow camera permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

                        cameraProviderFuture.addListener(() -> {
                            try {
                                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                                bindPreview(cameraProvider);
                            } catch (ExecutionException | InterruptedException e) {
                            }
                        }, ContextCompat.getMainExecutor(this));
                    } else {
                        Toast.makeText(this, "Unable to use this feature without camera permission", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Every earlier use case is unbound first so that a repeat call, which happens on each resume
     * with the camera source, doesn't stack bindings. getVideoBGCamera of 0 selects the back lens
     * and any other value the front lens. Preview, analysis and capture are bound to this
     * activity's lifecycle, so the camera stops along with it. Any failure, such as no lens facing
     * the requested way, shows the failure message.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider) {
        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector;

        boolean isBackCamera = memeiSMSConversation.getVideoBGCamera() == 0;
        int camera = isBackCamera ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;

        try {
            cameraSelector = new CameraSelector.Builder().requireLensFacing(camera).build();
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();

            ImageCapture.Builder builder = new ImageCapture.Builder();

            HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);

            // Query if extension is available.
            if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
                // Enable the extension if available.
                hdrImageCaptureExtender.enableExtension(cameraSelector);
            }

            // The capture rotation follows the display rotation at the moment of binding.
            final ImageCapture imageCapture = builder
                    .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();
            preview.setSurfaceProvider(chatCamera.getSurfaceProvider());

            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);

        } catch (Exception e) {
            Notifier.showMessage("Failed to start camera", false, this);
        }
    }

    /**
     * Toggles the photo toolbar. Opening it hides the keyboard, makes the text field unfocusable,
     * reloads the gallery, slides the toolbar up and anchors the recycler above it. Closing it
     * slides the toolbar down and makes the text field focusable by touch again. isGalleryVisible
     * records the new state.
     */
    private void openCameraToolBar() {
        RelativeLayout.LayoutParams migPhotoGalleryParam = (RelativeLayout.LayoutParams) chatRecycler.getLayoutParams();
        if (!isGalleryVisible) {
            EmojiEditText messageTextView = bottomBarManager.getMessageTextView();
            messageTextView.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(messageTextView.getWindowToken(), 0);
            }
            horizontalscrollview.setVisibility(View.INVISIBLE);
            bottomBarManager.setBlurViewVisibility(View.INVISIBLE);
            slideUp(horizontalscrollview);
            migPhotoGalleryParam.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_toolbar_scroll);
            memeiMediaGallery.reloadPhotos();
            isGalleryVisible = true;
        } else {
            slideDown(horizontalscrollview);
            migPhotoGalleryParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            horizontalscrollview.setVisibility(View.GONE);
            bottomBarManager.getMessageTextView().setFocusableInTouchMode(true);
            isGalleryVisible = false;
        }
        chatRecycler.setLayoutParams(migPhotoGalleryParam);
        // When messages exist, new match-parent params replace the ones set above, with a 600 px
        // bottom margin while the toolbar is open and 5 px otherwise. The list then jumps to the
        // last message so it stays in view.
        if (chatMessages.size() > 0) {
            RelativeLayout.LayoutParams paramsrlv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsrlv.setMargins(0, 0, 0, isGalleryVisible ? 600 : 5);
            chatRecycler.setLayoutParams(paramsrlv);
            chatRecycler.scrollToPosition(chatMessages.size() - 1);
        }
    }

    /**
     * Animates from the toolbar's height down to 0 over 500 ms. The view becomes visible when the
     * animation starts, and the bottom blur appears only at the end, which is why
     * openCameraToolBar hides it first.
     */
    public void slideUp(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, horizontalscrollview.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBarManager.setBlurViewVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);

    }

    /**
     * Moves the view down by its own height over 500 ms and sets it to GONE when the animation
     * ends, so it disappears only after sliding out.
     */
    public void slideDown(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);

    }

    /**
     * Sends each staged image as its own MMS: compressed, read fully into memory and attached with
     * the MIME type of the original URI. The count is captured before the loop so the send sound
     * plays only in the callback for the last index. The staged list, gallery selection and bottom
     * bar are reset right after the loop; each callback holds its own attachment reference, so
     * clearing the list doesn't affect it. A reload follows 2000 ms later.
     */
    private void sendMediaAttachments() {
        final int attachmentCount = stagedAttachments.size();
        for (int i = 0; i < stagedAttachments.size(); i++) {
            MemeiAttachment attachment = stagedAttachments.get(i);
            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
            sendSettings.setUseSystemSending(true);
            sendSettings.setDeliveryReports(true);
            // Any fake user at all makes the send a group MMS.
            if (convFakeUsers.size() > 0) {
                sendSettings.setGroup(true);
            }
            // Set up the address of the receiver even in a group conversation
            ArrayList<String> phones = memeiSMSConversation.getPhoneNumbers();
            String[] to = phones.toArray(new String[phones.size()]);
            Message message = new Message("", to);

            Transaction sendTransaction = new Transaction(this, sendSettings);

            // Generated addresses are added after the real numbers and replace the address array
            // given to the constructor. For example, numbers A and B with two fake users give four
            // addresses: A, B and one generated recipient per fake user.
            if (convFakeUsers.size() > 0) {
                for (MemeiConvUser user : convFakeUsers) {
                    String recipient = MMSUtils.generateFakeRecipient(user);
                    phones.add(recipient);
                }
                String[] mmsTo = phones.toArray(new String[phones.size()]);
                message.setAddresses(mmsTo);
            }
            int finalI = i;
            // The compressor hands the compressed URI to this callback. That URI is read in
            // 1024-byte chunks until read returns -1, so the whole image is in memory before
            // addMedia.
            ImageCompressor.compress(getContentResolver(), attachment.getFileURI(), false, uri -> {
                try (InputStream iStream = getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];
                    while ((nRead = iStream.read(data)) != -1) {
                        byteBuffer.write(data, 0, nRead);
                    }
                    message.addMedia(byteBuffer.toByteArray(), getContentResolver().getType(attachment.getFileURI()));
                    sendTransaction.sendNewMessage(message, threadId);
                    // Records the send time and the message text as the conversation's latest
                    // change. The text is empty for media-only messages.
                    smsDbHelper.updateSMSConversationModified(memeiSMSConversation.getTreadId(), new Date().getTime(), message.getText());

                    if (finalI == attachmentCount - 1) {
                        messagePostSound("me");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            });
        }
        stagedAttachments.clear();
        memeiMediaGallery.deselectAll();
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.revertImageStagedMode();

        new Handler().postDelayed(this::fetchMessages, 2000);
    }

    /**
     * Sends the staged audio as one MMS to the conversation's real numbers only, with no group
     * flag and no fake recipients. The file is read fully into memory through a file URI. On
     * success the sound plays, audio staging is reverted and a reload runs 2000 ms later. On any
     * failure only a toast is shown and the audio stays staged.
     */
    private void sendAudio() {
        File audioFile = bottomBarManager.getStagedAudio();
        com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
        sendSettings.setUseSystemSending(true);
        sendSettings.setDeliveryReports(true);
        // Set up the address of the receiver even in a group conversation
        ArrayList<String> phones = memeiSMSConversation.getPhoneNumbers();
        String[] to = phones.toArray(new String[phones.size()]);
        Message message = new Message("", to);
        Uri audioURI = Uri.fromFile(audioFile);
        Transaction sendTransaction = new Transaction(this, sendSettings);
        try (InputStream iStream =  getContentResolver().openInputStream(audioURI)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = iStream.read(data)) != -1) {
                byteBuffer.write(data, 0, nRead);
            }
            message.addAudio(byteBuffer.toByteArray());
            sendTransaction.sendNewMessage(message, threadId);
            smsDbHelper.updateSMSConversationModified(memeiSMSConversation.getTreadId(), new Date().getTime(), message.getText());
            messagePostSound("me");
            bottomBarManager.revertAudioStagedMode();

            new Handler().postDelayed(this::fetchMessages, 2000);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Text has priority: non-empty input is sent as text even when images or audio are staged.
     * Staged images are sent only when the text is empty, and staged audio only when there is
     * neither text nor images. With fake users the text is wrapped for group MMS, first converted
     * for the given sender id and then bundled with the fake users and a type of "centered" or
     * "text". If the wrapping throws JSONException, the plain text from the constructor is sent
     * instead.
     */
    private void sendMessage(String sender, boolean isCentered) {
        String text = bottomBarManager.getMessageText();
        if (!text.isEmpty()) {
            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
            sendSettings.setUseSystemSending(true);
            sendSettings.setDeliveryReports(true);
            if (convFakeUsers.size() > 0) {
                sendSettings.setGroup(true);
            }

            Transaction sendTransaction = new Transaction(this, sendSettings);
            // Set up the address of the receiver even in a group conversation
            ArrayList<String> phones = memeiSMSConversation.getPhoneNumbers();
            String[] to = phones.toArray(new String[phones.size()]);
            Message message = new Message(text, to);

            if (convFakeUsers.size() > 0) {
                for (MemeiConvUser user : convFakeUsers) {
                    String recipient = MMSUtils.generateFakeRecipient(user);
                    phones.add(recipient);
                }
                String[] mmsTo = phones.toArray(new String[phones.size()]);
                message.setAddresses(mmsTo);
                try {
                    String processedText = MMSUtils.convertToMMSProtocol(sender, text);
                    processedText = MMSUtils.createGroupMMSBodyBundle(processedText, isCentered ? "centered" : "text", convFakeUsers);
                    message.setText(processedText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sent and delivered statuses come back by explicit broadcast to the app's own
            // receiver classes. Only text sends set these broadcasts.
            sendTransaction.setExplicitBroadcastForSentSms(new Intent(this, SMSStatusSentReceiver.class));
            sendTransaction.setExplicitBroadcastForDeliveredSms(new Intent(this, SMSStatusDeliveredReceiver.class));
            try {
                sendTransaction.sendNewMessage(message, threadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A send exception is logged only; the conversation time is still updated, the sound
            // plays and the input is cleared.
            smsDbHelper.updateSMSConversationModified(memeiSMSConversation.getTreadId(), new Date().getTime(), message.getText());

            messagePostSound("me");
            // reset the text
            bottomBarManager.setMessageText("");

            new Handler().postDelayed(this::fetchMessages, 2000);
        } else if(stagedAttachments.size() > 0){
            sendMediaAttachments();
        } else if(bottomBarManager.getStagedAudio() != null){
            sendAudio();
        }
    }

    /**
     * Cancels the acknowledgement timer so that no pending task opens a popup on a finished
     * activity. It then stops every audio bubble still playing in either adapter and releases the
     * background player. Holders scrolled off screen come back null from
     * findViewHolderForAdapterPosition and are skipped.
     */
    @Override
    protected void onDestroy() {
        if (acknowledgeTimeout != null) {
            acknowledgeTimeout.cancel();
        }
        Set<Integer> playingPos = chatAdapter.getPlayingAudioMessages();
        if (playingPos.size() > 0) {
            for (int position: playingPos) {
                AudioViewHolder holder = (AudioViewHolder) chatRecycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.stopAudio(true);
                }
            }
        }

        playingPos = groupChatAdapter.getPlayingAudioMessages();
        if (playingPos.size() > 0) {
            for (int position: playingPos) {
                AudioViewHolder holder = (AudioViewHolder) chatRecycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.stopAudio(true);
                }
            }
        }
        if (backgroundAudioPlayer != null && backgroundAudioPlayer.isPlaying()) {
            backgroundAudioPlayer.stop();
        }
        if (backgroundAudioPlayer != null) {
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }
        softInputAssist.onDestroy();
        super.onDestroy();
    }

    /**
     * Registers this activity with the application as the SMS/MMS listener for this thread and as
     * the external-app acknowledgement listener. It then reloads the conversation info and the
     * background video, so changes made on other screens, such as the contact editor, show up on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        softInputAssist.onResume();
        statusBar.init(SMSChat.this, true);
        MemeiApplication.getInstance().setSMSMMSListener(this,threadId, false);
        MemeiApplication.getInstance().setExternalAppAckListener(this);
        populateConversationInfo();
        readyBGVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }


    /**
     * Handles results started with request codes rather than the registered launchers. Code 7890
     * stages a recorded clip under the same 60000 ms limit as picked audio. Codes 4501 and 4502
     * pass a picked audio or video file to the settings popup hooks, which are set only once those
     * popups have been opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 7890 && data != null) {
                // Audio recording results
                String recordingPah = data.getStringExtra("recordingPath");
                File audioFile = new File(recordingPah);
                // A file from this app's own storage is not taken.
                if (ExternalCommunicationUtils.isPrivateFile(this, audioFile)) return;
                if (AudioUtils.getAudioFileDuration(audioFile) <= 60000){
                    bottomBarManager.setAudioStageMode(audioFile);
                } else {
                    Toast.makeText(this, String.format("Please select audio file with duration less than %d minute", 1), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 4501 && data != null) {
                // Select an audio file results
                Uri audioURI = data.getData();
                File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(audioURI, this));
                audioBGSettingReverseResults.onFilePicked(audioFile);
            } else if (requestCode == 4502 && data != null) {
                // Select a video file results
                Uri videoURI = data.getData();
                File videoFile = new File(ConversationUtils.getRealPathFromVideoURI(videoURI, this));
                videoBGSettingReverseResults.onFilePicked(videoFile);
            }
        }
    }

    @Override
    public void onSendStickerPressed() {
    }

    @Override
    public void onSendPhotoPressed() {
        // The photo toolbar opens only after camera access is confirmed.
        PermissionUtils.checkCameraAccess(this, this::openCameraToolBar);
    }

    @Override
    public void onSharePressed() {
    }

    /**
     * MY_MESSAGE and CENTER_MESSAGE both send as the given posting user and differ only in the
     * centered flag. OTHER_MESSAGE with text opens the sender picker when there are fake users and
     * otherwise sends as "me". Without text it sends only staged images, so staged audio is never
     * sent through this action.
     */
    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION messageAction, String asPostingUserId) {
        switch (messageAction) {
            case MY_MESSAGE:
                sendMessage(asPostingUserId, false);
                break;
            case CENTER_MESSAGE:
                sendMessage(asPostingUserId, true);
                break;
            case OTHER_MESSAGE:
                if (!bottomBarManager.getMessageText().isEmpty()) {
                    if ((convFakeUsers.size() > 0)) {
                        groupSenderSelectPopup.show();
                    } else {
                        sendMessage("me", false);
                    }
                } else {
                    if (stagedAttachments.size() > 0) {
                        sendMediaAttachments();
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onMicPressed() {
        // Audio read permission is required before the type popup appears. Its callback opens a
        // chooser over the audio media store, and the result goes to attachAudioResultIntent.
        PermissionUtils.checkReadMediaAudios(this, () -> new AudioTypePopup(this, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            attachAudioResultIntent.launch(Intent.createChooser(intent, "Select an audio file"));
        }));
    }

    @Override
    public void onDeletePressed() {
        // Deletes each message selected in the visible adapter from the local database, when it
        // has a local id, and from the system thread, then leaves selection mode.
        topBarManager.toggleTopBar();
        for (int i =0; i < chatMessages.size(); i++) {
            MemeiMessage message = chatMessages.get(i);
            boolean toOperate;
            if (convFakeUsers.size() > 1) {
                toOperate = groupChatAdapter.getSelections().containsKey(message.getId());
            } else {
                toOperate = chatAdapter.getSelections().containsKey(message.getId());
            }
            if (toOperate) {
                String localMessageId = chatMessages.get(i).getLocalId();
                if (!TextUtils.isEmpty(localMessageId)) {
                    dbHelper.deleteConversationMessage(localMessageId);
                }
                // The id is parsed as a long, so every selected message must carry a numeric
                // system id. The attachment flag is passed on to the delete call.
                ThreadUtils.deleteMessage(Long.parseLong(message.getId()), message.hasAttachments());
                chatMessages.remove(i);
                if (convFakeUsers.size() > 1) {
                    groupChatAdapter.notifyItemRemoved(i);
                } else {
                    chatAdapter.notifyItemRemoved(i);
                }
                // Stepping i back after a removal makes the loop check the same index again, which
                // now holds the next message. For example, with messages 2 and 3 selected, index 2
                // is removed, the old 3 moves to 2, i drops to 1 and the increment brings it back
                // to 2, so that message is removed as well.
                i--;
            }
        }
        bottomBarManager.setBulkMessageActionVisibility(false);
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.changeSelectionMode(false);
        } else {
            chatAdapter.changeSelectionMode(false);
        }
    }

    @Override
    public void onStartVideoPressed() {
        // At least two messages must be selected; one or none shows the toast. The selected ids,
        // the conversation DB id and the thread id go to the recording screen that matches the
        // adapter choice. The popup sets the speed extra: -1 for manual, -2 for touch, or the
        // chosen speed for auto. Each path passes isAuto as isRecording and finishes this
        // activity.
        HashMap<String, Boolean> msgsMap = convFakeUsers.size() > 1 ? groupChatAdapter.getSelections() : chatAdapter.getSelections();
        if (msgsMap.size() > 1) {
            Set<String> set = msgsMap.keySet();
            String[] msgIds = set.toArray(new String[set.size()]);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgIds", msgIds);
            boolean isGroupedChat = convFakeUsers.size() > 1;
            Intent intent = new Intent(this, isGroupedChat ?  RecordGroupChat.class : RecordChat.class);
            intent.putExtras(bundle);
            intent.putExtra("ID", memeiSMSConversation.getDBId());
            intent.putExtra("smsThreadId", threadId);
            new VideoTypePopup(this, new VideoTypePopup.VideoTypePopupCallbacks() {
                @Override
                public void onManual(boolean isAuto) {
                    intent.putExtra("speed", -1);
                    intent.putExtra("isRecording", isAuto);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAuto(boolean isAuto) {
                    new VideoSpeedPopup(SMSChat.this, selectedSpeed -> {
                        intent.putExtra("speed", selectedSpeed);
                        intent.putExtra("isRecording", isAuto);
                        startActivity(intent);
                        finish();
                    });

                }

                @Override
                public void onTouch(boolean isAuto) {
                    intent.putExtra("speed", -2);
                    intent.putExtra("isRecording", isAuto);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            Toast.makeText(this, "Select messages to start video", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void onSelectAll() {
        // Selects every message in the adapter that the fake-user count selects, the same adapter
        // onStartVideoPressed reads selections from.
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.selectAllMessage();
        } else {
            chatAdapter.selectAllMessage();
        }
    }

    @Override
    public void onCancel() {
        // Leaves selection mode on the visible adapter, hides the video start and bulk actions,
        // and rebuilds the app bar that onMessageSelectMode hid.
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.changeSelectionMode(false);
        } else {
            chatAdapter.changeSelectionMode(false);
        }
        bottomBarManager.hideStartVideo();
        bottomBarManager.setBulkMessageActionVisibility(false);
        //set app bar facility
        bottomBarManager.populateAppBar(chatRecycler);
    }

    @Override
    public void onActionMenu(View anchorView) {
        // Builds the themed overflow menu. Each item either opens a popup or changes a setting,
        // and the listener always returns true to consume the click.
        PopupMenu menu = new PopupMenu(this, anchorView);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.sms_chat_menu_options, menu.getMenu());
        PopupMenu themedMenu = ThemeUtils.getThemedChatMenu(menu);
        UIUtils.injectMenuIcons(themedMenu, this);
        themedMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.ai_duplicate:
                    // duplicate as an AI chat
                    if (ConversationUtils.isEligibleForAiDuplicateChat(memeiSMSConversation, convPhoneContacts)) {
                        // The loader stays up until the duplicate either succeeds, which opens the
                        // new AI chat and finishes this screen, or fails, which tells running out
                        // of credits apart from other failures.
                        ProgressDialog loader = new ProgressDialog(SMSChat.this);
                        loader.setTitle("Creating AI Chat");
                        loader.setMessage("Please wait...");
                        loader.show();

                        ArrayList<MemeiMessage> aiChatMsgs = smsDbHelper.getMessagesWithDirection(memeiSMSConversation.getDBId(),
                                threadId, null, false, false, 2000);
                        ConversationUtils.createAIDuplicateChat(convPhoneContacts, aiChatMsgs, true, new ConversationUtils.CreateAIChatEvents() {
                            @Override
                            public void onSuccess(String conversationID, boolean isGroupedChat) {
                                Intent intent = new Intent(SMSChat.this, AIChat.class);
                                intent.putExtra("conversationID", conversationID);
                                intent.putExtra("isGrouped", isGroupedChat);
                                loader.dismiss();
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(boolean insufficientCredits) {
                                loader.dismiss();
                                Toast.makeText(SMSChat.this,
                                        insufficientCredits ? "Out of Memi Credits. Please add Memi Credits and try again" :
                                                "Failed to duplicate as an AI chat", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(SMSChat.this, "Conversation is not eligible to duplicate as an AI chat", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.app_bar_option:
                    // Flips the app bar preference, off by default, and rebuilds the bar to match.
                    Prefs.putBoolean(SharedPreferences.CHAT_APP_BAR, !Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false));
                    bottomBarManager.populateAppBar(chatRecycler);
                    break;
                case R.id.background:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    selectChatBGResultIntent.launch(intent);
                    break;
                case R.id.bubbleStyle:
                    new MemeiBubbleDesign(this);
                    break;
                case R.id.edit_user:
                    // only a valid one-to-one phone contact can be edited
                    if (!memeiSMSConversation.isMemiMMSGroup() && convFakeUsers.size() <= 0
                            && convPhoneContacts.get(0).isValid()) {
                        Intent editContactScreen = new Intent(SMSChat.this, EditPhoneContact.class);
                        editContactScreen.putExtra("phone", convPhoneContacts.get(0).getPhoneNumber());
                        startActivity(editContactScreen);
                    } else {
                        Toast.makeText(this, "Can't update this contact", Toast.LENGTH_LONG).show();

                    }
                    break;
                case R.id.make_video_options:
                    new VideoSettingsDialog(SMSChat.this);
                    break;
                case R.id.makevideo:
                    // Audio recording permission is checked before video selection starts.
                    PermissionUtils.checkRecordAudio(this, this::prepVideoStartScreen);
                    break;
                case R.id.set_notification:
                    // Setting a notification count requires membership. After a change, the top
                    // bar count is refreshed with a null argument.
                    UIUtils.checkMemberShip(SMSChat.this, () -> {
                        new NotificationCountPopup(SMSChat.this, () -> {
                            // modify top bar notification count
                            topBarManager.setNotificationCount(null);
                        }).show();
                    });
                    break;
                case R.id.audioBackground:
                    // Audio and video backgrounds exclude each other, so with video enabled only
                    // an info popup is shown. Otherwise any playing track is stopped while the
                    // popup is open. Choosing a new file stores the path on the in-memory
                    // conversation and restarts playback through startBGAudio.
                    if (memeiSMSConversation.isVideoBGEnabled()) {
                        new InfoPopup(SMSChat.this, "Disable video background", "Make sure to disable video background option to use this feature");
                    } else {
                        PermissionUtils.checkReadMediaAudios(this, () -> {
                            if (backgroundAudioPlayer != null && backgroundAudioPlayer.isPlaying()) {
                                backgroundAudioPlayer.stop();
                            }
                            new AudioBGSettingsPopup(SMSChat.this, memeiSMSConversation.getDBId(), memeiSMSConversation.getAudioBGFile(),
                                    new AudioBGSettingsPopup.AudioBGSettingsFilePick() {
                                        @Override
                                        public void onInit(AudioBGSettingsPopup.AudioBGSettingReverseResults reverseResults) {
                                            audioBGSettingReverseResults = reverseResults;
                                        }

                                        @Override
                                        public void onNewAudioSetting(boolean fromMemi, String audioPath) {
                                            memeiSMSConversation.setAudioBGFile(audioPath);
                                            startBGAudio();
                                        }
                                    });

                        });
                    }
                    break;
                case R.id.videoBackground:
                    // The popup's reverse-results hook is kept for request code 4502. When the
                    // popup is dismissed, the conversation is reloaded from the database, because
                    // the popup stores its settings there, and readyBGVideo applies them.
                    new VideoBGSettingsPopup(SMSChat.this, memeiSMSConversation.getDBId(), memeiSMSConversation.isVideoBGEnabled(),
                            memeiSMSConversation.getVideoBGSource(), memeiSMSConversation.getVideoBGFile(), videoBGSettingReverseResults -> SMSChat.this.videoBGSettingReverseResults = videoBGSettingReverseResults).setOnDismissListener(dialog -> {
                        memeiSMSConversation = (MemeiSMSConversation) smsDbHelper.getConversation(threadId);
                        readyBGVideo();
                    });
                    break;
                case R.id.transparency:
                    // The transparency values are reapplied once the popup closes.
                    new TransparencyPopup(this).setOnDismissListener(dialog -> readyTransparentBG());
                    break;
                case R.id.set_message_colors:
                    // Both colours are saved to the database, and a 0 from the picker leaves that
                    // side at 0 in the map. For example, outgoing 0xFF2196F3 with incoming 0 gives
                    // OUTGOING 0xFF2196F3 and INCOMING 0. Only the adapter currently shown gets
                    // the new map; the other one gets the saved colours on the next
                    // populateConversationInfo.
                    new ConversationColorPicker(SMSChat.this, (outgoing, incoming) -> {
                        dbHelper.updateConversationColours(outgoing, incoming, memeiSMSConversation.getDBId());
                        HashMap<String, Integer> colors = new HashMap<>();
                        colors.put("INCOMING", 0);
                        colors.put("OUTGOING", 0);
                        if (outgoing != 0) colors.put("OUTGOING", outgoing);
                        if (incoming != 0) colors.put("INCOMING", incoming);
                        if (convFakeUsers.size() > 1) {
                            groupChatAdapter.setBubbleColors(colors);
                        } else {
                            chatAdapter.setBubbleColors(colors);
                        }
                    });
                    break;
                case R.id.set_battery:
                    new BatteryLevelPopup(SMSChat.this, new BatteryLevelPopup.BatteryLevelPopupEvents() {
                        @Override
                        public void onChange(int level) {
                            // The status bar is set up again so it shows the new battery level.
                            statusBar.init(SMSChat.this, true);
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    break;
                case R.id.set_time:
                    // The status bar is set up again after the time is changed.
                    new TimeSetPopup(SMSChat.this, () -> statusBar.init(SMSChat.this, true));
                    break;
                case R.id.read_tag_options:
                    // Read tag settings can affect any row, so the whole visible list is redrawn
                    // when the dialog closes.
                    new ReadTagOptions(SMSChat.this, getSupportFragmentManager()).setOnDismissListener(dialog -> {
                        if (convFakeUsers.size() > 1) {
                            groupChatAdapter.notifyDataSetChanged();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case R.id.pins:
                    new MessagePinsDialog(this, memeiSMSConversation.getDBId(), new MessagePinsDialog.MessagePinDialogEvents() {
                        @Override
                        public void pinPressed(String msgId) {
                            // Jumping to a pin is left to the pagination manager, which locates
                            // the message by its id.
                            paginationManager.scrollToMessageById(msgId);
                        }

                        @Override
                        public void pinDeleted(String msgId) {

                        }
                    });
                    break;

            }
            return true;
        });
        themedMenu.show();
    }

    /*----------------------------------------------------Chat adapter events------------------------------------------------*/
    @Override
    public void onRetry(MemeiMessage message, int position) {
        // Only messages with text can be retried. The failed row is removed from the system thread
        // and from the local database, its text is put back in the input and it is sent again as
        // "me" through the normal MY_MESSAGE path. The list refresh comes from that send's delayed
        // fetch, not from this method.
        if (!TextUtils.isEmpty(message.getContent())) {
            ThreadUtils.deleteMessage(Long.parseLong(message.getId()), message.hasAttachments());
            String localMessageId = message.getLocalId();
            if (!TextUtils.isEmpty(localMessageId)) {
                dbHelper.deleteConversationMessage(localMessageId);
            }
            Toast.makeText(this, "Sending...", Toast.LENGTH_LONG).show();
            bottomBarManager.setMessageText(message.getContent());
            onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, "me");
        }
    }

    @Override
    public void onMessageEdit(MemeiMessage message, int position) {
    }

    @Override
    public void onMessageDelete(int position) {
        // Removes one message: the local row when a local id exists, the system row by its numeric
        // id, then the list entry, followed by the notification on the adapter in use. The
        // position must still match chatMessages.
        MemeiMessage message = chatMessages.get(position);
        String localMessageId = chatMessages.get(position).getLocalId();
        if (!TextUtils.isEmpty(localMessageId)) {
            dbHelper.deleteConversationMessage(localMessageId);
        }
        ThreadUtils.deleteMessage(Long.parseLong(message.getId()), message.hasAttachments());
        chatMessages.remove(position);
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.notifyItemRemoved(position);
        } else {
            chatAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onMessageUpdate(MemeiMessage message, int position) {
        // createOrUpdateSMSMessage returns the local row id. Storing it on the message lets later
        // updates and deletes reach the same local row.
        long dbId = smsDbHelper.createOrUpdateSMSMessage(threadId, message, memeiSMSConversation.getDBId());
        message.setLocalId(String.valueOf(dbId));
        chatMessages.set(position, message);
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.notifyItemChanged(position);
        } else {
            chatAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onMessageSelectMode() {
        //toggle the top bar to its depend color
        topBarManager.toggleTopBar();
        // Selection mode hides the app bar, and onCancel rebuilds it.
        bottomBarManager.setBulkMessageActionVisibility(true);
        if (convFakeUsers.size() > 1) {
            groupChatAdapter.changeSelectionMode(true);
        } else {
            chatAdapter.changeSelectionMode(true);
        }
        bottomBarManager.setAppBarVisibility(false);
    }

    @Override
    public void onMessageColorChange(MemeiMessage message, int position) {
        // open a color picker
        new BubbleColorPicker(SMSChat.this, color -> {
            // The colour is saved the same way onMessageUpdate saves a message, so the message
            // gains or keeps its local row id.
            message.setBubbleColor(color);
            long dbId = smsDbHelper.createOrUpdateSMSMessage(threadId, message, memeiSMSConversation.getDBId());
            message.setLocalId(String.valueOf(dbId));
            chatMessages.set(position, message);
            if (convFakeUsers.size() > 1) {
                groupChatAdapter.notifyItemChanged(position);
            } else {
                chatAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onCall(String phone, long msgTime) {
    }

    @Override
    public void onMessagesSwap(int fromPos, int toPos) {
    }

    @Override
    public void onResetMessageView() {
    }

    @Override
    public void onImageSelect() {
    }

    @Override
    public void onMakeNotification(long timeStamp, int position) {
        // Broadcasts the message as a scheduled notification for an external notifier app, then
        // waits ExternalApps.ACKNOWLEDGE_WAIT_TIME for that app to reply. The sender appears as
        // "You" for "me" and as the sender id otherwise, and the text comes from
        // generateLastMessage.
        MemeiMessage message = chatMessages.get(position);
        boolean fromMe = message.getSenderId().equals("me");
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeStamp);
        // getDate carries the timestamp with the second, minute, HOUR and millisecond fields set
        // to zero, while getTime carries the raw timestamp.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MILLISECOND, 0);

        Intent mIntent = new Intent();
        mIntent.setAction("com.fakesms.datapassreciver");
        mIntent.putExtra("getName", "Messages");
        mIntent.putExtra("getNumber", fromMe ? "You" : message.getSenderId());
        mIntent.putExtra("getSmsMsg", ConversationUtils.generateLastMessage(message));
        mIntent.putExtra("getDate", now.getTimeInMillis());
        mIntent.putExtra("getTime", timeStamp);
        mIntent.putExtra("packagename", getPackageName());
        mIntent.putExtra("getRingtone", "");
        mIntent.putExtra("isIsschedule", true);
        mIntent.putExtra("acknowledge", "e.memeimessage.app.acknowledge");
        try{
            // Looks up this app's own package info. If that throws, the image extra is sent empty.
            getPackageManager().getApplicationInfo(getPackageName(), 0);
            mIntent.putExtra("getImage", Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131232658").toString());
        }catch( Exception e ) {
            mIntent.putExtra("getImage", "");
        }
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a receiver app that is installed
        // but stopped.
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(mIntent);
        // The flag stays true until onAcknowledge clears it. When the task runs, true means no
        // reply arrived and the user is prompted to launch the notifier app, while false shows a
        // success message.
        isExAppTransmitted = true;
        // One Timer is created lazily and reused, so each request schedules one more task on it.
        // onDestroy cancels the timer together with every pending task.
        if (acknowledgeTimeout == null) {
            acknowledgeTimeout = new Timer();
        }
        acknowledgeTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so the popup and toasts are
                // posted to the main thread.
                runOnUiThread(() -> {
                    if (isExAppTransmitted) {
                        new ExAppLaunchPopup(SMSChat.this, "com.meminotify.app", "MemiNotify").show();
                        Toast.makeText(SMSChat.this, "MemiNotify app is needs to be running", Toast.LENGTH_SHORT).show();
                    } else {
                        Notifier.showMessage("Notification successfully created", true, SMSChat.this);
                    }
                });
            }
        }, ExternalApps.ACKNOWLEDGE_WAIT_TIME);
    }

    /*----------------------------------------------------Photo Gallery Events -----------------------------------------------*/

    @Override
    public void onImageSelected(String path, int position) {
        // The gallery position is stored on the attachment so that onRemoveSelected and the
        // gallery can match it later. The strip scrolls to the newest item and the bottom bar
        // enters image-staged mode.
        MemeiAttachment attachment = new MemeiAttachment(path, position, Conversation.MEDIA_TYPE.IMAGE);
        attachment.setFileURI(Uri.fromFile(new File(path)));
        stagedAttachments.add(attachment);
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.getStagedListRecycler().scrollToPosition(stagedAttachments.size() - 1);
        bottomBarManager.setImageStagedMode();
    }

    @Override
    public void onRemoveSelected(int position) {
        // Removes every staged attachment taken from the given gallery position. i steps back
        // after each removal so the item that shifted into that index is checked too. The strip is
        // hidden once nothing is staged.
        for (int i = 0; i < stagedAttachments.size(); i++) {
            if (stagedAttachments.get(i).getPosition() == position) {
                stagedAttachments.remove(i);
                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                if (stagedAttachments.size() == 0) {
                    bottomBarManager.setStagedListVisibility(false);
                }
                i--;
            }
        }
    }

    /*----------------------------------------------------Staged Image Events -----------------------------------------------*/

    @Override
    public void onRemoveLoadedImage(int position, int gPosition) {
        // position indexes the staged list, and gPosition indexes the gallery. When the last image
        // is removed, image-staged mode ends and any edit is dropped by resetting
        // editingMsgPosition to -1.
        stagedAttachments.remove(position);

        // bottom bar update
        if (stagedAttachments.size() == 0) {
            bottomBarManager.revertImageStagedMode();
            if (editingMsgPosition >= 0) {
                editingMsgPosition = -1;
            }
        }
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        memeiMediaGallery.deselectImage(gPosition);
    }


    /*----------------------------------------------------external app listener -----------------------------------------------*/
    @Override
    public void onAcknowledge() {
        // Called when the notifier app replies. Clearing the flag makes the pending timer task
        // report success.
        isExAppTransmitted = false;
    }


    /*---------------------------------------------SMS/MMS receivers --------------------------------------------*/
    @Override
    public void onNewMMSReceived(String senderId, String text, long smsThreadId) {
        // MMS for other threads are ignored. For this thread the list is fetched again on the UI
        // thread, because the callback's sender and text are not used. The list then scrolls to
        // the end and the thread is marked read.
        if (memeiSMSConversation.getTreadId() == smsThreadId){
            // rebind
            runOnUiThread(() -> {
                fetchMessages();
                new SMSThreadSyncTask(this, null).execute(smsThreadId);
                chatRecycler.scrollToPosition(chatMessages.size() - 1);
                new ThreadMarkAsReadTask().execute(smsThreadId);
            });
        }
    }

    @Override
    public void onNewSMSReceived(String senderId, String body, long smsThreadId, long msgId) {
        if (memeiSMSConversation.getTreadId() == smsThreadId){
            // rebind
            MemeiMessage msg = new MemeiMessage(senderId, body, "text");
            msg.setId(String.valueOf(msgId));
            chatMessages.add(msg);
            if (convFakeUsers.size() > 1) {
                groupChatAdapter.notifyItemInserted(chatMessages.size() - 1);
            } else {
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
            }
            messagePostSound(senderId);
            chatRecycler.scrollToPosition(chatMessages.size() - 1);
            new ThreadMarkAsReadTask().execute(smsThreadId);
            new SMSThreadSyncTask(this, null).execute(smsThreadId);
        }
    }

    @Override
    public void onSMSStatusReceived(long msgId, int status) {
        // Status changes are shown by fetching and syncing this activity's whole thread again;
        // msgId and status are not used to update a single row.
        runOnUiThread(() -> {
            fetchMessages();
            new SMSThreadSyncTask(this, null).execute(threadId);
        });
    }

    @Override
    public void onSMSDeliveredReceived(long msgId, int status) {
        // A delivery report reloads and resyncs the whole thread in the same way as a sent status.
        runOnUiThread(() -> {
            fetchMessages();
            new SMSThreadSyncTask(this, null).execute(threadId);
        });
    }

    @Override
    public void onMMSSentReceived() {
        // A sent MMS has no id in the callback, so the whole thread is fetched and synced again on
        // the UI thread.
        runOnUiThread(() -> {
            fetchMessages();
            new SMSThreadSyncTask(this, null).execute(threadId);
        });
    }
}
