/*
 * Bottom input bar for a chat screen, drawn over a blur background. The constructor inflates the
 * layout and binds its views, and initComponent must then be called with a conversation id, a
 * conversation type and an event sink before any button does anything. The bar picks a default
 * sender from the stored conversation's viewpoint user and shows that sender's avatar or initial.
 * As the text box fills or empties, it toggles the send, mic, photo and sender buttons. A single
 * tap sends a normal message, a double tap sends a centered one, and a long press opens the
 * posting-user picker or reports a message with no user; the chosen sender is shared state that
 * the default-sender picker can replace.
 */
package e.memeimessage.app.view.bottomBar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.DoubleClickListener;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.DefaultSenderPick;
import e.memeimessage.app.view.MemeiAudioPreview;
import e.memeimessage.app.view.MessagePostingUserPick;

import eightbitlab.com.blurview.BlurView;

public class WhatsappIOSChatBottomBar extends BlurView {

    @BindView(R.id.default_sender_picker)
    DefaultSenderPick defaultSenderPick;
    @BindView(R.id.posting_user_picker)
    MessagePostingUserPick postingUserPick;
    /**
     * Local switch that getPostingUserEnabled ANDs with the stored CHAT_POSTING_USER preference;
     * the preference is read once here and read again on every check.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
    @BindView(R.id.default_sender_image)
    RoundedImageView defaultSenderImage;
    @BindView(R.id.default_sender_initial)
    TextView defaultSenderInitial;
    @BindView(R.id.default_sender_pick)
    public RelativeLayout defaultSenderPickBtn;

    public void setPostingUserEnabled(boolean enabled) {
        this.postingUserEnabled = enabled;
    }

    /**
     * Sender choice applies only while both this flag and the preference are true; if either is
     * false, taps send as "me".
     */
    private boolean getPostingUserEnabled() {
        return postingUserEnabled & Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
    }

    @BindView(R.id.Camera)
    public ImageView sendPhotoBtn;
    @BindView(R.id.imoji_sticker)
    public ImageView sendStickerBtn;
    @BindView(R.id.message_edit_text)
    public EmojiEditText messageText;
    @BindView(R.id.send)
    public ImageView sendMessageBtn;
    @BindView(R.id.send_audio)
    public ImageView sendAudioBtn;
    @BindView(R.id.edittext_sticker)
    public ImageView selectedSticker;
    @BindView(R.id.viewline)
    public View viewline;
    @BindView(R.id.side_button)
    public View lengthyMsgBtn;
    @BindView(R.id.bottom_msg_action_layout)
    public LinearLayout bottomMsgActionLayout;
    @BindView(R.id.bottomBlurView)
    public BlurView bottomBlurView;
    @BindView(R.id.bottom_bulk_msg_action_layout)
    public FrameLayout bottomBulkActionLayout;
    @BindView(R.id.delete_button)
    ImageView deleteBtn;
    @BindView(R.id.share_button)
    ImageView shareBtn;
    @BindView(R.id.start)
    public TextView startVideo;
    @BindView(R.id.photo_chat_recycler)
    public RecyclerView photo_chat_recycler;
    @BindView(R.id.fake_Keyboard_layout)
    public ImageView fakeKeyboard;
    @BindView(R.id.chat_app_bar)
    public RecyclerView mAppBar;
    @BindView(R.id.chat_selected_audio)
    public MemeiAudioPreview selectedAudio;
    private Context context;
    /**
     * Starts as "me"/"You" from the constructor, and initComponent or the picker callback may
     * replace it; its id is what single and double taps send.
     */
    private MemeiConvUser defaultSender;
    private String conversationId;

