/*
 * Renders the story-chat input bar: a message field, a send/mic toggle, photo, delete, share and
 * video buttons, and a default-sender avatar that opens a sender picker. The constructor inflates
 * and binds the layout and seeds a "me"/"You" sender. initComponent must then be called with the
 * conversation id, type and an event sink. It resolves the conversation's viewpoint user from
 * MemeiDB and wires every listener so that taps are forwarded to BottomBarEvents. Typing switches
 * between the send and mic buttons. The chosen sender, the bar's posting-user flag and the stored
 * preference together decide which sender id each send reports.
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

public class StoryChatBottomBar extends BlurView {

    @BindView(R.id.Camera)
    public ImageView sendPhotoBtn;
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
    @BindView(R.id.default_sender_picker)
    DefaultSenderPick defaultSenderPick;
    @BindView(R.id.posting_user_picker)
    MessagePostingUserPick postingUserPick;
    @BindView(R.id.default_sender_image)
    RoundedImageView defaultSenderImage;
    @BindView(R.id.default_sender_initial)
    TextView defaultSenderInitial;
    @BindView(R.id.default_sender_pick)
    public RelativeLayout defaultSenderPickBtn;
    @BindView(R.id.chat_selected_audio)
    public MemeiAudioPreview selectedAudio;
    /**
     * Sender whose id goes with plain sends; replaced in initComponent from the conversation and
     * again by the picker callback.
     */
    private MemeiConvUser defaultSender;
    /**
     * Bar-level switch seeded from the stored preference at construction; getPostingUserEnabled
     * still re-reads the preference on every call.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
    private Context context;
    /**
     * Null or empty means no stored conversation, so the sender button is hidden and no database
     * lookup is done.
     */
    private String conversationId;

    public StoryChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // Fallback sender until initComponent runs; its avatar URL comes from the stored profile
        // preference and may be null.
        defaultSender = new MemeiConvUser("me", "You");
        defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come before binding because ButterKnife looks up the child views by id
        // inside this view.
        inflate(context, R.layout.component_chat_action_story, this);
        this.context = context;
        ButterKnife.bind(this);
    }

    private void populateDefaultSender() {
        // With a URL the image is shown and the initial hidden; without one, the first letter of
        // the name is drawn over a placeholder, so "You" shows "Y".
        if (!TextUtils.isEmpty(defaultSender.getProfileURL())) {
            defaultSenderInitial.setVisibility(GONE);
            ConversationUtils.setLocalProfileAvatar(defaultSenderImage, defaultSender.getProfileURL(), defaultSenderImage.getContext());
        } else {
            defaultSenderInitial.setVisibility(VISIBLE);
            defaultSenderInitial.setText(String.valueOf(defaultSender.getName().charAt(0)).toUpperCase());
            Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }
    }

    public void initComponent(String conversationId, String conversationType, AppleChatBottomBar.BottomBarEvents barEvents) {
        this.conversationId = conversationId;
        if (TextUtils.isEmpty(conversationId)) {
            defaultSenderPickBtn.setVisibility(GONE);
        } else {
            MemeiDB db = MemeiDB.getInstance();
            MemeiConversation memeiConversation = (MemeiConversation) db.getConversation(conversationId);
            // The viewpoint user picks the default sender. "me" maps to the local user with the
            // stored avatar. Any other id is loaded as a conversation user and replaces the
            // default only if found.
            String senderId = memeiConversation.getViewPointUserId();
            if (senderId.equals("me")) {
                defaultSender = new MemeiConvUser(memeiConversation.getViewPointUserId(), "You");
                defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            } else {
                MemeiConvUser sender = (MemeiConvUser) db.getConversationUser(senderId);
                if (sender != null) {
                    defaultSender = sender;
                    defaultSender.setProfileURL(sender.getProfileURL());
                }
            }
            populateDefaultSender();
            // Only grouped conversations pass a member list and the viewpoint id to the long-press
            // picker here.
            if (memeiConversation.isGrouped()) {
                postingUserPick.setConversation(conversationId, senderId);
            }
        }
        sendPhotoBtn.setOnClickListener(v -> barEvents.onSendPhotoPressed());

        // addTextChangedListener adds a watcher rather than replacing one, so each initComponent
        // call registers one more.
        messageText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                boolean showSend = messageText.length() > 0;
                setSendButton(showSend);
                // Trace: with a conversation id and posting users enabled, the sender button shows
                // only while the field is empty. If either condition fails, emptying the field
                // leaves its visibility unchanged. Any text always hides it via the next check.
                if (!TextUtils.isEmpty(conversationId) && getPostingUserEnabled()) {
                    defaultSenderPickBtn.setVisibility(showSend ? GONE : VISIBLE);
                }
                if (showSend) {
                    defaultSenderPickBtn.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
            }

        });
        sendAudioBtn.setOnClickListener(v -> barEvents.onMicPressed());
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Example: with posting users disabled the id is "me". When enabled, an SMS
                // conversation reports the sender's group MMS id and any other type reports its
                // plain id.
                boolean sendAsMe = !getPostingUserEnabled();
                String senderId = conversationType.equals(Conversation.CONVERSATION_TYPE_SMS) ? defaultSender.getGroupMMSId() : defaultSender.getId();
                if (sendAsMe) {
                    senderId = "me";
                }
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, senderId);
            }

            @Override
            protected void onDoubleClick(View v) {
                // A double click sends a centered message and uses the plain id even for SMS,
                // unlike the single-click path.
                String senderId = getPostingUserEnabled() ? defaultSender.getId() : "me";
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, senderId);
            }
        });

        sendMessageBtn.setOnLongClickListener(v -> {
            // When the picker is ready, the press opens it and disables the photo button until a
            // member is chosen. The listener is set anew on each long press. Otherwise an
            // other-user send is reported with a null sender id.
            if (postingUserPick.isInitialized()) {
                postingUserPick.setEventsListener(postingUser -> {
                    barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, postingUser.getId());
                    postingUserPick.collapse();
                    sendPhotoBtn.setEnabled(true);
                });
                postingUserPick.expand();
                sendPhotoBtn.setEnabled(false);
            } else {
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, null);
            }
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        });

        deleteBtn.setOnClickListener(v -> barEvents.onDeletePressed());

        shareBtn.setOnClickListener(v -> barEvents.onSharePressed());

        startVideo.setOnClickListener(v -> barEvents.onStartVideoPressed());
        // Removing the attached audio hides its preview and divider and shows the mic button
        // again, whatever text is in the field.
        selectedAudio.remove.setOnClickListener(v -> {
            selectedAudio.setVisibility(View.GONE);
            viewline.setVisibility(View.GONE);
            setSendButton(false);
        });
    }

    /**
     * Only the inner blur view's alpha changes; this container keeps its own alpha.
     */
    @Override
    public void setAlpha(float alpha) {
        this.bottomBlurView.setAlpha(alpha);
    }

    /**
     * Exactly one of the send and mic buttons is visible at any time after this call.
     */
    public void setSendButton(boolean showSend) {
        sendMessageBtn.setVisibility(showSend ? VISIBLE : GONE);
        sendAudioBtn.setVisibility(showSend ? GONE : VISIBLE);
    }

    public void setPostingUserEnabled(boolean postingUserEnabled) {
        this.postingUserEnabled = postingUserEnabled;
    }

    // Enabled only when both this bar and the stored preference allow it.
    private boolean getPostingUserEnabled() {
        // Re-reading here means a preference change takes effect on the next keystroke or send
        // without rebinding.
        boolean chatPostingUser = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
        if (!postingUserEnabled) {
            return false;
        }
        return chatPostingUser;
    }

    @OnClick({R.id.default_sender_pick, R.id.default_sender_initial, R.id.default_sender_image})
    public void openDefaultSenderPicker(View view) {
        // The picker starts from the current sender's id. Its callback swaps in the chosen user
        // and repaints the avatar or initial; the lambda parameter shadows the field, hence the
        // explicit this.
        defaultSenderPick.setConversation(conversationId, defaultSender.getId(), defaultSender -> {
            this.defaultSender = defaultSender;
            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }
}
