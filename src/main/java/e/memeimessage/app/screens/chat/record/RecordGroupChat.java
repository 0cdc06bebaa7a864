/*
 * Plays a chosen set of saved chat messages back as an animated conversation, optionally while
 * screen-recording it, so the result can be opened in the video editor. onCreate builds the top
 * bar and the bottom bar for the chat style kept in preferences, loads the conversation from the
 * local or SMS database, and sets the pacing for the requested speed. It then either asks for
 * screen-capture consent or starts playback at once. Playback is a chain of MessageTask instances,
 * one per message, that share currentIndex: each task types or waits in the background, posts its
 * bubble in onPostExecute, and then starts the next task or, in touch mode, stages it for the next
 * screen tap. When recording, playback begins only from HBRecorderOnStart, and onVideoCompleted
 * hands the recorded file to VideoEdit.
 */
package e.memeimessage.app.screens.chat.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.extensions.HdrImageCaptureExtender;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.AppBarAdapter;
import e.memeimessage.app.adapter.RecordGroupChatAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.VideoSettings;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiVideoView;
import e.memeimessage.app.view.StoryScroll;
import e.memeimessage.app.view.bottomBar.AppleChatBottomBar;
import e.memeimessage.app.view.bottomBar.InstagramChatBottomBar;
import e.memeimessage.app.view.bottomBar.MessegerChatBottomBar;
import e.memeimessage.app.view.bottomBar.StoryChatBottomBar;
import e.memeimessage.app.view.bottomBar.WhatsappChatBottomBar;
import e.memeimessage.app.view.bottomBar.WhatsappIOSChatBottomBar;
import e.memeimessage.app.view.chatHeader.AppleTopBar;
import e.memeimessage.app.view.chatHeader.MemeiTopBarManager;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Most of the bottom-bar and top-bar callbacks implemented here have empty bodies, so presses
 * routed to them do nothing while the conversation plays; the adapter, recorder and scroll
 * callbacks are the ones that drive the screen.
 */
