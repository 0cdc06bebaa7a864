/*
 * Runs a chat input bar drawn over a blur background. It inflates its layout, binds the child
 * views, and wires them in `initComponent` to a `BottomBarEvents` listener supplied by the caller.
 * It keeps a current default sender, which starts as the local "me" user. That sender can be
 * replaced by the conversation's viewpoint user or by the default-sender picker, and its id goes
 * out with single- and double-tap sends. Typing swaps the audio button for the send button and
 * hides the sticker and sender controls. A posting-user flag, checked together with a stored
 * preference, decides whether a send uses that sender or "me". The constructor must finish before
 * `initComponent`, and the send, photo, sticker, audio, delete, share and video buttons do nothing
 * until `initComponent` has run.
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

public class TwitterChatBottomBar extends BlurView {

    /**
     * Kept from `init` so `populateDefaultSender` can hand it to Glide when loading the
     * placeholder avatar.
     */
    private Context context;

    /**
     * Sender whose id goes with single- and double-tap sends. It is set in the constructor, so it
     * is never null afterwards; `initComponent` and the picker callback only replace it with
     * another value.
     */
    private MemeiConvUser defaultSender;

    /**
     * Null until `initComponent` runs. When it is null or empty, the default-sender button stays
     * hidden and typing never shows it again.
     */
    private String conversationId;

    @BindView(R.id.default_sender_picker)
    DefaultSenderPick defaultSenderPick;

    @BindView(R.id.posting_user_picker)
    MessagePostingUserPick postingUserPick;

    @BindView(R.id.delete_button)
    ImageView deleteBtn;

    @BindView(R.id.default_sender_image)
    RoundedImageView defaultSenderImage;

    @BindView(R.id.default_sender_initial)
    TextView defaultSenderInitial;

    @BindView(R.id.default_sender_pick)
    public RelativeLayout defaultSenderPickBtn;

    @BindView(R.id.bottomBlurView)
    public BlurView bottomBlurView;

    @BindView(R.id.share_button)
    ImageView shareBtn;

    @BindView(R.id.chat_bottom_action_gallery)
    ImageView sendStickerBtn;

    @BindView(R.id.start)
    public TextView startVideo;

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

    @BindView(R.id.chat_selected_audio)
    public MemeiAudioPreview selectedAudio;

    @BindView(R.id.viewline)
    public View viewline;

    @BindView(R.id.side_button)
    public View lengthyMsgBtn;

    @BindView(R.id.bottom_msg_action_layout)
    public LinearLayout bottomMsgActionLayout;

    @BindView(R.id.bottom_bulk_msg_action_layout)
    public FrameLayout bottomBulkActionLayout;


    @BindView(R.id.photo_chat_recycler)
    public RecyclerView photo_chat_recycler;

    @BindView(R.id.fake_Keyboard_layout)
    public ImageView fakeKeyboard;

    @BindView(R.id.chat_app_bar)
    public RecyclerView mAppBar;

    /**
     * Read once at construction. `getPostingUserEnabled` combines it with the live preference, so
     * either one being false turns the posting user off.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

    /**
     * `init` runs first so the bound fields exist. The default sender then becomes the local user,
     * with an avatar URL from preferences that may be null, which sends it to the initial-letter
     * branch of `populateDefaultSender`.
     */
    public TwitterChatBottomBar(Context context,final AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
        defaultSender = new MemeiConvUser("me","You");
        defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children here. `ButterKnife.bind`
        // must come after it, since the binding looks up every child by id and fails on any that
        // is absent.
        inflate(context, R.layout.component_chat_action_twitter,this);

        this.context = context;
        ButterKnife.bind(this);
    }

    /**
     * Passes the picker the current conversation and sender ids. The callback stores whatever
     * sender the user picks and redraws the avatar, so the next send uses the new id.
     */
    @OnClick({R.id.default_sender_image, R.id.default_sender_initial, R.id.default_sender_pick})
    public void openDefaultSenderPicker(View view) {
        defaultSenderPick.setConversation(conversationId, defaultSender.getId(), sender -> {
            defaultSender = sender;
            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }

    /**
     * Shows the sender's avatar when a profile URL is set. Otherwise it shows the first letter of
     * the name in upper case over a placeholder image; for example, "You" shows "Y". `charAt(0)`
     * requires a non-empty name here.
     */
    private void populateDefaultSender() {
        if(!TextUtils.isEmpty(defaultSender.getProfileURL())) {
            defaultSenderInitial.setVisibility(GONE);
            ConversationUtils.setLocalProfileAvatar(defaultSenderImage,defaultSender.getProfileURL(),defaultSenderImage.getContext());
        } else {
            defaultSenderInitial.setVisibility(VISIBLE);
            defaultSenderInitial.setText(("" + defaultSender.getName().charAt(0)).toUpperCase());
            Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }
    }

    /**
     * An empty id hides the sender button and leaves the default sender as the constructor set it.
     * Otherwise the conversation is loaded from `MemeiDB`, and the default sender is rebuilt from
     * its viewpoint user before the listeners are attached.
     */
    public void initComponent(String conversationId, String conversationType, AppleChatBottomBar.BottomBarEvents barListener) {
        this.conversationId = conversationId;
        if(TextUtils.isEmpty(conversationId)) {
            defaultSenderPickBtn.setVisibility(GONE);
        } else {
            MemeiDB db = MemeiDB.getInstance();
            MemeiConversation memeiConversation = db.getConversation(conversationId);
            String viewpointUserId = memeiConversation.getViewPointUserId();
            // A viewpoint of "me" means the local user, so the sender is rebuilt with "You" as its
            // name and the stored avatar URL rather than looked up.
            boolean isMyself = viewpointUserId.equals("me");
            if(isMyself) {
                defaultSender = new MemeiConvUser(memeiConversation.getViewPointUserId(),"You");
                defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            } else {
                MemeiConvUser dbSender = db.getConversationUser(viewpointUserId);
                // When the user lookup returns null, the previous default sender is kept.
                if(dbSender != null) {
                    defaultSender = dbSender;
                    defaultSender.setProfileURL(dbSender.getProfileURL());
                }
            }
            populateDefaultSender();
            // Only grouped conversations set up the posting-user picker. The long-press handler
            // checks `isInitialized` to choose between opening it and sending with a null sender.
            if(memeiConversation.isGrouped()) {
                postingUserPick.setConversation(conversationId,viewpointUserId);
            }
        }
        sendPhotoBtn.setOnClickListener(view -> {
            barListener.onSendPhotoPressed();
        });

        sendStickerBtn.setOnClickListener(view -> {
            barListener.onSendStickerPressed();
        });

        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Example: typing "a" shows send and hides audio, sticker and the sender button.
            // Clearing back to empty restores audio and sticker, and the sender button returns
            // only when a conversation id is set and posting users are enabled.
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = messageText.length() > 0;
                setSendButton(hasText);
                if(!TextUtils.isEmpty(conversationId) && getPostingUserEnabled()) {
                    defaultSenderPickBtn.setVisibility(hasText ? GONE : VISIBLE);
                }
                sendStickerBtn.setVisibility(hasText ? GONE : VISIBLE);
                if(hasText) {
                    defaultSenderPickBtn.setVisibility(GONE);
                }
            }
        });

        sendAudioBtn.setOnClickListener(view -> barListener.onMicPressed());

        // Single tap sends `MY_MESSAGE`, using the group MMS id for SMS conversations and the
        // plain id otherwise; "me" replaces either when posting users are off. Double tap sends
        // `CENTER_MESSAGE` with the plain id or "me" and has no SMS branch.
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                boolean enabled = getPostingUserEnabled();
                String senderId = conversationType.equals(Conversation.CONVERSATION_TYPE_SMS) ? defaultSender.getGroupMMSId() : defaultSender.getId();
                if(!enabled) {
                    senderId = ("me");
                }
                barListener.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, senderId);
            }
            @Override
            protected void onDoubleClick(View v) {
                String senderId = getPostingUserEnabled() ? defaultSender.getId() : "me";
                barListener.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE,senderId);
            }
        });


        // When the posting-user picker is ready, it opens and the sticker and photo buttons are
        // disabled until a user is chosen. That user's id is then sent as `OTHER_MESSAGE`, the
        // picker collapses and both buttons are re-enabled. Returning true consumes the long press
        // so no click follows it.
        sendMessageBtn.setOnLongClickListener(view -> {
            if(postingUserPick.isInitialized()) {
                postingUserPick.setEventsListener(postingSender -> {
                    barListener.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, postingSender.getId());
                    postingUserPick.collapse();
                    sendStickerBtn.setEnabled(true);
                    sendPhotoBtn.setEnabled(true);
                });
                postingUserPick.expand();
                sendStickerBtn.setEnabled(false);
                sendPhotoBtn.setEnabled(false);
            } else {
                barListener.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE,null);
            }
            return true;
        });

        deleteBtn.setOnClickListener(view -> barListener.onDeletePressed());
        shareBtn.setOnClickListener(view -> barListener.onSharePressed());

        startVideo.setOnClickListener(view -> {
            barListener.onStartVideoPressed();
        });

        // Removing the audio preview hides it and its divider and shows the audio button again,
        // whether or not text is in the box.
        selectedAudio.remove.setOnClickListener(view -> {
            selectedAudio.setVisibility(GONE);
            viewline.setVisibility(GONE);
            setSendButton(false);
        });
    }

    /**
     * Keeps exactly one of send and audio visible: send when there is content, audio otherwise.
     */
    public void setSendButton(boolean hasText) {
        sendMessageBtn.setVisibility(hasText ? VISIBLE : GONE);
        sendAudioBtn.setVisibility(hasText ? GONE : VISIBLE);
    }

    /**
     * Can only narrow the setting, because a false stored preference still turns posting users
     * off.
     */
    public void setPostingUserEnabled(boolean enabled) {
        postingUserEnabled = enabled;
    }

    /**
     * True only when both the stored preference and the field are true. The preference is re-read
     * on every call, so a change to it applies to the next send.
     */
    private boolean getPostingUserEnabled() {
        boolean val = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER,true);
        if(!postingUserEnabled) {
            val = false;
        }
        return val;
    }

    /**
     * Forwards the alpha to the inner blur view only; this view's own alpha is left unchanged.
     */
    @Override
    public void setAlpha(float alpha) {
        bottomBlurView.setAlpha(alpha);
    }
}
