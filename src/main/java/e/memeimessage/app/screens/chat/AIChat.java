package e.memeimessage.app.screens.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.adapter.GroupChatAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.Subscription;
import e.memeimessage.app.screens.chat.local.LocalChatProfile;
import e.memeimessage.app.screens.chat.local.group.LocalGroupSettings;
import e.memeimessage.app.services.OpenAIService;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.chat.LocalChatPaginationManager;
import e.memeimessage.app.util.chat.WrapContentLinearLayoutManager;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.AIChatLimitExceedPopup;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.StoryScroll;
import e.memeimessage.app.view.bottomBar.AppleChatBottomBar;
import e.memeimessage.app.view.bottomBar.MemeiBottomBarManager;
import e.memeimessage.app.view.chatHeader.AppleTopBar;
import e.memeimessage.app.view.chatHeader.MemeiTopBarManager;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Local chat with AI characters: the user's message is stored, sent through OpenAIService with the
 * conversation's recent history, and each character's reply is stored and shown.
 */
public class AIChat extends AppCompatActivity implements ChatAdapter.ChatAdapterEventListener,
        GroupChatAdapter.ChatAdapterEventListener, AppleChatBottomBar.BottomBarEvents,
        AppleTopBar.TopBarEvents {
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

    private String conversationId;
    private boolean isGrouped;
    private MemeiConversation memeiConversation;
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private ArrayList<MemeiMessage> chatMessages;
    private ChatAdapter chatAdapter;
    private GroupChatAdapter groupChatAdapter;
    private MemeiBottomBarManager bottomBarManager;
    private MemeiTopBarManager topBarManager;
    private MemeiDB dbHelper;
    private OpenAIService openAIService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_generic);
        ButterKnife.bind(this);
        conversationId = getIntent().getStringExtra("conversationID");
        isGrouped = getIntent().getBooleanExtra("isGrouped", false);
        dbHelper = MemeiDB.getInstance();
        openAIService = OpenAIService.getInstance();
        chatMessages = new ArrayList<>();
        memeiConvUsers = dbHelper.getConversationUsers(conversationId);

        setHeaderNFooter();
        setupBlurView();
        populateConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusBar.init(this, true);
        populateConversationInfo();
    }

    private void setHeaderNFooter() {
        bottomBarManager = new MemeiBottomBarManager(this);
        topBarManager = new MemeiTopBarManager(this);
        chatBottomActionHolder.removeAllViews();
        chatTopActionHolder.removeAllViews();
        chatTopActionHolder.addView(topBarManager.setTopBar(this));
        chatBottomActionHolder.addView(bottomBarManager.setBottomBar(conversationId, Conversation.CONVERSATION_TYPE_LOCAL, this));
        bottomBarManager.componentLinking();
        bottomBarManager.setUpBottomBlurView();
    }

    private void setupBlurView() {
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        topBlurView.setupWith(root)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    private void populateConversation() {
        RecyclerView.Adapter<?> adapter;
        if (isGrouped) {
            groupChatAdapter = new GroupChatAdapter(conversationId, chatMessages, "me", this, memeiConvUsers, getSupportFragmentManager());
            adapter = groupChatAdapter;
        } else {
            chatAdapter = new ChatAdapter(conversationId, chatMessages, "me", this, true, getSupportFragmentManager());
            adapter = chatAdapter;
        }
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        ConversationUtils.configureRecyclerViewPool(chatRecycler.getRecycledViewPool());
        chatRecycler.setAdapter(adapter);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemViewCacheSize(30);
        LocalChatPaginationManager paginationManager = new LocalChatPaginationManager(conversationId, chatRecycler, chatMessages, false);
        storyScroll.setRecycler(chatRecycler);

        String firstMessageId = dbHelper.getFirstMessage(conversationId);
        if (isGrouped) {
            groupChatAdapter.setFirstMessageId(firstMessageId);
        } else {
            chatAdapter.setFirstMessageId(firstMessageId);
        }
        paginationManager.fetchInitialData();
    }

    /**
     * Runs on every resume, so renames, removed characters and colours changed in the settings
     * screens show on return.
     */
    private void populateConversationInfo() {
        memeiConversation = (MemeiConversation) dbHelper.getConversation(conversationId);
        memeiConvUsers = dbHelper.getConversationUsers(conversationId);
        openAIService.setConversationUsers(memeiConvUsers);
        topBarManager.setConversation(memeiConversation, memeiConvUsers, true, null);

        String chatView = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        if (chatView.equals("CONVERSATION_WHATSAPP_STYLE") || chatView.equals("CONVERSATION_WHATSAPP_IOS_STYLE")) {
            Glide.with(this).load(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.drawable.whatsapp_bg_dark : R.drawable.whatsapp_bg).into(chatBackground);
        } else if (memeiConversation.getBackground() != null) {
            Glide.with(this).load(memeiConversation.getBackground()).into(chatBackground);
        }
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("INCOMING", memeiConversation.getIncomingColor());
        colors.put("OUTGOING", memeiConversation.getOutGoingColor());
        if (isGrouped) {
            groupChatAdapter.setUsers(memeiConvUsers);
            groupChatAdapter.setBubbleColors(colors);
        } else {
            chatAdapter.setBubbleColors(colors);
        }
    }

    /**
     * The message is stored before the call: sendMessage reads the history from the database with
     * an offset of one, skipping this newest row, and adds the message itself. A typing bubble
     * stands in for the reply until it comes.
     */
    private void sendMessage(String senderId) {
        String content = bottomBarManager.getMessageText();
        if (content.isEmpty()) {
            return;
        }
        MemeiMessage message = new MemeiMessage(content, senderId, "text");
        message.setChatGPTRole(senderId.equals("me") ? Conversation.CHAT_GPT_MESSAGE_ROLE.USER.getValue()
                : Conversation.CHAT_GPT_MESSAGE_ROLE.ASSISTANT.getValue());
        message.setId(String.valueOf(dbHelper.createConversationMessage(conversationId, message, false)));
        addMessage(message);
        messagePostSound(senderId);
        bottomBarManager.setMessageText("");
        addMessage(new MemeiMessage("PENDING", "bot", "pending"));
        bottomBarManager.setSendBtnEnabled(false);

        openAIService.sendMessage(conversationId, senderId, content, memeiConversation.getLocaleCode(), new OpenAIService.IOpenAICallback() {
            @Override
            public void onResponse(HashMap<String, String> messagesHashMap, String role) {
                runOnUiThread(() -> {
                    removePending();
                    for (Map.Entry<String, String> reply : messagesHashMap.entrySet()) {
                        MemeiMessage botMessage = new MemeiMessage(reply.getValue(), reply.getKey(), "text");
                        botMessage.setChatGPTRole(role);
                        botMessage.setId(String.valueOf(dbHelper.createConversationMessage(conversationId, botMessage, false)));
                        addMessage(botMessage);
                    }
                    messagePostSound("bot");
                    bottomBarManager.setSendBtnEnabled(true);
                });
            }

            @Override
            public void onFailure(String reason) {
                runOnUiThread(() -> {
                    removePending();
                    bottomBarManager.setSendBtnEnabled(true);
                    if (reason.equals(e.memeimessage.app.constants.AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue())) {
                        new AIChatLimitExceedPopup(AIChat.this, new AIChatLimitExceedPopup.PremiumFeaturePopupEvents() {
                            @Override
                            public void buyCredits() {
                                Intent intent = new Intent(AIChat.this, Subscription.class);
                                intent.putExtra(IntentData.EXTRA_SUBSCRIPTION_PURCHASE_TYPE, "inapp");
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                    } else {
                        Toast.makeText(AIChat.this, "The AI characters could not reply, please try again", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void addMessage(MemeiMessage message) {
        chatMessages.add(message);
        if (isGrouped) {
            groupChatAdapter.notifyNewMessage();
        } else {
            chatAdapter.notifyNewMessage();
        }
        ConversationUtils.scrollToBottom(chatRecycler, chatMessages);
    }

    private void removePending() {
        int position = chatMessages.size() - 1;
        if (position >= 0 && chatMessages.get(position).getMessageType().equals("pending")) {
            chatMessages.remove(position);
            chatRecycler.getAdapter().notifyItemRemoved(position);
        }
    }

    /**
     * Plays nothing when the bubble-sound preference is off; "me" plays the send sound, any other
     * sender the receive sound.
     */
    private void messagePostSound(String senderId) {
        if (Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true)) {
            MediaPlayer player = MediaPlayer.create(this, senderId.equals("me") ? R.raw.imessagesend : R.raw.imessagereceive);
            player.setOnCompletionListener(mp -> mp.release());
            player.start();
        }
    }

    @Override
    public void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String sender) {
        if (action == Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE) {
            sendMessage(sender == null ? memeiConvUsers.get(0).getId() : sender);
        } else {
            sendMessage("me");
        }
    }

    /**
     * The info button opens the characters: group settings without the add row for a group, the
     * character's profile otherwise.
     */
    @Override
    public void onActionMenu(View anchor) {
        Intent intent;
        if (isGrouped) {
            intent = new Intent(this, LocalGroupSettings.class);
            intent.putExtra("conversationId", conversationId);
            intent.putExtra(IntentData.EXTRA_AI_CHAT_GROUP_SETTINGS, true);
        } else {
            intent = new Intent(this, LocalChatProfile.class);
            intent.putExtra(IntentData.EXTRA_CONVUSER_ID, memeiConvUsers.get(0).getId());
        }
        startActivity(intent);
    }

    @Override
    public void onGoBack() {
        finish();
    }

    private void textOnly() {
        Toast.makeText(this, "AI chats take text messages only", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendPhotoPressed() {
        textOnly();
    }

    @Override
    public void onSendStickerPressed() {
        textOnly();
    }

    @Override
    public void onMicPressed() {
        textOnly();
    }

    @Override
    public void onMessageDelete(int position) {
        dbHelper.deleteConversationMessage(chatMessages.get(position).getId());
        chatMessages.remove(position);
        chatRecycler.getAdapter().notifyItemRemoved(position);
    }

    @Override
    public void onMessageUpdate(MemeiMessage message, int position) {
        dbHelper.updateConversationMessage(message);
    }

    @Override
    public void onMessageEdit(MemeiMessage message, int position) {
    }

    @Override
    public void onMessageSelectMode() {
    }

    @Override
    public void onMessageColorChange(MemeiMessage message, int position) {
    }

    @Override
    public void onMakeNotification(long delay, int position) {
    }

    @Override
    public void onMessagesSwap(int from, int to) {
    }

    @Override
    public void onDeletePressed() {
    }

    @Override
    public void onResetMessageView() {
    }

    @Override
    public void onSharePressed() {
    }

    @Override
    public void onStartVideoPressed() {
    }

    @Override
    public void onCall(String convName, long callStartTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelectAll() {
    }
}
