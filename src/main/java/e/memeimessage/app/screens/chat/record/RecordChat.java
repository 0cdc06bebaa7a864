/*
 * Replays a chosen set of stored chat messages, local or SMS, as a scripted animation, one message
 * at a time, with a fake keyboard typing each outgoing message, and can screen-record the replay
 * with HBRecorder. onCreate reads the intent, builds the themed header and bottom bar, wires their
 * views, loads the conversation and picks a mode from the speed extra: AUTO plays unattended,
 * MANUAL types one character per fake-keyboard tap, and TOUCH releases each message on a screen
 * touch. When recording, messages are fetched only after screen-capture consent succeeds and the
 * recorder reports it has started; otherwise they are fetched at once. Playback is a chain of
 * MessageTask objects that share currentIndex, each posting its message and then starting or
 * staging the next. When the adapter reports the video complete, the recording path goes to
 * VideoEdit and the screen closes.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import e.memeimessage.app.adapter.RecordChatAdapter;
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
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Of the listener interfaces implemented here, only the recorder and adapter callbacks do any
 * work; the bottom-bar and top-bar callbacks are left empty.
 */
public class RecordChat extends AppCompatActivity implements RecordChatAdapter.ChatVideoAdapterEvents,
        HBRecorderListener, AppleChatBottomBar.BottomBarEvents, AppleTopBar.TopBarEvents {

    /**
     * Timing values shared by every task. They are static, so each onCreate overwrites them
     * through setAllDelayTime, and they stay 0 until that call; in both paths it runs before any
     * task is executed.
     */
    private static long MESSAGE_POSTING_TIMEOUT = 0L;
    private static long MESSAGE_CHARACTER_INTERVAL = 0L;
    private static long MEDIA_MESSAGE_TIMEOUT = 0L;
    private static long RECEIVER_SLEEP_TIME = 0L;
    /**
     * How long each typing-sound MediaPlayer is kept before it is released.
     */
    private static long SOUND_DELAY_TIME = 0L;

    private String conversationId;
    private MemeiConversation memeiConversation;
    private ArrayList<MemeiConvUser> memeiConvUsers;
    /**
     * One MessageTask per loaded message, at the same index as in loadedMessages; each task is
     * executed at most once.
     */
    private ArrayList<MessageTask> chatTasks;
    /**
     * Messages already revealed on screen. The adapter is built on this list, and onPostExecute
     * appends to it in playback order.
     */
    private ArrayList<MemeiMessage> chatMessages;
    /**
     * Every message to replay, in playback order, as filled by fetchMessages.
     */
    private ArrayList<MemeiMessage> loadedMessages;
    /**
     * Index of the message now playing. Only onPostExecute advances it, on the main thread after
     * the task's background work is done, so doInBackground reads a stable value.
     */
    private int currentIndex = 0;
    /**
     * TOUCH mode only: the index of the task that the next screen touch may start; -1 means
     * nothing is staged yet.
     */
    private int stageToRelease = -1;
    private EmojiEditText messageText;
    private RecordChatAdapter chatAdapter;
    private boolean isSMSChat = false;
    private Long smsThreadId;
    private MemeiDB dbHelper;
    private MemeiSMSConversation memeiSMSConversation;
    private BlurView bottomBlurView;
    /**
     * Taken from the intent: -1 selects MANUAL, -2 selects TOUCH, and any other value selects AUTO
     * and also picks the timings in setAllDelayTime.
     */
    private int speed;
    /**
     * Ids of the messages to replay, passed to the database lookups in fetchMessages.
     */
    private String[] selectedMsgIds;
    private MemeiTopBarManager topBarManager;
    private RECORD_MODE usageMode;
    private boolean isRecording = false;
    private HBRecorder hbRecorder;
    private boolean hasPermissions;
    /**
     * In MANUAL mode a typing task waits while this is true; a fake-keyboard tap clears it and the
     * task sets it again after each character. It is volatile because it is written on the main
     * thread and polled on a background thread.
     */
    private volatile boolean threadLock = false;
    private ImageView fakeKeyboard;
    private RecyclerView mAppBar;
    private AppBarAdapter appBarAdapter;
    private BottomSheetBehavior sheetBehavior;
    @BindView(R.id.frame)
    FrameLayout bottomFrame;
    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;
    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;
    @BindView(R.id.chat_video_bg)
    MemeiVideoView chatVideo;
    @BindView(R.id.chatscreen)
    ImageView chatBackground;
    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    @BindView(R.id.chat_top_bar_shadow)
    View chatTopBarShadow;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.topBlurView)
    BlurView topBlurView;
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;
    @BindView(R.id.chat_bg_camera)
    PreviewView chatCamera;
    /**
     * Launches the system screen-capture consent dialog; its result starts the recording.
     */
    private ActivityResultLauncher<Intent> screenRecordPermissionResultIntent;
    private AppleChatBottomBar memeiChatBottomBar;
    private InstagramChatBottomBar instagramChatBottomBar;
    private MessegerChatBottomBar messegerChatBottomBar;
    private WhatsappChatBottomBar whatsappChatBottomBar;
    private WhatsappIOSChatBottomBar whatsappIOSChatBottomBar;
    private StoryChatBottomBar storyChatBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the dark-mode preference and has to be set before
        // super.onCreate and setContentView for the inflated views to use it.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false)
                ? R.style.darktMemeiTheme
                : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing FLAG_SECURE lets the window content appear in the screen recording.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_chat_generic);
        // Fills the @BindView fields; every later step touches them, so this must come first.
        ButterKnife.bind(this);
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it is done here.
        registerIntentResultsCallbacks();
        // Must run before readyUI, which uses messageText, fakeKeyboard, mAppBar and
        // bottomBlurView, all taken from the bottom bar by bottomBarReferenceWiring.
        setHeaderNFooter();
        dbHelper = MemeiDB.getInstance();
        hbRecorder = new HBRecorder(this, this);
        chatTasks = new ArrayList<>();
        chatMessages = new ArrayList<>();
        loadedMessages = new ArrayList<>();
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("ID");
        speed = intent.getIntExtra("speed", 0);
        isRecording = intent.getBooleanExtra("isRecording", false);
        selectedMsgIds = (String[]) intent.getExtras().getSerializable("msgIds");
        // A missing extra falls back to 0, and a thread id of 0 is treated as a local (non-SMS)
        // conversation.
        smsThreadId = intent.getLongExtra("smsThreadId", 0L);
        isSMSChat = smsThreadId != 0L;
        // MANUAL and TOUCH start locked, so nothing types until the user acts; AUTO starts
        // unlocked. For example, speed 3 gives AUTO, while -2 gives TOUCH.
        switch (speed) {
            case -1:
                threadLock = true;
                usageMode = RECORD_MODE.MANUAL;
                break;
            case -2:
                threadLock = true;
                usageMode = RECORD_MODE.TOUCH;
                break;
            default:
                threadLock = false;
                usageMode = RECORD_MODE.AUTO;
                break;
        }
        // Creates chatAdapter, which loadConversation and setAllDelayTime both call into, so this
        // order is required.
        readyUI();
        if (isRecording) {
            // Recorder settings are applied before capture can start in startRecordPreCheck.
            setRecorder();
        }
        loadConversation();
        setAllDelayTime(speed);
        limitUserInteractions();
        // When recording, fetchMessages is deferred to HBRecorderOnStart so the replay begins only
        // once capture is running.
        if (isRecording) {
            startRecordPreCheck();
        } else {
            fetchMessages();
        }
    }

    /**
     * On RESULT_OK it sets the output file and starts capture with the returned consent data. Any
     * other result, such as the user declining, closes the screen.
     */
    private void registerIntentResultsCallbacks() {
        screenRecordPermissionResultIntent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        setRecordingFile();
                        hbRecorder.startScreenRecording(result.getData(), result.getResultCode(), RecordChat.this);
                    } else finish();
                });
    }


    /**
     * Hides the bottom sheet, sets up blur, hooks the typing sound, prepares the fake keyboard and
     * app bar, and builds the chat list and its adapter.
     */
    private void readyUI() {
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // change the state of the bottom sheet
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        layoutBottomSheet.setVisibility(View.GONE);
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
                // Plays one key click for each non-empty text change in MANUAL and AUTO, so
                // clearing the field after posting makes no sound. Focus and cursor are kept at
                // the end of the typed text, and each player is released after SOUND_DELAY_TIME so
                // overlapping clicks can finish.
                if ((usageMode == RECORD_MODE.MANUAL || usageMode == RECORD_MODE.AUTO) && editable.length() > 0) {
                    MediaPlayer mp = MediaPlayer.create(RecordChat.this, R.raw.keytypingsound);
                    mp.start();
                    messageText.requestFocus();
                    messageText.setSelection(editable.length());
                    Handler handler = new Handler();
                    handler.postDelayed(mp::release, SOUND_DELAY_TIME);
                }
            }
        });
        // Under the story theme no fake keyboard or app bar is wired, so this setup is skipped.
        if (!ThemeUtils.isStoryTheme()) {
            // In MANUAL mode each tap releases exactly one character of the waiting MessageTask.
            fakeKeyboard.setOnClickListener(v -> {
                if (usageMode == RECORD_MODE.MANUAL) {
                    threadLock = false;
                }
            });
            boolean isDarkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
            Drawable keyboard = getResources().getDrawable(isDarkMode ? R.drawable.keyboard_idle_dark : R.drawable.keyboard_idle);
            fakeKeyboard.setImageDrawable(keyboard);
            appBarAdapter = new AppBarAdapter();
            mAppBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mAppBar.setAdapter(appBarAdapter);
            populateAppBar();
        }

        // The adapter shares chatMessages, so tasks only append to that list and notify the
        // adapter. "me" matches the sender id that MessageTask uses to tell outgoing messages
        // apart.
        chatAdapter = new RecordChatAdapter(chatMessages, "me", usageMode, this);
        chatRecycler.setLayoutManager(new LinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        chatRecycler.setScrollBarSize(0);
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setHasFixedSize(true);
        // Keeps up to 30 off-screen rows cached.
        chatRecycler.setItemViewCacheSize(30);
    }

    /**
     * Called from onResume, so it runs again on every resume. It applies the stored transparency
     * to the bubbles, header and footer, then starts either a looping file video or a live camera
     * preview as the background.
     */
    private void readyBGVideo() {
        boolean isVideoBGEnabled = isSMSChat ? memeiSMSConversation.isVideoBGEnabled() : memeiConversation.isVideoBGEnabled();
        int videoSource = isSMSChat ? memeiSMSConversation.getVideoBGSource() : memeiConversation.getVideoBGSource();
        int bubbleVideoTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);
        int headerVideoTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
        int footerVideoTransparency = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
        // The three transparency preferences default to 0 and are turned into view alphas by
        // ConversationUtils.generateAlpha.
        float bubbleVideoAlpha = ConversationUtils.generateAlpha(bubbleVideoTransparency);
        float headerVideoAlpha = ConversationUtils.generateAlpha(headerVideoTransparency);
        float footerVideoAlpha = ConversationUtils.generateAlpha(footerVideoTransparency);
        chatRecycler.setAlpha(bubbleVideoAlpha);
        statusBar.setAlpha(headerVideoTransparency);
        chatTopBarShadow.setAlpha(headerVideoAlpha);
        // The header blur is enabled only when the header alpha is above 0.5.
        topBlurView.setBlurEnabled(headerVideoAlpha > .5d);
        topBlurView.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(headerVideoTransparency));
        topBarManager.setAlpha(headerVideoTransparency);
        String chatStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        switch (chatStyle) {
            case "CONVERSATION_MESSENGER_STYLE":
                messegerChatBottomBar.setAlpha(footerVideoAlpha);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramChatBottomBar.setAlpha(footerVideoAlpha);
                break;
            case "CONVERSATION_STORY_STYLE":
                // The story-style bottom bar is always made fully transparent, whatever the footer
                // setting is.
                storyChatBottomBar.setAlpha(0f);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappChatBottomBar.setAlpha(footerVideoAlpha);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSChatBottomBar.setAlpha(footerVideoAlpha);
                break;
            default:
                memeiChatBottomBar.setAlpha(footerVideoAlpha);
        }
        if (isVideoBGEnabled) {
            // A source of 0 plays a stored video file; any other value shows the camera preview
            // instead.
            if (videoSource == 0) {
                chatVideo.setVisibility(View.VISIBLE);
                String videoPathBase = isSMSChat ? memeiSMSConversation.getVideoBGFile() : memeiConversation.getVideoBGFile();
                File memeiFileVideo = new File(videoPathBase);
                // If the file is missing, the video view is hidden again and no video plays.
                if (memeiFileVideo.exists()) {
                    Uri memeiVideoUri = Uri.parse(memeiFileVideo.getAbsolutePath());
                    chatVideo.setVideoURI(memeiVideoUri);
                    chatVideo.start();
                    // Looping is set once the player is prepared, so the background repeats for
                    // the whole replay.
                    chatVideo.setOnPreparedListener(mp -> mp.setLooping(true));
                } else chatVideo.setVisibility(View.GONE);
            } else {
                chatCamera.setVisibility(View.VISIBLE);
                // The camera starts only after PermissionUtils confirms camera access.
                PermissionUtils.checkCameraAccess(this, this::startCamera);
            }
        }
    }

    /**
     * Loads the conversation and its users, feeds them to the top bar and adapter, then sets the
     * background image and the bubble colours.
     */
    private void loadConversation() {
        if (isSMSChat) {
            memeiSMSConversation = (MemeiSMSConversation) MemeiSMSDB.getInstance().getConversation(smsThreadId);
            ArrayList<MemeiConvUser> contacts = new ArrayList<>();
            // Builds one user per phone number in the thread, using the matching contact's id,
            // name and photo.
            for (String phoneNumber : memeiSMSConversation.getPhoneNumbers()) {
                MemeiContact memeiContact = (MemeiContact) ContactUtils.getContactFromPhoneNumber(phoneNumber);
                String photoUri = ContactUtils.getPhotoUriFromPhoneNumber(phoneNumber);
                MemeiConvUser convUser = new MemeiConvUser(memeiContact.getId(), memeiContact.getName());
                convUser.setProfileURL(photoUri);
                convUser.setPhoneNumber(phoneNumber);
                contacts.add(convUser);
            }
            ArrayList<MemeiConvUser> conversationUsers = dbHelper.getConversationUsers(memeiSMSConversation.getDBId());
            topBarManager.setSMSConversation(memeiSMSConversation, contacts, conversationUsers, null);
            // The first contact becomes the adapter's conversation user, so the thread needs at
            // least one phone number or get(0) throws.
            chatAdapter.setConversationUser(contacts.get(0));
        } else {
            memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
            memeiConvUsers = dbHelper.getConversationUsers(conversationId);
            topBarManager.setConversation(memeiConversation, memeiConvUsers, true, null);
            // Likewise needs at least one conversation user.
            chatAdapter.setConversationUser(memeiConvUsers.get(0));
        }
        String chatStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        String conversationBackground = isSMSChat ? memeiSMSConversation.getBackground() : memeiConversation.getBackground();
        // Both WhatsApp styles always use the bundled wallpaper, light or dark; other styles load
        // the conversation's own background only when one is set.
        if (chatStyle.equals("CONVERSATION_WHATSAPP_STYLE") || chatStyle.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            Glide.with(this).load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false)
                    ? R.drawable.whatsapp_bg_dark
                    : R.drawable.whatsapp_bg).into(chatBackground);
        } else if (conversationBackground != null) {
            Glide.with(this).load(conversationBackground).into(chatBackground);
        }
        // The adapter looks up bubble colours by the keys "INCOMING" and "OUTGOING".
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", isSMSChat ? memeiSMSConversation.getIncomingColor() : memeiConversation.getIncomingColor());
        colors.put("OUTGOING", isSMSChat ? memeiSMSConversation.getOutGoingColor() : memeiConversation.getOutGoingColor());
        chatAdapter.setBubbleColors(colors);
    }


    /**
     * Loads the selected messages and creates one MessageTask per message, then starts the first
     * one, or in TOUCH mode stages it for the first touch.
     */
    private void fetchMessages() {
        if (isSMSChat) {
            loadedMessages = MemeiSMSDB.getInstance().getSMSMessagesByIds(smsThreadId, selectedMsgIds);
        } else {
            loadedMessages = dbHelper.getMessagesByIds(conversationId, selectedMsgIds);
            // Local messages are reversed from the order getMessagesByIds returns; SMS messages
            // are used exactly as returned.
            Collections.reverse(loadedMessages);
        }
        // With nothing to play it shows a toast, stops any capture already running so no empty
        // video is left recording, and closes.
        if (loadedMessages.isEmpty()) {
            Toast.makeText(this, "Failed to messages into video", Toast.LENGTH_SHORT).show();
            if (hbRecorder.isBusyRecording()) hbRecorder.stopScreenRecording();
            finish();
            return;
        }
        chatAdapter.setMessageCount(loadedMessages.size());
        // Only text messages carry their content into a task; other types get an empty string, so
        // no characters are typed for them.
        for (int x = 0; x <
                loadedMessages.size(); x++) {
            MemeiMessage memeiMessage = loadedMessages.get(x);
            boolean isText = memeiMessage.getMessageType().equals("text");
            String content = memeiMessage.getContent();
            content = isText ? content : "";
            MessageTask task = new MessageTask(content);
            chatTasks.add(task);
        }
        // For example, with three messages in AUTO task 0 runs now, while in TOUCH stageToRelease
        // becomes 0 and the first ACTION_DOWN starts it.
        boolean isTapToRelease = usageMode == RECORD_MODE.TOUCH;
        if (!isTapToRelease)
            chatTasks.get(0).execute();
        else
            stageToRelease = 0;
    }

    /**
     * Once PermissionUtils grants screen recording, it stops any capture still running and then
     * asks for screen-capture consent.
     */
    private void startRecordPreCheck() {
        PermissionUtils.checkScreenRecording(this, () -> {
            if (hbRecorder.isBusyRecording()) hbRecorder.stopScreenRecording();
            startRecordingScreen();
        });
    }


    private void startRecordingScreen() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If the projection service is unavailable, a null intent is passed to the launcher.
        Intent permissionIntent = mediaProjectionManager != null ? mediaProjectionManager.createScreenCaptureIntent() : null;
        screenRecordPermissionResultIntent.launch(permissionIntent);
    }

    /**
     * Both the header and footer blur views blur the root layout with RenderScript at radius 10,
     * using the window background to clear each frame.
     */
    private void setupBlurView() {
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
        bottomBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Sets the timings from speed: 2, 3 and 4 are faster presets, and every other value, including
     * -1 and -2, uses the slowest default. For example, at speed 2 an outgoing "Hello" waits 1200
     * ms and then types 5 × 125 ms, so it posts after about 1825 ms; at the default speed it waits
     * 2200 ms and types 5 × 180 ms, about 3100 ms.
     */
    private void setAllDelayTime(int speed) {
        switch (speed) {
            case 2:
                MESSAGE_CHARACTER_INTERVAL = 125L;
                MEDIA_MESSAGE_TIMEOUT = 5L;
                MESSAGE_POSTING_TIMEOUT = 1200L;
                RECEIVER_SLEEP_TIME = 1000L;
                //SOUND
                SOUND_DELAY_TIME = 1500L;
                // The adapter receives its own three timing values for each preset.
                chatAdapter.setTimers(1000, 1500, 3000);
                break;
            case 4:
                MESSAGE_CHARACTER_INTERVAL = 62L;
                MEDIA_MESSAGE_TIMEOUT = 2L;
                MESSAGE_POSTING_TIMEOUT = 700L;
                RECEIVER_SLEEP_TIME = 500L;
                //SOUND
                SOUND_DELAY_TIME = 750L;
                chatAdapter.setTimers(500, 750, 1500);
                break;
            case 3:
                MESSAGE_CHARACTER_INTERVAL = 85L;
                MEDIA_MESSAGE_TIMEOUT = 3L;
                MESSAGE_POSTING_TIMEOUT = 865L;
                RECEIVER_SLEEP_TIME = 665L;
                //SOUND
                SOUND_DELAY_TIME = 865L + 135L;
                chatAdapter.setTimers(665, 1000, 2000);
                break;
            default:
                MESSAGE_CHARACTER_INTERVAL = 180L;
                MEDIA_MESSAGE_TIMEOUT = 20L;
                MESSAGE_POSTING_TIMEOUT = 2200L;
                RECEIVER_SLEEP_TIME = 2000L;
                //SOUND
                SOUND_DELAY_TIME = 2000L;
                chatAdapter.setTimers(2000, 2000, 2000);
                break;
        }
    }

    /**
     * Called from the typing task's background thread, so the layout change runs on the UI thread.
     * It shows the fake keyboard and sets the list's bottom margin to the bottom bar height, plus
     * the app bar when enabled, minus 250. For example, 300 + 150 − 250 gives 200.
     */
    public void showKeyboard() {
        if (ThemeUtils.isStoryTheme()) return;
        runOnUiThread(() -> {
            boolean isAppBarEnabled = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
            fakeKeyboard.setVisibility(View.VISIBLE);
            int bottomSpace = chatBottomActionHolder.getMeasuredHeight();
            if (isAppBarEnabled)
                bottomSpace += mAppBar.getMeasuredHeight();
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlParams.setMargins(0, 0, 0, bottomSpace - 250);
            chatRecycler.setLayoutParams(rlParams);
            chatRecycler.scrollToPosition(chatMessages.size() - 1);
        });
    }

    /**
     * Shows the key image for one typed character by exact-string lookup in the dark or light key
     * map, or the idle keyboard if the character has no entry. After 1000 ms it goes back to the
     * idle image.
     */
    public void setKeyboardLetter(String letter) {
        boolean isDarkMode = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        Drawable keyboard = getResources().getDrawable(isDarkMode ? R.drawable.keyboard_idle_dark : R.drawable.keyboard_idle);
        HashMap<String, Integer> preferredFakeKey = isDarkMode ? Conversation.darkFakeKeyMap : Conversation.fakeKeyMap;
        Drawable keyLetter = preferredFakeKey.containsKey(letter) ? getResources().getDrawable(preferredFakeKey.get(letter)) : keyboard;
        runOnUiThread(() -> {
            fakeKeyboard.setImageDrawable(keyLetter);
            Handler handler = new Handler();
            handler.postDelayed(() -> fakeKeyboard.setImageDrawable(keyboard), 1000);
        });
    }

    /**
     * Maps the stored position of each video setting to HBRecorder options.
     */
    public void setRecorder() {
        boolean isAudioEnabled = Prefs.getBoolean(SharedPreferences.VIDEO_AUDIO_ENABLED, false);
        int audioSourcePos = Prefs.getInt(SharedPreferences.VIDEO_AUDIO_SOURCE, 0);
        int videoResolutionPos = Prefs.getInt(SharedPreferences.VIDEO_RESOLUTION, 0);
        int videoFrameRatePos = Prefs.getInt(SharedPreferences.VIDEO_FRAME_RATE, 0);
        int videoBitRatePos = Prefs.getInt(SharedPreferences.VIDEO_BIT_RATE, 0);
        int videoEncoderPos = Prefs.getInt(SharedPreferences.VIDEO_ENCODER, 1);
        int videoFormatPos = Prefs.getInt(SharedPreferences.VIDEO_FORMAT, 1);
        hbRecorder.enableCustomSettings();
        hbRecorder.isAudioEnabled(isAudioEnabled);
        // The audio source is applied only when audio is enabled.
        if (isAudioEnabled)
            hbRecorder.setAudioSource(VideoSettings.AUDIO_SOURCES[audioSourcePos]);
        // For resolution, format, encoder and bit rate, a position of 0 keeps the recorder's own
        // default; the arrays are read only for non-zero positions.
        if (videoResolutionPos != 0) {
            VideoSettings.VideoResolution videoResolution = VideoSettings.VIDEO_RESOLUTIONS[videoResolutionPos];
            hbRecorder.setScreenDimensions(videoResolution.height, videoResolution.width);
        }
        if (videoFormatPos != 0) {
            String outPutFormat = VideoSettings.VIDEO_FORMATS[videoFormatPos];
            hbRecorder.setOutputFormat(outPutFormat);
        }
        if (videoEncoderPos != 0) {
            String encoder = VideoSettings.VIDEO_ENCODERS[videoEncoderPos];
            hbRecorder.setVideoEncoder(encoder);
        }
        // The frame rate is always set, including at position 0.
        hbRecorder.setVideoFrameRate(VideoSettings.VIDEO_FRAME_RATES[videoFrameRatePos]);
        if (videoBitRatePos != 0)
            hbRecorder.setVideoBitrate(VideoSettings.VIDEO_BIT_RATES[videoBitRatePos]);
        hbRecorder.setAudioBitrate(128000);
        hbRecorder.setAudioSamplingRate(44100);
        hbRecorder.recordHDVideo(true);
        hbRecorder.setNotificationSmallIcon(R.drawable.icon);
        hbRecorder.setNotificationTitle("Recording your conversation");
    }


    /**
     * Creates the recording directory if needed and names the file with the current millisecond
     * time, so each run writes a new file.
     */
    public void setRecordingFile() {
        FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_RECORDING_DIRECTORY);
        File downloadDirectory = FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true);
        String downloadDirectoryPath = downloadDirectory.getAbsolutePath();
        hbRecorder.setOutputPath(downloadDirectoryPath);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        hbRecorder.setFileName("BugFile_1_" + timeStamp);
    }

    /**
     * Blocks input that could disturb the replay. MANUAL disables the header, composer and
     * chat-list controls; TOUCH disables the same set but leaves the chat list enabled; AUTO makes
     * the whole window ignore touches.
     */
    public void limitUserInteractions() {
        boolean isManual = usageMode == RECORD_MODE.MANUAL;
        boolean isTapToRelease = usageMode == RECORD_MODE.TOUCH;
        if (isManual) {
            List<Integer> ids = new ArrayList<Integer>() {{
                add(R.id.component_chat_header_back);
                add(R.id.component_chat_header_options);
                add(R.id.chat_recycler);
                add(R.id.Camera);
                add(R.id.imoji_sticker);
                add(R.id.send);
                add(R.id.message_edit_text);
            }};
            for (Integer id : ids) {
                View view = findViewById(id);
                // Not every bottom-bar style contains every one of these ids, so missing views are
                // skipped.
                if (view != null)
                    view.setEnabled(false);
            }
        } else if (isTapToRelease) {
            List<Integer> ids = new ArrayList<Integer>() {{
                add(R.id.component_chat_header_back);
                add(R.id.component_chat_header_options);
                add(R.id.Camera);
                add(R.id.imoji_sticker);
                add(R.id.send);
                add(R.id.message_edit_text);
            }};
            for (Integer id : ids) {
                View view = findViewById(id);
                if (view != null)
                    view.setEnabled(false);
            }
        } else {
            // In AUTO the window receives no touches at all, so dispatchTouchEvent never sees any
            // and the playback runs unattended.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * This and the following bar callbacks are no-ops; this screen only replays stored messages
     * and does not act on composer or header input.
     */
    @Override
    public void onMicPressed() {
        //Tap to Activate Microphone
    }

    @Override
    public void onStartVideoPressed() {
        //Start Recording
    }

    @Override
    public void onDeletePressed() {
    }

    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String message) {

    }

    @Override
    public void onSendPhotoPressed() {
        //Send a Photo with camera
    }

    @Override
    public void onSendStickerPressed() {
        //Send a Sticker
    }


    @Override
    public void onResetMessageView() {
        //Force MemeiMessage Editor to Reset
    }

    @Override
    public void onActionMenu(View v) {
        //Apple Theme Action Menu rendered
    }

    @Override
    public void onGoBack() {
        //go back to previous activity
    }

    @Override
    public void onCall(String contactNumber, long duration) {
        // Call Back in Call Progress
    }

    @Override
    public void onSharePressed() {
        //Share Conversation
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelectAll() {

    }

    /**
     * Rebuilds the top bar through MemeiTopBarManager and adds exactly one bottom bar, chosen by
     * the stored chat style, with the Apple-style bar for any unrecognised value. The story
     * scroller stays hidden.
     */
    public void setHeaderNFooter() {
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        topBarManager = new MemeiTopBarManager(this);
        View topFrame = topBarManager.setTopBar(this);
        chatTopActionHolder.addView(topFrame);
        String chatStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        storyScroll.setVisibility(View.GONE);
        switch (chatStyle) {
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
            case "CONVERSATION_STORY_STYLE":
                storyChatBottomBar = new StoryChatBottomBar(this, null);
                storyChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(storyChatBottomBar);
                storyChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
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
            default:
                memeiChatBottomBar = new AppleChatBottomBar(this, null);
                memeiChatBottomBar.setLayoutParams(params);
                chatBottomActionHolder.addView(memeiChatBottomBar);
                memeiChatBottomBar.initComponent(null, isSMSChat ? Conversation.CONVERSATION_TYPE_SMS : Conversation.CONVERSATION_TYPE_LOCAL, this);
                break;
        }
        // Copies the chosen bar's inner views into the activity's fields; this must follow the
        // bar's creation.
        bottomBarReferenceWiring();
    }

    /**
     * Exactly one bottom-bar field is non-null after setHeaderNFooter, and this reads the one that
     * matches the same stored style.
     */
    public void bottomBarReferenceWiring() {
        String chatStyle = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        switch (chatStyle) {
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
            // The story bar provides no fake keyboard or app bar, so those fields stay null;
            // readyUI and showKeyboard skip them when ThemeUtils.isStoryTheme() is true.
            case "CONVERSATION_STORY_STYLE":
                messageText = storyChatBottomBar.messageText;
                bottomBlurView = storyChatBottomBar.bottomBlurView;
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
            default:
                messageText = memeiChatBottomBar.messageText;
                bottomBlurView = memeiChatBottomBar.bottomBlurView;
                fakeKeyboard = memeiChatBottomBar.fakeKeyboard;
                mAppBar = memeiChatBottomBar.mAppBar;
                break;
        }
    }

    /**
     * Shows or hides the app bar from the preference and gives the chat list a bottom margin of
     * 150 when it is shown, or 5 when it is not, then scrolls to the newest message.
     */
    public void populateAppBar() {
        boolean isAppBarEnabled = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
        mAppBar.setVisibility(isAppBarEnabled ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.setMargins(0, 0, 0, isAppBarEnabled ? 150 : 5); // left, top, right, bottom
        chatRecycler.setLayoutParams(rlParams);
        chatRecycler.scrollToPosition(chatMessages.size() - 1);
    }

    /**
     * Gets the camera provider asynchronously and binds the preview on the main executor, because
     * CameraX binding to a lifecycle has to happen on the main thread.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    // No errors need to be handled for this Future.
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Binds a preview, an image analysis and an image capture use case to this activity's
     * lifecycle, on the back or front lens as the conversation specifies.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void bindPreview(ProcessCameraProvider cameraProvider) {
        // Clears earlier bindings, since readyBGVideo and so this method run again on every
        // resume.
        cameraProvider.unbindAll();
        Preview preview = new Preview.Builder()
                .build();
        // A camera value of 0 selects the back lens; any other value selects the front lens.
        boolean isBackCamera = (isSMSChat ? memeiSMSConversation.getVideoBGCamera() : memeiConversation.getVideoBGCamera()) == 0;
        CameraSelector cameraSelector = null;
        try {
            cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(isBackCamera ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT)
                    .build();
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .build();
            ImageCapture.Builder builder = new ImageCapture.Builder();
            HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);
            // HDR is enabled only when the device supports it for the chosen lens.
            if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
                hdrImageCaptureExtender.enableExtension(cameraSelector);
            }
            ImageCapture imageCapture = builder
                    .setTargetRotation(this.getWindowManager().getDefaultDisplay().getRotation())
                    .build();
            preview.setSurfaceProvider(chatCamera.getSurfaceProvider());
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
        } catch (Exception e) {
            Notifier.showMessage("Failed to start camera", false, this);
        }
    }

    /**
     * The recorder has started capturing, so the replay can begin.
     */
    @Override
    public void HBRecorderOnStart() {
        fetchMessages();
    }

    /**
     * Adapter callback; stops capture only when this screen was opened for recording.
     */
    @Override
    public void onRecordCompleted() {
        if (isRecording)
            hbRecorder.stopScreenRecording();
    }

    /**
     * When recording, it makes sure capture has stopped and opens VideoEdit with the output path
     * marked as "new". In every case this screen then closes.
     */
    @Override
    public void onVideoCompleted() {
        if (isRecording) {
            if (hbRecorder.isBusyRecording()) hbRecorder.stopScreenRecording();
            Intent videoIntent = new Intent(this, VideoEdit.class);
            videoIntent.putExtra("videopath", hbRecorder.getFilePath());
            videoIntent.putExtra("origin", "new");
            startActivity(videoIntent);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The status bar and the background video or camera are set up again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusBar.init(this, true);
        readyBGVideo();
    }

    /**
     * Keeps the newest message in view after each animation.
     */
    @Override
    public void messageAnimated(int messageIndex) {
        chatRecycler.scrollToPosition(chatMessages.size() - 1);
    }

    /**
     * Stops the background video and any capture, then cancels the tasks still running.
     * cancel(true) interrupts the background thread, which ends the MANUAL wait loop through its
     * isCancelled check or InterruptedException.
     */
    @Override
    protected void onDestroy() {
        if (chatVideo.isPlaying())
            chatVideo.stopPlayback();
        if (hbRecorder.isBusyRecording()) hbRecorder.stopScreenRecording();
        for (int i = 0; i < chatTasks.size(); i++) {
            AsyncTask<Void, Integer, Void> t = chatTasks.get(i);
            if (t.getStatus() == AsyncTask.Status.RUNNING) {
                t.cancel(true);
            }
        }
        super.onDestroy();
    }

    /**
     * Any recorder error shows a toast, logs the code and reason, and closes the screen.
     */
    @Override
    public void HBRecorderOnError(final int errorCode, final String reason) {
        Toast.makeText(this, "Unable to screen record", Toast.LENGTH_LONG).show();
        Log.e("MemeiRecorder", "errorCode ->" + errorCode + "  reason:" + reason);
        finish();
    }


    /**
     * Completion is handled in onVideoCompleted instead.
     */
    @Override
    public void HBRecorderOnComplete() {

    }

    /**
     * In TOUCH mode each ACTION_DOWN starts the staged task if it is not already running. The
     * event is always passed on to super, so normal touch handling still happens.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && usageMode == RECORD_MODE.TOUCH) {
            // After the last message currentIndex equals the list size while stageToRelease stays
            // one lower, so further touches start nothing.
            if (stageToRelease == currentIndex) {
                AsyncTask<Void, Integer, Void> t = chatTasks.get(currentIndex);
                if (!t.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    t.execute();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Playback modes, chosen from the speed extra in onCreate.
     */
    public enum RECORD_MODE {
        AUTO,
        MANUAL,
        TOUCH
    }

    /**
     * Plays one message: it waits and types on a background thread, then posts the message on the
     * main thread and starts or stages the next task. For example, at speed 2 in AUTO a received
     * message appears after 1200 + 1000 = 2200 ms.
     */
    private class MessageTask extends AsyncTask<Void, Integer, Void> {

        private final String messageString;

        public MessageTask(String messageToSend) {
            this.messageString = messageToSend;
        }

        /**
         * MANUAL and AUTO first wait MESSAGE_POSTING_TIMEOUT. Received messages then wait
         * RECEIVER_SLEEP_TIME, while outgoing messages type one character per step.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            boolean isManual = usageMode == RECORD_MODE.MANUAL;
            boolean isAuto = usageMode == RECORD_MODE.AUTO;
            if (isManual || isAuto)
                SystemClock.sleep(MESSAGE_POSTING_TIMEOUT);
            MemeiMessage memeiMessage = loadedMessages.get(currentIndex);
            boolean isSentByMe = memeiMessage.getSenderId().equals("me");
            // TOUCH returns at once, so a message appears as soon as it is touched.
            if (!(isAuto || isManual)) return null;
            if (!isSentByMe) {
                SystemClock.sleep(RECEIVER_SLEEP_TIME);
                return null;
            } else {
                // Each step shows the keyboard, waits for a tap in MANUAL, publishes the character
                // and sleeps. An empty messageString, as used for non-text messages, skips the
                // loop entirely.
                for (int i = 0; i < messageString.length(); i++) {
                    showKeyboard();
                    // Polls every 10 ms instead of blocking, so a fake-keyboard tap or a
                    // cancellation is noticed quickly.
                    if (isManual) {
                        // wait until the fake keyboard is tapped, or the screen closes
                        while (threadLock && !isCancelled()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                return null;
                            }
                        }
                    }
                    boolean isText = memeiMessage.getMessageType().equals("text");
                    if (isText) {
                        this.publishProgress(i);
                        SystemClock.sleep(MESSAGE_CHARACTER_INTERVAL);
                    } else {
                        SystemClock.sleep(MEDIA_MESSAGE_TIMEOUT);
                    }
                    // Locks again so the next character needs another tap.
                    if (isManual)
                        threadLock = true;
                }
            }
            return null;
        }

        /**
         * Step i shows the first i + 1 characters and flashes that character's key. For example,
         * "Hey" shows "H", "He", then "Hey", and each change triggers the typing sound through the
         * text watcher.
         */
        @Override
        protected void onProgressUpdate(Integer... step) {
            super.onProgressUpdate(step);
            messageText.setText(messageString.substring(0, step[0] + 1));
            if (!ThemeUtils.isStoryTheme())
                setKeyboardLetter(String.valueOf(messageString.charAt(step[0])));
        }

        /**
         * Runs on the main thread: it appends the message, clears the composer, scrolls to the end
         * and advances currentIndex.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            boolean isAuto = usageMode == RECORD_MODE.AUTO;
            boolean isManual = usageMode == RECORD_MODE.MANUAL;
            MemeiMessage memeiMessage = loadedMessages.get(currentIndex);
            chatMessages.add(memeiMessage);
            chatAdapter.notifyNewMessage();
            messageText.setText("");
            chatRecycler.scrollToPosition(chatMessages.size() - 1);
            currentIndex++;
            // If more messages remain, AUTO and MANUAL start the next task at once, while TOUCH
            // stages it for the next touch. This keeps exactly one task active at a time.
            if (loadedMessages.size() > currentIndex) {
                if (!(isAuto || isManual))
                    stageToRelease = currentIndex;
                else chatTasks.get(currentIndex).execute();
            }
        }
    }

}
