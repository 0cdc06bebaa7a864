/*
 * Runs one locally stored group conversation screen: it loads messages from the local database
 * into a paged recycler, lets the user compose text, images, videos, stickers and audio as any
 * participant, and writes each new, edited, swapped or deleted message to the database before
 * notifying the adapter. onCreate builds the header and footer bars first, because
 * prepareUIElements and the tour read views from the bottom bar manager. onResume then loads the
 * conversation record, participants, bubble colours, background audio and background video. Edit
 * state is shared through isMessageEditMode and editingMsgPosition, and attachments waiting to be
 * sent live in stagedAttachments until a send or reset clears them. Each broadcast to an external
 * app starts a timer that reports failure unless onAcknowledge arrives first.
 */
package e.memeimessage.app.screens.chat.local.group;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.GroupChatAdapter;
import e.memeimessage.app.adapter.ImojiAdapter;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;
import e.memeimessage.app.adapter.StagedAttachmentsAdapter;
import e.memeimessage.app.adapter.viewHolders.AudioViewHolder;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.AIChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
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
 * Implements every adapter, bar and acknowledgement callback interface itself, so the gallery,
 * staged list, sticker sheet, message list, top bar and bottom bar all call back into this
 * activity, which owns the message list and every database write.
 */
public class LocalGroupChat extends AppCompatActivity implements
        PhotoGalleryAdapter.PhotoSelections,
        StagedAttachmentsAdapter.StagedAttachmentEvents,
        ImojiAdapter.StickerSelections,
        GroupChatAdapter.ChatAdapterEventListener,
        AppleChatBottomBar.BottomBarEvents,
        AppleTopBar.TopBarEvents,
        ExternalAppAckReceiver.ExAppCommunicationAckListener {

    /**
     * Holder that setHeaderNFooter empties and refills with the bottom bar view built by the
     * bottom bar manager.
     */
    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    /**
     * Holder for the top bar view, rebuilt the same way as the bottom holder.
     */
    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    /**
     * Shadow under the top bar; readyTransparentBG sets its alpha from the header transparency
     * level.
     */
    @BindView(R.id.chat_top_bar_shadow)
    View chatTopBarShadow;
    /**
     * Message list; openCameraToolBar rewrites its layout params when the photo tool bar opens or
     * closes.
     */
    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;
    /**
     * Photo gallery strip shown in the tool bar; picks in it come back through onImageSelected and
     * onRemoveSelected.
     */
    @BindView(R.id.chat_memei_gallery)
    MemeiMediaGallery memeiMediaGallery;
    /**
     * Static chat background, loaded with Glide from the conversation's background path or a
     * bundled drawable.
     */
    @BindView(R.id.chatscreen)
    ImageView chatBackground;
    /**
     * Status bar view; it is re-initialised on resume and after battery or time changes from the
     * menu.
     */
    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;

    /**
     * Story scroller, bound to chatRecycler in populateConversation.
     */
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;

    //For BG
    @BindView(R.id.chat_video_bg)
    MemeiVideoView chatVideo;
    /**
     * Live camera preview used when the video background source is not 0; bindPreview sends
     * CameraX frames to it.
     */
    @BindView(R.id.chat_bg_camera)
    PreviewView chatCamera;

    /**
     * Opens the image picker through attachImageResultIntent.
     */
    @BindView(R.id.photos_option)
    CardView photoOption;

    /**
     * Opens the video picker once read-media permission is granted.
     */
    @BindView(R.id.videos_option)
    CardView videoOption;

    /**
     * Requests a generated avatar image from an external app.
     */
    @BindView(R.id.memi_profile_ai_generate)
    CardView aiGenerateOption;

    /**
     * Tapping it toggles the sticker sheet between a tall peek and hidden.
     */
    @BindView(R.id.chat_stickerLayout)
    LinearLayout stickerLayout;

    @BindView(R.id.imoji_recyclerview)
    RecyclerView imoji_recyclerview;

    /**
     * Shown while the sticker sheet is hidden or at its short peek; down_arroaw is shown instead
     * after the sheet is raised.
     */
    @BindView(R.id.sheet_expand_icon)
    ImageView sheet_expand_icon;

    @BindView(R.id.down_arroaw)
    ImageView down_arroaw;

    @BindView(R.id.battery_action)
    FrameLayout battery_action;

    /**
     * Adapter for the horizontal list of attachments waiting to be sent; it is handed the whole
     * stagedAttachments list after each change.
     */
    private StagedAttachmentsAdapter stagedAttachmentsAdapter;
    /**
     * Root view that the top blur samples from.
     */
    @BindView(R.id.root)
    ViewGroup root;

    @BindView(R.id.topBlurView)
    BlurView topBlurView;

    /**
     * Request code that onActivityResult compares against for a camera photo result.
     */
    private static final int CAMERA_REQUEST_CODE = 3;

    /**
     * Horizontal tool bar holding the gallery; openCameraToolBar slides it in and out.
     */
    @BindView(R.id.chat_bottom_toolbar_scroll)
    HorizontalScrollView horizontalscrollview;

    /**
     * Behaviour of the sticker sheet, created in prepareUIElements in the hidden state.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * True while the photo tool bar is open; openCameraToolBar flips it on each call.
     */
    private boolean visibility = false;
    /**
     * Conversation id from the launching intent; every database call in this screen is keyed on
     * it.
     */
    private String conversationId;
    /**
     * Resource value of the last sticker picked in the sheet; sendSticker sends it when the bottom
     * bar reports a staged sticker.
     */
    private Integer imo;
    /**
     * True after a tap on the sticker layout raised the sheet to the tall peek; reset whenever the
     * sheet becomes hidden.
     */
    private boolean expanded = false;

    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;

    /**
     * Attachments staged for sending, or the single image staged to replace an edited message's
     * image; cleared after sending or on reset.
     */
    private ArrayList<MemeiAttachment> stagedAttachments;
    /**
     * Messages shown in the recycler; this list is passed to the adapter and the pagination
     * manager at construction, and each change here is followed by an adapter notify call.
     */
    private ArrayList<MemeiMessage> chatMessages;
    /**
     * Participants; populateConversation gives the adapter this empty list, and
     * populateConversationInfo later replaces the field with the list read from the database and
     * passes it on through setUsers.
     */
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private GroupChatAdapter chatAdapter;
    private MemeiDB dbHelper;
    private MemeiTopBarManager topBarManager;
    private MemeiBottomBarManager bottomBarManager;
    private LocalChatPaginationManager paginationManager;

    /**
     * Conversation record loaded in populateConversationInfo; it stays null until the first
     * onResume, so methods that read it rely on onResume having run.
     */
    private MemeiConversation memeiConversation;

    /**
     * isMessageEditMode is set when an edit starts and editingMsgPosition holds the index into
     * chatMessages being edited, or -1 when none; the handlers below clear both together.
     */
    private boolean isMessageEditMode;
    private int editingMsgPosition = -1;
    /**
     * Keeps the layout adjusted to the soft keyboard; onResume, onPause and onDestroy forward to
     * it.
     */
    private SoftInputAssist softInputAssist;
    /**
     * Callback handed over by the audio background popup through onInit; request code 4501 in
     * onActivityResult passes the picked file to it.
     */
    AudioBGSettingsPopup.AudioBGSettingReverseResults audioBGSettingReverseResults;
    /**
     * Callback from the video background popup, used by request code 4502.
     */
    VideoBGSettingsPopup.VideoBGSettingReverseResults videoBGSettingReverseResults;

    /**
     * Launchers for the pickers and the avatar request; registerIntentResultsCallbacks registers
     * them all during onCreate, since the result API needs registration before the activity
     * starts.
     */
    private ActivityResultLauncher<Intent> selectChatBGResultIntent;
    private ActivityResultLauncher<Intent> attachImageResultIntent;
    private ActivityResultLauncher<Intent> attachAudioResultIntent;
    private ActivityResultLauncher<Intent> attachVideoResultIntent;
    private ActivityResultLauncher<Intent> createAvatarResultIntent;
    /**
     * Timer for the acknowledgement of the last external broadcast; replaced on each new broadcast
     * and cancelled in onDestroy.
     */
    Timer acknowledgeTimeout;
    /**
     * Looping player for the conversation's background audio; released before any replacement and
     * in onDestroy.
     */
    private @Nullable
    MediaPlayer backgroundAudioPlayer;
    private Dialog slideDialog;
    /**
     * Set when a broadcast goes out and cleared by onAcknowledge; the timer task reads it to tell
     * a reply from no reply.
     */
    private Boolean isExAppTransmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for the dark or default
        // style to reach the inflated layout.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_generic);

        softInputAssist = new SoftInputAssist(this);

        // Binds the annotated views; this must precede setHeaderNFooter, which empties the bound
        // holders.
        ButterKnife.bind(this);

        // Extra key expected from the launching screen; without it conversationId stays null.
        conversationId = getIntent().getStringExtra("conversationID");
        // Builds both bar managers before prepareUIElements and the tour, which take the staged
        // list recycler and the send button from the bottom bar.
        setHeaderNFooter();
        dbHelper = MemeiDB.getInstance();
        chatMessages = new ArrayList<>();
        memeiConvUsers = new ArrayList<>();

        // Order matters: prepareUIElements creates stagedAttachments and the sticker sheet, and
        // populateConversation creates chatAdapter; the registered callbacks and onResume use
        // both.
        prepareUIElements();
        populateConversation();
        requestPermissions();
        registerIntentResultsCallbacks();

        // The tour runs until showTargetSendMessage stores the flag on a tap or long press of its
        // target.
        if (!Prefs.getBoolean(SharedPreferences.LOCAL_GROUPCHAT_TOUR, false)) {
            screenTour();
        }

        // Runs after the bars exist, since it sets alpha on both bar managers.
        readyTransparentBG();
    }

    /**
     * Registers the five result launchers. Image and avatar results either replace the image of
     * the message being edited, by removing the staged entry at gallery position 0 and staging the
     * new path there, or append a new image attachment and enable sending. Video results always
     * append, audio results put the bottom bar into audio staging, and background results are
     * saved and shown at once.
     */
    private void registerIntentResultsCallbacks() {
        attachImageResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (null != result.getData()) {
                            Uri originalUri = result.getData().getData();

                            // Resolves the picked content URI to a file path through the
                            // MediaStore DATA column, read from the first row of the query.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                            cursor.moveToFirst();
                            int column_index = cursor.getColumnIndex(proj[0]);
                            String file_path = cursor.getString(column_index);

                            // A non-negative position means an image message is being edited, so
                            // the one staged image is swapped instead of another being added.
                            if (editingMsgPosition >= 0) {
                                onRemoveSelected(0);
                                onImageSelected(file_path, 0);
                            } else {
                                MemeiAttachment memeiAttachment = new MemeiAttachment(file_path, Conversation.MEDIA_TYPE.IMAGE);

                                // Appending and then handing the whole list to the adapter keeps
                                // the staged list view in step with stagedAttachments.
                                stagedAttachments.add(memeiAttachment);
                                bottomBarManager.setStagedListVisibility(true);
                                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                                bottomBarManager.toggleSendButton(true);
                            }

                            cursor.close();
                        }
                    }
                });

        attachAudioResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(null != result.getData().getData()){
                            Uri originalUri = result.getData().getData();
                            // Attachments carry file paths, so the content URI is turned into a
                            // real path before the bottom bar stages the audio.
                            File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(originalUri, LocalGroupChat.this));
                            bottomBarManager.setAudioStageMode(audioFile);
                        }
                    }
                });

        attachVideoResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(null != result.getData().getData()){
                            Uri originalUri = result.getData().getData();

                            MemeiAttachment memeiAttachment = new MemeiAttachment(
                                    ConversationUtils.getRealPathFromURI(originalUri, LocalGroupChat.this),
                                    Conversation.MEDIA_TYPE.VIDEO);

                            // The content URI is kept on the attachment next to the resolved path.
                            memeiAttachment.setFileURI(originalUri);

                            stagedAttachments.add(memeiAttachment);
                            bottomBarManager.setStagedListVisibility(true);
                            stagedAttachmentsAdapter.setNewData(stagedAttachments);
                            bottomBarManager.toggleSendButton(true);
                        }
                    }
                });

        selectChatBGResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (null != result.getData().getData()) {
                            Uri originalUri = result.getData().getData();

                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                            cursor.moveToFirst();
                            int column_index = cursor.getColumnIndex(proj[0]);
                            String file_path = cursor.getString(column_index);
                            cursor.close();

                            // Saved first, so the next populateConversationInfo loads the same
                            // background.
                            dbHelper.updateConversationBackground(conversationId, file_path);
                            Glide.with(LocalGroupChat.this).load(file_path).into(chatBackground);
                        }
                    }
                });

        createAvatarResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // The avatar file is read from the returned intent; when it is null
                        // nothing is staged.
                        File file = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), LocalGroupChat.this);
                        if (file != null) {
                            String file_path = file.getAbsolutePath();
                            if (editingMsgPosition >= 0) {
                                onRemoveSelected(0);
                                onImageSelected(file_path, 0);
                            } else {
                                MemeiAttachment memeiAttachment = new MemeiAttachment(file_path, Conversation.MEDIA_TYPE.IMAGE);

                                stagedAttachments.add(memeiAttachment);
                                bottomBarManager.setStagedListVisibility(true);
                                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                                bottomBarManager.toggleSendButton(true);
                            }
                        }
                    }
                });
    }

    /**
     * Shows a one-step tour pointing at the send button. Finishing the step moves on to
     * showTargetSendMessage; cancelling shows a dialog whose OK button is highlighted with the id
     * of the cancelled step.
     */
    private void screenTour() {
        new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Gray Message",
                                        "Click on Blue Arrow\nThis will create a gray message!")
                                .dimColor(R.color.transparent)
                                .outerCircleColor(R.color.speech_bubble_gray)
                                .targetCircleColor(R.color.transparent)
                                .descriptionTextColor(R.color.black)
                                .titleTextColor(android.R.color.black)
                                .cancelable(true)
                                .id(1))
                .listener(new TapTargetSequence.Listener() {
                    // This listener will tell us when interesting(tm) events happen in regards
                    // to the sequence
                    @Override
                    public void onSequenceFinish() {
                        showTargetSendMessage();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        //nothing for now
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        final AlertDialog dialog = new AlertDialog.Builder(LocalGroupChat.this)
                                .setTitle("Uh oh")
                                .setMessage("You canceled the sequence")
                                .setPositiveButton("OK", null).show();
                        // Tapping the highlighted OK button dismisses the dialog; the tour flag is
                        // not stored on this path, so onCreate shows the tour again next time.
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
     * Second tour step; it cannot be cancelled, and a tap or long press stores the tour flag so
     * onCreate skips the tour from then on.
     */
    private void showTargetSendMessage() {
        TapTargetView.showFor(this,
                TapTarget.forView(bottomBarManager.getSendMessageBtn(), "Create a Blue Bubble", "Type the message then,\nHOLD on the Blue Arrow\nfor 3 seconds.")
                        .dimColor(R.color.transparent)
                        .outerCircleColor(R.color.speech_bubble_blue)
                        .targetCircleColor(R.color.transparent)
                        .descriptionTextColor(R.color.black)
                        .titleTextColor(android.R.color.white)
                        .cancelable(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.LOCAL_GROUPCHAT_TOUR, true);
                        view.dismiss(true);
                    }

                    @Override
                    public void onTargetLongClick(TapTargetView view) {
                        Prefs.putBoolean(SharedPreferences.LOCAL_GROUPCHAT_TOUR, true);
                        view.dismiss(true);
                    }
                });
    }

    /**
     * Creates the message adapter over chatMessages with the still empty user list, wires the
     * recycler and story scroller, and has the pagination manager load the first page into the
     * same message list.
     */
    private void populateConversation() {
        // "me" is passed as the local user id; onMakeNotification also treats sender id "me" as
        // the user's own message.
        chatAdapter = new GroupChatAdapter(conversationId, chatMessages, "me",
                this, memeiConvUsers, getSupportFragmentManager());
        chatAdapter.enableMakeNotification();
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        // Applies the shared view pool settings and keeps up to 30 off-screen item views, so
        // scrolling back over recent bubbles rebinds fewer views.
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemViewCacheSize(30);

        // The pagination manager works on the same recycler and message list that the adapter
        // displays.
        paginationManager = new LocalChatPaginationManager(conversationId, chatRecycler, chatMessages, false);
        storyScroll.setRecycler(chatRecycler);

        // The id of the first stored message is handed to the adapter before the first page loads.
        String firstMessage = dbHelper.getFirstMessage(conversationId);
        chatAdapter.setFirstMessageId(firstMessage);
        paginationManager.fetchInitialData();
    }

    /**
     * Reloads the conversation and its participants from the database and pushes them into the top
     * bar and adapter; it runs on every resume and restart, so changes saved while another screen
     * was in front are picked up.
     */
    private void populateConversationInfo() {
        memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
        // Replaces the field with a new list; the adapter only receives it through setUsers below,
        // so the two must stay together.
        memeiConvUsers = dbHelper.getConversationUsers(conversationId);

        topBarManager.setConversation(memeiConversation, memeiConvUsers, true, null);

        // The adapter is told the viewpoint user; messagePostSound compares sender ids against the
        // same value to choose its sound.
        chatAdapter.setActiveUser(memeiConversation.getViewPointUserId());

        // The two alternate chat view styles always show a bundled background chosen by dark mode;
        // other styles show the conversation's own background when one is set and otherwise keep
        // the current image.
        String chatScreenType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        if (chatScreenType.equals("CONVERSATION_WHATSAPP_STYLE") || chatScreenType.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            Glide.with(LocalGroupChat.this).load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg).into(chatBackground);
        } else if (memeiConversation.getBackground() != null)
            Glide.with(LocalGroupChat.this).load(memeiConversation.getBackground()).into(chatBackground);

        // Keys INCOMING and OUTGOING match the map built by the colour picker handler in
        // onActionMenu.
        HashMap<String, Integer> bubbleColors = new HashMap<>();
        bubbleColors.put("INCOMING", memeiConversation.getIncomingColor());
        bubbleColors.put("OUTGOING", memeiConversation.getOutGoingColor());

        chatAdapter.setUsers(memeiConvUsers);
        chatAdapter.setBubbleColors(bubbleColors);
        // Restarted on each resume. startBGAudio releases any existing player before
        // preparing a new one.
        startBGAudio();
    }

    /**
     * Requested together from onCreate; only the ones not yet granted are asked for.
     */
    private final String[] permissions = new String[]{
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    private void requestPermissions() {
        boolean arePermissionsGranted = ConversationUtils.checkPermissions(permissions, LocalGroupChat.this);
        if (!arePermissionsGranted)
            requestMultiplePermissions(permissions);
    }

    /**
     * Sets up the blur, gallery, staged attachment list, attachment option buttons and sticker
     * sheet. The sticker layout listener reads sheetBehavior, which is assigned later in this
     * method; the listener only runs on a tap after setup has finished.
     */
    private void prepareUIElements() {
        setupBlurView();

        memeiMediaGallery.initPhotoGallery(this);

        // The staged list recycler belongs to the bottom bar, so setHeaderNFooter must already
        // have run.
        RecyclerView stagedList = bottomBarManager.getStagedListRecycler();
        stagedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stagedAttachmentsAdapter = new StagedAttachmentsAdapter(this, this);
        stagedAttachments = new ArrayList<>();
        stagedList.setAdapter(stagedAttachmentsAdapter);

        photoOption.setOnClickListener((view -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            attachImageResultIntent.launch(photoPickerIntent);
        }));

        // The verification helper checks that the external avatar app is installed; only then is
        // the avatar request launched, and a launch failure asks the user to update that app. When
        // it is not installed nothing happens here.
        aiGenerateOption.setOnClickListener((view -> {
            ExternalCommunicationUtils.verifyTransmission("com.memiprofile.app", "MeMi Profile", new ExternalCommunicationUtils.ExAppTransportListener() {
                @Override
                public void appInstalled() {
                    try {
                        Intent createAvatarIntent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                        createAvatarIntent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                        createAvatarIntent.putExtra("create_avatar_request", true);
                        createAvatarResultIntent.launch(createAvatarIntent);
                    } catch (Exception e) {
                        Toast.makeText(LocalGroupChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void notInstalled() {
                }
            });
        }));

        videoOption.setOnClickListener(view -> {
            // The video picker opens only after read-media permission is granted.
            PermissionUtils.checkReadMediaVideos(LocalGroupChat.this, () -> {
                Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                attachVideoResultIntent.launch(videoPickerIntent);
            });
        });

        // Acts only when the sheet is collapsed: the first tap raises the peek to 1400 px and
        // shows the down arrow, the next hides the sheet. Example: the sheet opened by
        // onSendStickerPressed at peek 600; a tap sets peek 1400 and expanded true; a second tap
        // hides it and sets expanded false.
        stickerLayout.setOnClickListener(view1 -> {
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

        // Starts hidden; onSendStickerPressed is the usual way to open it.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        sheetBehavior.getState();

        // Any route to hidden, whether a swipe, a sticker pick or the toggle, resets the expand
        // flag and the two icons, keeping them in step with the sheet.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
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
    }

    /**
     * Sends what is composed as senderId. Outside edit mode the checks run in order: typed text
     * first, then staged attachments, then a staged sticker, then staged audio, so one kind is
     * sent per press. In edit mode, text replaces the edited message's content, sender and time,
     * and staged attachments go to the edit branch of sendMediaAttachments.
     */
    private void sendMessage(String senderId, boolean isCenterAlignedMessage) {
        String messageText = bottomBarManager.getMessageText();
        if (!isMessageEditMode) {
            if (!messageText.isEmpty()) {
                // Center-aligned text is stored with type "centered" instead of "text".
                String msgType = isCenterAlignedMessage ? "centered" : "text";
                MemeiMessage memeiMessage = new MemeiMessage(messageText, senderId, msgType);
                // The id returned by the database becomes the message id, which later deletes,
                // swaps and updates use.
                long messageId = dbHelper.createConversationMessage(conversationId, memeiMessage, false);
                memeiMessage.setId(String.valueOf(messageId));
                chatMessages.add(memeiMessage);
                chatAdapter.notifyNewMessage();
                messagePostSound(senderId);
                ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
                // Clearing the field keeps a second press from sending the same text again.
                bottomBarManager.setMessageText("");
            } else if (stagedAttachments.size() > 0) {
                sendMediaAttachments(senderId, isCenterAlignedMessage);
            } else if (bottomBarManager.getStagedSticker() != null) {
                sendSticker(imo, senderId);
            } else if (bottomBarManager.getStagedAudio() != null) {
                sendAudio(bottomBarManager.getStagedAudio(), senderId);
            }
            // Scrolls once more so the list ends at the bottom whichever branch ran.
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        } else {
            if (!messageText.isEmpty()) {
                // The edited message is changed in place, given the current time as its moment,
                // written back to the database and redrawn; then the edit state is cleared.
                MemeiMessage memeiMessage = chatMessages.get(editingMsgPosition);
                memeiMessage.setContent(messageText);
                memeiMessage.setMoment(String.valueOf(new Date().getTime()));
                memeiMessage.setSenderId(senderId);
                chatMessages.set(editingMsgPosition, memeiMessage);
                dbHelper.updateConversationMessage(memeiMessage);
                chatAdapter.notifyItemChanged(editingMsgPosition);
                bottomBarManager.setMessageText("");
                editingMsgPosition = -1;
                isMessageEditMode = false;
            } else if (stagedAttachments.size() > 0) {
                sendMediaAttachments(senderId, isCenterAlignedMessage);
            }
        }
    }

    /**
     * Turns each staged attachment into one message whose content is JSON with path, height and
     * width. An attachment that throws anything other than JSONException is skipped with a toast,
     * and the send sound plays once, on the last attachment. In edit mode only the first staged
     * item is used and only an image path changes the content. Both branches end by clearing the
     * staged list and gallery selection and leaving image staging mode.
     */
    private void sendMediaAttachments(String senderId, boolean isCenterAlignedMessage) {
        if (!isMessageEditMode) {
            for (int i = 0; i < stagedAttachments.size(); i++) {
                MemeiAttachment stagedAttachment = stagedAttachments.get(i);
                String imagePath = stagedAttachment.getFilePath();
                boolean isImage = stagedAttachment.isImage();
                int[] imageHW;

                // Metrics arrays hold height at index 0 and width at index 1, for images and
                // videos alike.
                if (isImage)
                    imageHW = stagedAttachment.getImageMetrics();
                else
                    imageHW = stagedAttachment.getVideoMetrics(this);   //image height and width

                JSONObject imgProps = new JSONObject();

                try {
                    // Image paths pass through fileToExternalImagePath and the returned path is
                    // stored; video paths are stored as picked.
                    if (isImage)
                        imagePath = ConversationUtils.fileToExternalImagePath(imagePath, false);
                    imgProps.put("path", imagePath);
                    imgProps.put("height", imageHW[0]);
                    imgProps.put("width", imageHW[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    // Skips only this attachment; the loop goes on with the rest.
                    continue;
                }

                // Type names are "attachment" or "video", or "centered_attachment" or
                // "centered_video" for center-aligned sends.
                String msgType = isImage ? "attachment" : "video";
                if (isCenterAlignedMessage)
                    msgType = isImage ? "centered_attachment" : "centered_video";

                MemeiMessage memeiMessage = new MemeiMessage(imgProps.toString(), senderId, msgType);
                long messageId = dbHelper.createConversationMessage(conversationId, memeiMessage, false);
                memeiMessage.setId(String.valueOf(messageId));

                chatMessages.add(memeiMessage);
                chatAdapter.notifyNewMessage();
                // Example: with three staged items the sound plays only when i is 2.
                if(i == stagedAttachments.size() - 1)
                    messagePostSound(senderId);
                ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
            }
        } else {
            // The edit branch keeps the message's id and list position and only replaces its
            // content and sender.
            MemeiMessage memeiMessage = chatMessages.get(editingMsgPosition);
            MemeiAttachment stagedAttachment = stagedAttachments.get(0);

            try {
                if (stagedAttachment.isImagePath()) {
                    JSONObject imgProps = new JSONObject();
                    int[] imageHW = stagedAttachment.getImageMetrics();
                    imgProps.put("path", ConversationUtils.fileToExternalImagePath(stagedAttachment.getFilePath(), false));
                    imgProps.put("height", imageHW[0]);
                    imgProps.put("width", imageHW[1]);
                    memeiMessage.setContent(imgProps.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                // On failure the edit state is cleared and the method returns before the shared
                // clean-up below.
                editingMsgPosition = -1;
                isMessageEditMode = false;
                return;
            }

            memeiMessage.setSenderId(senderId);
            chatMessages.set(editingMsgPosition, memeiMessage);
            dbHelper.updateConversationMessage(memeiMessage);
            chatAdapter.notifyItemChanged(editingMsgPosition);
            editingMsgPosition = -1;
            isMessageEditMode = false;
        }
        // Shared clean-up for both branches: empty the staged list, unselect the gallery and
        // return the bottom bar from image staging.
        stagedAttachments.clear();
        memeiMediaGallery.deselectAll();
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.revertImageStagedMode();
    }

    /**
     * Stores the sticker resource value as the message content with type "sticker", then leaves
     * sticker staging mode.
     */
    private void sendSticker(Integer sticker, String senderId) {
        MemeiMessage memeiMessage = new MemeiMessage(String.valueOf(sticker), senderId, "sticker");
        long messageId = dbHelper.createConversationMessage(conversationId, memeiMessage, false);
        memeiMessage.setId(String.valueOf(messageId));

        chatMessages.add(memeiMessage);
        chatAdapter.notifyNewMessage();
        messagePostSound(senderId);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        bottomBarManager.revertStickerStagedMode();
    }

    /**
     * Audio messages hold JSON with the file path and the duration reported by AudioUtils, and are
     * sent as type "audio".
     */
    private void sendAudio(File audioFile, String senderId) {
        int audioDuration = AudioUtils.getAudioFileDuration(audioFile);
        JSONObject audioProps = new JSONObject();
        try {
            audioProps.put("path", audioFile.getAbsoluteFile());
            audioProps.put("duration", audioDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MemeiMessage memeiMessage = new MemeiMessage(audioProps.toString(), senderId, "audio");
        long messageId = dbHelper.createConversationMessage(conversationId, memeiMessage, false);
        memeiMessage.setId(String.valueOf(messageId));

        chatMessages.add(memeiMessage);
        chatAdapter.notifyNewMessage();
        messagePostSound(senderId);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        bottomBarManager.revertAudioStagedMode();
    }

    /**
     * Plays a short send or receive sound, chosen by whether senderId equals the viewpoint user;
     * it reads memeiConversation, so populateConversationInfo must have run. Each player releases
     * itself when playback completes.
     */
    private void messagePostSound(String senderId) {
        boolean isAudioAllowed = Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true);
        // The audio bubble setting defaults to enabled.
        if (!isAudioAllowed)
            return;

        //Play Sound
        MediaPlayer mp = MediaPlayer.create(this, senderId.equals(memeiConversation.getViewPointUserId()) ? R.raw.imessagesend : R.raw.imessagereceive);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Blurs the root behind the top bar with radius 10, clearing each frame with the window
     * background.
     */
    private void setupBlurView() {
        float radius = 10f;
        float blurRadius = (radius);
        Drawable windowBackground = getWindow().getDecorView().getBackground();

        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(blurRadius)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Toggles the photo tool bar. Opening drops focus from the input, hides the keyboard, slides
     * the bar up, places the list above it and reloads the photos; closing slides it down and
     * restores focus. When there are messages, the list then gets new match-parent params with a
     * bottom margin and scrolls to the end.
     */
    private void openCameraToolBar() {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) chatRecycler.getLayoutParams();
        boolean isIOStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE").equals("CONVERSATION_IPHONE_STYLE");

        if (!visibility) {
            EmojiEditText messageEditView = bottomBarManager.getMessageTextView();
            // An unfocusable input keeps the keyboard from reopening over the tool bar; closing
            // restores focus in touch mode.
            messageEditView.setFocusable(false);

            //Hide Keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(messageEditView.getWindowToken(), 0);
            }

            //Force User to wait
            horizontalscrollview.setVisibility(View.INVISIBLE);
            // The bottom blur stays hidden until the slideUp animation ends and shows it again.
            bottomBarManager.setBlurViewVisibility(View.INVISIBLE);
            slideUp(horizontalscrollview);

            relativeParams.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_toolbar_scroll);
            memeiMediaGallery.reloadPhotos();
            visibility = true;
        } else {
            slideDown(horizontalscrollview);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            horizontalscrollview.setVisibility(View.GONE);
            bottomBarManager.getMessageTextView().setFocusableInTouchMode(true);
            visibility = false;
        }
        chatRecycler.setLayoutParams(relativeParams);
        if (chatMessages.size() > 0) {
            //Adjust Height Programmatically
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // Example: opening with messages gives margins 0, 0, 0, 600; closing gives 0, 0, 0, 5.
            // These new params replace the rule-based ones applied above.
            lp.setMargins(0, 0, 0, visibility ? 600 : 5);
            chatRecycler.setLayoutParams(lp);
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        }
    }

    /**
     * Starts video making only when there are messages. Story themes select every message and go
     * straight to the video type choice; other themes switch the bars and the adapter into
     * selection mode so the user picks messages first.
     */
    private void prepVideoStartScreen() {
        if (chatMessages.size() > 0) {
            if (ThemeUtils.isStoryTheme()) {
                onSelectAll();
                onStartVideoPressed();
            } else {
                topBarManager.toggleTopBar();
                bottomBarManager.setCreateVideoMode();
                chatAdapter.changeSelectionMode(true);
            }
        } else
            Toast.makeText(this, "No Messages in Chat", Toast.LENGTH_SHORT).show();
    }

    /**
     * Slides the view up from below by the tool bar's height over 500 ms; the view turns visible
     * as the animation starts and the bottom blur returns when it ends.
     */
    public void slideUp(View view) {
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
                //UnForce User now
                bottomBarManager.setBlurViewVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
    }

    /**
     * Slides the view down by its own height over 500 ms and sets it GONE at the end; with
     * fillAfter false the view does not stay at the shifted position.
     */
    public void slideDown(View view) {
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
     * Asks for storage write access, explaining or pointing to Settings when denied, and only on
     * full grant lets ConversationUtils build the backup for the given conversation and message
     * ids; toShare comes from the backup options popup.
     */
    private void exportAllData(String[] convIDs, String[] messageIds, boolean toShare) {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "Need storage permission to backup your messages", "OK", "Cancel"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow storage permission in Settings manually", "OK", "Cancel"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted)
                        ConversationUtils.createBackUpFile(LocalGroupChat.this, convIDs, messageIds, toShare, topBarManager);
                    else
                        Toast.makeText(this, "Unable to use this feature without storage permission", Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Creates both bar managers, replaces the holders' contents with freshly built bars, then
     * links and populates the bottom bar, which calls back into this activity through the passed
     * listener.
     */
    @SuppressLint("RestrictedApi")
    public void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);

        // Emptying the holders first keeps a rebuilt bar from sitting beside an older one.
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();

        View bottomBar = bottomBarManager.setBottomBar(conversationId, Conversation.CONVERSATION_TYPE_LOCAL, this);
        View topBar = topBarManager.setTopBar(this);

        chatBottomActionHolder.addView(bottomBar);
        chatTopActionHolder.addView(topBar);

        // Runs after addView, so the bar's views are already in the holder when linking starts.
        bottomBarManager.componentLinking();
        bottomBarManager.populateAppBar(chatRecycler);
        bottomBarManager.populatePostingUser();
        bottomBarManager.setUpBottomBlurView();
    }

    /**
     * Reads three saved transparency levels, each defaulting to 0, and applies them: the bubble
     * level to the message list, the header level to the status bar, shadow, blur and top bar, and
     * the bottom level to the bottom bar. The top blur is turned on only when the header alpha is
     * above 0.5.
     */
    private void readyTransparentBG() {
        int fadeValue = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
        int fadeValueBottom = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
        int fadeValueMid = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);

        float alphaHeader = ConversationUtils.generateAlpha(fadeValueMid);
        float alphaTop = ConversationUtils.generateAlpha(fadeValue);
        float alphaBottom = ConversationUtils.generateAlpha(fadeValueBottom);

        chatRecycler.setAlpha(alphaHeader);
        statusBar.setAlpha(fadeValue);
        chatTopBarShadow.setAlpha(alphaTop);
        topBlurView.setBlurEnabled(alphaTop > 0.5);
        topBlurView.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(fadeValue));
        bottomBarManager.setAlpha(alphaBottom);
        topBarManager.setAlpha(fadeValue);
    }

    /**
     * Applies the conversation's video background setting. Source 0 plays the stored video file on
     * loop and hides the view when the file is missing; any other source shows the live camera
     * once camera access is granted. When disabled, playback stops and both views are hidden.
     */
    private void readyBGVideo() {
        boolean isVideoAllowed = memeiConversation.isVideoBGEnabled();
        int videoAudioSource = memeiConversation.getVideoBGSource();

        if (isVideoAllowed) {
            if (videoAudioSource == 0) {
                chatVideo.setVisibility(View.VISIBLE);
                String videoFileFullPath = memeiConversation.getVideoBGFile();
                File videoFile = new File(videoFileFullPath);

                if (videoFile.exists()) {
                    // The absolute file path is parsed as the video URI.
                    Uri videoUri = Uri.parse(videoFile.getAbsolutePath());
                    chatVideo.setVideoURI(videoUri);
                    chatVideo.start();
                    // Looping is set in the prepared callback, which is where the video view hands
                    // over its media player.
                    chatVideo.setOnPreparedListener(mp -> mp.setLooping(true));
                } else
                    chatVideo.setVisibility(View.GONE);
            } else {
                chatCamera.setVisibility(View.VISIBLE);
                PermissionUtils.checkCameraAccess(this, this::startBGCamera);
            }
        } else {
            if(chatVideo.isPlaying())
                chatVideo.stopPlayback();
            chatVideo.setVisibility(View.GONE);
            chatCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the CameraX provider asynchronously and binds the preview on the main thread; errors
     * while waiting for it are ignored, leaving the camera view blank.
     */
    private void startBGCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Releases any current background player, then, when the conversation has an audio file and
     * storage read access is granted, sets up a new looping player on that file.
     */
    private void startBGAudio() {
        String filePath = memeiConversation.getAudioBGFile();

        if(backgroundAudioPlayer != null){
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }

        if(!TextUtils.isEmpty(filePath)){

            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> scope.showRequestReasonDialog(deniedList, "Need storage permission to playback background audio", "OK", "Cancel"))
                    .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> scope.showForwardToSettingsDialog(deniedList, "You need to allow storage permission in Settings manually", "OK", "Cancel"))
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            File audioFile = new File(filePath);
                            try {
                                if (backgroundAudioPlayer != null)
                                    backgroundAudioPlayer.release();
                                backgroundAudioPlayer = new MediaPlayer();
                                backgroundAudioPlayer.setDataSource(audioFile.getAbsolutePath());
                                backgroundAudioPlayer.prepare();
                                backgroundAudioPlayer.setLooping(true);
                                backgroundAudioPlayer.setOnPreparedListener(MediaPlayer::start);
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
     * Unbinds earlier use cases, then binds preview, image analysis and image capture (with HDR
     * when the device offers it) to this activity's lifecycle. The back lens is used when the
     * saved camera value is 0 and the front lens otherwise; any failure shows a message.
     */
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder().build();

        int camera = memeiConversation.getVideoBGCamera() == 0 ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        try {
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(camera)
                    .build();

            ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

            ImageCapture.Builder imageBuilder = new ImageCapture.Builder();
            HdrImageCaptureExtender captureExtender = HdrImageCaptureExtender.create(imageBuilder);

            if (captureExtender.isExtensionAvailable(cameraSelector))
                captureExtender.enableExtension(cameraSelector);

            ImageCapture imageCapture = imageBuilder.setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();
            ImageAnalysis imageAnalysis = builder.build();

            // Preview frames are sent to the chatCamera view's surface.
            preview.setSurfaceProvider(chatCamera.getSurfaceProvider());
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
        } catch (Exception e) {
            Notifier.showMessage("Failed to start camera", false, this);
        }
    }

    /**
     * Requests only the permissions not yet granted, under request code 101.
     */
    private void requestMultiplePermissions(String[] permissions) {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), 101);
    }

    /**
     * Handles results still delivered through the older API: camera photos (code 3), image
     * replacement picks (1), audio returned by an external app (7890), and background audio (4501)
     * and video (4502) files, whose files go to the popup callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Case Camera Photo is taken
        if (requestCode == CAMERA_REQUEST_CODE) {
            // -1 equals RESULT_OK.
            if (resultCode == -1) {
                // The camera result carries a bitmap in the "data" extra; it is inserted into the
                // media store, whose URI later yields the staged path, and its PNG bytes are also
                // written under DCIM/Camera.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                String imgSaved = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "Title", null);
                Uri imgUri = Uri.parse(imgSaved);

                byte[] byteArray = outstr.toByteArray();
                if (byteArray != null) {
                    String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    try {
                        try {
                            // The file name is the current time in milliseconds.
                            FileOutputStream fout = new FileOutputStream(String.format(root + "/Camera/%d.jpg", System.currentTimeMillis()));
                            fout.write(byteArray);
                            fout.close();
                            Log.d("Log", "onPictureTaken - wrote bytes: " + byteArray.length);

                            // Edit mode swaps the staged image; otherwise the photo is staged as
                            // selected at gallery position 0 and the gallery reloads to show it.
                            if (editingMsgPosition >= 0) {
                                onRemoveSelected(0);
                                onImageSelected(ConversationUtils.getRealPathFromURI(imgUri, this), 0);
                            } else {
                                MemeiAttachment memeiAttachment = new MemeiAttachment(ConversationUtils.getRealPathFromURI(imgUri, this), 0, Conversation.MEDIA_TYPE.IMAGE);

                                memeiAttachment.setSelected(true);
                                stagedAttachments.add(memeiAttachment);
                                bottomBarManager.setStagedListVisibility(true);
                                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                                memeiMediaGallery.reloadPhotos();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // ReplaceImagePopup's gallery pick replaces the image staged for the edit.
            onRemoveSelected(0);
            onImageSelected(ConversationUtils.getRealPathFromURI(data.getData(), this), 0);
        } else if (requestCode == 7890 && data != null) {
            // A null file means no usable audio came back, and nothing is staged.
            File audioFile = ExternalCommunicationUtils.getAudioFileFromMemiVoiceResponse(data, this);
            if (audioFile != null)
                bottomBarManager.setAudioStageMode(audioFile);
        } else if(requestCode == 4501 && data != null){
            Uri originalUri = data.getData();
            File audioFile = new File(ConversationUtils.getRealPathFromAudioURI(originalUri, LocalGroupChat.this));
            // The callback arrives through the popup's onInit, so this branch relies on the audio
            // background popup having been opened first.
            audioBGSettingReverseResults.onFilePicked(audioFile);
        } else if(requestCode == 4502 && data != null){
            Uri originalUri = data.getData();
            File videoFile = new File(ConversationUtils.getRealPathFromVideoURI(originalUri, LocalGroupChat.this));
            videoBGSettingReverseResults.onFilePicked(videoFile);
        }
    }

    /**
     * Each resume re-registers this activity as the acknowledgement listener, redraws the status
     * bar and reloads the conversation before the video background, which reads the reloaded
     * record.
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

    /**
     * After returning from another screen the conversation info, the bottom bar and the first
     * message page are reloaded; onResume then runs populateConversationInfo again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        populateConversationInfo();
        bottomBarManager.reInitialize(conversationId, Conversation.CONVERSATION_TYPE_LOCAL, this);
        paginationManager.fetchInitialData();
    }

    /**
     * Cancels a pending acknowledgement timer so it cannot show a popup after the activity is
     * gone, stops audio messages still playing in bound view holders, and releases the background
     * player before the soft input helper.
     */
    @Override
    protected void onDestroy() {
        if (acknowledgeTimeout != null)
            acknowledgeTimeout.cancel();

        Set<Integer> activeAudioPlayers = chatAdapter.getPlayingAudioMessages();

        if (activeAudioPlayers.size() > 0) {
            for (int pos : activeAudioPlayers) {
                // Positions whose view holder is not currently bound return null and are skipped.
                AudioViewHolder audioViewHolder = (AudioViewHolder) chatRecycler.findViewHolderForAdapterPosition(pos);
                if (audioViewHolder != null)
                    audioViewHolder.stopAudio(true);
            }
        }

        if(backgroundAudioPlayer != null){
            backgroundAudioPlayer.release();
            backgroundAudioPlayer = null;
        }

        softInputAssist.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stages an image tied to its gallery position, scrolls the staged list to the new last item
     * and puts the bottom bar into image staging mode; edit flows call it with position 0.
     */
    @Override
    public void onImageSelected(String imagePath, int position) {
        MemeiAttachment memeiAttachment = new MemeiAttachment(imagePath, position, Conversation.MEDIA_TYPE.IMAGE);

        stagedAttachments.add(memeiAttachment);
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        bottomBarManager.getStagedListRecycler().scrollToPosition(stagedAttachments.size() - 1);
        bottomBarManager.setImageStagedMode();
    }

    /**
     * Removes every staged attachment whose gallery position matches, stepping the index back
     * after each removal so the next item is not skipped. Example: positions [0, 2, 0] with 0
     * remove index 0, then the shifted last entry, leaving [2]. The staged list is hidden once it
     * is empty.
     */
    @Override
    public void onRemoveSelected(int gallaryPosition) {
        for (int i = 0; i < stagedAttachments.size(); i++) {
            if (stagedAttachments.get(i).getPosition() == gallaryPosition) {
                stagedAttachments.remove(i);
                i--;
                stagedAttachmentsAdapter.setNewData(stagedAttachments);
                if (stagedAttachments.size() == 0)
                    bottomBarManager.setStagedListVisibility(false);
            }
        }
    }

    /**
     * Removes one staged item by list index and unselects its gallery photo; when the list
     * empties, image staging ends and an image edit in progress is dropped.
     */
    @Override
    public void onRemoveLoadedImage(int stagedItemPosition, int galleryPosition) {
        stagedAttachments.remove(stagedItemPosition);
        if (stagedAttachments.size() == 0) {
            bottomBarManager.revertImageStagedMode();
            if (editingMsgPosition >= 0) {
                editingMsgPosition = -1;
                isMessageEditMode = false;
            }
        }
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        memeiMediaGallery.deselectImage(galleryPosition);
    }

    /**
     * While editing, tapping the staged image offers a replacement; the pick comes back as request
     * code 1 in onActivityResult.
     */
    @Override
    public void onImageSelect() {
        if (editingMsgPosition >= 0)
            new ReplaceImagePopup(this);
    }

    /**
     * Maps the sheet index to a resource in MESSAGE_STICKERS, keeps it in imo for sendSticker,
     * stages it in the bottom bar and hides the sheet.
     */
    @Override
    public void onStickerSelected(int index) {
        Integer sticker = Conversation.MESSAGE_STICKERS[index];
        imo = sticker;
        bottomBarManager.setStickerStagedMode(sticker);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Removes the message from the list and from the database by its id, then tells the adapter
     * about the single removal.
     */
    @Override
    public void onMessageDelete(int position) {
        MemeiMessage memeiMessage = chatMessages.get(position);
        chatMessages.remove(position);
        dbHelper.deleteConversationMessage(memeiMessage.getId());
        chatAdapter.notifyItemRemoved(position);
    }

    /**
     * Starts editing for image attachments and text or centered messages; other types are ignored.
     * An image's stored JSON path is staged at gallery position 0 so a replacement can later
     * remove it by that position; text goes into the input field.
     */
    @Override
    public void onMessageEdit(MemeiMessage memeiMessage, int position) {
        switch (memeiMessage.getMessageType()) {
            case "attachment":
                isMessageEditMode = true;
                try {
                    JSONObject imgProps = new JSONObject(memeiMessage.getContent());
                    onImageSelected(imgProps.getString("path"), 0);
                    editingMsgPosition = position;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "centered":
            case "text":
                isMessageEditMode = true;
                bottomBarManager.setMessageText(memeiMessage.getContent());
                editingMsgPosition = position;
                break;
        }
    }

    /**
     * Swaps two messages by exchanging both their list slots and their ids, then writes both.
     * Example: A with id 5 at fromPos 2 and B with id 9 at toPos 4 end as B with id 5 at 2 and A
     * with id 9 at 4, so each id stays with its slot while the contents move.
     */
    @Override
    public void onMessagesSwap(int fromPos, int toPos) {
        MemeiMessage memeiMessage = chatMessages.get(toPos);
        //replace the id
        MemeiMessage toReplace = chatMessages.get(fromPos);

        String idTmp = memeiMessage.getId();
        memeiMessage.setId(toReplace.getId());
        toReplace.setId(idTmp);

        chatMessages.set(toPos, toReplace);
        chatMessages.set(fromPos, memeiMessage);
        MemeiDB db = MemeiDB.getInstance();
        db.updateConversationMessage(toReplace);
        db.updateConversationMessage(memeiMessage);

        chatAdapter.notifyItemChanged(fromPos);
        chatAdapter.notifyItemChanged(toPos);
    }

    /**
     * Only writes the message to the database; no list change or notify call follows here.
     */
    @Override
    public void onMessageUpdate(MemeiMessage memeiMessage, int position) {
        dbHelper.updateConversationMessage(memeiMessage);
    }

    /**
     * Broadcasts the message at position to an external notification app, naming the sender "You"
     * for "me" messages or otherwise the participant whose id matches, with the app icon as the
     * image. The acknowledgement timer then shows a launch popup if no acknowledgement came within
     * ACKNOWLEDGE_WAIT_TIME, or a success message otherwise.
     */
    @Override
    public void onMakeNotification(long dateTime, int position) {
        MemeiMessage targetMessage = chatMessages.get(position);
        boolean isFromMine = targetMessage.getSenderId().equals("me");
        // Default sender when no participant id matches; this needs at least one participant in
        // the list.
        MemeiConvUser sender = memeiConvUsers.get(0);

        if (!isFromMine)
            for (MemeiConvUser eachUser : memeiConvUsers)
                if (eachUser.getId().equals(targetMessage.getSenderId()))
                    sender = eachUser;

        Intent intent = new Intent();
        intent.setAction("com.fakesms.datapassreciver");
        intent.putExtra("getName", getString(R.string.app_name));
        intent.putExtra("getNumber", isFromMine ? "You" : sender.getName()); //Shows Who The Notification Message Is from
        intent.putExtra("getSmsMsg", ConversationUtils.generateLastMessage(targetMessage));
        intent.putExtra("getDate", dateTime);
        intent.putExtra("getTime", dateTime);
        intent.putExtra("packagename", getPackageName());
        intent.putExtra("isIsschedule", true);
        intent.putExtra("getRingtone", "");
        intent.putExtra("acknowledge", "e.memeimessage.app.acknowledge");

        // The icon URI is built from this app's own icon resource id; if the lookup fails an empty
        // string is sent instead.
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + applicationInfo.icon);
            intent.putExtra("getImage", uri.toString());
        } catch (Exception exception) {
            intent.putExtra("getImage", "");
        }

        // Lets the broadcast reach installed apps that have not been started yet.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        isExAppTransmitted = true;

        // A newer broadcast replaces the old timer, so only the latest one reports its outcome.
        if (acknowledgeTimeout != null)
            acknowledgeTimeout.cancel();
        acknowledgeTimeout = new Timer();
        acknowledgeTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer task runs off the UI thread, so the popup and messages are posted back
                // to it.
                runOnUiThread(() -> {
                    if (isExAppTransmitted) {
                        new ExAppLaunchPopup(LocalGroupChat.this, "com.meminotify.app", "MemiNotify").show();
                        Toast.makeText(LocalGroupChat.this, "MemiNotify app is not running", Toast.LENGTH_SHORT).show();
                    } else {
                        Notifier.showMessage("Notification successfully created", true, LocalGroupChat.this);
                    }
                });
            }
        }, ExternalApps.ACKNOWLEDGE_WAIT_TIME);
    }

    /**
     * Enters multi-select: the top bar toggles, bulk actions appear, the app bar hides, and any
     * edit in progress is dropped along with its text.
     */
    @Override
    public void onMessageSelectMode() {
        topBarManager.toggleTopBar();
        bottomBarManager.setBulkMessageActionVisibility(true);
        chatAdapter.changeSelectionMode(true);
        bottomBarManager.setAppBarVisibility(false);

        if (isMessageEditMode) {
            bottomBarManager.setMessageText("");
            editingMsgPosition = -1;
            isMessageEditMode = false;
        }
    }

    /**
     * Opens a colour picker; the chosen colour is stored on the message, redrawn in the list and
     * saved.
     */
    @Override
    public void onMessageColorChange(MemeiMessage selectedMessage, int selectedItem) {
        new BubbleColorPicker(LocalGroupChat.this, color -> {
            selectedMessage.setBubbleColor(color);
            chatMessages.set(selectedItem, selectedMessage);
            chatAdapter.notifyItemChanged(selectedItem);
            dbHelper.updateConversationMessage(selectedMessage);
        });
    }

    /**
     * The photo tool bar opens only once camera access is granted.
     */
    @Override
    public void onSendPhotoPressed() {
        PermissionUtils.checkCameraAccess(this, this::openCameraToolBar);
    }

    /**
     * A fresh three-column sticker adapter is set on each press, and the sheet toggles between a
     * 600 px peek and hidden.
     */
    @Override
    public void onSendStickerPressed() {
        imoji_recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        ImojiAdapter imojiAdapter = new ImojiAdapter(this, this);
        imoji_recyclerview.setAdapter(imojiAdapter);
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setPeekHeight(600);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            sheetBehavior.setPeekHeight(0);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Routes the send buttons: MY_MESSAGE and CENTER_MESSAGE always call sendMessage,
     * OTHER_MESSAGE only when text, attachments, a sticker or audio is staged. All of them pass
     * the bottom bar's active user as the sender.
     */
    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION sendType, String activeUser) {
        switch (sendType) {
            case MY_MESSAGE:
                sendMessage(activeUser, false);
                break;
            case OTHER_MESSAGE:
                if (!bottomBarManager.getMessageText().isEmpty())
                    sendMessage(activeUser, false);
                else if (stagedAttachments.size() > 0)
                    sendMessage(activeUser, false);
                else if (bottomBarManager.getStagedSticker() != null)
                    sendMessage(activeUser, false);
                else if (bottomBarManager.getStagedAudio() != null)
                    sendMessage(activeUser, false);
                break;
            case CENTER_MESSAGE:
                sendMessage(activeUser, true);
                break;
        }
    }

    /**
     * Drops all staged attachments and gallery selections and hides the staged list.
     */
    @Override
    public void onResetMessageView() {
        stagedAttachments.clear();
        stagedAttachmentsAdapter.setNewData(stagedAttachments);
        memeiMediaGallery.deselectAll();
        bottomBarManager.setStagedListVisibility(false);
    }

    /**
     * Deletes every message whose id is a key in the adapter's selection map, stepping the index
     * back after each removal so neighbouring selections are all caught, then leaves selection
     * mode.
     */
    @Override
    public void onDeletePressed() {
        topBarManager.toggleTopBar();
        for (int i = 0; i < chatMessages.size(); i++) {
            MemeiMessage curMessage = chatMessages.get(i);
            if (chatAdapter.getSelections().containsKey(curMessage.getId())) {
                chatMessages.remove(i);
                dbHelper.deleteConversationMessage(curMessage.getId());
                chatAdapter.notifyItemRemoved(i);
                --i;
            }
        }
        bottomBarManager.setBulkMessageActionVisibility(false);
        chatAdapter.changeSelectionMode(false);
    }

    /**
     * Needs more than one entry in the selection map before offering backup options; with a single
     * selection only the toast shows. The chosen share flag is passed to exportAllData.
     */
    @Override
    public void onSharePressed() {
        HashMap<String, Boolean> selections = chatAdapter.getSelections();

        if (selections.size() > 1) {
            Set<String> keys = selections.keySet();
            String[] messageIds = keys.toArray(new String[keys.size()]);
            String[] conversationIds = new String[]{conversationId};
            new BackupOptionsPopup(LocalGroupChat.this, (toShare) -> exportAllData(conversationIds, messageIds, toShare));
        } else
            Toast.makeText(this, "Select messages to backup", Toast.LENGTH_SHORT).show();
    }

    /**
     * With more than one selection, packs the selected ids and the conversation id for the
     * recording screen and asks for a playback type: manual sends speed -1, touch sends -2, and
     * auto sends the delay picked in a second popup. Each path starts the recorder and finishes
     * this screen.
     */
    @Override
    public void onStartVideoPressed() {
        HashMap<String, Boolean> selections = chatAdapter.getSelections();

        if (selections.size() > 1) {
            Set<String> keys = selections.keySet();
            String[] messageIds = keys.toArray(new String[keys.size()]);

            Bundle bundle = new Bundle();
            bundle.putSerializable("msgIds", messageIds);

            Intent i = new Intent(LocalGroupChat.this, RecordGroupChat.class);
            i.putExtras(bundle);
            i.putExtra("ID", conversationId);

            new VideoTypePopup(LocalGroupChat.this, new VideoTypePopup.VideoTypePopupCallbacks() {
                @Override
                public void onManual(boolean isRecording) {
                    i.putExtra("speed", -1);
                    i.putExtra("isRecording", isRecording);
                    startActivity(i);
                    finish();
                }

                @Override
                public void onAuto(boolean isRecording) {
                    new VideoSpeedPopup(LocalGroupChat.this, speedDelay -> {
                        i.putExtra("speed", speedDelay);
                        i.putExtra("isRecording", isRecording);
                        startActivity(i);
                        finish();
                    });
                }

                @Override
                public void onTouch(boolean isRecording) {
                    i.putExtra("speed", -2);
                    i.putExtra("isRecording", isRecording);
                    startActivity(i);
                    finish();
                }
            });
        } else
            Toast.makeText(this, "Select messages to start video", Toast.LENGTH_SHORT).show();
    }

    /**
     * After audio read permission, the audio type popup's callback opens a chooser for an audio
     * file, handled by attachAudioResultIntent.
     */
    @Override
    public void onMicPressed() {
        PermissionUtils.checkReadMediaAudios(this, () -> {
            new AudioTypePopup(LocalGroupChat.this, () -> {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                attachAudioResultIntent.launch(Intent.createChooser(photoPickerIntent, "Select an audio file"));
            });
        });
    }

    //Go back
    @Override
    public void onGoBack() {
        finish();
    }

    /**
     * Broadcasts a call request for person at dateTime to an external call app, then arms the same
     * acknowledgement timer as onMakeNotification.
     */
    @Override
    public void onCall(String person, long dateTime) {
        Intent intent = new Intent();
        intent.setAction("com.fakecall.datapassreciver");
        intent.putExtra("getName", person);
        intent.putExtra("getNumber", "");
        intent.putExtra("getVideotype", "");
        intent.putExtra("getVideoaudio", "");
        intent.putExtra("getImage", "");
        intent.putExtra("getRingtone", "");
        intent.putExtra("getTime", dateTime);
        intent.putExtra("getCallType", 2);
        intent.putExtra("acknowledge", "e.memeimessage.app.acknowledge");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        isExAppTransmitted = true;

        if (acknowledgeTimeout != null)
            acknowledgeTimeout.cancel();
        acknowledgeTimeout = new Timer();
        acknowledgeTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (isExAppTransmitted) {
                        new ExAppLaunchPopup(LocalGroupChat.this, "com.memicall.app", "MemiCall").show();
                        Toast.makeText(LocalGroupChat.this, "MemiCall app is not running", Toast.LENGTH_SHORT).show();
                    } else {
                        Notifier.showMessage("Call successfully created", true, LocalGroupChat.this);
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
     * Leaves selection mode and restores the bottom bar's normal actions and app bar.
     */
    @Override
    public void onCancel() {
        chatAdapter.changeSelectionMode(false);
        bottomBarManager.hideStartVideo();
        bottomBarManager.setBulkMessageActionVisibility(false);
        bottomBarManager.populateAppBar(chatRecycler);
    }

    /**
     * Builds the chat options menu and handles each item: status bar items redraw the status bar,
     * colour and background items save to the database, and the background audio and video items
     * each refuse to open while the other is set.
     */
    @Override
    public void onActionMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.group_chat_menu_options, popup.getMenu());
        popup = ThemeUtils.getThemedChatMenu(popup);

        UIUtils.injectMenuIcons(popup, this);

        PopupMenu finalPopup = popup;
        finalPopup.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            switch (id) {
                // Any battery level change redraws the status bar; closing the popup does nothing
                // more.
                case R.id.set_battery:
                    BatteryLevelPopup batteryLevelPopup = new BatteryLevelPopup(this, new BatteryLevelPopup.BatteryLevelPopupEvents() {
                        @Override
                        public void onChange(int batteryLevel) {
                            statusBar.init(LocalGroupChat.this, true);
                        }
                        @Override
                        public void onClose() {}
                    });
                    break;
                case R.id.set_time:
                    new TimeSetPopup(LocalGroupChat.this, () -> statusBar.init(LocalGroupChat.this, true));
                    break;
                // Gated behind a membership check; the count popup refreshes the top bar's count
                // through its callback.
                case R.id.set_notification:
                    UIUtils.checkMemberShip(LocalGroupChat.this, () -> {
                        NotificationCountPopup notificationCountPopup = new NotificationCountPopup(LocalGroupChat.this, () -> topBarManager.setNotificationCount(null));
                        notificationCountPopup.show();
                    });
                    break;
                case R.id.set_message_colors:
                    // Saves both chosen colours, then gives the adapter a map that starts each
                    // side at transparent and overwrites it with any non-transparent choice.
                    new ConversationColorPicker(LocalGroupChat.this, (outGoing, incoming) -> {
                        dbHelper.updateConversationColours(outGoing, incoming, conversationId);
                        HashMap<String, Integer> newColors = new HashMap<>();
                        newColors.put("INCOMING", Color.TRANSPARENT);
                        newColors.put("OUTGOING", Color.TRANSPARENT);

                        if (outGoing != Color.TRANSPARENT)
                            newColors.put("OUTGOING", outGoing);
                        if (incoming != Color.TRANSPARENT)
                            newColors.put("INCOMING", incoming);

                        chatAdapter.setBubbleColors(newColors);
                    });
                    break;
                case R.id.background:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    selectChatBGResultIntent.launch(photoPickerIntent);
                    break;
                // Once the read tag dialog closes, every row is rebound to show the new options.
                case R.id.read_tag_options:
                    (new ReadTagOptions(this, getSupportFragmentManager())).setOnDismissListener(dialogInterface -> {
                        chatAdapter.notifyDataSetChanged();
                    });
                    break;
                case R.id.edit_user:
                    Intent intent = new Intent(LocalGroupChat.this, LocalGroupSettings.class);
                    intent.putExtra("conversationId", conversationId);
                    startActivity(intent);
                    break;
                case R.id.bubbleStyle:
                    new MemeiBubbleDesign(LocalGroupChat.this);
                    break;
                // Flips the app bar setting, which defaults to off, and rebuilds the app bar.
                case R.id.app_bar_option:
                    Prefs.putBoolean(SharedPreferences.CHAT_APP_BAR, !Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false));
                    bottomBarManager.populateAppBar(chatRecycler);
                    break;
                // Flips the posting user setting, which defaults to on, and refreshes the bottom
                // bar.
                case R.id.app_bar_posting_user:
                    Prefs.putBoolean(SharedPreferences.CHAT_POSTING_USER, !Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true));
                    bottomBarManager.populatePostingUser();
                    break;
                // Tapping a pin has the pagination manager scroll the list to that message id.
                case R.id.pins:
                    MessagePinsDialog messagePinsDialog = new MessagePinsDialog(LocalGroupChat.this, conversationId, new MessagePinsDialog.MessagePinDialogEvents() {
                        @Override
                        public void pinPressed(String messageId) {
                            paginationManager.scrollToMessageById(messageId);
                        }

                        @Override
                        public void pinDeleted(String messageId) {

                        }
                    });
                    break;
                case R.id.make_video_options:
                    new VideoSettingsDialog(LocalGroupChat.this);
                    break;
                // Record audio permission is needed before video setup starts.
                case R.id.makevideo:
                    PermissionUtils.checkRecordAudio(LocalGroupChat.this, this::prepVideoStartScreen);
                    break;
                // After the transparency popup closes, the new levels are applied again.
                case R.id.transparency:
                    (new TransparencyPopup(LocalGroupChat.this)).setOnDismissListener(dialogInterface -> readyTransparentBG());
                    break;
                // Needs eligible participants; on success the new AI conversation opens and this
                // screen finishes, and on failure the message tells running out of credits apart
                // from other errors.
                case R.id.ai_duplicate:
                    if (ConversationUtils.isUsersEligibleForAiDuplicateChat(memeiConvUsers, false)) {
                        ProgressDialog progressDialog = new ProgressDialog(LocalGroupChat.this);
                        progressDialog.setTitle("Creating AI Chat");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();
                        ArrayList<MemeiMessage> messages = dbHelper.getMessagesWithDirection(memeiConversation.getId(), null, false, false);
                        ConversationUtils.createAIDuplicateChat(memeiConvUsers, messages, false, new ConversationUtils.CreateAIChatEvents() {
                            @Override
                            public void onSuccess(String conversationId, boolean isGrouped) {
                                Intent aiChatIntent = new Intent(LocalGroupChat.this, AIChat.class);
                                aiChatIntent.putExtra("conversationID", conversationId);
                                aiChatIntent.putExtra("isGrouped", isGrouped);
                                progressDialog.dismiss();
                                startActivity(aiChatIntent);
                                finish();
                            }

                            @Override
                            public void onFailure(boolean notEnoughCredits) {
                                progressDialog.dismiss();
                                String errorMessage = notEnoughCredits ? "Out of Memi Credits. Please add Memi Credits and try again" : "Failed to duplicate as an AI chat";
                                Toast.makeText(LocalGroupChat.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(LocalGroupChat.this, "Conversation is not eligible to duplicate as an AI chat", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Audio and video backgrounds exclude each other. Background audio stops while its
                // settings are open; a new setting updates the in-memory record and restarts
                // playback through startBGAudio.
                case R.id.audioBackground:
                    if (memeiConversation.isVideoBGEnabled()) {
                        new InfoPopup(LocalGroupChat.this, "Disable video background", "Make sure to disable video background option to use this feature");
                    } else {
                        PermissionUtils.checkReadMediaAudios(LocalGroupChat.this,
                                () -> {
                                    if (backgroundAudioPlayer != null && backgroundAudioPlayer.isPlaying()) backgroundAudioPlayer.stop();

                                    new AudioBGSettingsPopup(LocalGroupChat.this, memeiConversation.getId(), memeiConversation.getAudioBGFile(), new AudioBGSettingsPopup.AudioBGSettingsFilePick() {
                                        @Override
                                        public void onInit(AudioBGSettingsPopup.AudioBGSettingReverseResults audioBGSettingReverseResults) {
                                            LocalGroupChat.this.audioBGSettingReverseResults = audioBGSettingReverseResults;
                                        }

                                        @Override
                                        public void onNewAudioSetting(boolean enabled, String audioPath) {
                                            memeiConversation.setAudioBGFile(audioPath);
                                            startBGAudio();
                                        }
                                    });
                                });
                    }
                    break;
                // After the video popup closes, the conversation is re-read from the database and
                // the video background applied again.
                case R.id.videoBackground:
                    if (!TextUtils.isEmpty(memeiConversation.getAudioBGFile())) {
                        new InfoPopup(LocalGroupChat.this, "Disable audio background", "Make sure to disable audio background option to use this feature");
                    } else {
                        (new VideoBGSettingsPopup(LocalGroupChat.this, conversationId, memeiConversation.isVideoBGEnabled(), memeiConversation.getVideoBGSource(), memeiConversation.getVideoBGFile(),
                                reverseResults -> videoBGSettingReverseResults = reverseResults)).setOnDismissListener(dialogInterface -> {
                            memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
                            readyBGVideo();
                        });
                    }
                    break;
            }
            // Every item is reported as handled, whether or not the switch matched it.
            return true;
        });
        finalPopup.show();
    }

    /**
     * Called when the external app confirms a broadcast; clearing the flag makes the pending timer
     * show success.
     */
    @Override
    public void onAcknowledge() {
        isExAppTransmitted = false;
    }
}
