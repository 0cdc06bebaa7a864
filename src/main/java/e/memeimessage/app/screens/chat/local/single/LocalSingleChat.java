/*
 * Runs the screen for one locally stored one-to-one conversation. Messages are loaded from the
 * database into one shared list that both the chat adapter and the pagination manager read; sends,
 * edits, deletes and swaps write the database row and then notify the adapter. Text, images,
 * videos, stickers and audio are first staged through the bottom bar manager, and sendMessage
 * turns them into typed messages. Picker, camera and crop results come back through registered
 * launchers or onActivityResult. Background video, camera or audio is re-applied on each resume,
 * and notification and call requests are broadcast to companion apps and confirmed by an
 * acknowledgement callback.
 */
package e.memeimessage.app.screens.chat.local.single;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.MenuInflater;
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
import androidx.appcompat.app.AlertDialog;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.permissionx.guolindev.PermissionX;
import com.pixplicity.easyprefs.library.Prefs;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.adapter.ImojiAdapter;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;
import e.memeimessage.app.adapter.StagedAttachmentsAdapter;
import e.memeimessage.app.adapter.viewHolders.AudioViewHolder;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.AIChat;
import e.memeimessage.app.screens.chat.local.LocalChatProfile;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.util.AudioUtils;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalAppAckReceiver;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SoftInputAssist;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.chat.LocalChatPaginationManager;
import e.memeimessage.app.util.chat.WrapContentLinearLayoutManager;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.AudioBGSettingsPopup;
import e.memeimessage.app.view.AudioTypePopup;
import e.memeimessage.app.view.BackupOptionsPopup;
import e.memeimessage.app.view.BatteryLevelPopup;
import e.memeimessage.app.view.BubbleColorPicker;
import e.memeimessage.app.view.ConversationColorPicker;
import e.memeimessage.app.view.ExAppLaunchPopup;
import e.memeimessage.app.view.ImageImportDialog;
import e.memeimessage.app.view.InfoPopup;
import e.memeimessage.app.view.MemeiBubbleDesign;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiVideoView;
import e.memeimessage.app.view.MessagePinsDialog;
import e.memeimessage.app.view.NotificationCountPopup;
import e.memeimessage.app.view.ReadTagOptions;
import e.memeimessage.app.view.ReplaceImagePopup;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the gallery, staged strip, sticker grid, chat adapter, top
 * and bottom bars and the acknowledgement receiver, so those components call back into this
 * activity directly.
 */