public class RecordGroupChat extends AppCompatActivity implements RecordGroupChatAdapter.GroupChatVideoAdapterEvents, HBRecorderListener, AppleChatBottomBar.BottomBarEvents, AppleTopBar.TopBarEvents {

    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.topBlurView)
    BlurView topBlurView;
    @BindView(R.id.chat_top_bar_shadow)
    View chatTopBarShadow;
    /**
     * Not bound by ButterKnife; bottomBarReferenceWiring takes it from whichever bottom bar was
     * built, and it must be set before setupBlurView runs inside readyUI.
     */
    private BlurView bottomBlurView;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    private BottomSheetBehavior sheetBehavior;
    @BindView(R.id.Camera)
    ImageView sendPhotoBtn;
    @BindView(R.id.imoji_sticker)
    ImageView sendStickerBtn;
    @BindView(R.id.chat_video_bg)
    MemeiVideoView chatVideo;
    @BindView(R.id.chat_bg_camera)
    PreviewView chatCamera;
    @BindView(R.id.side_button)
    ImageView lengthyMsgBtn;
    @BindView(R.id.send)
    ImageView sendMessageBtn;
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;
    @BindView(R.id.chatscreen)
    ImageView chatBackground;
    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;
    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;
    @BindView(R.id.frame)
    FrameLayout bottomFrame;

    /**
     * Only the field for the style chosen in setHeaderNFooter is created and the rest stay null,
     * so any code touching them has to switch on the same CHAT_VIEW_TYPE preference, as
     * readyBGVideo does.
     */
    private AppleChatBottomBar memeiChatBottomBar;
    private MessegerChatBottomBar messegerChatBottomBar;
    private WhatsappChatBottomBar whatsappChatBottomBar;
    private InstagramChatBottomBar instagramChatBottomBar;
    private StoryChatBottomBar storyChatBottomBar;
    private WhatsappIOSChatBottomBar whatsappIOSChatBottomBar;

    private MemeiTopBarManager topBarManager;
    /**
     * Derived from the speed extra in onCreate: -1 gives MANUAL, -2 gives TOUCH, and any other
     * value gives AUTO.
     */
    private RECORD_MODE usageMode;
    private String conversationId;
    /**
     * Also selects the delay set in setAllDelayTime; only 2, 3 and 4 get faster timings, and every
     * other value, including 0, -1 and -2, falls to the slowest set.
     */
    private int speed;
    private String[] selectedMsgIds;
    /**
     * Zero means a local conversation; any other value selects the SMS database and sets
     * isSMSChat.
     */
    private Long smsThreadId;
    private MemeiDB dbHelper;

    private MemeiConversation memeiConversation;
    private MemeiSMSConversation memeiSMSConversation;
    private ArrayList<MemeiConvUser> memeiConvUsers;
    /**
     * chatMessages backs the adapter and grows by one message each time a task finishes, while
     * loadedMessages holds every selected message in playback order.
     */
    private ArrayList<MemeiMessage> chatMessages;
    private ArrayList<MemeiMessage> loadedMessages;
    private RecordGroupChatAdapter chatAdapter;
    private EmojiEditText messageText;
    /**
     * Holds one task per loaded message at the same index; an AsyncTask can execute only once, so
     * each entry is started at most once by the chain or by a tap.
     */
    private ArrayList<MessageTask> chatTasks;
    private ImageView fakeKeyboard;
    private RecyclerView mAppBar;
    private AppBarAdapter appBarAdapter;
    private HBRecorder hbRecorder;
    private ActivityResultLauncher<Intent> screenRecordPermissionResultIntent;
    private final boolean hasPermissions = false;

    /**
     * threadLock is written by the fake keyboard click on the UI thread and read by the manual
     * wait loop in a background task, so it must stay volatile for the loop to see the tap.
     */
    private volatile boolean isSMSChat = false, isRecording = false, threadLock = false;
    /**
     * Delays in milliseconds, static and therefore shared by all instances; setAllDelayTime
     * overwrites all five for the current speed.
     */
    private static long MESSAGE_CHARACTER_INTERVAL = 0;
    private static long MEDIA_MESSAGE_TIMEOUT = 0;
    private static long MESSAGE_POSTING_TIMEOUT = 0;
    private static long RECEIVER_SLEEP_TIME = 0;
    private static long SOUND_DELAY_TIME = 0;
    /**
     * Index of the message now playing, which is also the index of the next task to run; it
     * advances only in onPostExecute on the UI thread.
     */
    private int currentIndex = 0;
    /**
     * Set to -1 when nothing is staged; in TOUCH mode it holds the index of the task that the next
     * screen tap may start.
     */
    private int stageToRelease = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set theme before
        super.setTheme((Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme));
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // up the dark or default style.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_generic);

        //bind view
        ButterKnife.bind(this);

        // The bottom bar has to exist before readyUI, because it supplies messageText,
        // fakeKeyboard, mAppBar and bottomBlurView, which readyUI uses.
        setHeaderNFooter();
        // registerForActivityResult must be called while the activity is being created, before it
        // starts, so the launcher is ready when startRecordingScreen fires later.
        registerIntentResultsCallbacks();

        Intent msgIntent = getIntent();
        conversationId = msgIntent.getStringExtra("ID");
        speed = msgIntent.getIntExtra("speed", 0);
        isRecording = msgIntent.getBooleanExtra("isRecording", false);
        threadLock = speed == -1;

        Bundle bundle = msgIntent.getExtras();
        // The selected message ids arrive as a serialized String array under the key msgIds.
        selectedMsgIds = (String[]) bundle.getSerializable("msgIds");

        smsThreadId = msgIntent.getLongExtra("smsThreadId", 0L);
        isSMSChat = smsThreadId != 0L;

        // Example: speed -1 locks typing until the fake keyboard is tapped (MANUAL), speed -2
        // waits for screen taps (TOUCH), and speed 3 runs unattended (AUTO) with threadLock
        // cleared.
        if (speed == -1) {
            threadLock = true;
            usageMode = RECORD_MODE.MANUAL;
        } else {
            if (speed == -2) {
                threadLock = true;
                usageMode = RECORD_MODE.TOUCH;
            } else {
                threadLock = false;
                usageMode = RECORD_MODE.AUTO;
            }
        }

        // The lists are created before readyUI, because the adapter is built around chatMessages
        // and the tasks are added to chatTasks later.
        dbHelper = MemeiDB.getInstance();
        chatTasks = new ArrayList<>();
        chatMessages = new ArrayList<>();
        loadedMessages = new ArrayList<>();

        // Created even when not recording, because fetchMessages and onDestroy call
        // isBusyRecording unconditionally.
        hbRecorder = new HBRecorder(this, this);

        // Order matters: readyUI creates chatAdapter, which loadConversation and setAllDelayTime
        // then configure, and setRecorder applies the recorder settings before consent is
        // requested.
        readyUI();

        if (isRecording) {
            setRecorder();
        }

        loadConversation();

        setAllDelayTime(speed);

        limitUserInteractions();

        // When recording, fetchMessages is deferred to HBRecorderOnStart, so the first message is
        // played only once the capture is running.
        if (isRecording) {
            startRecordPreCheck();
        } else {
            fetchMessages();
        }

    }


    private void registerIntentResultsCallbacks() {
        screenRecordPermissionResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // On consent, the output path and file name are set before startScreenRecording; any
            // other result, including a cancelled dialog, closes the screen.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Start screen recording
                setRecordingFile();
                hbRecorder.startScreenRecording(result.getData(), result.getResultCode(), RecordGroupChat.this);
            } else {
                finish();
            }
        });
    }

    private void readyBGVideo() {
        // Runs on every onResume, which comes after onCreate has loaded the conversation, so
        // whichever conversation object matches isSMSChat is already set.
        boolean videoBGEnabled = isSMSChat ? memeiSMSConversation.isVideoBGEnabled() : memeiConversation.isVideoBGEnabled();
        int videoBGSource = isSMSChat ? memeiSMSConversation.getVideoBGSource() : memeiConversation.getVideoBGSource();
        int backgroundTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
        int bottombarTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
        int bubbleTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);

        // Each stored transparency preference is converted to a float alpha by ConversationUtils
        // and applied to the bubbles, the header and the bottom bar separately.
        float bubbleAlpha = ConversationUtils.generateAlpha(bubbleTransparency);
        float backgroundAlpha = ConversationUtils.generateAlpha(backgroundTransparency);
        float bottombarAlpha = ConversationUtils.generateAlpha(bottombarTransparency);

        chatRecycler.setAlpha(bubbleAlpha);
        statusBar.setAlpha(backgroundTransparency);

        chatTopBarShadow.setAlpha(backgroundAlpha);
        // Header blur stays on only while the header alpha is above 0.5; more transparent headers
        // show the background unblurred.
        topBlurView.setBlurEnabled(backgroundAlpha > 0.5);
        topBlurView.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(backgroundTransparency));

        topBarManager.setAlpha(backgroundTransparency);

        String chatStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        // The branch must match the bar built in setHeaderNFooter, since only that bar field is
        // non-null.
        switch (chatStyle) {
            case "CONVERSATION_MESSENGER_STYLE":
                messegerChatBottomBar.setAlpha(bottombarAlpha);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappChatBottomBar.setAlpha(bottombarAlpha);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramChatBottomBar.setAlpha(bottombarAlpha);
                break;
            case "CONVERSATION_STORY_STYLE":
                // The story bar is always made fully transparent, whatever the bottom-bar
                // transparency preference says.
                storyChatBottomBar.setAlpha(0.0f);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSChatBottomBar.setAlpha(bottombarAlpha);
                break;
            default:
                memeiChatBottomBar.setAlpha(bottombarAlpha);
        }

        if (videoBGEnabled) {
            // Source 0 plays a stored video file; any other value shows the live camera feed
            // instead.
            if (videoBGSource == 0) {
                // Playback Video as background
                chatVideo.setVisibility(View.VISIBLE);
                String fileUri = isSMSChat ? memeiSMSConversation.getVideoBGFile() : memeiConversation.getVideoBGFile();
                File file = new File(fileUri);
                // A missing file hides the video view rather than trying to play it.
                if (!file.exists()) {
                    chatVideo.setVisibility(View.GONE);
                } else {
                    Uri videoUri = Uri.parse(file.getAbsolutePath());
                    chatVideo.setVideoURI(videoUri);
                    chatVideo.start();
                    // Looping is set once the player is prepared, so a short clip repeats for as
                    // long as the conversation plays.
                    chatVideo.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
                }
            } else {
                // show live camera feed
                chatCamera.setVisibility(View.VISIBLE);
                // The camera is started only through the access check callback, so bindPreview
                // never runs without camera access.
                PermissionUtils.checkCameraAccess(this, this::startCamera);

            }
        }

    }

    private void readyUI() {

        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The bottom sheet starts hidden and nothing here opens it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        setupBlurView();

        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The typing sound plays only in the modes that type characters; TOUCH mode posts
                // bubbles without typing.
                if (usageMode == RECORD_MODE.MANUAL || usageMode == RECORD_MODE.AUTO) {
                    // onPostExecute clears the field to an empty string, which reaches this
                    // watcher with length 0 and so plays no sound.
                    if (editable.length() > 0) {

                        MediaPlayer mp = MediaPlayer.create(RecordGroupChat.this, R.raw.keytypingsound);
                        mp.start();

                        // Focus and a cursor at the end keep each new character visible in the
                        // field as the text grows.
                        messageText.requestFocus();
                        messageText.setSelection(editable.length());

                        // SOUND_DELAY_TIME is read when the text changes rather than when this
                        // watcher is built, so it reflects setAllDelayTime even though that runs
                        // after readyUI.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mp.release();
                            }
                        }, SOUND_DELAY_TIME);
                    }
                }
            }
        });

        // The story-style bottom bar provides no fake keyboard or app bar (both stay null after
        // bottomBarReferenceWiring), so this setup is skipped for the story theme.
        if (!ThemeUtils.isStoryTheme()) {
            // In MANUAL mode each tap clears threadLock, which lets the waiting task type exactly
            // one more character.
            fakeKeyboard.setOnClickListener(e -> {
                if (usageMode == RECORD_MODE.MANUAL) {
                    threadLock = false;
                }
            });

            boolean darktheme = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
            int fakeKeyId = darktheme ? R.drawable.keyboard_idle_dark : R.drawable.keyboard_idle;
            Drawable idleKeyboard = getResources().getDrawable(fakeKeyId);
            fakeKeyboard.setImageDrawable(idleKeyboard);
            appBarAdapter = new AppBarAdapter();
            mAppBar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            mAppBar.setAdapter(appBarAdapter);
            populateAppBar();
        }

        // "me" is the sender id treated as the local user; MessageTask checks the same string to
        // decide whether to type or just wait.
        chatAdapter = new RecordGroupChatAdapter(chatMessages, "me", usageMode, this);
        chatRecycler.setLayoutManager(new LinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setHasFixedSize(true);
        // A cache of 30 off-screen item views reduces rebinding while the list scrolls during
        // playback.
        chatRecycler.setItemViewCacheSize(30);
    }

    private void loadConversation() {
        if (isSMSChat) {
            // SMS conversations come from the SMS database keyed by thread id; local ones come
            // from MemeiDB keyed by conversation id.
            memeiSMSConversation = (MemeiSMSConversation) MemeiSMSDB.getInstance().getConversation(smsThreadId);

            ArrayList<MemeiConvUser> myContactsInConversation = new ArrayList<>();
            // Each phone number in the thread becomes a conversation user carrying the contact's
            // id, name, photo URI and number; this list feeds the top bar.
            for (String phoneNumber : memeiSMSConversation.getPhoneNumbers()) {
                MemeiContact contact = (MemeiContact) ContactUtils.getContactFromPhoneNumber(phoneNumber);
                String profileURL = ContactUtils.getPhotoUriFromPhoneNumber(phoneNumber);
                MemeiConvUser convUser = new MemeiConvUser(contact.getId(), contact.getName());
                convUser.setProfileURL(profileURL);
                convUser.setPhoneNumber(phoneNumber);
                myContactsInConversation.add(convUser);
            }
            // Message senders are looked up in MemeiDB by the SMS conversation's database id and
            // given to both the top bar and the adapter.
            ArrayList<MemeiConvUser> senders = dbHelper.getConversationUsers(memeiSMSConversation.getDBId());
            topBarManager.setSMSConversation(memeiSMSConversation, myContactsInConversation, senders, null);
            chatAdapter.setUsers(senders);

        } else {
            memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
            memeiConvUsers = dbHelper.getConversationUsers(conversationId);
            topBarManager.setConversation(memeiConversation, memeiConvUsers, true, null);
            chatAdapter.setUsers(memeiConvUsers);
        }

        String chatViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        String chBackgroundurl = isSMSChat ? memeiSMSConversation.getBackground() : memeiConversation.getBackground();

        // Both WhatsApp styles always use the bundled wallpaper for the current mode and ignore
        // the conversation background; other styles load the background only when one is set.
        if (chatViewType.equals("CONVERSATION_WHATSAPP_STYLE") || chatViewType.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            boolean darkmode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
            Glide.with(this).load(darkmode ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg).into(chatBackground);
        } else {
            if (chBackgroundurl != null) {
                Glide.with(this).load(chBackgroundurl).into(chatBackground);
            }
        }

        // Bubble colours are passed to the adapter under the keys INCOMING and OUTGOING.
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", isSMSChat ? memeiSMSConversation.getIncomingColor() : memeiConversation.getIncomingColor());
        colors.put("OUTGOING", isSMSChat ? memeiSMSConversation.getOutGoingColor() : memeiConversation.getOutGoingColor());
        chatAdapter.setBubbleColors(colors);
    }

    private void fetchMessages() {
        if (isSMSChat) {
            // SMS messages are used in the order returned, while local messages are reversed
            // before playback.
            loadedMessages = MemeiSMSDB.getInstance().getSMSMessagesByIds(smsThreadId, selectedMsgIds);
        } else {
            loadedMessages = dbHelper.getMessagesByIds(conversationId, selectedMsgIds);
            Collections.reverse(loadedMessages);
        }

        // With nothing to play, any running recording is stopped and the screen closes; the return
        // also keeps chatTasks.get(0) below from running on an empty list.
        if (loadedMessages.isEmpty()) {
            Toast.makeText(this, "Failed to messages into video", Toast.LENGTH_SHORT).show();
            if (hbRecorder.isBusyRecording()) {
                hbRecorder.stopScreenRecording();
            }
            finish();
            return;
        }

        chatAdapter.setMessageCount(loadedMessages.size());

        for (int i = 0; i < loadedMessages.size(); i++) {
            MemeiMessage memeiMessage = loadedMessages.get(i);

            // Only text messages have characters to type; every other type gets an empty string,
            // so its typing loop runs zero times.
            String msgString = memeiMessage.getMessageType().equals("text") ? memeiMessage.getContent() : "";
            MessageTask task = new MessageTask(msgString);
            chatTasks.add(task);
        }

        boolean isTouch = usageMode == RECORD_MODE.TOUCH;
        // AUTO and MANUAL start the first task immediately, which then chains the rest; TOUCH only
        // stages index 0 for dispatchTouchEvent.
        if (!isTouch) {
            chatTasks.get(0).execute();
        } else {
            // store next task and release on touch event
            stageToRelease = 0;
        }
    }

    private void setupBlurView() {

        final float radius = 10f; // radius of blurred background
        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        // Both blur views sample the same root view and use the window background to clear each
        // frame, with a 10 radius blur.
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(radius)
                .setHasFixedTransformationMatrix(true);

        bottomBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(radius)
                .setHasFixedTransformationMatrix(true);

    }

    private void startRecordPreCheck() {
        // The recording starts only after the screen-recording check passes, and any capture still
        // running is stopped first so a new one can begin.
        PermissionUtils.checkScreenRecording(this, () -> {
            if (hbRecorder.isBusyRecording()) {
                hbRecorder.stopScreenRecording();
            }
            startRecordingScreen();
        });
    }


    private void startRecordingScreen() {
        // If the projection service is unavailable, the launcher is started with a null intent.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        screenRecordPermissionResultIntent.launch(permissionIntent);
    }

    /**
     * Picks pacing per speed. Example: at speed 2, an outgoing 10-character text waits 1200 ms,
     * then types for 10 × 125 = 1250 ms, so its bubble posts about 2450 ms after the task starts;
     * an incoming message waits 1200 + 1000 = 2200 ms.
     */
    private void setAllDelayTime(int speed) {
        switch (speed) {
            case 4:
                MESSAGE_CHARACTER_INTERVAL = 62;
                MEDIA_MESSAGE_TIMEOUT = 2;
                MESSAGE_POSTING_TIMEOUT = 700;
                RECEIVER_SLEEP_TIME = 500;
                SOUND_DELAY_TIME = 750;
                chatAdapter.setTimers(500, 750, 1500);
                break;
            case 3:
                MESSAGE_CHARACTER_INTERVAL = 85;
                MEDIA_MESSAGE_TIMEOUT = 3;
                MESSAGE_POSTING_TIMEOUT = 865;
                RECEIVER_SLEEP_TIME = 665;
                SOUND_DELAY_TIME = 1000;
                chatAdapter.setTimers(665, 1000, 2000);
                break;
            case 2:
                MESSAGE_CHARACTER_INTERVAL = 125;
                MEDIA_MESSAGE_TIMEOUT = 5;
                MESSAGE_POSTING_TIMEOUT = 1200;
                RECEIVER_SLEEP_TIME = 1000;
                chatAdapter.setTimers(1000, 1500, 3000);
                SOUND_DELAY_TIME = 1500;
                break;
            case 1:
            default:
                MESSAGE_CHARACTER_INTERVAL = 180;
                MEDIA_MESSAGE_TIMEOUT = 20;
                MESSAGE_POSTING_TIMEOUT = 2200;
                RECEIVER_SLEEP_TIME = 2000;
                SOUND_DELAY_TIME = 2000;
                chatAdapter.setTimers(2000, 2000, 2000);
                break;
        }


    }

    /**
     * Called from the background task once per typed character, so the layout change is posted to
     * the UI thread; the bottom margin of 600, or 750 with the app bar, keeps the bubbles above
     * the fake keyboard.
     */
    public void showKeyboard() {
        if (ThemeUtils.isStoryTheme()) {
            return;
        }
        runOnUiThread(() ->{
            int chatRecyclerPadding;
            boolean enableAppBar = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
            chatRecyclerPadding = enableAppBar ? 750 : 600;
            final RelativeLayout.LayoutParams chatListParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            chatListParam.setMargins(0, 0, 0, chatRecyclerPadding);
            chatRecycler.setLayoutParams(chatListParam);
            fakeKeyboard.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Shows the key image for one typed character on the fake keyboard, chosen from the dark or
     * light key map to match the theme.
     */
    public void setKeyboardLetter(String letter) {
        boolean darktheme = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        int fakeKeyId = R.drawable.keyboard_idle, letterId = 0;
        HashMap<String, Integer> fakeMap = darktheme ? Conversation.darkFakeKeyMap : Conversation.fakeKeyMap;

        if (darktheme) {
            fakeKeyId = R.drawable.keyboard_idle_dark;
        }

        Drawable fakeDrawable = getResources().getDrawable(fakeKeyId);
        Drawable letterDrawable;
        // A character with no entry in the map, such as one missing from the key set, shows the
        // idle keyboard instead.
        if (fakeMap.containsKey(letter)) {
            letterId = fakeMap.get(letter);
            letterDrawable = getResources().getDrawable(letterId);
        } else {
            letterDrawable = fakeDrawable;
        }

        runOnUiThread(() -> {
            fakeKeyboard.setImageDrawable(letterDrawable);
            // The idle keyboard image returns one second after each letter is shown.
            new Handler().postDelayed(() -> fakeKeyboard.setImageDrawable(fakeDrawable), 1000);
        });
    }

    public void populateAppBar() {
        boolean enableAppBar = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
        mAppBar.setVisibility(enableAppBar ? View.VISIBLE : View.GONE);
        // The bottom margin is 150 with the app bar shown and 5 without, so the last bubble sits
        // above whatever is visible.
        int chatRecyclerPadding = enableAppBar ? 150 : 5;
        final RelativeLayout.LayoutParams chatListParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        chatListParam.setMargins(0, 0, 0, chatRecyclerPadding);
        chatRecycler.setLayoutParams(chatListParam);
        chatRecycler.scrollToPosition(chatMessages.size() -1);
    }


    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor once the provider future completes, so get()
        // returns without blocking; failures leave the preview empty.
        cameraProviderFuture.addListener(new Runnable() {
            @SuppressLint("UnsafeExperimentalUsageError")
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    // failures are ignored
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        // Any earlier use cases are unbound first, so calling this again, for example on a later
        // resume, does not bind the camera twice.
        cameraProvider.unbindAll();

        Preview preview = new Preview.Builder().build();

        // A stored camera value of 0 selects the back lens; any other value selects the front
        // lens.
        int cameraFacing = (isSMSChat ? memeiSMSConversation.getVideoBGCamera() : memeiConversation.getVideoBGCamera()) == 0
                ? CameraSelector.LENS_FACING_BACK
                : CameraSelector.LENS_FACING_FRONT;

        try {

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(cameraFacing)
                    .build();

            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            .build();

            ImageCapture.Builder builder = new ImageCapture.Builder();

            // HDR vendor extension, when available
            HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);
            // HDR is enabled only when the device offers the extension for the chosen lens.
            if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
                hdrImageCaptureExtender.enableExtension(cameraSelector);
            }
            ImageCapture imageCapture = builder.setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();
            preview.setSurfaceProvider(chatCamera.getSurfaceProvider());
            // Binding to this activity's lifecycle makes the camera start and stop with the
            // screen.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);

        } catch(Exception ignored) {
            // Any failure to bind, such as no camera for the requested lens, is reported with a
            // message and the preview stays blank.
            Notifier.showMessage("Failed to start camera", false, this);
        }
    }


    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String messageData) {

    }

    @Override
    public void onGoBack() {

    }

    @Override
    public void onMicPressed() {

    }

    @Override
    public void onActionMenu(View v) {

    }

    @Override
    public void messageAnimated(int index) {
        // Keeps the newest bubble in view each time the adapter finishes animating one.
        chatRecycler.scrollToPosition(chatMessages.size() -1);
    }

    @Override
    public void onSendPhotoPressed() {

    }

    @Override
    public void onSendStickerPressed() {

    }

    @Override
    public void onStartVideoPressed() {

    }


    @Override
    public void onRecordCompleted() {
        // Stops the capture only when this screen was opened for recording.
        if (isRecording) {
            hbRecorder.stopScreenRecording();
        }
    }

    @Override
    public void onVideoCompleted() {
        // Recording is stopped before VideoEdit is opened, and the file path the recorder reports
        // is passed as videopath with origin set to new.
        if (isRecording) {
            if (hbRecorder.isBusyRecording()) {
                hbRecorder.stopScreenRecording();
            }

            Intent videoEdit = new Intent(RecordGroupChat.this, VideoEdit.class);
            String path = hbRecorder.getFilePath();
            videoEdit.putExtra("videopath", path);
            videoEdit.putExtra("origin", "new");
            startActivity(videoEdit);
        }

        // The screen closes in both cases, so playback without recording simply ends here.
        finish();
    }


    // Overriden methods for HBRecorder Library

    @Override
    public void HBRecorderOnStart() {
        // Playback starts only once the recorder reports it has started, so the first bubble lands
        // in the recorded video.
        fetchMessages();
    }

    @Override
    public void HBRecorderOnComplete() {

    }

    @Override
    public void HBRecorderOnError(int i, String s) {
        // Any recorder error ends the screen instead of continuing playback without a video.
        Toast.makeText(this, "Unable to screen record", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Background video, recording and tasks are stopped before the activity is torn down.
        if (chatVideo.isPlaying()) {
            chatVideo.stopPlayback();
        }

        // stop recording if it is still running
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
        }

        // cancel every message task that is still running
        for (int i = 0; i < chatTasks.size(); i++) {
            AsyncTask asyncTask = chatTasks.get(i);
            // Cancelling a running task with interruption breaks the MANUAL wait loop, and because
            // a cancelled AsyncTask skips onPostExecute, the chain never starts the next task.
            if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSelectAll() {

    }

    @Override
    public void onDeletePressed() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSharePressed() {

    }

    @Override
    public void onCall(String number, long start) {

    }


    /**
     * AUTO plays everything on timers, MANUAL types one character per fake keyboard tap, and TOUCH
     * shows one whole message per screen tap.
     */
    public enum RECORD_MODE {
        AUTO,
        MANUAL,
        TOUCH
    }

    @SuppressLint("ClickableViewAccessibility")
    public void limitUserInteractions() {
        boolean isManualModel = usageMode == RECORD_MODE.MANUAL;
        boolean isTouchModel = usageMode == RECORD_MODE.TOUCH;

        if (isManualModel) {
            // The fake keyboard is not in this list, so it stays tappable and remains the only way
            // to advance MANUAL typing.
            ArrayList<Integer> disableLayoutIds = new ArrayList<Integer>() {{
                add(R.id.component_chat_header_back);
                add(R.id.component_chat_header_options);
                add(R.id.chat_recycler);
                add(R.id.Camera);
                add(R.id.imoji_sticker);
                add(R.id.send);
                add(R.id.message_edit_text);
            }};

            for (int id : disableLayoutIds) {
                View view = findViewById(id);
                if (view != null)
                    view.setEnabled(false);
            }

        } else if (isTouchModel) {
            // Same list as MANUAL but without the chat list, which stays enabled in TOUCH mode.
            ArrayList<Integer> disableLayoutIds = new ArrayList<Integer>() {{
                add(R.id.component_chat_header_back);
                add(R.id.component_chat_header_options);
                add(R.id.Camera);
                add(R.id.imoji_sticker);
                add(R.id.send);
                add(R.id.message_edit_text);
            }};

            for (int id : disableLayoutIds) {
                View view = findViewById(id);
                if (view != null)
                    view.setEnabled(false);
            }
        } else {
            // block all touches and allow the window to be captured
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // FLAG_SECURE is cleared so the window contents can be captured by the screen
            // recording.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Plays one message: waits and, for the local user's text, types it character by character off
     * the UI thread, then posts the bubble and starts or stages the next task.
     */
    private class MessageTask extends AsyncTask<Void, Integer, Void> {

        private final String messageString;

        public MessageTask(String messageString) {
            this.messageString = messageString;
        }

        @Override
        protected Void doInBackground(Void... params) {

            boolean manual = usageMode == RECORD_MODE.MANUAL;
            boolean auto = usageMode == RECORD_MODE.AUTO;

            if (manual || auto) {
                // Every message in AUTO and MANUAL waits MESSAGE_POSTING_TIMEOUT before anything
                // else, while TOUCH messages have no delay at all.
                SystemClock.sleep(MESSAGE_POSTING_TIMEOUT);
            }

            // currentIndex equals this task's own index because only one task runs at a time and
            // the index advances only after the previous task's onPostExecute.
            MemeiMessage message = loadedMessages.get(currentIndex);
            boolean sender = message.getSenderId().equals("me");
            if (auto || manual) {
                // Messages from other senders are not typed; they simply appear after
                // RECEIVER_SLEEP_TIME.
                if (!sender) {
                    SystemClock.sleep(RECEIVER_SLEEP_TIME);
                } else {
                    for (int i = 0; i < messageString.length(); i++) {
                        // The keyboard is shown again for each character, because showKeyboard
                        // only posts a layout change and is harmless to repeat.
                        showKeyboard();
                        if (manual) {
                            // Waits until a fake-keyboard tap sets threadLock to false, or the
                            // screen closes. The lock is set again after each character, so each
                            // tap gives exactly one character.
                            while (threadLock && !isCancelled()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    return null;
                                }
                            }
                        }

                        if (message.getMessageType().equals("text")) {
                            // The index is published so onProgressUpdate can show the text typed
                            // so far and highlight the key for that character.
                            publishProgress(i);
                            SystemClock.sleep(MESSAGE_CHARACTER_INTERVAL);
                        } else {
                            SystemClock.sleep(MEDIA_MESSAGE_TIMEOUT);
                        }

                        if (manual) {
                            // Relocking after every character means the next character waits for
                            // another fake keyboard tap.
                            threadLock = true;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer ... params) {
            super.onProgressUpdate(params);
            // The shown text is the prefix up to and including the published index; for "Hey" with
            // index 1 it shows "He".
            String textChunk = messageString.substring(0, params[0] + 1);
            messageText.setText(textChunk);
            if (!ThemeUtils.isStoryTheme()) {
                // The story style has no fake keyboard, so no key is highlighted there.
                String letter = String.valueOf(messageString.charAt(params[0]));
                setKeyboardLetter(letter);
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            boolean auto = usageMode == RECORD_MODE.AUTO;
            boolean manual = usageMode == RECORD_MODE.MANUAL;

            // Runs on the UI thread: adds the message to the adapter's list, clears the input
            // field and scrolls to the new bubble.
            MemeiMessage bubbleMessage = loadedMessages.get(currentIndex);
            chatMessages.add(bubbleMessage);
            chatAdapter.notifyNewMessage();
            messageText.setText("");
            chatRecycler.scrollToPosition(chatMessages.size() - 1);

            currentIndex++;
            // If messages remain, AUTO and MANUAL start the next task at once, while TOUCH stores
            // its index for the next tap; after the last message nothing further is started.
            if (loadedMessages.size() > currentIndex) {
                if (auto || manual) {
                    // start the next message task
                    chatTasks.get(currentIndex).execute();
                } else {
                    // store next task and release on touch event
                    stageToRelease = currentIndex;
                }
            }
        }

    }

    //On touch perform next  Stage
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down events in TOUCH mode can release a message, so one tap releases at most
        // one task.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (usageMode == RECORD_MODE.TOUCH) {
                // Example with 3 messages: after task 1 finishes, currentIndex and stageToRelease
                // are both 2, so a tap starts task 2; after that finishes, currentIndex is 3 but
                // stageToRelease stays 2, so later taps do nothing.
                if (stageToRelease == currentIndex) {
                    MessageTask messageTask = chatTasks.get(currentIndex);
                    // A running task is not started again, since a second execute on the same
                    // AsyncTask throws.
                    if (!messageTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        messageTask.execute();
                    }
                }
            }
        }
        // The event is still passed on, so views below keep receiving touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResetMessageView() {

    }

    @Override
    protected void onResume() {
        statusBar.init(this, true);
        // The background video and camera are set up on every resume, after the status bar is
        // initialised.
        readyBGVideo();
        super.onResume();
    }

    public void setRecorder() {
        // Each preference except the audio flag is an index into a VideoSettings table.
        boolean audioEnabled = Prefs.getBoolean(SharedPreferences.VIDEO_AUDIO_ENABLED, false);
        int audioSource = Prefs.getInt(SharedPreferences.VIDEO_AUDIO_SOURCE, 0);
        int videoResolution = Prefs.getInt(SharedPreferences.VIDEO_RESOLUTION, 0);
        int frameRate = Prefs.getInt(SharedPreferences.VIDEO_FRAME_RATE, 0);
        int bitRate = Prefs.getInt(SharedPreferences.VIDEO_BIT_RATE, 0);
        int encoder = Prefs.getInt(SharedPreferences.VIDEO_ENCODER, 1);
        int videoFormat = Prefs.getInt(SharedPreferences.VIDEO_FORMAT, 1);

        hbRecorder.enableCustomSettings();
        hbRecorder.isAudioEnabled(audioEnabled);

        if (audioEnabled) {
            hbRecorder.setAudioSource(VideoSettings.AUDIO_SOURCES[audioSource]);
        }

        // Index 0 for resolution, bit rate, format and encoder leaves the recorder's own setting
        // in place; frame rate is always applied from its table.
        if (videoResolution != 0) {
            VideoSettings.VideoResolution videoResolutionObj = VideoSettings.VIDEO_RESOLUTIONS[videoResolution];
            hbRecorder.setScreenDimensions(videoResolutionObj.height, videoResolutionObj.width);
        }

        hbRecorder.setVideoFrameRate(VideoSettings.VIDEO_FRAME_RATES[frameRate]);

        if (bitRate != 0) {
            hbRecorder.setVideoBitrate(VideoSettings.VIDEO_BIT_RATES[bitRate]);
        }


        if (videoFormat != 0) {
            String  format = VideoSettings.VIDEO_FORMATS[videoFormat];
            hbRecorder.setOutputFormat(format);
        }

        if (encoder != 0) {
            String encoderString = VideoSettings.VIDEO_ENCODERS[encoder];
            hbRecorder.setVideoEncoder(encoderString);
        }

        // Audio is fixed at 128000 bps and 44100 Hz whenever audio is enabled.
        hbRecorder.setAudioBitrate(128000);
        hbRecorder.setAudioSamplingRate(44100);
        hbRecorder.recordHDVideo(true);
        hbRecorder.setNotificationSmallIcon(R.drawable.icon);
        hbRecorder.setNotificationTitle("Recording your conversation");
    }

    public void setRecordingFile() {
        // The recording directory is created first, and the millisecond timestamp in the file name
        // gives each recording its own file.
        FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_RECORDING_DIRECTORY);
        String homePath = FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true)
                .getAbsolutePath();
        hbRecorder.setOutputPath(homePath);
        String timestamp = String.valueOf(System.currentTimeMillis());
        hbRecorder.setFileName("BugFile_1_" + timestamp);
    }

    public void setHeaderNFooter() {
        // Both holders are cleared before the top bar and one bottom bar are added, so the chosen
        // style's bar is the only one shown.
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        // TOP BAR
        topBarManager = new MemeiTopBarManager(this);
        View topBar = topBarManager.setTopBar(this);
        chatTopActionHolder.addView(topBar);
        // The story scroller is hidden for every style on this screen.
        storyScroll.setVisibility(View.GONE);

        //Bottom Action BAR
        String chatViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // Unknown style strings fall back to the Apple-style bar, matching the default branches in
        // readyBGVideo and bottomBarReferenceWiring.
        switch (chatViewType) {
            case "CONVERSATION_IPHONE_STYLE":
                memeiChatBottomBar = new AppleChatBottomBar(this, null);
                memeiChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(memeiChatBottomBar);
                memeiChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messegerChatBottomBar = new MessegerChatBottomBar(this, null);
                messegerChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(messegerChatBottomBar);
                messegerChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramChatBottomBar = new InstagramChatBottomBar(this, null);
                instagramChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(instagramChatBottomBar);
                instagramChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappChatBottomBar = new WhatsappChatBottomBar(this, null);
                whatsappChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(whatsappChatBottomBar);
                whatsappChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSChatBottomBar = new WhatsappIOSChatBottomBar(this, null);
                whatsappIOSChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(whatsappIOSChatBottomBar);
                whatsappIOSChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            case "CONVERSATION_STORY_STYLE":
                storyChatBottomBar = new StoryChatBottomBar(this, null);
                storyChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(storyChatBottomBar);
                storyChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
            default:
                memeiChatBottomBar = new AppleChatBottomBar(this, null);
                memeiChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(memeiChatBottomBar);
                memeiChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
        }
        // Wiring has to follow construction, since it reads fields from the bar just built.
        bottomBarReferenceWiring();
    }

    public void bottomBarReferenceWiring() {
        // Assign references from bottom bar
        String chatViewType = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        switch (chatViewType) {
            case "CONVERSATION_MESSENGER_STYLE":
                messageText = messegerChatBottomBar.messageText;
                bottomBlurView = messegerChatBottomBar.bottomBlurView;
                fakeKeyboard = messegerChatBottomBar.fakeKeyboard;
                mAppBar = messegerChatBottomBar.mAppBar;
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                messageText = instagramChatBottomBar.messageText;
                bottomBlurView = instagramChatBottomBar.bottomBlurView;
                fakeKeyboard = instagramChatBottomBar.fakeKeyboard;
                mAppBar = instagramChatBottomBar.mAppBar;
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                messageText = whatsappChatBottomBar.messageText;
                bottomBlurView = whatsappChatBottomBar.bottomBlurView;
                fakeKeyboard = whatsappChatBottomBar.fakeKeyboard;
                mAppBar = whatsappChatBottomBar.mAppBar;
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                messageText = whatsappIOSChatBottomBar.messageText;
                bottomBlurView = whatsappIOSChatBottomBar.bottomBlurView;
                fakeKeyboard = whatsappIOSChatBottomBar.fakeKeyboard;
                mAppBar = whatsappIOSChatBottomBar.mAppBar;
                break;
            // The story bar supplies only the text field and the blur view, leaving fakeKeyboard
            // and mAppBar null for that style.
            case "CONVERSATION_STORY_STYLE":
                messageText = storyChatBottomBar.messageText;
                bottomBlurView = storyChatBottomBar.bottomBlurView;
                break;
            default:
                messageText = memeiChatBottomBar.messageText;
                bottomBlurView = memeiChatBottomBar.bottomBlurView;
                fakeKeyboard = memeiChatBottomBar.fakeKeyboard;
                mAppBar = memeiChatBottomBar.mAppBar;
        }
    }
}
