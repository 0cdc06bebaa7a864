/*
 * Runs a help conversation screen. Stored messages for the conversation id from the launching
 * intent are paged from MemeiDB into a RecyclerView. The user can send text, staged images from
 * the gallery, the camera or an external avatar app, or a sticker picked from a bottom sheet. A
 * text send stores the message and appends a "pending" placeholder; two seconds later a worker
 * thread asks the WatsonService, and onHelpResponse swaps the placeholder for the reply on the UI
 * thread through singlePending. Image and sticker sends get a fixed reply the same way. The
 * chatMessages list is shared by the adapter, the pagination manager and these send paths, and
 * onCreate must bind views and build the bars before prepareUIElements runs.
 */
package e.memeimessage.app.screens.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.adapter.ImojiAdapter;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;
import e.memeimessage.app.adapter.StagedAttachmentsAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.services.WatsonService;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.chat.LocalChatPaginationManager;
import e.memeimessage.app.util.chat.WrapContentLinearLayoutManager;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.StoryScroll;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the gallery, staged attachments, sticker, chat and bar
 * components so those components can report taps back to this screen; many of the callbacks have
 * empty bodies and do nothing here.
 */
public class HelpChat extends AppCompatActivity implements PhotoGalleryAdapter.PhotoSelections,
        StagedAttachmentsAdapter.StagedAttachmentEvents, ImojiAdapter.StickerSelections,
        ChatAdapter.ChatAdapterEventListener, AppleChatBottomBar.BottomBarEvents,
        AppleTopBar.TopBarEvents{
    //Views
    @BindView(R.id.chat_story_scroller)
    StoryScroll storyScroll;
    @BindView(R.id.chatscreen)
    ImageView chatBackground;
    @BindView(R.id.chat_bottom_bar_holder)
    LinearLayout chatBottomActionHolder;
    @BindView(R.id.chat_recycler)
    RecyclerView chatRecycler;
    @BindView(R.id.chat_status_bar)
    MemeiStatusBar statusBar;
    @BindView(R.id.chat_top_bar_holder)
    LinearLayout chatTopActionHolder;
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.topBlurView)
    BlurView topBlurView;
    @BindView(R.id.chat_memei_gallery)
    MemeiMediaGallery memeiMediaGallery;
    @BindView(R.id.photos_option)
    CardView photoOption;
    @BindView(R.id.videos_option)
    CardView videoOption;
    @BindView(R.id.memi_profile_ai_generate)
    CardView aiGenerateOption;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.chat_bottom_toolbar_scroll)
    HorizontalScrollView horizontalscrollview;
    @BindView(R.id.chat_stickerLayout)
    LinearLayout stickerLayout;
    @BindView(R.id.battery_action)
    FrameLayout battery_action;
    @BindView(R.id.down_arroaw)
    ImageView down_arroaw;
    @BindView(R.id.sheet_expand_icon)
    ImageView sheet_expand_icon;
    @BindView(R.id.imoji_recyclerview)
    RecyclerView imoji_recyclerview;

    /**
     * Request code that onActivityResult matches to recognise a camera capture result; the other
     * pickers use ActivityResultLaunchers instead.
     */
    private static final int CAMERA_REQUEST_CODE = 3;
    public ChatAdapter chatAdapter;
    private MemeiConversation memeiConversation;
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private String conversationId;
    /**
     * The same list instance is handed to ChatAdapter and LocalChatPaginationManager, so every
     * add, set or remove made here must be followed by the matching adapter notify call to keep
     * the RecyclerView consistent.
     */
    private ArrayList<MemeiMessage> chatMessages;
    private MemeiBottomBarManager bottomBarManager;
    private MemeiTopBarManager topBarManager;
    private MemeiDB dbHelper;
    /**
     * Attachments staged for the next send; it is created in prepareUIElements, filled by the
     * picker, camera, avatar and gallery callbacks, and emptied by sendImages and
     * onResetMessageView.
     */
    private ArrayList<MemeiAttachment> selectedPhotosToSend;
    /**
     * Compared in onRequestPermissionsResult; only a result carrying this code opens the camera
     * toolbar.
     */
    private final int MY_CAMERA_PERMISSION_CODE = 100;
    public StagedAttachmentsAdapter stagedAttachmentsAdapter;
    private boolean isFetching = false;
    private ArrayList<MemeiAttachment> attachmentsArrayList;
    /**
     * Checked once in onCreate through requestPermissions; only the entries not yet granted are
     * asked for.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private LocalChatPaginationManager paginationManager;
    /**
     * Launchers must be registered in onCreate (before the activity is started), which
     * registerIntentResultsCallbacks does.
     */
    private ActivityResultLauncher <Intent> attachImageResultIntent;
    private ActivityResultLauncher <Intent> attachVideoResultIntent;
    private ActivityResultLauncher <Intent> createAvatarResultIntent;
    /**
     * Assigned near the end of prepareUIElements, after the sticker click listener that reads it
     * is set; that listener only runs on a later tap, so the field is ready by then.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * Resource id of the sticker chosen in onStickerSelected; sendMessage passes it to sendSticker
     * when the bottom bar reports a staged sticker.
     */
    private Integer imo;
    /**
     * True while the camera toolbar (the horizontal scroll view) is shown; openCameraToolBar flips
     * it on each call.
     */
    private boolean visibility = false;
    /**
     * True after the sticker sheet was raised to the tall 1400 px peek; the sheet callback resets
     * it whenever the sheet becomes hidden.
     */
    private boolean expanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the dark mode preference and set before super.onCreate and
        // setContentView, so the inflated views pick up its attributes.
        boolean isDarkModeEnabled = Prefs.getBoolean(SharedPreferences.DARK_MODE, false);
        setTheme(isDarkModeEnabled ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_generic);
        // Views must be bound before setHeaderNFooter, which clears and fills the bound top and
        // bottom holders.
        ButterKnife.bind(this);
        // Runs before prepareUIElements because that method reads the staged list recycler from
        // bottomBarManager, which is created here.
        setHeaderNFooter();
        conversationId = getIntent().getStringExtra("conversationID");
        dbHelper = MemeiDB.getInstance();
        // WatsonService is built on a background thread, so helpBot stays null until that thread
        // finishes; sendMessage checks for null and skips the bot request until then.
        botThread = new Thread(() -> {
            helpBot = new WatsonService();
        });
        botThread.start();
        // The lists are created before populateConversation, which hands chatMessages to the
        // adapter and the pagination manager.
        chatMessages = new ArrayList<>();
        memeiConvUsers = new ArrayList<>();
        attachmentsArrayList = new ArrayList<>();

        prepareUIElements();
        populateConversation();
        requestPermissions();
        registerIntentResultsCallbacks();
    }

    /**
     * Registers three launchers: the gallery image picker and the avatar app stage an image and
     * switch the bottom bar to image staged mode, while the video picker's result only reads the
     * returned URI.
     */
    private void registerIntentResultsCallbacks() {
        attachImageResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Uri selectedImageUri = result.getData().getData();
                            // The picked content URI is resolved to a file path by reading the
                            // MediaStore DATA column of the first row the query returns.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImageUri,
                                    filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String filePath = cursor.getString(columnIndex);
                            MemeiAttachment memeiAttachment = new MemeiAttachment(
                                    filePath, Conversation.MEDIA_TYPE.IMAGE
                            );
                            // The order matters: the attachment is added to the shared list, the
                            // bar switches to staged mode, and the staged adapter then receives
                            // the updated list.
                            selectedPhotosToSend.add(memeiAttachment);
                            bottomBarManager.setImageStagedMode();
                            stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
                            cursor.close();
                        }
                    }
                });
        attachVideoResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri selectedImageUri = result.getData().getData();
                    }
                });
        createAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The helper turns the avatar app's result intent into a file; a null file
                        // means nothing is staged.
                        File generatedAvatar = ExternalCommunicationUtils
                                .getImageFileFromMemiProfileResponse(result.getData(), HelpChat.this
                                );
                        if (generatedAvatar != null) {
                            String filePath = generatedAvatar.getAbsolutePath();
                            MemeiAttachment memeiAttachment = new MemeiAttachment(
                                    filePath, Conversation.MEDIA_TYPE.IMAGE
                            );
                            selectedPhotosToSend.add(memeiAttachment);
                            bottomBarManager.setImageStagedMode();
                            stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
                        }
                    }
                });
    }

    /**
     * Creates the ChatAdapter with "me" as the outgoing sender id, which matches the sentMode that
     * sendMessage uses for the user's messages, then wires the recycler, the story scroller and
     * the pagination manager.
     */
    private void populateConversation() {
        chatAdapter = new ChatAdapter(conversationId, chatMessages, "me",
                this, true, getSupportFragmentManager()
        );
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(chatAdapter);
        // Fixed size and a cache of 30 item views let the recycler skip relayout on adapter
        // changes and reuse recently scrolled bubbles without rebinding.
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemViewCacheSize(30);
        // The pagination manager gets the same chatMessages list and the recycler, so pages it
        // loads land in the list the adapter shows.
        paginationManager = new LocalChatPaginationManager(conversationId, chatRecycler, chatMessages, false);

        storyScroll.setRecycler(chatRecycler);
        // The stored first message id is given to the adapter before fetchInitialData loads the
        // first page.
        String firstMessageId = dbHelper.getFirstMessage(conversationId);
        chatAdapter.setFirstMessageId(firstMessageId);
        paginationManager.fetchInitialData();
    }

    /**
     * Called from onResume, so the top bar mode, background and bubble colours are applied again
     * each time the screen returns to the foreground.
     */
    private void populateConversationInfo() {
        memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
        memeiConvUsers = dbHelper.getConversationUsers(conversationId);
        topBarManager.setHelpMode();
        String chatView = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        // Both WhatsApp chat styles use a fixed background picked by dark mode; other styles use
        // the conversation's own background if it has one, and otherwise leave the current image.
        if (chatView.equals("CONVERSATION_WHATSAPP_STYLE") || chatView.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            int bgImg = Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg;
            Glide.with(this).load(bgImg).into(chatBackground);
        } else if (memeiConversation.getBackground() != null) {
            Glide.with(this).load(memeiConversation.getBackground()).into(chatBackground);
        }
        // The adapter reads bubble colours by the keys "INCOMING" and "OUTGOING", filled from the
        // stored conversation.
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", memeiConversation.getIncomingColor());
        colors.put("OUTGOING", memeiConversation.getOutGoingColor());
        chatAdapter.setBubbleColors(colors);

    }

    /**
     * Requests are made only when ConversationUtils reports that at least one listed permission is
     * missing.
     */
    private void requestPermissions() {
        if (!ConversationUtils.checkPermissions(permissions, this)) {
            requestMultiplePermissions(permissions);
        }
    }

    /**
     * Sets up the blur, the inset padding, the photo gallery, the staged attachments list, the
     * option buttons and the sticker bottom sheet, in that order.
     */
    private void prepareUIElements() {
        setupBlurView();
        RelativeLayout activityRootView = findViewById(R.id.root);
        // Pads the root's bottom by the system window inset, so the bottom bar sits above the
        // navigation bar or keyboard area the window reports.
        ViewCompat.setOnApplyWindowInsetsListener(activityRootView, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measurements are taken but not acted upon
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        ConversationUtils.dpToPx(HelpChat.this, 200);
                    }
                });
        memeiMediaGallery.initPhotoGallery(this);
        // The staged attachments show as a horizontal row inside the bottom bar.
        RecyclerView stagedList = bottomBarManager.getStagedListRecycler();
        stagedList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false)
        );
        stagedAttachmentsAdapter = new StagedAttachmentsAdapter(this,
                this);
        // Created here, so any callback that stages an attachment depends on prepareUIElements
        // having run in onCreate.
        selectedPhotosToSend = new ArrayList <>();
        stagedList.setAdapter(stagedAttachmentsAdapter);
        photoOption.setOnClickListener(v -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            attachImageResultIntent.launch(photoPickerIntent);
        });
        // verifyTransmission calls appInstalled or notInstalled for the given package; when
        // installed, an avatar request intent is launched through createAvatarResultIntent, and
        // any exception from the launch shows a toast asking for an app update.
        aiGenerateOption.setOnClickListener(v -> ExternalCommunicationUtils.verifyTransmission(
                "com.memiprofile.app",
                "MeMi Profile",
                new ExternalCommunicationUtils.ExAppTransportListener() {
                    @Override
                    public void appInstalled() {
                        try {
                            Intent intent = new Intent("com.memiprofile.app.CREATE_AI_AVATAR");
                            intent.putExtra("gender_type", ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE);
                            intent.putExtra("create_avatar_request", true);
                            createAvatarResultIntent.launch(intent);
                        } catch (Exception e) {
                            Toast.makeText(HelpChat.this, "Please update MeMi Profile app", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void notInstalled() {

                    }
                }));
        // Video picking starts only after PermissionUtils confirms read access to videos, then
        // launches the picker whose result is read in attachVideoResultIntent.
        videoOption.setOnClickListener(v -> PermissionUtils.checkReadMediaVideos(
                HelpChat.this,
                () -> {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    attachVideoResultIntent.launch(photoPickerIntent);
                }
        ));
        stickerLayout.setOnClickListener(v -> {


            // The toggle acts only while the sheet is collapsed: the first tap raises the peek to
            // 1400 px and swaps the arrow icons, the next tap drops the peek to 0 and hides the
            // sheet; in other states a tap does nothing.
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

        // The sheet starts hidden; onSendStickerPressed is what first shows it at a 600 px peek.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        int state = sheetBehavior.getState();

        // Resetting expanded and the icons on every transition to hidden, whether from a drag, a
        // toggle or onStickerSelected, makes the next toggle start from the short peek again.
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
     * Keyboard height is the display height minus the bottom of the visible window frame, e.g. a
     * 2400 px display with the frame ending at 1500 px gives 900 px of bottom padding; padding is
     * only reset when it differs, to avoid needless relayouts.
     */
    private static void adjustPaddingForKeyboard(View rootView, View view) {
        // Get the root view
        View contentView = rootView;

        // Calculate the visible area of the content view
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        // Calculate the keyboard height
        int screenHeight = contentView.getContext().getResources().getDisplayMetrics().heightPixels;
        int keyboardHeight = screenHeight - rect.bottom;

        // Check if the keyboard is visible or not
        boolean isKeyboardVisible = keyboardHeight != 0;

        // Adjust the padding based on keyboard visibility
        if (isKeyboardVisible) {
            if (view.getPaddingBottom() != keyboardHeight) {
                view.setPadding(0, 0, 0, keyboardHeight);
            }
        } else {
            if (view.getPaddingBottom() != 0) {
                view.setPadding(0, 0, 0, 0);
            }
        }
    }


    /**
     * Picks one branch in order: non-empty text first, else staged images, else a staged sticker;
     * with both text and images staged, only the text goes out and the images stay staged.
     */
    private void sendMessage(String sentMode) {
        String content = bottomBarManager.getMessageText();
        if (!content.isEmpty()) {
            // Dropping any leftover placeholder from an earlier unanswered request keeps at most
            // one pending item, at the end of the list.
            singlePending(null);
            String newType = "text";
            MemeiMessage memeiMessage = new MemeiMessage(content, sentMode, newType);
            chatMessages.add(memeiMessage);
            chatAdapter.notifyNewMessage();
            messagePostSound(sentMode);
            dbHelper.createConversationMessage(conversationId, memeiMessage, false);
            bottomBarManager.setMessageText("");
            // The "pending" placeholder is appended after the user's message so singlePending can
            // later find it at the last position and replace it with the reply.
            MemeiMessage pendingMessage = new MemeiMessage("PENDING", "bot", "pending");
            chatMessages.add(pendingMessage);
            chatAdapter.notifyNewMessage();
            if (helpBot != null) {
                // The worker is also stored in botThread and is started through a main thread
                // Handler two seconds later, so the placeholder shows for at least that long
                // before the request begins.
                Thread worker = botThread = new Thread(() -> {
                    try {
                        // helpBot.sendMessage runs on the worker thread; onHelpResponse moves the
                        // list and database update onto the UI thread itself.
                        onHelpResponse(helpBot.sendMessage(memeiMessage.getContent()));
                    } catch (Exception ex) {
                        // On any exception the placeholder is removed on the UI thread and a
                        // notification tells the user the help agent could not respond.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                singlePending(null);
                                Notifier.showMessageWithPosition("Help agent unable to respond to your message ", false, true, HelpChat.this);

                            }
                        });

                    }
                });
                (new Handler()).postDelayed(() -> worker.start(), 2000);
            }
        } else if (selectedPhotosToSend.size() > 0) {
            // After the staged images are sent, a placeholder is added and replaced two seconds
            // later by the fixed text reply.
            sendImages(sentMode);
            // The fixed reply takes the place of a placeholder, as the bot's answers do.
            chatMessages.add(new MemeiMessage("PENDING", "bot", "pending"));
            chatAdapter.notifyNewMessage();
            (new Handler()).postDelayed(() -> onHelpResponse("Images are not supported yet"), 2000);

        } else if (bottomBarManager.getStagedSticker() != null) {
            // Sends the sticker id stored in imo; the fixed reply replaces a placeholder after two
            // seconds, as in the image branch.
            sendSticker(imo, sentMode);
            chatMessages.add(new MemeiMessage("PENDING", "bot", "pending"));
            chatAdapter.notifyNewMessage();
            (new Handler()).postDelayed(() -> onHelpResponse("Images are not supported yet"), 2000);
        }
    }

    /**
     * Each staged attachment becomes an "attachment" message whose content is JSON with the copied
     * file path, height (metrics[0]) and width (metrics[1]); it is added to the list, stored and
     * scrolled into view. The staging state is reset afterwards.
     */
    private void sendImages(String sentMode) {
        for (int i = 0; i < selectedPhotosToSend.size(); i++) {
            MemeiAttachment attachment = selectedPhotosToSend.get(i);
            String filePath = attachment.getFilePath();
            int[] metrics = attachment.getImageMetrics();
            JSONObject attachmentContent = new JSONObject();
            try {
                boolean compress = false;
                // The file is copied to the external image location uncompressed, and the message
                // stores that new path rather than the picked one.
                attachmentContent.put("path", ConversationUtils.fileToExternalImagePath(filePath, compress));
                attachmentContent.put("height", metrics[0]);
                attachmentContent.put("width", metrics[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(),
                        Toast.LENGTH_LONG).show();
                continue;
            }
            MemeiMessage memeiMessage = new MemeiMessage(attachmentContent.toString(), sentMode, "attachment");
            chatMessages.add(memeiMessage);
            chatAdapter.notifyNewMessage();
            // Every attachment is shown and stored, but only the last one plays the send sound.
            dbHelper.createConversationMessage(conversationId, memeiMessage, false);
            if (i == selectedPhotosToSend.size() - 1) {
                messagePostSound(sentMode);
            }
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        }
        selectedPhotosToSend.clear();
        memeiMediaGallery.deselectAll();
        stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
        bottomBarManager.revertImageStagedMode();
    }

    /**
     * The message content is the sticker's resource id written as a decimal string, with type
     * "sticker".
     */
    private void sendSticker(Integer stickerId, String sentMode) {
        MemeiMessage memeiMessage = new MemeiMessage(String.valueOf(stickerId), sentMode, "sticker");
        chatMessages.add(memeiMessage);
        chatAdapter.notifyNewMessage();
        messagePostSound(sentMode);
        dbHelper.createConversationMessage(conversationId, memeiMessage, false);
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        bottomBarManager.revertStickerStagedMode();
    }

    private WatsonService helpBot;
    private Thread botThread;

    /**
     * May be called from the worker thread or from a main thread Handler; the sound starts on the
     * calling thread, while replacing the placeholder and writing to the database are posted to
     * the UI thread, so list changes and adapter notifications stay on one thread.
     */
    public void onHelpResponse(String response) {
        MemeiMessage memeiMessage = new MemeiMessage(response, "bot", "text");
        messagePostSound("bot");
        runOnUiThread(() -> {
            singlePending(memeiMessage);
            dbHelper.createConversationMessage(conversationId, memeiMessage, false);
        });
    }

    /**
     * Acts only when the last message has type "pending". A non-null message takes its slot
     * (notifyItemChanged); null removes it (notifyItemRemoved). The scroll is always posted to the
     * UI thread, although every caller already runs there.
     */
    public void singlePending(MemeiMessage newMessage) {
        // An empty list is left untouched and no scroll is posted.
        if (chatMessages.size() > 0) {
            // The index is taken before any removal, so the posted scroll uses the last index as
            // it was when the call began.
            int position = chatMessages.size() - 1;
            if (chatMessages.get(position).getMessageType().equals("pending")) {
                if (newMessage != null) {
                    chatMessages.set(position, newMessage);
                    chatAdapter.notifyItemChanged(position);
                } else {
                    chatMessages.remove(position);
                    chatAdapter.notifyItemRemoved(position);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatRecycler.scrollToPosition(position);
                }
            });

        }
    }

    /**
     * Plays the send sound for "me" and the receive sound for any other sender, but only when the
     * audio bubble preference is on (it defaults to on); each player releases itself when playback
     * completes.
     */
    private void messagePostSound(String sentMode) {
        boolean audio_bubble = Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true);
        if (!audio_bubble) {
            return;
        }
        if (sentMode.equals("me")) {
            MediaPlayer sent = MediaPlayer.create(this, R.raw.imessagesend);
            sent.setOnCompletionListener(MediaPlayer::release);
            sent.start();
        } else {
            MediaPlayer receive = MediaPlayer.create(this, R.raw.imessagereceive);
            receive.setOnCompletionListener(MediaPlayer::release);
            receive.start();
        }

    }


    /**
     * Blurs the content of root behind the top blur view, clearing each frame with the window
     * background drawable; a radius of 10 and a fixed transformation matrix are used.
     */
    private void setupBlurView() {
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(HelpChat.this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    /**
     * Toggles the camera toolbar. Opening removes focus from the text field, hides the keyboard,
     * slides the toolbar in, pins the recycler above it and reloads gallery photos; closing slides
     * it out, pins the recycler to the bottom and restores touch focus.
     */
    private void openCameraToolBar() {
        RelativeLayout.LayoutParams paramsm = (RelativeLayout.LayoutParams) chatRecycler.getLayoutParams();
        if (!visibility) {
            EmojiEditText messageEditText = bottomBarManager.getMessageTextView();
            messageEditText.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            }

            horizontalscrollview.setVisibility(View.INVISIBLE);
            bottomBarManager.setBlurViewVisibility(View.INVISIBLE);
            slideUp(horizontalscrollview);
            // The blur stays invisible until slideUp's animation ends, and the recycler is placed
            // above the toolbar's scroll view.
            paramsm.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_toolbar_scroll);
            memeiMediaGallery.reloadPhotos();
            visibility = true;
        } else {
            slideDown(horizontalscrollview);
            paramsm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            horizontalscrollview.setVisibility(View.GONE);
            bottomBarManager.getMessageTextView().setFocusableInTouchMode(true);
            visibility = false;
        }
        chatRecycler.setLayoutParams(paramsm);

        // When messages exist, the rules just set are replaced by fresh MATCH_PARENT params with a
        // bottom margin of 600 px while the toolbar is open or 5 px when closed; the local int
        // named visibility shadows the boolean field read through this.visibility.
        if (chatMessages.size() > 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int visibility = this.visibility ? 600 : 5;
            layoutParams.setMargins(0, 0, 0, visibility);
            chatRecycler.setLayoutParams(layoutParams);
            ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
        }
    }

    /**
     * Translates the view up from the toolbar's height below its place to its place over 500 ms;
     * the view is made visible when the animation starts and the bottom bar blur is shown when it
     * ends.
     */
    public void slideUp(final View view) {
        Animation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                horizontalscrollview.getHeight(), // fromYDelta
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
        // The view becomes GONE only when the 500 ms animation ends; with fillAfter false, no
        // translation is kept after that.
        Animation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                view.getHeight()); // toYDelta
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
     * Creates both bar managers, clears the holders so repeated calls don't stack bars, adds the
     * top bar, then adds the bottom bar for a local conversation; componentLinking is called only
     * after the bottom bar view is attached.
     */
    public void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);

        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();

        View appleTopBar = topBarManager.setTopBar(this);
        chatTopActionHolder.addView(appleTopBar);


        View appleChatBottomBar = bottomBarManager.setBottomBar(conversationId, Conversation.CONVERSATION_TYPE_LOCAL, this);
        chatBottomActionHolder.addView(appleChatBottomBar);
        bottomBarManager.componentLinking();

    }

    /**
     * Only permissions not yet granted are requested, under request code 101.
     */
    private void requestMultiplePermissions(String[] permissions) {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]),
                101);
    }

    /**
     * Handles a camera capture: the thumbnail Bitmap from the "data" extra is inserted into
     * MediaStore, its encoded bytes are written to the DCIM Camera folder, and the MediaStore
     * entry's file path is staged as a selected image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == CAMERA_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            ByteArrayOutputStream bytes1 = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, bytes1);

            // The URI returned by insertImage is the one resolved to a path for the attachment;
            // the file written below is separate from it.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), photo, "Title", null));
            byte[] bytes = bytes1.toByteArray();
            if (bytes != null) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                String dirPath = dir.getAbsolutePath();
                FileOutputStream fos = null;
                try {
                    // The file name is the current epoch milliseconds, e.g. 1000 ms gives
                    // Camera/1000.jpg under the DCIM directory.
                    fos = new FileOutputStream(String.format(dirPath + "/Camera/%d.jpg", System.currentTimeMillis()));
                    fos.write(bytes);
                    fos.close();
                    Log.d("Log", "onPictureTaken - wrote bytes: " + bytes.length);
                    MemeiAttachment memeiAttachment = new MemeiAttachment(ConversationUtils.getRealPathFromURI(uri, this), 0, Conversation.MEDIA_TYPE.IMAGE);
                    memeiAttachment.setSelected(true);

                    selectedPhotosToSend.add(memeiAttachment);
                    bottomBarManager.setImageStagedMode();
                    stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
                    this.memeiMediaGallery.reloadPhotos();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The status bar is set up and the conversation info refreshed on each resume, so changes made
     * elsewhere show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        statusBar.init(this, true);
        populateConversationInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the first grant result is checked: if granted and the code is the camera code, the
     * toolbar opens; any denial shows a toast whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == MY_CAMERA_PERMISSION_CODE) {
                openCameraToolBar();
            }
        } else {
            Toast.makeText(this, "Permission Need to Continue", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The gallery position is kept on the attachment so onRemoveSelected can later match it, and
     * the staged row scrolls to the newest entry.
     */
    @Override
    public void onImageSelected(String path, int position) {
        MemeiAttachment attachment = new MemeiAttachment(path, position, Conversation.MEDIA_TYPE.IMAGE);
        selectedPhotosToSend.add(attachment);
        stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
        bottomBarManager.getStagedListRecycler().scrollToPosition(selectedPhotosToSend.size() - 1);
        bottomBarManager.setImageStagedMode();
    }


    /**
     * Removes the staged attachments whose gallery position equals the given one, refreshing the
     * staged adapter after each removal and hiding the staged list once it is empty.
     */
    @Override
    public void onRemoveSelected(int position) {
        int x = 0;
        while (x < selectedPhotosToSend.size()) {
            MemeiAttachment attach = selectedPhotosToSend.get(x);
            if (attach.getPosition() == position) {
                selectedPhotosToSend.remove(x);
                stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
                if (selectedPhotosToSend.size() == 0) {
                    bottomBarManager.setStagedListVisibility(false);
                }
            }
            x = x + 1;
        }

    }

    /**
     * position indexes the staged list, while galleryPosition deselects the matching tile in the
     * gallery; image staged mode is reverted when nothing is left.
     */
    @Override
    public void onRemoveLoadedImage(int position, int galleryPosition) {
        selectedPhotosToSend.remove(position);
        if (selectedPhotosToSend.size() == 0) {
            bottomBarManager.revertImageStagedMode();
        }
        stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
        memeiMediaGallery.deselectImage(galleryPosition);
    }

    /**
     * The chat adapter's edit, delete, swap and select callbacks have empty bodies here.
     */
    @Override
    public void onMessagesSwap(int firstPosition, int secondPosition) {

    }

    @Override
    public void onMessageDelete(int position) {

    }

    @Override
    public void onMessageSelectMode() {

    }

    @Override
    public void onMessageEdit(MemeiMessage memeiMessage, int position) {

    }

    @Override
    public void onMessageColorChange(MemeiMessage memeiMessage, int position) {

    }

    @Override
    public void onMessageUpdate(MemeiMessage memeiMessage, int position) {
    }

    @Override
    public void onSharePressed() {

    }

    @Override
    public void onMicPressed() {

    }

    @Override
    public void onDeletePressed() {

    }

    @Override
    public void onImageSelect() {

    }

    /**
     * The adapter position indexes Conversation.MESSAGE_STICKERS; the resource id is kept in imo
     * for sendMessage, and hiding the sheet lets its callback reset expanded and the icons.
     */
    @Override
    public void onStickerSelected(int position) {

        Integer sticker = Conversation.MESSAGE_STICKERS[position];
        this.imo = sticker;
        bottomBarManager.setStickerStagedMode(sticker);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onSelectAll() {

    }

    @Override
    public void onStartVideoPressed() {

    }

    /**
     * The camera toolbar toggles only after PermissionUtils confirms camera access.
     */
    @Override
    public void onSendPhotoPressed() {
        PermissionUtils.checkCameraAccess(HelpChat.this, () -> {
            openCameraToolBar();
        });
    }

    /**
     * A new three-column sticker grid adapter is set on each press; a hidden sheet is shown
     * collapsed at a 600 px peek, and a sheet in any other state is hidden with its peek set to 0.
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

    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String sender) {
        // Sends, then sets the send button's click handler, replacing any earlier one, so later
        // taps send at once. The action and sender arguments are not used, and sends are always
        // made as "me".
        sendMessage("me");
        bottomBarManager.getSendMessageBtn().setOnClickListener(v -> sendMessage("me"));
    }

    /**
     * Clears every staged image, updates the staged adapter, deselects all gallery tiles and hides
     * the staged list.
     */
    @Override
    public void onResetMessageView() {
        selectedPhotosToSend.clear();
        stagedAttachmentsAdapter.setNewData(selectedPhotosToSend);
        memeiMediaGallery.deselectAll();
        bottomBarManager.setStagedListVisibility(false);
    }

    /**
     * Closing the help screen only finishes this activity.
     */
    @Override
    public void onGoBack() {
        finish();

    }

    @Override
    public void onActionMenu(View v) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onMakeNotification(long time, int type) {

    }

    @Override
    public void onCall(String recipient, long duration) {

    }
}