    public WhatsappIOSChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // Fallback sender is the local user with the stored remote avatar URL, which may be null,
        // so populateDefaultSender then shows an initial instead.
        defaultSender = new MemeiConvUser("me", "You");
        defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_chat_action_whatsapp_ios, this);
        this.context = context;
        ButterKnife.bind(this);
    }

    /**
     * Exactly one of send and mic is visible: true shows send and hides mic, false does the
     * reverse.
     */
    public void setSendButton(boolean hasMessage) {
        sendMessageBtn.setVisibility(hasMessage ? View.VISIBLE : GONE);
        sendAudioBtn.setVisibility(hasMessage ? GONE : View.VISIBLE);
    }

    /**
     * Every click and text listener is attached here, so the bar is inert until this runs, and
     * calling it twice adds a second text watcher. An empty or null conversationId hides the
     * sender button and keeps the "me" fallback.
     */
    public void initComponent(
            String conversationId,
            String conversationType,
            AppleChatBottomBar.BottomBarEvents barEvents) {
        this.conversationId = conversationId;

        if (!TextUtils.isEmpty(conversationId)) {
            MemeiDB instance = MemeiDB.getInstance();
            // The conversation and its viewpoint id are used without checks, so the id must exist
            // in MemeiDB.
            MemeiConversation conversation = instance.getConversation(conversationId);
            String viewFromUserId = conversation.getViewPointUserId();
            if (viewFromUserId.equals("me")) {
                // 单人or我在群里，优先推荐“我”发送消息
                defaultSender = new MemeiConvUser(conversation.getViewPointUserId(), "You");
                defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));

            } else {
                // 非单人or我没有在群里，显示参与该会话的用户信息
                MemeiConvUser convViewFrom = instance.getConversationUser(viewFromUserId);
                // If the viewpoint user is not found, the earlier sender is kept.
                if(convViewFrom!=null){
                    defaultSender = convViewFrom;
                    defaultSender.setProfileURL(convViewFrom.getProfileURL());
                }
            }
            // Redraws the avatar or initial now that the sender may have changed.
            populateDefaultSender();

            //群聊，设置默认发帖用户
            boolean isGrouped = conversation.isGrouped();
            // Only group conversations set up the posting-user picker, whose isInitialized state
            // the long-press handler checks.
            if (isGrouped) {
                postingUserPick.setConversation(conversationId, viewFromUserId);
            }
        } else {
            defaultSenderPickBtn.setVisibility(View.GONE);
        }

        sendPhotoBtn.setOnClickListener(view -> barEvents.onSendPhotoPressed());
        sendStickerBtn.setOnClickListener(view -> barEvents.onSendStickerPressed());
        // 12 dp is converted to pixels once and reused for the send button padding whenever text
        // is present.
        int padding = (int) ConversationUtils.dpToPx(context, 12);
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "a" gives length 1, so send shows while the mic and photo hide,
                // and so does the sender button when a conversation is set and sender choice is
                // on. Deleting the text reverses all of these except the padding.
                boolean inputText = messageText.length() > 0;
                setSendButton(inputText);
                // Without a conversation the sender button stays hidden, and with sender choice
                // off it is left as it is.
                if(!TextUtils.isEmpty(conversationId) && getPostingUserEnabled()){
                    defaultSenderPickBtn.setVisibility(inputText ? GONE : View.VISIBLE);
                }
                sendPhotoBtn.setVisibility(inputText ? GONE : View.VISIBLE);

                if (inputText) {
                    sendMessageBtn.setPadding(padding, padding, padding, padding);
                }
            }
        });
        sendAudioBtn.setOnClickListener((view -> barEvents.onMicPressed()));
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Single tap sends a MY_MESSAGE as the default sender, or as "me" when sender
                // choice is off.
                String userId = (getPostingUserEnabled()) ? defaultSender.getId() : "me";
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, userId);
            }

            @Override
            protected void onDoubleClick(View v) {
                String userId;
                if (getPostingUserEnabled()) {
                    // SMS conversations send the sender's group MMS id instead of its plain id on
                    // a double tap.
                    userId = (conversationType.equals(Conversation.CONVERSATION_TYPE_SMS)) ? defaultSender.getGroupMMSId() : defaultSender.getId();
                } else {
                    userId = "me";
                }
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, userId);
            }

        });

        // With a ready picker, a long press expands it and disables the photo and sticker buttons
        // until a user is picked. Picking sends an OTHER_MESSAGE as that user, collapses the
        // picker and re-enables both buttons. Otherwise an OTHER_MESSAGE goes out with a null
        // user. Returning true consumes the press.
        sendMessageBtn.setOnLongClickListener(view -> {
            if (postingUserPick.isInitialized()) {
                postingUserPick.setEventsListener((user) -> {
                    barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, user.getId());
                    postingUserPick.collapse();
                    sendStickerBtn.setEnabled(true);
                    sendPhotoBtn.setEnabled(true);
                });
                postingUserPick.expand();
                sendStickerBtn.setEnabled(false);
                sendPhotoBtn.setEnabled(false);
            } else {
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, null);
            }
            return true;
        });
        deleteBtn.setOnClickListener(view -> barEvents.onDeletePressed());
        shareBtn.setOnClickListener(view -> barEvents.onSharePressed());
        startVideo.setOnClickListener(view -> barEvents.onStartVideoPressed());
        // Removing the selected audio hides its preview and divider and switches back to the mic,
        // even if text is present.
        selectedAudio.remove.setOnClickListener(view -> {
            selectedAudio.setVisibility(GONE);
            viewline.setVisibility(GONE);
            setSendButton(false);
        });
    }

    /**
     * Shows the avatar when a profile URL exists. Otherwise it shows the upper-cased first letter
     * of the name over a placeholder image, e.g. "You" gives "Y"; the name must be non-empty for
     * charAt(0).
     */
    private void populateDefaultSender() {
        if (!TextUtils.isEmpty(defaultSender.getProfileURL())) {
            defaultSenderInitial.setVisibility(View.GONE);
            ConversationUtils.setLocalProfileAvatar(defaultSenderImage, defaultSender.getProfileURL(), defaultSenderImage.getContext());
        } else {
            defaultSenderInitial.setVisibility(View.VISIBLE);
            defaultSenderInitial.setText(("" + defaultSender.getName().charAt(0)).toUpperCase());
            Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }
    }

    /**
     * Only the inner bottomBlurView and its contents fade; this view's own alpha is never changed.
     */
    @Override
    public void setAlpha(float alpha) {
        bottomBlurView.setAlpha(alpha);
    }

    /**
     * Bound to the sender button, its initial and its image, so a tap on any of them opens the
     * picker seeded with the current sender id. Choosing a sender replaces defaultSender and
     * redraws it.
     */
    @OnClick({R.id.default_sender_pick, R.id.default_sender_initial, R.id.default_sender_image})
    public void openDefaultSenderPicker(View v) {
        defaultSenderPick.setConversation(conversationId, defaultSender.getId(), (sender) -> {
            defaultSender = sender;
            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }

}
