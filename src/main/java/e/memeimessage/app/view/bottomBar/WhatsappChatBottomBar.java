/*
 * A blurred bottom bar for a chat screen. The constructor inflates the layout and binds the child
 * views, and initComponent then wires the bar's buttons to a BottomBarEvents callback supplied by
 * the caller. A text watcher swaps the send and mic buttons, and it hides the photo button and the
 * sender-pick button while text is present. The current default sender is shared state:
 * initComponent seeds it from the conversation's view-point user, the sender picker can replace
 * it, and the send button's handlers read it to choose the sender id. Nothing responds to taps
 * until initComponent has run.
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

public class WhatsappChatBottomBar extends BlurView {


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
     * Set by initComponent and read by openDefaultSenderPicker; it is null until initComponent
     * runs.
     */
    private String conversationId;

    private Context context;

    /**
     * Read once, when the instance is built. setPostingUserEnabled can override it, and
     * getPostingUserEnabled combines it with a fresh read of the same preference.
     */
    private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

    public void setPostingUserEnabled(boolean postingUserEnabled) {
        this.postingUserEnabled = postingUserEnabled;
    }

    /**
     * Starts as the local user, with id "me", and is replaced by initComponent or by a pick in the
     * default sender picker; the send handlers take its id at click time.
     */
    private  MemeiConvUser defaultSender;

    public WhatsappChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are bound before defaultSender is built, but populateDefaultSender is not called
        // here, so the avatar views keep their layout defaults until initComponent runs with a
        // conversation id.
        init(context, attrs);
        defaultSender = new MemeiConvUser("me", "You");
        defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
    }

    private boolean getPostingUserEnabled(){
        // The preference is re-read on every call, so both must be true. For example, the stored
        // preference is true but setPostingUserEnabled(false) was called, which gives false.
        return Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true) && postingUserEnabled;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_chat_action_whatsapp, this);
        this.context = context;
        // Binding must follow inflate, because the lookups search this view's children for each
        // id.
        ButterKnife.bind(this);
    }

    public void setSendButton(boolean enabled){
        // Exactly one of the send and mic buttons is visible at a time.
        this.sendMessageBtn.setVisibility(enabled? VISIBLE : GONE);
        this.sendAudioBtn.setVisibility(enabled? GONE : VISIBLE);
    }


    public void initComponent(String conId, String conversationType, AppleChatBottomBar.BottomBarEvents barEvents) {
        this.conversationId = conId;
        // With no conversation id, there is no database lookup and no sender-pick button, and
        // defaultSender stays the local user.
        if(TextUtils.isEmpty(conId)){
            this.defaultSenderPickBtn.setVisibility(GONE);
        }else{
            MemeiDB db = MemeiDB.getInstance();
            MemeiConversation conversation = (MemeiConversation) db.getConversation(conId);
            String userId = conversation.getViewPointUserId();
            // "me" is the local user, so the sender is rebuilt with the stored remote avatar URL
            // instead of a database record.
            if(userId.equals("me")){
                defaultSender = new MemeiConvUser(conversation.getViewPointUserId(),  "You");
                defaultSender.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            }else{

                MemeiConvUser user = (MemeiConvUser) db.getConversationUser(userId);
                // If the lookup finds no user, defaultSender keeps its earlier value, which is the
                // constructor's local user on first use.
                if(user!=null){
                    defaultSender = user;
                    defaultSender.setProfileURL(user.getProfileURL());
                }

            }
            // Redraws the avatar or initial for whichever sender was chosen above.
            populateDefaultSender();

            // Only grouped conversations configure the posting-user picker; the long-press handler
            // checks whether the picker was initialized.
            if(conversation.isGrouped()){
                postingUserPick.setConversation(conId, userId);
            }

        }

        sendPhotoBtn.setOnClickListener((view) -> {
            barEvents.onSendPhotoPressed();
        });
        sendStickerBtn.setOnClickListener((view) -> {
            barEvents.onSendStickerPressed();
        });
        // 12dp is converted to pixels once and reused by every afterTextChanged call.
        int padding = (int) ConversationUtils.dpToPx(context, 12);
        messageText.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {
                                                   // Empty text shows the mic and photo buttons. The
                                                   // sender-pick button is only touched when there is a
                                                   // conversation id and posting users are enabled;
                                                   // otherwise it keeps its current visibility.
                                                   if (messageText.length() <= 0) {
                                                       setSendButton(false);
                                                       if(!TextUtils.isEmpty(conId) && getPostingUserEnabled()){
                                                           defaultSenderPickBtn.setVisibility(VISIBLE);
                                                       }

                                                       sendPhotoBtn.setVisibility(VISIBLE);
                                                   } else {

                                                       setSendButton(true);
                                                       if(!TextUtils.isEmpty(conId) && getPostingUserEnabled()){
                                                           defaultSenderPickBtn.setVisibility(GONE);
                                                       }
                                                       sendPhotoBtn.setVisibility(GONE);
                                                       // The send button gets 12dp padding on every side
                                                       // whenever text is present.
                                                       sendMessageBtn.setPadding(padding, padding, padding, padding);


                                                   }
                                               }
                                           }
        );

        sendAudioBtn.setOnClickListener(view -> barEvents.onMicPressed());

        // Separate single and double taps choose between MY_MESSAGE and CENTER_MESSAGE.
        sendMessageBtn.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String senderId;
                // With posting users disabled, the message is always sent as "me", whoever the
                // default sender is.
                if(getPostingUserEnabled()){
                    senderId = defaultSender.getId();
                }else{
                    senderId = "me";
                }
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, senderId);
            }

            @Override
            protected void onDoubleClick(View v) {

                boolean enabled = getPostingUserEnabled();
                String senderId;
                // SMS conversations address the sender by its group MMS id. For example, an SMS
                // conversation with posting users enabled sends getGroupMMSId(), while any type
                // with them disabled sends "me".
                if(conversationType.equals(Conversation.CONVERSATION_TYPE_SMS))
                    senderId = defaultSender.getGroupMMSId();
                else senderId = defaultSender.getId();
                if(!enabled){
                    senderId = "me";
                }
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, senderId);
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire.
        sendMessageBtn.setOnLongClickListener(view -> {

            // Each long press installs a fresh picker listener. The sticker and photo buttons stay
            // disabled while the picker is open and are re-enabled only after a user is chosen and
            // an OTHER_MESSAGE is sent with that user's id.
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
                // Without an initialized picker, OTHER_MESSAGE is sent with a null sender id and
                // the caller decides what it means.
                barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE, null);
            }
            return true;
        });


        deleteBtn.setOnClickListener(view -> {
            barEvents.onDeletePressed();
        });

        shareBtn.setOnClickListener(view -> {
            barEvents.onSharePressed();
        });

        startVideo.setOnClickListener(Vid -> barEvents.onStartVideoPressed());

        // Removing the selected audio hides the preview and its divider and brings the mic button
        // back.
        selectedAudio.remove.setOnClickListener(view -> {
            selectedAudio.setVisibility(GONE);
            viewline.setVisibility(GONE);
            setSendButton(false);
        });

    }

    /**
     * A non-empty avatar URL loads that image and hides the initial. Otherwise the first character
     * of the name is shown upper-cased over a placeholder drawable; for example, "You" shows "Y".
     */
    private void populateDefaultSender(){

        if(!TextUtils.isEmpty(this.defaultSender.getProfileURL())){
            defaultSenderInitial.setVisibility(GONE);
            ConversationUtils.setLocalProfileAvatar(defaultSenderImage, this.defaultSender.getProfileURL(), defaultSenderImage.getContext());
        }else{
            defaultSenderInitial.setVisibility(VISIBLE);
            defaultSenderInitial.setText((""+this.defaultSender.getName().charAt(0)).toUpperCase());
            Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
        }

    }
    /**
     * Only the inner blur view takes the alpha; the bar itself keeps its own.
     */
    @Override
    public void setAlpha(float alpha) {
        bottomBlurView.setAlpha(alpha);


    }

    /**
     * The generated binding attaches this to the pick button, the image and the initial. The
     * picker gets the current sender id, and a pick replaces defaultSender and redraws the avatar.
     */
    @OnClick({R.id.default_sender_pick, R.id.default_sender_initial, R.id.default_sender_image})
    public void openDefaultSenderPicker(View view){

        defaultSenderPick.setConversation(conversationId, defaultSender.getId(), user -> {
            defaultSender = user;
            populateDefaultSender();
        });
        defaultSenderPick.expand();
    }



}