public class LocalSingleChat extends AppCompatActivity implements PhotoGalleryAdapter.PhotoSelections,
        StagedAttachmentsAdapter.StagedAttachmentEvents, ImojiAdapter.StickerSelections,
        ChatAdapter.ChatAdapterEventListener, AppleChatBottomBar.BottomBarEvents,
        AppleTopBar.TopBarEvents, ExternalAppAckReceiver.ExAppCommunicationAckListener {
    /**
     * Request code checked in onActivityResult; that branch expects the camera thumbnail Bitmap
     * under the "data" extra.
     */
    private static final int CAMERA_REQUEST_CODE = 3;

    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;

    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;

    @BindView(R.id.chat_memei_gallery)
    MemeiMediaGallery memeiMediaGallery;

    @BindView(R.id.chat_stickerLayout)
    LinearLayout stickerLayout;

    @BindView(R.id.photos_option)
    CardView photoOption;

    @BindView(R.id.videos_option)
    CardView videoOption;

    @BindView(R.id.memi_profile_ai_generate)
    CardView aiGenerateOption;

    @BindView(R.id.chatscreen)
    ImageView chatBackground;

    @BindView(R.id.imoji_recyclerview)
    RecyclerView imoji_recyclerview;

    @BindView(R.id.topBlurView)
    BlurView topBlurView;

    /**
     * Live camera preview shown behind the chat when the video background source is not 0;
     * bindPreview attaches it to the camera.
     */
    @BindView(R.id.chat_bg_camera)
    PreviewView chatCamera;

    @BindView(R.id.down_arroaw)
    ImageView down_arroaw;

    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;

    @BindView(R.id.battery_action)
    FrameLayout battery_action;

    @BindView(R.id.root)
    ViewGroup root;

    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;

    @BindView(R.id.chat_bottom_toolbar_scroll)
    HorizontalScrollView horizontalscrollview;

    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;

    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;

    @BindView(R.id.chat_top_bar_shadow)
    View chatTopBarShadow;

    @BindView(R.id.sheet_expand_icon)
    ImageView sheet_expand_icon;

    /**
     * Plays the conversation's saved video file in a loop when the video background source is 0.
     */
    @BindView(R.id.chat_video_bg)
    MemeiVideoView chatVideo;

    // region variables
    private SoftInputAssist softInputAssist;
    private Dialog slideDialog;
    /**
     * Tracks whether the sticker sheet was raised to the 1400 px peek by a stickerLayout tap; the
     * sheet callback resets it to false whenever the sheet becomes hidden.
     */
    private boolean expanded = false;
    private BottomSheetBehavior sheetBehavior;

    /**
     * Checked at startup by requestPermissions; only the ones not yet granted are actually
     * requested.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MemeiDB dbHelper;
    /**
     * The one list shared by reference with chatAdapter and paginationManager; each add, remove or
     * set here must be followed by the matching adapter notify so list and views stay aligned.
     */
    private ArrayList<MemeiMessage> chatMessages;
    private ArrayList<MemeiConvUser> memeiConvUsers;
    /**
     * Media waiting to be sent or, during an edit, the single replacement image; edit handling
     * reads only index 0. It is created in prepareUIElements.
     */
    private ArrayList<MemeiAttachment> stagedAttachments;
    private String conversationId;
    /**
     * Sticker value chosen in onStickerSelected and read by sendSticker.
     */
    private Integer imo;
    public StagedAttachmentsAdapter stagedAttachmentsAdapter;
    private MemeiBottomBarManager bottomBarManager;
    private MemeiTopBarManager topBarManager;
    private MemeiConversation memeiConversation;
    private ActivityResultLauncher<Intent> attachImageResultIntent;
    private ActivityResultLauncher<Intent> attachAudioResultIntent;
    private ActivityResultLauncher<Intent> attachVideoResultIntent;
    private ActivityResultLauncher<Intent> selectChatBGResultIntent;
    private ActivityResultLauncher<Intent> createAvatarResultIntent;
    /**
     * Paired with editingMsgPosition: while true, sendMessage and sendMediaAttachments update the
     * message at that position instead of appending a new one.
     */
    private boolean isMessageEditMode;
    /**
     * -1 means no message is being edited; image pick results test it with >= 0 to choose between
     * replacing the staged edit image and staging a new one.
     */
    private int editingMsgPosition = -1;
    /**
     * True while the camera and gallery toolbar opened by openCameraToolBar is showing; each call
     * to that method flips it.
     */
    private boolean visibility = false;
    public ChatAdapter chatAdapter;
    private LocalChatPaginationManager paginationManager;
    /**
     * Most recent acknowledgement timer started by onMakeNotification or onCall; onDestroy cancels
     * it.
     */
    Timer acknowledgeTimeout;
    /**
     * Set true when a broadcast goes out and cleared by onAcknowledge; the timer reads it after
     * the wait time to decide whether the receiving app answered.
     */
    private Boolean isExAppTransmitted = false;
    /**
     * Looping player for the conversation's background audio; startBGAudio releases and replaces
     * it and onDestroy releases it.
     */
    private MediaPlayer backgroundAudioPlayer;
    /**
     * Handles supplied by the background settings popups when they open; onActivityResult passes
     * files picked with request codes 4501 and 4502 to them, so each is null until its popup has
     * been opened.
     */
    AudioBGSettingsPopup.AudioBGSettingReverseResults audioBGSettingReverseResults;
    VideoBGSettingsPopup.VideoBGSettingReverseResults videoBGSettingReverseResults;

    /**
     * Order matters here: the theme is set before super.onCreate so inflated views use it, views
     * are bound before setHeaderNFooter fills the bar holders, the bar managers exist before
     * prepareUIElements and screenTour ask them for the staged list and send button, and result
     * launchers are registered here because AndroidX requires registration before the activity
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark mode preference, default false, picks one of the two app themes.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false)?
                R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_generic);
        // Its resume, pause and destroy hooks are forwarded from the matching lifecycle methods
        // below.
        softInputAssist = new SoftInputAssist(this);
        ButterKnife.bind(this);
        // Intent extra naming the local conversation; every database read and write in this class
        // is keyed on it.
        conversationId = getIntent().getStringExtra("conversationID");
        setHeaderNFooter();
        dbHelper = MemeiDB.getInstance();
        chatMessages = new ArrayList<>();
        memeiConvUsers = new ArrayList<>();
        prepareUIElements();
        populateConversation();
        // Asks for camera and storage access up front; this no-argument overload is the class's
        // own and is separate from Activity.requestPermissions(String[], int).
        requestPermissions();
        registerIntentResultsCallbacks();
        // The tour repeats until its second step is tapped, which stores this flag; canceling the
        // first step never writes it, so the tour runs again on the next launch.
        if (!Prefs.getBoolean(SharedPreferences.LOCAL_SINGLECHAT_TOUR, false)) {
            screenTour();
        }
        // Applies saved transparency levels to the bars and message list; the transparency popup
        // reruns it when it closes.
        readyTransparentBG();
    }

    /**
     * Registers the five launchers used by the pickers and the avatar request; each handler
     * ignores any result code other than RESULT_OK.
     */
    private void registerIntentResultsCallbacks() {
        attachImageResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Uri selectedImage = result.getData().getData();
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column, because attachments and message JSON store plain paths.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    // During an edit the staged edit image sits at gallery position 0, so removing
                    // position 0 and re-adding at position 0 swaps the new image in; otherwise the
                    // image is appended to the staged list.
                    if(editingMsgPosition >= 0){
                        onRemoveSelected(0);
                        onImageSelected(picturePath, 0);
                    }else {
                        MemeiAttachment attachment = new MemeiAttachment(picturePath,
                                Conversation.MEDIA_TYPE.IMAGE);
                        stagedAttachments.add(attachment);
                        // Shows the staged strip and enables the send button so the attachment
                        // goes out with the next send press.
                        bottomBarManager.setStagedListVisibility(true);
                        stagedAttachmentsAdapter.setNewData(stagedAttachments);
                        bottomBarManager.toggleSendButton(true);
                    }
                    c.close();
                }
            }
        });

        attachAudioResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK){
                if(result.getData().getData() != null){
                    Uri audioUri = result.getData().getData();
                    File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(audioUri, LocalSingleChat.this));
                    // Hands the resolved file to the bottom bar; sendMessage later sends it
                    // through sendAudio once no text, media or sticker is staged.
                    bottomBarManager.setAudioStageMode(audioFile);
                }
            }
        });

        attachVideoResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData().getData() != null) {
                    Uri videoUri = result.getData().getData();
                    // Video attachments keep both the resolved file path and the original content
                    // Uri.
                    MemeiAttachment attachment = new MemeiAttachment(ConversationUtils.getRealPathFromURI(videoUri, LocalSingleChat.this),
                            Conversation.MEDIA_TYPE.VIDEO);
                    attachment.setFileURI(videoUri);
                    stagedAttachments.add(attachment);
                    bottomBarManager.setStagedListVisibility(true);
                    stagedAttachmentsAdapter.setNewData(stagedAttachments);
                    bottomBarManager.toggleSendButton(true);
                }
            }
        });

        selectChatBGResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData().getData() != null) {
                    Uri selectedImage = result.getData().getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    // The chosen path is saved on the conversation row first, so
                    // populateConversationInfo shows it again on later resumes, and it is also
                    // loaded into the background view at once.
                    dbHelper.updateConversationBackground(conversationId, picturePath);
                    Glide.with(this).load(picturePath).into(chatBackground);
                }
            }
        });

        createAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // A null file stages nothing; otherwise the path follows the same edit-or-append
                // rule as a gallery pick.
                File imageFile = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), this);
                if(imageFile != null) {
                    String imagePath = imageFile.getAbsolutePath();
                    if(editingMsgPosition >= 0){
                        onRemoveSelected(0);
                        onImageSelected(imagePath, 0);
                    }else {
                        MemeiAttachment attachment = new MemeiAttachment(imagePath,
                                Conversation.MEDIA_TYPE.IMAGE);
                        stagedAttachments.add(attachment);
                        bottomBarManager.setStagedListVisibility(true);
                        stagedAttachmentsAdapter.setNewData(stagedAttachments);
                    }
                }
            }
        });
    }

    /**
     * First tour step, pointing at the send button for creating an outgoing message; finishing it
     * chains to showTargetSendMessage, and canceling shows a dialog whose OK button is
     * highlighted.
     */
    private void screenTour(){
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Blue Message",
                                "Click on Blue Arrow\nThis will create a blue message!")
                                .dimColor(R.color.transparent).outerCircleColor(R.color.bubble_blue).targetCircleColor(R.color.transparent).descriptionTextColor(R.color.black).titleTextColor(android.R.color.white)
                                .cancelable(true)
                                .id(1)
                ).listener(new TapTargetSequence.Listener(){

                    @Override
                    public void onSequenceFinish() {
                        showTargetSendMessage();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // Tells the user which step was canceled by its target id; tapping the
                        // highlighted OK button dismisses the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(LocalSingleChat.this)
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
     * Second tour step on the same send button, explaining the long press that creates an incoming
     * bubble; a tap or long press stores the tour flag so onCreate skips the tour afterward.
     */
    private void showTargetSendMessage() {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Gray Bubble", "Type the message then,\nHOLD on the Blue Arrow\nfor 3 seconds.")
                        // All options below are optional
                        .dimColor(R.color.transparent).outerCircleColor(R.color.speech_bubble_gray).targetCircleColor(R.color.transparent).descriptionTextColor(R.color.black).titleTextColor(android.R.color.black)            // Text color for the title text
                        .cancelable(false),                  // Whether tapping outside the outer circle dismisses the view
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.LOCAL_SINGLECHAT_TOUR, true);
                        view.dismiss(true);
                    }

                    @Override
                    public void onTargetLongClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.LOCAL_SINGLECHAT_TOUR, true);
                        view.dismiss(true);
                    }
                });
    }

    /**
     * Builds the chat list. The adapter and the pagination manager share chatMessages, and "me"
     * marks the local user's messages, the same sender id messagePostSound and onMakeNotification
     * compare against.
     */
    private void populateConversation() {
        FragmentManager fm = getSupportFragmentManager();
        chatAdapter = new ChatAdapter(conversationId, chatMessages, "me", this, false, fm);
        chatAdapter.enableMakeNotification();
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        // Pool sizing from ConversationUtils plus a 30-item view cache keep message views
        // available for reuse while scrolling.
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemViewCacheSize(30);
        paginationManager = new LocalChatPaginationManager(conversationId, chatRecycler,
                chatMessages, false);
        storyScroll.setRecycler(chatRecycler);
        // The first message id is handed over before the initial fetch, so the adapter already has
        // it when the first page is bound.
        String firstMessageId = dbHelper.getFirstMessage(conversationId);
        chatAdapter.setFirstMessageId(firstMessageId);
        // Loads the first page into chatMessages; pin jumps later go through the same manager.
        paginationManager.fetchInitialData();
    }

    /**
     * Called on each resume, so changes made on other screens such as the profile editor appear on
     * return. Reloads the conversation row and its users; index 0 of the user list is treated as
     * the other participant throughout this class.
     */
    private void populateConversationInfo(){
        memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
        memeiConvUsers = dbHelper.getConversationUsers(conversationId);
        topBarManager.setConversation(memeiConversation, memeiConvUsers, true,
                null);

        String currentChatViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE,
                "CONVERSATION_IPHONE_STYLE");

        // The two style values named here use a bundled background, dark or light by preference;
        // any other style shows the conversation's own background if one is saved.
        if (currentChatViewType.equals("CONVERSATION_WHATSAPP_STYLE")
                || currentChatViewType.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {

            Glide.with(this).load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ?
                    R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg).into(chatBackground);
        } else if (memeiConversation.getBackground() != null) {
            Glide.with(this).load(memeiConversation.getBackground()).into(chatBackground);
        }

        // Bubble colors reach the adapter under the keys INCOMING and OUTGOING.
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", memeiConversation.getIncomingColor());
        colors.put("OUTGOING", memeiConversation.getOutGoingColor());
        chatAdapter.setBubbleColors(colors);
        chatAdapter.setConversationUser(memeiConvUsers.get(0));
        // Restarts background audio each resume, after memeiConversation has been reloaded above.
        startBGAudio();
    }

    /**
     * Requests only when ConversationUtils reports at least one permission missing.
     */
    private void requestPermissions() {
        if (!ConversationUtils.checkPermissions(permissions, this)) {
            requestMultiplePermissions(permissions);
        }
    }

    /**
     * Wires the media gallery, staged strip, media option cards, sticker sheet and blur. It calls
     * bottomBarManager, so setHeaderNFooter must have run first.
     */
    private void prepareUIElements() {
        setupBlurView();

        memeiMediaGallery.initPhotoGallery(this);

        RecyclerView stagedImagesList = bottomBarManager.getStagedListRecycler();
        stagedImagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The staged adapter does not own the list; it gets stagedAttachments again through
        // setNewData after each change.
        stagedAttachmentsAdapter = new StagedAttachmentsAdapter(this, this);
        stagedAttachments = new ArrayList<>();
        stagedImagesList.setAdapter(stagedAttachmentsAdapter);

        photoOption.setOnClickListener(v -> {
            // The picker opens only after the media read check passes, and its result lands in
            // attachImageResultIntent.
            PermissionUtils.checkReadMediaImages(this, () -> {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                attachImageResultIntent.launch(photoPickerIntent);
            });
        });


        aiGenerateOption.setOnClickListener(v -> {
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile",
                    new ExternalCommunicationUtils.ExAppTransportListener() {
                        @Override
                        public void appInstalled() {
                            try {
                                Intent memiNotifyIntent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                                memiNotifyIntent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                                memiNotifyIntent.putExtra("create_avatar_request", true);
                                createAvatarResultIntent.launch(memiNotifyIntent);
                            } catch (Exception e) {
                                Toast.makeText(LocalSingleChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();

                            }
                        }

                        @Override
                        public void notInstalled() {

                        }
                    });
        });

        // Confirms the external avatar app is installed before sending it a create-avatar request;
        // if launching throws, a toast asks the user to update it, and the reply is handled by
        // createAvatarResultIntent.
        aiGenerateOption.setOnClickListener(v -> {
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile",
                    new ExternalCommunicationUtils.ExAppTransportListener() {
                        @Override
                        public void appInstalled() {
                            try {
                                Intent memiNotifyIntent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                                memiNotifyIntent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                                memiNotifyIntent.putExtra("create_avatar_request", true);
                                createAvatarResultIntent.launch(memiNotifyIntent);
                            } catch (Exception e) {
                                Toast.makeText(LocalSingleChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();

                            }
                        }

                        @Override
                        public void notInstalled() {

                        }
                    });
        });

        videoOption.setOnClickListener(v -> {
            PermissionUtils.checkReadMediaVideos(this, ()-> {
                Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                attachVideoResultIntent.launch(videoPickerIntent);
            });
        });

        stickerLayout.setOnClickListener(v -> {
            // Acts only while the sheet is collapsed: the first tap raises the peek to 1400 px and
            // swaps the arrow icons, the next tap hides the sheet; expanded records which of the
            // two comes next.
            if (sheetBehavior.getState() ==BottomSheetBehavior.STATE_COLLAPSED){
                if (!expanded){
                    sheetBehavior.setPeekHeight(1400);
                    sheet_expand_icon.setVisibility(View.GONE);
                    down_arroaw.setVisibility(View.VISIBLE);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    expanded = true;
                }
                else {
                    sheetBehavior.setPeekHeight(0);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    sheet_expand_icon.setVisibility(View.VISIBLE);
                    down_arroaw.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        });

        // The sheet starts hidden; onSendStickerPressed is what first shows it.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.getState();
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any route to hidden, including a drag or a sticker pick, resets expanded and the
                // icons so the next stickerLayout tap raises the sheet again.
                if (newState == BottomSheetBehavior.STATE_HIDDEN){
                    expanded = false;
                    sheet_expand_icon.setVisibility(View.VISIBLE);
                    down_arroaw.setVisibility(View.GONE);
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Sends whatever the bottom bar has staged. Outside edit mode one kind goes per press, in this
     * order: typed text, staged media, staged sticker, staged audio; with text "hi" and two staged
     * images, only "hi" is sent and the images stay staged. In edit mode non-empty text replaces
     * the edited message, otherwise staged media goes to sendMediaAttachments.
     */
    private void sendMessage(String senderID, boolean isCentered) {
        String message = bottomBarManager.getMessageText();
        if (!isMessageEditMode) {
            if (!message.isEmpty()) {
                String messageType = "text";
                if (isCentered) {
                    messageType = "centered";
                }
                MemeiMessage msg = new MemeiMessage(message, senderID, messageType);
                // The database row id becomes the message id, which later updates, deletes, swaps
                // and selections are keyed on.
                long messageId = dbHelper.createConversationMessage(conversationId, msg, false);
                msg.setId(String.valueOf(messageId));
                chatMessages.add(msg);
                chatAdapter.notifyNewMessage();
                messagePostSound(senderID);
                ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
                bottomBarManager.setMessageText("");
            } else if (stagedAttachments.size() > 0) {
                sendMediaAttachments(senderID, isCentered);
            } else if (bottomBarManager.getStagedSticker() != null) {
                sendSticker(imo, senderID);
            } else if (bottomBarManager.getStagedAudio() != null) {
                sendAudio(bottomBarManager.getStagedAudio(), senderID);
            }
            // Scrolls to the end after whichever branch ran, including when nothing was staged.
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        } else {
            if (!message.isEmpty()) {
                // The edited message takes the new text, the current time as its moment and the
                // sender of the button used, then is written back and redrawn in place.
                MemeiMessage msg = chatMessages.get(editingMsgPosition);
                msg.setContent(message);
                msg.setMoment(String.valueOf((new Date()).getTime()));
                msg.setSenderId(senderID);
                chatMessages.set(editingMsgPosition, msg);
                dbHelper.updateConversationMessage(msg);
                chatAdapter.notifyItemChanged(editingMsgPosition);
                bottomBarManager.setMessageText("");
                // Clearing both edit fields puts sendMessage back into append mode.
                editingMsgPosition = -1;
                isMessageEditMode = false;
            } else if (stagedAttachments.size() > 0) {
                sendMediaAttachments(senderID, isCentered);
            }
        }
    }

    /**
     * Turns staged media into messages. Outside edit mode each staged item becomes one message
     * whose content JSON holds path, height and width, with metrics index 0 as height and 1 as
     * width; in edit mode only the first staged item rewrites the edited message. Both paths end
     * by clearing the staged list, the gallery selection and the staged bar mode.
     */
    private void sendMediaAttachments(String senderID, boolean isCentered) {
        if (!isMessageEditMode) {
            for (int i = 0; i < stagedAttachments.size(); i++) {
                MemeiAttachment attachment = stagedAttachments.get(i);
                String content = attachment.getFilePath();
                int[] mediaMetrics;
                boolean isImage = attachment.isImage();
                if (isImage) {
                    mediaMetrics = attachment.getImageMetrics();
                } else {
                    mediaMetrics = attachment.getVideoMetrics(this);
                }
                JSONObject messageData = new JSONObject();
                try {
                    if (isImage) {
                        // Images are copied to an external image path before that path is stored;
                        // any failure other than JSON shows its message and skips only that
                        // attachment.
                        content = ConversationUtils.fileToExternalImagePath(content, false);
                    }
                    messageData.put("path", content);
                    messageData.put("height", mediaMetrics[0]);
                    messageData.put("width", mediaMetrics[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    continue;
                }
                // Type mapping: image gives attachment, video gives video, and with isCentered
                // they become centered_attachment and centered_video.
                String messageType = isImage ? "attachment" : "video";
                if (isCentered) {
                    messageType = isImage ? "centered_attachment" : "centered_video";
                }

                MemeiMessage msg = new MemeiMessage(messageData.toString(), senderID, messageType);
                long messageId = dbHelper.createConversationMessage(conversationId, msg, false);
                msg.setId(String.valueOf(messageId));
                chatMessages.add(msg);
                chatAdapter.notifyNewMessage();
                // The send sound plays once, after the last attachment, rather than once per item.
                if (i == stagedAttachments.size() - 1) {
                    messagePostSound(senderID);
                }
                ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
            }
        } else {
            MemeiMessage message = chatMessages.get(editingMsgPosition);
            MemeiAttachment attachment = stagedAttachments.get(0);
            try {

                // Only an image-path attachment changes the content; otherwise the message keeps
                // its old content but still takes the new sender and is saved.
                if (attachment.isImagePath()) {
                    JSONObject messageData = new JSONObject();
                    int[] mediaMetrics = attachment.getImageMetrics();
                    messageData.put("path", ConversationUtils.fileToExternalImagePath(attachment.getFilePath(),
                            false));
                    messageData.put("height", mediaMetrics[0]);
                    messageData.put("width", mediaMetrics[1]);
                    message.setContent(messageData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                editingMsgPosition = -1;
                isMessageEditMode = false;
                return;
            }
            message.setSenderId(senderID);
            chatMessages.set(editingMsgPosition, message);
            dbHelper.updateConversationMessage(message);
            chatAdapter.notifyItemChanged(editingMsgPosition);
            editingMsgPosition = -1;
            isMessageEditMode = false;
        }
        stagedAttachments.clear();
        memeiMediaGallery.deselectAll();
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.revertImageStagedMode();

    }

    /**
     * Sticker messages store the sticker value as decimal text with type sticker; a value of 42
     * becomes content "42".
     */
    private void sendSticker(Integer imo, String senderId) {
        MemeiMessage sticker = new MemeiMessage(String.valueOf(imo), senderId, "sticker");
        long messageId = dbHelper.createConversationMessage(conversationId, sticker, false);
        sticker.setId(String.valueOf(messageId));
        chatMessages.add(sticker);
        chatAdapter.notifyNewMessage();
        messagePostSound(senderId);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        bottomBarManager.revertStickerStagedMode();
    }

    /**
     * Audio messages carry JSON with the file and its duration from AudioUtils; a JSON failure is
     * only logged and the message is still created.
     */
    private void sendAudio(File imo, String senderId) {
        int audioDuration = AudioUtils.getAudioFileDuration(imo);
        JSONObject content = new JSONObject();
        try {
            content.put("path", imo.getAbsoluteFile());
            content.put("duration", audioDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MemeiMessage sticker = new MemeiMessage(content.toString(), senderId, "audio");
        long messageId = dbHelper.createConversationMessage(conversationId, sticker, false);
        sticker.setId(String.valueOf(messageId));
        chatMessages.add(sticker);
        chatAdapter.notifyNewMessage();
        messagePostSound(senderId);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        bottomBarManager.revertAudioStagedMode();
    }

    /**
     * Plays the send tone for "me" and the receive tone for any other sender, unless the bubble
     * sound preference (default on) is off; each player releases itself when playback completes.
     */
    private void messagePostSound(String senderId) {
        if (!Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true)) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(this, senderId.equals("me") ?
                R.raw.imessagesend : R.raw.imessagereceive);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Blurs whatever lies under the top bar by sampling root at radius 10, using the window
     * background to clear each frame.
     */
    private void setupBlurView() {
        View decorView = getWindow().getDecorView();
        Drawable windowBackground = decorView.getBackground();
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Toggles the camera and gallery toolbar under the chat. Opening drops focus from the text
     * field, hides the keyboard, slides the toolbar in and reloads gallery photos; closing slides
     * it out and makes the field focusable in touch mode again.
     */
    private void openCameraToolBar() {
        RelativeLayout.LayoutParams chatRecyclerLayoutParams = (RelativeLayout.LayoutParams) chatRecycler.getLayoutParams();
        if (!visibility) {
            EmojiEditText chatMessageField = bottomBarManager.getMessageTextView();
            chatMessageField.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(chatMessageField.getWindowToken(), 0);
            }
            horizontalscrollview.setVisibility(View.INVISIBLE);
            // The bottom blur stays hidden during the slide and slideUp's onAnimationEnd shows it
            // again.
            bottomBarManager.setBlurViewVisibility(View.INVISIBLE);
            slideUp(horizontalscrollview);

            chatRecyclerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_toolbar_scroll);
            memeiMediaGallery.reloadPhotos();
            visibility = true;
        } else {
            slideDown(horizontalscrollview);
            chatRecyclerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            horizontalscrollview.setVisibility(View.GONE);
            bottomBarManager.getMessageTextView().setFocusableInTouchMode(true);
            visibility = false;
        }

        chatRecycler.setLayoutParams(chatRecyclerLayoutParams);
        // With messages present, the rule-based params are replaced by new MATCH_PARENT params
        // whose bottom margin is 600 px while open or 5 px while closed, and the list scrolls to
        // its end.
        if (chatMessages.size() > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, visibility? 600 : 5);
            chatRecycler.setLayoutParams(params);
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        }
    }

    /**
     * Entry to video creation once audio recording is allowed. An empty chat only shows a toast;
     * story themes select every message and go straight to onStartVideoPressed, other themes enter
     * selection mode so the user picks messages.
     */
    private void prepVideoStartScreen() {
        if (!chatMessages.isEmpty()) {
            if (ThemeUtils.isStoryTheme()) {
                onSelectAll();
                onStartVideoPressed();
            } else {
                topBarManager.toggleTopBar();
                bottomBarManager.setCreateVideoMode();
                chatAdapter.changeSelectionMode(true);
            }
        } else {
            Toast.makeText(this, "No Messages in Chat", Toast.LENGTH_SHORT).show();
        }
    }


    // slide the view from below itself to the current position
    public void slideUp(final View view) {
        // Starts one scroller height below the final spot and moves up over 500 ms; with
        // fill-after off the view ends at its laid-out position.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                horizontalscrollview.getHeight(),
                0);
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

    // slide the view from its current position to below itself
    public void slideDown(final View view) {
        // Moves the view down by its own height over 500 ms and sets it GONE when the animation
        // ends.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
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
     * Requests storage write access through PermissionX with explanation and settings dialogs; the
     * backup file is created only when all requested permissions are granted.
     */
    private void exportAllData(String[] conversationIds, String[] msgIds, boolean isWithMedia) {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                        "Need storage permission to backup your messages",
                        "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList,
                        "You need to allow storage permission in Settings manually",
                        "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        ConversationUtils.createBackUpFile(this, conversationIds, msgIds, isWithMedia,
                                topBarManager);
                    } else {
                        Toast.makeText(this, "Unable to use this feature without storage permission", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds the bottom and top bars into their holders, emptying the holders first so repeated
     * calls do not stack bars. The bottom bar is built with conversationId, so that field must be
     * set beforehand, and the remaining bottom bar calls follow componentLinking.
     */
    public void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        View bottomBar = bottomBarManager.setBottomBar(conversationId, Conversation.CONVERSATION_TYPE_LOCAL, this);
        View topBar = topBarManager.setTopBar(this);
        chatBottomActionHolder.addView(bottomBar);
        chatTopActionHolder.addView(topBar);
        bottomBarManager.componentLinking();
        bottomBarManager.populateAppBar(chatRecycler);
        bottomBarManager.populatePostingUser();
        bottomBarManager.setUpBottomBlurView();
    }

    /**
     * Reads three transparency levels, default 0, and converts each through
     * ConversationUtils.generateAlpha; the top blur is enabled only while the top alpha is above
     * 0.5.
     */
    private void readyTransparentBG() {
        int topBarTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
        int bottomBarTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
        int bubbleTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);

        float bubbleAlpha = ConversationUtils.generateAlpha(bubbleTransparency);
        float topBarAlpha = ConversationUtils.generateAlpha(topBarTransparency);
        float bottomBarAlpha = ConversationUtils.generateAlpha(bottomBarTransparency);

        chatRecycler.setAlpha(bubbleAlpha);
        statusBar.setAlpha(topBarTransparency);
        chatTopBarShadow.setAlpha(topBarAlpha);
        topBlurView.setBlurEnabled(topBarAlpha > .5);
        topBlurView.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(topBarTransparency));
        bottomBarManager.setAlpha(bottomBarAlpha);
        topBarManager.setAlpha(topBarTransparency);
    }

    /**
     * Applies the video background from memeiConversation: source 0 plays the saved file in a
     * loop, or hides the view if the file no longer exists; any other source shows the live camera
     * after a camera access check. When disabled, playback stops and both views are hidden.
     */
    private void readyBGVideo() {
        boolean videoBGEnabled = memeiConversation.isVideoBGEnabled();
        int videoBGSource = memeiConversation.getVideoBGSource();
        if(videoBGEnabled) {
            if(videoBGSource == 0) {
                chatVideo.setVisibility(View.VISIBLE);
                String videoFilePath = memeiConversation.getVideoBGFile();
                File videoFile = new File(videoFilePath);
                if(videoFile.exists()) {
                    Uri uri = Uri.parse(videoFile.getAbsolutePath());
                    chatVideo.setVideoURI(uri);
                    chatVideo.start();
                    chatVideo.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
                }else {
                    chatVideo.setVisibility(View.GONE);
                }
            } else {
                chatCamera.setVisibility(View.VISIBLE);
                PermissionUtils.checkCameraAccess(this, this::startBGCamera);
            }
        } else{
            if(chatVideo.isPlaying()) {
                chatVideo.stopPlayback();
            }
            chatVideo.setVisibility(View.GONE);
            chatCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the CameraX provider asynchronously and binds on the main executor; a failed or
     * interrupted future leaves the preview unbound with no message.
     */
    private void startBGCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider;
            try {
                cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Any existing background player is released first, so changing the setting never leaves two
     * tracks running. An empty path only releases it.
     */
    private void startBGAudio() {
        String audioPath = memeiConversation.getAudioBGFile();
        if (backgroundAudioPlayer != null) {
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }

        if (!TextUtils.isEmpty(audioPath)) {
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                            "Need storage permission to playback background audio",
                            "OK", "Cancel"))
                    .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList,
                            "You need to allow storage permission in Settings manually",
                            "OK", "Cancel"))
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            File audioFile = new File(audioPath);
                            try {
                                backgroundAudioPlayer = new MediaPlayer();
                                backgroundAudioPlayer.setDataSource(audioFile.getAbsolutePath());
                                backgroundAudioPlayer.prepare();
                                backgroundAudioPlayer.setLooping(true);
                                backgroundAudioPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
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
     * Binds preview, analysis and capture to this activity's lifecycle so the camera follows the
     * activity's state. unbindAll comes first because this runs on each resume with the camera
     * background on, so each bind starts from an empty set.
     */
    @SuppressLint("UnsafeExperimentalUsageError")
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder()
                .build();

        int videoBGCamera = memeiConversation.getVideoBGCamera();
        // videoBGCamera 0 selects the back lens; any other value selects the front lens.
        int lensFacing = videoBGCamera == 0 ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        try {
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();

            ImageCapture.Builder builder = new ImageCapture.Builder();

            // HDR is enabled on the capture builder only when the extension reports itself
            // available for the chosen lens.
            HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);

            // Query if extension is available (optional).
            if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
                // Enable the extension if available.
                hdrImageCaptureExtender.enableExtension(cameraSelector);
            }

            ImageCapture imageCapture =
                    builder
                            .setTargetRotation(this.getWindowManager().getDefaultDisplay()
                                    .getRotation())
                            .build();

            preview.setSurfaceProvider(chatCamera.getSurfaceProvider());

            cameraProvider.bindToLifecycle(this, cameraSelector, preview,
                    imageAnalysis, imageCapture);
        } catch (Exception e) {
            Notifier.showMessage("Failed to start camera", false, this);
        }
    }


    /**
     * Opens the cropper with guidelines on; its result returns under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(LocalSingleChat.this);
    }

    /**
     * Filters to the permissions not yet granted and requests them with code 101; this call is the
     * Activity two-argument requestPermissions, not the no-argument method above.
     */
    private void requestMultiplePermissions(String[] requiredPermissions) {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), 101);
    }

    /**
     * Handles results started with request codes rather than launchers; every branch runs only for
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(reqCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK) {
            if (reqCode == CAMERA_REQUEST_CODE) {
                // The camera reply carries a Bitmap under "data"; it is encoded as PNG at quality
                // 100 and also inserted into MediaStore, which yields the Uri used for the
                // attachment.
                Bitmap bitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),
                        bitmap,
                        "Title", null));
                byte[] cameraData = bytes.toByteArray();
                if (cameraData != null) {
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    try {
                        // Writes the encoded bytes under DCIM/Camera, named by the current time in
                        // milliseconds; a time of 12345 gives 12345.jpg.
                        FileOutputStream fos = new FileOutputStream(String.format(filePath + "/Camera/" + "%d.jpg", System.currentTimeMillis()));
                        fos.write(cameraData);
                        fos.close();
                        Log.d("Log", "onPictureTaken - wrote bytes: " + cameraData.length);
                        if(editingMsgPosition >= 0){
                            onRemoveSelected(0);
                            // The staged path is resolved from the MediaStore Uri, not from the
                            // file written above.
                            onImageSelected(ConversationUtils.getRealPathFromURI(imageUri, this), 0);
                        }else {
                            MemeiAttachment attachment = new MemeiAttachment(ConversationUtils.getRealPathFromURI(imageUri, this),
                                    0, Conversation.MEDIA_TYPE.IMAGE);
                            attachment.setSelected(true);
                            stagedAttachments.add(attachment);
                            bottomBarManager.setStagedListVisibility(true);
                            stagedAttachmentsAdapter.setNewData(stagedAttachments);
                            memeiMediaGallery.reloadPhotos();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (reqCode == 1) {
                // ReplaceImagePopup's gallery pick replaces the image staged for the edit.
                onRemoveSelected(0);
                onImageSelected(ConversationUtils.getRealPathFromURI(imageReturnedIntent.getData(), this), 0);
            } else if (reqCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this, imageReturnedIntent);
                // When the chosen Uri needs read access, storage permission is requested with code
                // 0 and cropping does not start in this call.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    startCropImageActivity(imageUri);
                }
            }else if (reqCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                // The import dialog turns the cropped image into messages and appends them;
                // notifyDataSetChanged then redraws the whole list.
                new ImageImportDialog(this,
                        conversationId,
                        result.getUri(),
                        getSupportFragmentManager(),
                        messages -> {
                            chatMessages.addAll(messages);
                            chatAdapter.notifyDataSetChanged();
                        });
            }else if (reqCode == 7890) {
                if (imageReturnedIntent != null) {
                    // Result data parsed by ExternalCommunicationUtils into an audio file is
                    // staged like a picked audio file; a null file stages nothing.
                    File audio = ExternalCommunicationUtils.getAudioFileFromMemiVoiceResponse(imageReturnedIntent, this);
                    if (audio != null) {
                        bottomBarManager.setAudioStageMode(audio);
                    }
                }
            }else if (reqCode == 4501) {
                if (imageReturnedIntent != null) {
                    Uri audioUri = imageReturnedIntent.getData();
                    File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(audioUri, this));
                    // Forwards the picked audio to the open audio background popup through the
                    // handle saved in its onInit.
                    audioBGSettingReverseResults.onFilePicked(audioFile);
                }
            } else if (reqCode == 4502) {
                if (imageReturnedIntent != null) {
                    Uri videoUri = imageReturnedIntent.getData();
                    File videoFile = new File(ConversationUtils.getRealPathFromVideoURI(videoUri, this));
                    // Forwards the picked video to the video background popup through the handle
                    // it supplied when it opened.
                    videoBGSettingReverseResults.onFilePicked(videoFile);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registers this screen as the application's acknowledgement listener, redraws the status bar,
     * reloads conversation info and then applies the video background, which needs the
     * conversation loaded by the previous call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        softInputAssist.onResume();
        MemeiApplication.getInstance().setExternalAppAckListener(this);
        statusBar.init(this, true);
        populateConversationInfo();
        readyBGVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

    /**
     * Cancels the pending acknowledgement timer so its popup cannot appear after teardown, stops
     * playing audio messages whose holders are still attached (findViewHolderForAdapterPosition
     * returns null for detached ones), and releases the background player.
     */
    @Override
    protected void onDestroy() {
        if (acknowledgeTimeout != null) {
            acknowledgeTimeout.cancel();
        }
        Set<Integer> playingAudioMessages = chatAdapter.getPlayingAudioMessages();
        if (playingAudioMessages.size() > 0) {
            for (int audioPosition : playingAudioMessages) {
                AudioViewHolder holder = (AudioViewHolder) chatRecycler.findViewHolderForAdapterPosition(audioPosition);
                if (holder != null) {
                    holder.stopAudio(true);
                }
            }
        }
        if (backgroundAudioPlayer != null) {
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }
        softInputAssist.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stages a gallery image with its gallery position, which onRemoveSelected matches on, scrolls
     * the strip to the new last item and switches the bar to image-staged mode.
     */
    @Override
    public void onImageSelected(String imagePath, int galleryPosition) {
        MemeiAttachment attachment = new MemeiAttachment(imagePath, galleryPosition,
                Conversation.MEDIA_TYPE.IMAGE);
        stagedAttachments.add(attachment);
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.getStagedListRecycler().scrollToPosition(stagedAttachments.size() - 1);
        bottomBarManager.setImageStagedMode();
    }

    /**
     * Removes each staged item with the given gallery position; i steps back after a removal so
     * the item that slid into that index is checked too. For positions [0, 0, 3] and
     * galleryPosition 0 both zeros go and [3] remains. The strip hides once empty.
     */
    @Override
    public void onRemoveSelected(int galleryPosition) {
        for (int i = 0; i < stagedAttachments.size(); i++) {
            if (stagedAttachments.get(i).getPosition() == galleryPosition) {
                stagedAttachments.remove(i);
                i--;
                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                if (stagedAttachments.isEmpty()) {
                    bottomBarManager.setStagedListVisibility(false);
                }
            }
        }
    }

    /**
     * Removal from the staged strip by strip index. Emptying it leaves image-staged mode and, if
     * an edit was pending, ends the edit; the gallery cell is deselected by its own position.
     */
    @Override
    public void onRemoveLoadedImage(int itemPosition, int galleryPosition) {
        stagedAttachments.remove(itemPosition);
        if (stagedAttachments.isEmpty()) {
            bottomBarManager.revertImageStagedMode();
            if(editingMsgPosition >= 0){
                editingMsgPosition = -1;
                isMessageEditMode = false;
            }
        }
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        memeiMediaGallery.deselectImage(galleryPosition);
    }

    /**
     * A tap on a staged image opens the replace popup only while an edit is pending.
     */
    @Override
    public void onImageSelect() {
        if(editingMsgPosition >= 0){
            new ReplaceImagePopup(this);
        }
    }

    /**
     * Maps the grid position to a sticker value, stages it on the bar and hides the sheet.
     */
    @Override
    public void onStickerSelected(int position) {
        this.imo = Conversation.MESSAGE_STICKERS[position];
        bottomBarManager.setStickerStagedMode(this.imo);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Removes from the list, deletes the row by message id, then notifies the adapter by position.
     */
    @Override
    public void onMessageDelete(int position) {
        MemeiMessage messageToDelete = chatMessages.get(position);
        chatMessages.remove(position);
        dbHelper.deleteConversationMessage(messageToDelete.getId());
        chatAdapter.notifyItemRemoved(position);
    }

    /**
     * Enters edit mode for text, centered and attachment messages; other types are ignored. Text
     * is loaded into the field; an image is staged at gallery position 0, the position the replace
     * logic later removes.
     */
    @Override
    public void onMessageEdit(MemeiMessage message, int position) {
        String messageType = message.getMessageType();
        switch (messageType) {
            case "centered":
            case "text": {
                isMessageEditMode = true;
                bottomBarManager.setMessageText(message.getContent());
                editingMsgPosition = position;
                break;
            }
            case "attachment": {
                isMessageEditMode = true;
                try {
                    JSONObject image = new JSONObject(message.getContent());
                    onImageSelected(image.getString("path"), 0);
                    editingMsgPosition = position;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: swapping positions 2 and 3 holding ids 10 and 11 leaves id 10 on the message now at
     * position 2 and id 11 on the one at 3, so row 10 stores what was at position 3, and both rows
     * are rewritten.
     */
    @Override
    public void onMessagesSwap(int message1, int message2) {
        // Swap message position in database. The dates will be wrong but at least the messages
        // will still be next to each other
        MemeiMessage secondMessage = chatMessages.get(message2);
        MemeiMessage firstMessage = chatMessages.get(message1);
        String id = secondMessage.getId();
        secondMessage.setId(firstMessage.getId());
        firstMessage.setId(id);
        chatMessages.set(message2, firstMessage);
        chatMessages.set(message1, secondMessage);
        MemeiDB db = MemeiDB.getInstance();
        db.updateConversationMessage(firstMessage);
        db.updateConversationMessage(secondMessage);
        chatAdapter.notifyItemChanged(message1);
        chatAdapter.notifyItemChanged(message2);
    }

    /**
     * Only persists a change made by the adapter; the list and views are not touched here.
     */
    @Override
    public void onMessageUpdate(MemeiMessage message, int position) {
        dbHelper.updateConversationMessage(message);
    }

    /**
     * Broadcasts a notification request for the message at position to a companion app, then waits
     * for its acknowledgement. The sender shows as You for "me", else as the first user's name;
     * getDate is the timestamp with hour, minute, second and millisecond fields zeroed, getTime
     * the raw timestamp.
     */
    @Override
    public void onMakeNotification(long timestamp, int position) {
        MemeiMessage message = chatMessages.get(position);
        boolean postedByMe = message.getSenderId().equals("me");
        MemeiConvUser conversationUser = memeiConvUsers.get(0);
        Calendar timeNow = Calendar.getInstance();
        timeNow.setTimeInMillis(timestamp);
        timeNow.set(Calendar.SECOND, 0);
        timeNow.set(Calendar.MINUTE, 0);
        timeNow.set(Calendar.HOUR, 0);
        timeNow.set(Calendar.MILLISECOND, 0);
        Intent callmsg = new Intent();
        callmsg.setAction("com.fakesms.datapassreciver");
        callmsg.putExtra("getName","Messages");
        callmsg.putExtra("getNumber", postedByMe?
                "You" : conversationUser.getName());
        callmsg.putExtra("getSmsMsg", ConversationUtils.generateLastMessage(message));
        callmsg.putExtra("getDate",timeNow.getTimeInMillis());
        callmsg.putExtra("getTime", timestamp);
        callmsg.putExtra("packagename", this.getPackageName());
        callmsg.putExtra("getRingtone","");
        callmsg.putExtra("isIsschedule", true);
        callmsg.putExtra("acknowledge","e.memeimessage.app.acknowledge");
        try {
            // The large icon points at a resource inside this package; if the package lookup
            // throws, an empty image value is sent.
            this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            Uri largeIconUri = Uri.parse("android.resource://"
                    + getPackageName() + "/2131232658");
            callmsg.putExtra("getImage",
                    largeIconUri.toString());
        } catch (Exception exception) {
            callmsg.putExtra("getImage","");
        }
        // Lets the broadcast reach apps that are in the stopped state.
        callmsg.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.sendBroadcast(callmsg);

        // The flag is raised before the timer starts; onAcknowledge clears it if the receiver
        // answers within ExternalApps.ACKNOWLEDGE_WAIT_TIME.
        isExAppTransmitted = true;
        Timer timer = new Timer();
        acknowledgeTimeout = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the timer is ended there and
                // the popup or success message is posted to the UI thread.
                timer.cancel();
                LocalSingleChat.this.runOnUiThread(() -> {
                    if(isExAppTransmitted) {
                        new ExAppLaunchPopup(LocalSingleChat.this, "com.meminotify.app", "MemiNotify").show();
                        Toast.makeText(LocalSingleChat.this, "MemiNotify app is needs to be running", Toast.LENGTH_SHORT).show();
                    } else {
                        Notifier.showMessage("Notification successfully created", true, LocalSingleChat.this);
                    }
                });
            }
        }, ExternalApps.ACKNOWLEDGE_WAIT_TIME);

    }

    /**
     * Enters bulk selection: swaps the top bar, shows bulk actions, hides the app bar and drops
     * any pending edit so its text is not sent afterwards.
     */
    @Override
    public void onMessageSelectMode() {
        topBarManager.toggleTopBar();
        bottomBarManager.setBulkMessageActionVisibility(true);
        chatAdapter.changeSelectionMode(true);
        bottomBarManager.setAppBarVisibility(false);
        if(isMessageEditMode) {
            bottomBarManager.setMessageText("");
            editingMsgPosition = -1;
            isMessageEditMode = false;
        }
    }

    /**
     * The picked color updates the message, redraws it and saves it.
     */
    @Override
    public void onMessageColorChange(MemeiMessage message, int position) {
        new BubbleColorPicker(this,
                color -> {
                    message.setBubbleColor(color);
                    chatMessages.set(position, message);
                    chatAdapter.notifyItemChanged(position);
                    dbHelper.updateConversationMessage(message);
                });
    }

    /**
     * Camera access is checked before the toolbar opens.
     */
    @Override
    public void onSendPhotoPressed() {
        PermissionUtils.checkCameraAccess(this, this::openCameraToolBar);
    }

    /**
     * A fresh three-column sticker adapter is set on each press; the sheet opens at a 600 px peek
     * when hidden and hides otherwise.
     */
    @Override
    public void onSendStickerPressed() {
        imoji_recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        ImojiAdapter adapter = new ImojiAdapter(this, this);
        imoji_recyclerview.setAdapter(adapter);
        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setPeekHeight(600);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else {
            sheetBehavior.setPeekHeight(0);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * MY_MESSAGE and CENTER_MESSAGE use the sender id supplied by the bar; OTHER_MESSAGE falls
     * back to the first conversation user's id when data is null.
     */
    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String data) {
        switch (action){
            case MY_MESSAGE:{
                sendMessage(data, false);
                break;
            }
            case OTHER_MESSAGE:{
                sendMessage(data == null ? memeiConvUsers.get(0).getId() : data, false);
                break;
            }
            case CENTER_MESSAGE:{
                sendMessage(data, true);
                break;
            }
        }
    }

    /**
     * Clears staged media and the gallery selection and hides the strip.
     */
    @Override
    public void onResetMessageView() {
        stagedAttachments.clear();
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        memeiMediaGallery.deselectAll();
        bottomBarManager.setStagedListVisibility(false);
    }

    /**
     * Deletes selected messages by walking the list and stepping i back after each removal so the
     * shifted item is not skipped, notifying the adapter per position, then leaves selection mode.
     */
    @Override
    public void onDeletePressed() {
        topBarManager.toggleTopBar();
        for(int i = 0; i < chatMessages.size(); i++) {
            MemeiMessage message = chatMessages.get(i);
            if(chatAdapter.getSelections().containsKey(message.getId())) {
                chatMessages.remove(i);
                dbHelper.deleteConversationMessage(message.getId());
                chatAdapter.notifyItemRemoved(i);
                i--;
            }
        }
        bottomBarManager.setBulkMessageActionVisibility(false);
        chatAdapter.changeSelectionMode(false);
    }

    /**
     * Needs more than one selected message; with one or none a toast asks for a selection. The ids
     * go through the backup options popup into exportAllData for this conversation only.
     */
    @Override
    public void onSharePressed() {
        HashMap<String, Boolean> messageIds = chatAdapter.getSelections();
        if(messageIds.size() > 1) {
            Set<String> messageIdsSet = messageIds.keySet();
            String[] ids = messageIdsSet.toArray(new String[messageIdsSet.size()]);
            String[] conversationIds = new String[] { conversationId };
            new BackupOptionsPopup(this, isWithMedia -> exportAllData(conversationIds, ids, isWithMedia));
        }else{
            Toast.makeText(this, "Select messages to backup", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs more than one selected message. The selected ids and conversation id go to the
     * recording screen; manual sends speed -1, touch sends -2, automatic sends the speed chosen in
     * the speed popup, and each choice finishes this screen.
     */
    @Override
    public void onStartVideoPressed() {
        HashMap<String, Boolean> messageIds = chatAdapter.getSelections();
        if(messageIds.size() > 1) {
            Set<String> messageIdsSet = messageIds.keySet();
            String[] ids = messageIdsSet.toArray(new String[messageIdsSet.size()]);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgIds", ids);
            final Intent recordIntent = new Intent(LocalSingleChat.this, RecordChat.class);
            recordIntent.putExtras(bundle);
            recordIntent.putExtra("ID", conversationId);
            new VideoTypePopup(this, new VideoTypePopup.VideoTypePopupCallbacks() {
                @Override
                public void onManual(boolean isRecording) {
                    recordIntent.putExtra("speed", -1);
                    recordIntent.putExtra("isRecording", isRecording);
                    startActivity(recordIntent);
                    LocalSingleChat.this.finish();
                }

                @Override
                public void onAuto(boolean isRecording) {
                    new VideoSpeedPopup(LocalSingleChat.this, speed -> {
                        recordIntent.putExtra("speed", speed);
                        recordIntent.putExtra("isRecording", isRecording);
                        startActivity(recordIntent);
                        LocalSingleChat.this.finish();
                    });
                }

                @Override
                public void onTouch(boolean isRecording) {
                    recordIntent.putExtra("speed", -2);
                    recordIntent.putExtra("isRecording", isRecording);
                    startActivity(recordIntent);
                    LocalSingleChat.this.finish();
                }
            });
        }else{
            Toast.makeText(this, "Select messages to start video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After the audio read check, the type popup's callback opens a chooser for an audio file
     * whose result goes to attachAudioResultIntent.
     */
    @Override
    public void onMicPressed() {
        PermissionUtils.checkReadMediaAudios(this,() -> {
            new AudioTypePopup(this, () -> {
                Intent audioPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                attachAudioResultIntent.launch(Intent.createChooser(audioPickerIntent, "Select an audio file"));
            });
        });
    }

    @Override
    public void onGoBack() {
        finish();
    }

    /**
     * Broadcasts a call request with the given name and time to a companion app, using the same
     * acknowledgement flag and timer pattern as onMakeNotification.
     */
    @Override
    public void onCall(String name, long time) {
        Intent callmsg = new Intent();
        callmsg.setAction("com.fakecall.datapassreciver");
        callmsg.putExtra("getName", name);
        callmsg.putExtra("getNumber","");
        callmsg.putExtra("getVideotype","");
        callmsg.putExtra("getVideoaudio","");
        callmsg.putExtra("getImage","");
        callmsg.putExtra("getRingtone","");
        callmsg.putExtra("getTime", time);
        callmsg.putExtra("getCallType", 2);
        callmsg.putExtra("acknowledge","e.memeimessage.app.acknowledge");
        callmsg.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.sendBroadcast(callmsg);

        // Memicall acknowledgement
        isExAppTransmitted = true;
        Timer timer = new Timer();
        acknowledgeTimeout = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LocalSingleChat.this.runOnUiThread(() -> {
                    if(isExAppTransmitted) {
                        new ExAppLaunchPopup(LocalSingleChat.this, "com.memicall.app", "MemiCall").show();
                        Toast.makeText(LocalSingleChat.this, "MemiCall app is not running", Toast.LENGTH_SHORT).show();
                    } else {
                        Notifier.showMessage("Call successfully created", true, LocalSingleChat.this);
                    }
                });
            }
        }, ExternalApps.ACKNOWLEDGE_WAIT_TIME);
    }

    @Override
    public void onSelectAll() {
        chatAdapter.selectAllMessage();
    }

    /**
     * Leaves selection mode, hides the start-video and bulk actions and redraws the app bar.
     */
    @Override
    public void onCancel() {
        chatAdapter.changeSelectionMode(false);
        bottomBarManager.hideStartVideo();
        bottomBarManager.setBulkMessageActionVisibility(false);
        bottomBarManager.populateAppBar(chatRecycler);
    }

    /**
     * Shows the chat options menu; each item opens a popup or flips a preference, and the listener
     * returns true for every item.
     */
    @Override
    public void onActionMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.single_chat_menu_options, popup.getMenu());
        popup = ThemeUtils.getThemedChatMenu(popup);
        UIUtils.injectMenuIcons(popup, this);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.transparency: {
                    // New transparency levels are applied when the popup closes.
                    new TransparencyPopup(this)
                            .setOnDismissListener(dialogInterface -> readyTransparentBG());
                    break;
                }
                case R.id.set_time: {
                    new TimeSetPopup(this, () -> {
                        statusBar.init(this, true);
                    });
                    break;
                }
                case R.id.set_battery: {
                    new BatteryLevelPopup(LocalSingleChat.this, new BatteryLevelPopup.BatteryLevelPopupEvents() {
                        @Override
                        public void onChange(int batteryLevel) {
                            statusBar.init(LocalSingleChat.this, true);
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    break;
                }
                case R.id.audioBackground: {
                    // Audio and video backgrounds exclude each other: audio settings refuse while
                    // video background is on, and video settings refuse while an audio file is
                    // set.
                    if(memeiConversation.isVideoBGEnabled()){
                        new InfoPopup(this, "Disable video background",
                                "Make sure to disable video background option to use this feature");
                    } else {
                        PermissionUtils.checkReadMediaAudios(this, () -> {
                            // Stops the current track before the popup opens; onNewAudioSetting
                            // stores the new file on the in-memory conversation and startBGAudio
                            // replaces the player.
                            if (backgroundAudioPlayer != null && backgroundAudioPlayer.isPlaying()) {
                                backgroundAudioPlayer.stop();
                            }
                            new AudioBGSettingsPopup(this, memeiConversation.getId(),
                                    memeiConversation.getAudioBGFile(),
                                    new AudioBGSettingsPopup.AudioBGSettingsFilePick() {
                                        @Override
                                        public void onInit(AudioBGSettingsPopup.AudioBGSettingReverseResults reverseResultInterface) {
                                            audioBGSettingReverseResults = reverseResultInterface;
                                        }

                                        @Override
                                        public void onNewAudioSetting(boolean isNewAudioSet, String audioFile) {
                                            memeiConversation.setAudioBGFile(audioFile);
                                            startBGAudio();
                                        }
                                    });
                        });
                    }
                    break;
                }
                case R.id.videoBackground: {
                    if(TextUtils.isEmpty(memeiConversation.getAudioBGFile())){
                        new VideoBGSettingsPopup(this, conversationId,
                                memeiConversation.isVideoBGEnabled(),
                                memeiConversation.getVideoBGSource(),
                                memeiConversation.getVideoBGFile(),
                                videoBGSettingsFilePick -> {
                                    videoBGSettingReverseResults = videoBGSettingsFilePick;
                                }).setOnDismissListener(dialogInterface -> {
                                    // On close the conversation is reloaded from the database and
                                    // the background reapplied, so the screen reflects the stored
                                    // settings.
                                    memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
                                    readyBGVideo();
                                });
                    } else {
                        new InfoPopup(this, "Disable audio background",
                                "Make sure to disable audio background option to use this feature");
                    }
                    break;
                }
                case R.id.app_bar_option: {
                    // Flips the app bar preference (default off) and redraws the bar.
                    Prefs.putBoolean(SharedPreferences.CHAT_APP_BAR,
                            !Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false));
                    bottomBarManager.populateAppBar(chatRecycler);
                    break;
                }
                case R.id.app_bar_posting_user: {
                    // Flips the posting-user preference (default on) and refreshes that part of
                    // the bar.
                    Prefs.putBoolean(SharedPreferences.CHAT_POSTING_USER,
                            !Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true));
                    bottomBarManager.populatePostingUser();
                    break;
                }
                case R.id.pins:{
                    new MessagePinsDialog(this, conversationId, new MessagePinsDialog.MessagePinDialogEvents() {
                        @Override
                        public void pinDeleted(String messageID) {

                        }

                        @Override
                        public void pinPressed(String messageId) {
                            // A pin tap jumps to that message by id through the pagination
                            // manager.
                            paginationManager.scrollToMessageById(messageId);
                        }
                    });
                    break;
                }
                case R.id.read_tag_options: {
                    new ReadTagOptions(this, getSupportFragmentManager()).setOnDismissListener(dialogInterface -> {
                        // Read tag settings affect every bubble, so the whole list is redrawn on
                        // close.
                        chatAdapter.notifyDataSetChanged();
                    });
                    break;
                }
                case R.id.set_notification: {
                    // The notification count popup opens only after the membership check passes;
                    // its callback refreshes the count in the top bar.
                    UIUtils.checkMemberShip(this, () -> {
                        new NotificationCountPopup(this, () -> topBarManager.setNotificationCount(null))
                                .show();
                    });
                    break;
                }
                case R.id.image_import: {
                    // Starts the image chooser whose result returns as
                    // PICK_IMAGE_CHOOSER_REQUEST_CODE and leads on to cropping and import.
                    CropImage.startPickImageActivity(this);
                    break;
                }
                case R.id.make_video_options: {
                    new VideoSettingsDialog(this);
                    break;
                }
                case R.id.bubbleStyle: {
                    new MemeiBubbleDesign(this);
                    break;
                }
                case R.id.background: {
                    PermissionUtils.checkReadMediaImages(this, () -> {
                        Intent selectChatBGIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        selectChatBGResultIntent.launch(selectChatBGIntent);
                    });
                    break;
                }
                case R.id.makevideo: {
                    // Video creation needs audio recording access first.
                    PermissionUtils.checkRecordAudio(this, this::prepVideoStartScreen);
                    break;
                }
                case R.id.edit_user: {
                    Intent userDetails = new Intent(LocalSingleChat.this, LocalChatProfile.class);
                    // The profile screen edits the first conversation user; changes appear on
                    // return because onResume reloads conversation info.
                    userDetails.putExtra(IntentData.EXTRA_CONVUSER_ID, memeiConvUsers.get(0).getId());
                    startActivity(userDetails);
                    break;
                }
                case R.id.set_message_colors: {
                    new ConversationColorPicker(this, (outGoingColor, incomingColor) -> {
                        // Saves both colors, then gives the adapter a map with 0 as the default
                        // for either key.
                        dbHelper.updateConversationColours(outGoingColor, incomingColor, conversationId);
                        HashMap<String, Integer> colors = new HashMap<>();
                        colors.put("INCOMING", 0);
                        colors.put("OUTGOING", 0);
                        if(outGoingColor != 0) {
                            colors.put("OUTGOING", outGoingColor);
                        }
                        if(incomingColor != 0) {
                            colors.put("INCOMING", incomingColor);
                        }
                        chatAdapter.setBubbleColors(colors);
                    });
                    break;
                }
                case R.id.ai_duplicate: {
                    // Eligibility is checked first; then the full message list is read from the
                    // database and sent to create an AI copy, with a progress dialog until success
                    // opens the new chat and finishes this one, or failure shows a credits or
                    // generic message.
                    if(ConversationUtils.isUsersEligibleForAiDuplicateChat(memeiConvUsers, false)) {
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle("Creating AI Chat");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();
                        ArrayList<MemeiMessage> messages = dbHelper.getMessagesWithDirection(memeiConversation.getId(),
                                null,
                                false,
                                false);
                        ConversationUtils.createAIDuplicateChat(memeiConvUsers, messages, false,
                                new ConversationUtils.CreateAIChatEvents() {
                                    @Override
                                    public void onSuccess(String conversationId, boolean isGroupChat) {
                                        Intent goToSingleChat = new Intent(LocalSingleChat.this, AIChat.class);
                                        goToSingleChat.putExtra("conversationID", conversationId);
                                        goToSingleChat.putExtra("isGrouped", isGroupChat);
                                        progressDialog.dismiss();
                                        startActivity(goToSingleChat);
                                        LocalSingleChat.this.finish();
                                    }

                                    @Override
                                    public void onFailure(boolean outOfCredits) {
                                        progressDialog.dismiss();
                                        Toast.makeText(LocalSingleChat.this, outOfCredits ? "Out of Memi Credits. Please add Memi Credits and try again" :
                                                "Failed to duplicate as an AI chat", Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else {
                        Toast.makeText(this, "Conversation is not eligible to duplicate as an AI chat", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
            return true;
        });
        popup.show();
    }

    /**
     * Called through the application when a companion app acknowledges a broadcast; clearing the
     * flag makes the pending timer show success instead of the launch popup.
     */
    @Override
    public void onAcknowledge() {
        isExAppTransmitted = false;
    }
}
