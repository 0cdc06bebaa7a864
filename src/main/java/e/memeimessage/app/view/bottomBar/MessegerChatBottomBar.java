/*
 * Builds a blurred chat input bar that inflates its layout into itself, binds its child views, and
 * forwards button presses to a BottomBarEvents listener given through initComponent. initComponent
 * must run after construction: it resolves the default sender from the conversation's view-point
 * user, wires the click, long-click and text listeners, and prepares the posting-user picker for
 * grouped conversations. Typing toggles the send icon between send and like and hides the
 * attachment buttons. The icon's resource id is stored as the button tag, so isSendButtonStaged
 * can read the state back. The sender id and send action depend on the click type, the
 * conversation type and the posting-user flag combined with the stored preference.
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

public class MessegerChatBottomBar extends BlurView {
    @BindView(R.id.Camera)
    public ImageView sendPhotoBtn;
    @BindView(R.id.imoji_sticker)
    public ImageView sendStickerBtn;
    @BindView(R.id.message_edit_text)
    public EmojiEditText messageText;
    @BindView(R.id.send)
    public ImageView sendMessageBtn;
    @BindView(R.id.edittext_sticker)
    public ImageView selectedSticker;
    @BindView(R.id.viewline)
    public View viewline;
    @BindView(R.id.side_button)
    public ImageView lengthyMsgBtn;
    @BindView(R.id.bottom_msg_action_layout)
    public LinearLayout bottomMsgActionLayout;
    @BindView(R.id.bottomBlurView)
    public BlurView bottomBlurView;
    @BindView(R.id.bottom_bulk_msg_action_layout)
    public FrameLayout bottomBulkActionLayout;
    @BindView(R.id.start)
    public TextView startVideo;
    @BindView(R.id.chat_bottom_action_gallery)
    public ImageView gallery;
    @BindView(R.id.chat_bottom_action_mic)
    public ImageView mic;
    @BindView(R.id.photo_chat_recycler)
    public RecyclerView photo_chat_recycler;
    @BindView(R.id.fake_Keyboard_layout)
    public ImageView fakeKeyboard;
    @BindView(R.id.chat_app_bar)
    public RecyclerView mAppBar;
    @BindView(R.id.default_sender_pick)
    public RelativeLayout defaultSenderPickBtn;
    @BindView(R.id.chat_selected_audio)
    public MemeiAudioPreview selectedAudio;
    @BindView(R.id.delete_button)
    ImageView deleteBtn;
    @BindView(R.id.share_button)
    ImageView shareBtn;
    @BindView(R.id.default_sender_picker)
    DefaultSenderPick defaultSenderPick;
    @BindView(R.id.posting_user_picker)
    MessagePostingUserPick postingUserPick;
    @BindView(R.id.default_sender_image)
    RoundedImageView defaultSenderImage;
    @BindView(R.id.default_sender_initial)
    TextView defaultSenderInitial;
    private Context context;
    private MemeiConvUser defaultSender;
    private String conversationId;
    /**
     * Seeded from the stored preference at construction. setPostingUserEnabled can later switch it
     * off, so sends fall back to the "me" sender even when the preference is on.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

    /**
     * Starts with a local "me"/"You" sender whose avatar comes from the stored remote profile URL.
     * initComponent may replace it once a conversation id is known.
     */
    public MessegerChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        defaultSender = new MemeiConvUser("me", "You");
        defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    /**
     * ButterKnife.bind needs the inflated children to exist, so the layout must be inflated into
     * this view first.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_chat_action_messenger, this);
        this.context = context;
        ButterKnife.bind(this);
    }

    /**
     * The chosen drawable id is also saved as the view tag. isSendButtonStaged reads that tag to
     * tell send from like without comparing drawables.
     */
    public void setSendButton(boolean set) {
        int iconResource = set ? R.drawable.ic_send_icon_ms : R.drawable.ic_like_ms;
        sendMessageBtn.setImageResource(iconResource);
        sendMessageBtn.setTag(iconResource);
    }

    public void setPostingUserEnabled(boolean enabled) {
        this.postingUserEnabled = enabled;
    }

    // Enabled only when both this bar's flag and the stored preference allow it
    private boolean getPostingUserEnabled() {
        boolean prefsEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
        if (!postingUserEnabled) {
            return false;
        }
        return prefsEnabled;
    }

    /**
     * Returns false before setSendButton has ever run, since the tag is still unset. After that it
     * is true only when the send drawable was the last one set.
     */
    public boolean isSendButtonStaged() {
        if ((Integer) sendMessageBtn.getTag() == null)
            return false;
        return (int) sendMessageBtn.getTag() == R.drawable.ic_send_icon_ms;
    }

    public void initComponent(String conversationId, String conversationType, AppleChatBottomBar.BottomBarEvents barEvents) {
        this.conversationId = conversationId;
        // With no conversation there is no sender to choose, so the picker button is hidden and
        // the sender stays the constructor's default.
        if (TextUtils.isEmpty(conversationId)) {
            defaultSenderPickBtn.setVisibility(GONE);
        } else {
            MemeiDB memeiDB = MemeiDB.getInstance();
            MemeiConversation conversation = (MemeiConversation) memeiDB.getConversation(conversationId);
            String viewPointId = conversation.getViewPointUserId();
            // The view-point user "me" maps to the local user with the stored avatar. Any other id
            // is looked up as a conversation user, and if that lookup returns null the previous
            // default sender is kept.
            if (viewPointId.equals("me")) {
                defaultSender = new MemeiConvUser(conversation.getViewPointUserId(), "You");
                defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            } else {
                MemeiConvUser convUser = (MemeiConvUser) memeiDB.getConversationUser(viewPointId);
                if (convUser != null) {
                    defaultSender = convUser;
                    defaultSender.setProfileURL(convUser.getProfileURL());
                }
            }
            populateDefaultSender();

            // Only grouped conversations prepare the posting-user picker. The long-click handler
            // checks isInitialized to decide whether the picker can open.
            if (conversation.isGrouped()) {
                postingUserPick.setConversation(conversationId, viewPointId);
            }
        }

        sendPhotoBtn.setOnClickListener((v) -> {
            barEvents.onSendPhotoPressed();
        });

        sendStickerBtn.setOnClickListener((v) -> {
            barEvents.onSendStickerPressed();
        });

        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after each edit. For example, typing the first character swaps to the send
            // icon, hides camera, gallery and mic, and shows the side button; clearing the text
            // reverses this. The sender picker button is toggled only when a conversation exists
            // and posting-user is enabled.
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = messageText.length() > 0;
                setSendButton(hasText);
                if (!TextUtils.isEmpty(conversationId)) {
                    if (getPostingUserEnabled()) {
                        defaultSenderPickBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
                    }
                }
                sendPhotoBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);
                gallery.setVisibility(hasText ? View.GONE : View.VISIBLE);
                mic.setVisibility(hasText ? View.GONE : View.VISIBLE);
                lengthyMsgBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
            }
        });

        // Restores the attachment buttons hidden while typing, without clearing the text, and lets
        // the listener reset the message view.
        lengthyMsgBtn.setOnClickListener((v) -> {
            gallery.setVisibility(View.VISIBLE);
            mic.setVisibility(View.VISIBLE);
            sendPhotoBtn.setVisibility(View.VISIBLE);
            sendStickerBtn.setVisibility(View.VISIBLE);
            lengthyMsgBtn.setVisibility(View.GONE);
            viewline.setVisibility(View.GONE);
            barEvents.onResetMessageView();
        });

        // DoubleClickListener separates single from double taps: one tap sends as MY_MESSAGE and
        // two taps send as CENTER_MESSAGE.
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                boolean postingUserEnabled = getPostingUserEnabled();
                // SMS conversations identify the sender by its group MMS id and others by the
                // plain id. With posting-user disabled, either is replaced by "me".
                String senderId = conversationType.equals(Conversation.CONVERSATION_TYPE_SMS) ? defaultSender.getGroupMMSId() : defaultSender.getId();
                if (!postingUserEnabled)
                    senderId = "me";
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, senderId);
            }

            @Override
            protected void onDoubleClick(View v) {
                // The double tap uses the plain id with no SMS branch, or "me" when posting-user
                // is disabled.
                String senderId = getPostingUserEnabled() ? defaultSender.getId() : "me";
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, senderId);
            }
        });

        // A long press sends as OTHER_MESSAGE. When the picker is ready, it expands and disables
        // the sticker and photo buttons until a user is picked; the message then goes out under
        // that user's id and the buttons are re-enabled. Otherwise the listener gets a null sender
        // id. Returning true consumes the press.
        sendMessageBtn.setOnLongClickListener(v -> {
            if (postingUserPick.isInitialized()) {
                postingUserPick.setEventsListener(convUser -> {
                    barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, convUser.getId());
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

        deleteBtn.setOnClickListener(v -> {
            barEvents.onDeletePressed();
        });

        shareBtn.setOnClickListener(v -> {
            barEvents.onSharePressed();
        });

        startVideo.setOnClickListener(v -> {
            barEvents.onStartVideoPressed();
        });

        mic.setOnClickListener(v -> {
            barEvents.onMicPressed();
        });

        // Dropping the attached audio also resets the send button to the like icon, whatever text
        // is typed.
        selectedAudio.remove.setOnClickListener((v) -> {
            selectedAudio.setVisibility(GONE);
            viewline.setVisibility(View.GONE);
            setSendButton(false);
        });
    }

    /**
     * A non-empty avatar URL hides the initial and loads the image. Otherwise the first letter of
     * the name is shown upper-cased over a placeholder drawable; for example, "You" gives "Y".
     */
    private void populateDefaultSender() {
        if (!TextUtils.isEmpty(defaultSender.getProfileURL())) {
            defaultSenderInitial.setVisibility(GONE);
            ConversationUtils.setLocalProfileAvatar(defaultSenderImage, defaultSender.getProfileURL(), defaultSenderImage.getContext());
        } else {
            defaultSenderInitial.setVisibility(VISIBLE);
            defaultSenderInitial.setText(("" + defaultSender.getName().charAt(0)).toUpperCase());
            Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }
    }

    /**
     * Alpha is applied to the inner blur view only, so this bar's own alpha is left unchanged.
     */
    @Override
    public void setAlpha(float alpha) {
        bottomBlurView.setAlpha(alpha);
    }

    /**
     * The binding class wires this to the picker button, the avatar and the initial. The picker
     * opens with the current sender id preselected, and its callback replaces defaultSender and
     * redraws the avatar. The lambda parameter shadows the field, hence this.defaultSender.
     */
    @OnClick({R.id.default_sender_pick, R.id.default_sender_image, R.id.default_sender_initial})
    public void openDefaultSenderPicker(View view) {
        defaultSenderPick.setConversation(conversationId, defaultSender.getId(), defaultSender -> {
            this.defaultSender = defaultSender;
            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }
}
