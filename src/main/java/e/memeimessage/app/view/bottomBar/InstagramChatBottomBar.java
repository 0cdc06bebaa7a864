/*
 * Provides an Instagram-style chat input bar: a BlurView that inflates its layout and binds its
 * child views while the constructor runs. After construction, initComponent must be called with
 * the conversation id, the conversation type and a BottomBarEvents callback. It resolves the
 * default sender from MemeiDB, shows that sender's avatar or initial, and wires every button to
 * forward presses to the callback. A text watcher switches between the send button and the mic,
 * gallery and sender controls as the text empties or fills. The send button sends a normal message
 * on a single tap and a centered one on a double tap. A long press sends an "other" message,
 * through the posting user picker when that picker is initialized.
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

public class InstagramChatBottomBar extends BlurView {
    @BindView(R.id.Camera)
    public ImageView sendPhotoBtn;

    @BindView(R.id.chat_bottom_action_gallery)
    ImageView gallery;

    @BindView(R.id.chat_bottom_action_mic)
    ImageView mic;

    @BindView(R.id.imoji_sticker)
    public ImageView sendStickerBtn;

    @BindView(R.id.message_edit_text)
    public EmojiEditText messageText;

    @BindView(R.id.send)
    public TextView sendMessageBtn;

    @BindView(R.id.viewline)
    public View viewline;

    @BindView(R.id.chat_selected_audio)
    public MemeiAudioPreview selectedAudio;

    @BindView(R.id.edittext_sticker)
    public ImageView selectedSticker;

    @BindView(R.id.side_button)
    public View lengthyMsgBtn;

    @BindView(R.id.bottom_msg_action_layout)
    public LinearLayout bottomMsgActionLayout;

    @BindView(R.id.bottomBlurView)
    public BlurView bottomBlurView;

    @BindView(R.id.bottom_bulk_msg_action_layout)
    public FrameLayout bottomBulkActionLayout;

    @BindView(R.id.start)
    public TextView startVideo;


    @BindView(R.id.photo_chat_recycler)
    public RecyclerView photo_chat_recycler;

    @BindView(R.id.fake_Keyboard_layout)
    public ImageView fakeKeyboard;

    @BindView(R.id.chat_app_bar)
    public RecyclerView mAppBar;

    @BindView(R.id.default_sender_pick)
    public RelativeLayout defaultSenderPickBtn;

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

    /**
     * Saved in init and later used for Glide loads of the placeholder avatar.
     */
    private Context context;

    /**
     * Starts as the "me"/"You" user with the remote avatar. It is replaced by initComponent or by
     * the picker callback, and read whenever a message is sent.
     */
    private MemeiConvUser defaultSender;

    private String conversationId;

    /**
     * Seeded from the preference at construction and can be switched off by setPostingUserEnabled.
     * getPostingUserEnabled combines it with the live preference value.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

    public InstagramChatBottomBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // init runs first, so the views are bound before any sender state is set. A null avatar
        // URL makes populateDefaultSender fall back to the initial.
        init(context, attributeSet);

        this.defaultSender = new MemeiConvUser("me", "You");

        this.defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }


    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout to this view. This must happen before ButterKnife.bind, or the bound
        // ids would not be found.
        inflate(context, R.layout.component_chat_action_instagram, this);
        this.context = context;
        ButterKnife.bind(this);
    }

    public void setSendButton(boolean enable) {
        sendMessageBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPostingUserEnabled(boolean enable) {
        this.postingUserEnabled = enable;
    }

    private boolean getPostingUserEnabled() {
        // The preference is read again on each call, so a change made elsewhere applies without
        // rebuilding the bar.
        boolean preference = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

        // Returns true only when both the instance flag and the preference are true. For example,
        // with the flag true and the preference false, the result is false.
        return !this.postingUserEnabled ? false : preference;
    }

    public boolean isSendButtonStaged() {
        return this.sendMessageBtn.getVisibility() == VISIBLE;
    }

    /**
     * Applies the alpha to the inner bottomBlurView instead of to this bar itself.
     */
    @Override
    public void setAlpha(float alpha) {
        bottomBlurView.setAlpha(alpha);
    }

    @OnClick({R.id.default_sender_pick, R.id.default_sender_image, R.id.default_sender_initial })
    public void openDefaultSenderPicker(View view) {
        // Opens the picker with the current sender id preselected. When a user is chosen, the
        // callback replaces defaultSender and redraws the avatar.
        defaultSenderPick.setConversation(conversationId, defaultSender.getId(),(MemeiConvUser user) -> {
            this.defaultSender = user;

            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }

    private void populateDefaultSender() {
        // With a profile URL, the initial is hidden and the avatar is loaded. Otherwise the first
        // letter of the name is shown in upper case over a placeholder image, so "You" becomes
        // "Y". An empty name would make charAt(0) throw.
        if (!TextUtils.isEmpty(this.defaultSender.getProfileURL())) {
            defaultSenderInitial.setVisibility(View.GONE);

            ConversationUtils.setLocalProfileAvatar(defaultSenderImage, this.defaultSender.getProfileURL(), defaultSenderImage.getContext());
        } else {
            defaultSenderInitial.setVisibility(View.VISIBLE);
            defaultSenderInitial.setText((this.defaultSender.getName().charAt(0) + "").toUpperCase());
            Glide.with(this.context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }
    }

    public void initComponent(String conversationId, String conversationType, final AppleChatBottomBar.BottomBarEvents barEvents) {
        this.conversationId = conversationId;
        // An empty or null id hides the sender pick button and skips the database lookup.
        // defaultSender then keeps its constructor value.
        if (TextUtils.isEmpty(conversationId)) {
            defaultSenderPickBtn.setVisibility(GONE);
        } else {
            MemeiDB db = MemeiDB.getInstance();

            // The conversation is expected to exist. A null result would fail on the next line.
            MemeiConversation convs = (MemeiConversation) db.getConversation(conversationId);
            String viewPointUserId = convs.getViewPointUserId();

            // For the "me" viewpoint, the local user is rebuilt with the remote avatar. For any
            // other viewpoint, the stored user is used, and if it is not found the previous
            // defaultSender is kept.
            if (viewPointUserId.equals("me")) {
                this.defaultSender = new MemeiConvUser(convs.getViewPointUserId(), "You");

                this.defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            } else {
                MemeiConvUser user = (MemeiConvUser) db.getConversationUser(viewPointUserId);

                if (user != null) {
                    this.defaultSender = user;

                    this.defaultSender.setProfileURL(user.getProfileURL());
                }
            }

            populateDefaultSender();

            boolean isGroup = convs.isGrouped();

            // The posting user picker is given the conversation only for group conversations. The
            // long-press handler checks isInitialized to decide whether to open it.
            if (isGroup) {
                postingUserPick.setConversation(conversationId, viewPointUserId);
            }
        }

        sendPhotoBtn.setOnClickListener(view -> barEvents.onSendPhotoPressed());
        sendStickerBtn.setOnClickListener(view -> barEvents.onSendStickerPressed());
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button appears only when there is text, and hides the moment the field
                // becomes empty.
                boolean enable = messageText.length() > 0;
                setSendButton(enable);

                // On empty text, the sender button comes back only when a conversation id is set
                // and posting user is enabled. Otherwise it keeps its current visibility.
                if (!TextUtils.isEmpty(conversationId)) {
                    if (getPostingUserEnabled()) {
                        defaultSenderPickBtn.setVisibility(enable ? GONE : VISIBLE);
                    }
                }

                mic.setVisibility(enable ? GONE : VISIBLE);
                gallery.setVisibility(enable ? GONE : VISIBLE);
                sendMessageBtn.setVisibility(enable ? VISIBLE : GONE);
                // With any text present, the sender button is hidden whatever the posting user
                // setting is.
                if (enable) {
                    defaultSenderPickBtn.setVisibility(GONE);
                }
            }
        });
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                boolean postingUserEnabled = getPostingUserEnabled();

                // SMS conversations post under the sender's group MMS id, and all other types use
                // the sender's user id. When posting user is disabled, both are overridden with
                // "me".
                String postingFeedId = conversationType.equals(Conversation.CONVERSATION_TYPE_SMS) ? defaultSender.getGroupMMSId() : defaultSender.getId();
                if (!postingUserEnabled) {
                    postingFeedId = "me";
                }

                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, postingFeedId);
            }

            @Override
            protected void onDoubleClick(View v) {
                // Unlike a single tap, a double tap always uses the plain user id, even in SMS
                // conversations.
                String postingFeedId = getPostingUserEnabled() ? defaultSender.getId() : "me";

                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, postingFeedId);
            }
        });
        sendMessageBtn.setOnLongClickListener(v -> {
            // While the picker is open, the sticker and photo buttons are disabled. Choosing a
            // user sends the message under that user's id, collapses the picker and enables those
            // buttons again.
            if (postingUserPick.isInitialized()) {
                postingUserPick.setEventsListener(user -> {
                    barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, user.getId());
                    postingUserPick.collapse();

                    sendStickerBtn.setEnabled(true);
                    sendPhotoBtn.setEnabled(true);
                });
                postingUserPick.expand();

                sendStickerBtn.setEnabled(false);
                sendPhotoBtn.setEnabled(false);
            } else {
                // Without an initialized picker, the "other" message is sent with a null user id,
                // and the callback handles that case.
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, null);
            }

            // Returning true consumes the long press, so no click fires after it.
            return true;
        });
        deleteBtn.setOnClickListener(v -> barEvents.onDeletePressed());
        shareBtn.setOnClickListener(v -> barEvents.onSharePressed());
        startVideo.setOnClickListener(view -> barEvents.onStartVideoPressed());

        mic.setOnClickListener(v -> barEvents.onMicPressed());

        // Removing the selected audio hides its preview, the divider line and the send button
        // together.
        selectedAudio.remove.setOnClickListener(v -> {
            selectedAudio.setVisibility(View.GONE);
            viewline.setVisibility(View.GONE);
            setSendButton(false);
        });
    }
}
