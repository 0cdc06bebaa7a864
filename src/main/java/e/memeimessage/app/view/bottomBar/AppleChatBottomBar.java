/*
 * Chat input bar drawn over a blur that inflates its own layout, binds its child views and
 * forwards user actions to a BottomBarEvents listener supplied to initComponent. It keeps a
 * default sender, taken from the conversation's viewpoint user or changed through the default
 * sender picker, and shows that sender's avatar or initial; send presses pass the sender's id on.
 * A text watcher switches between the send and mic buttons, and once the text passes 15 characters
 * it replaces the photo and sticker buttons with a side button. The listeners exist only after
 * initComponent runs, so it must be called after construction.
 */
package e.memeimessage.app.view.bottomBar;

import android.content.Context;
import android.graphics.Color;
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

public class AppleChatBottomBar extends BlurView {

  public interface BottomBarEvents {

    void onDeletePressed();

    void onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION action, String memeiUserId);

    void onSendPhotoPressed();

    void onSendStickerPressed();

    void onMicPressed();

    void onResetMessageView();

    void onSharePressed();

    void onStartVideoPressed();
  }

  public @BindView(R.id.chat_app_bar) RecyclerView mAppBar;
  public @BindView(R.id.photo_chat_recycler) RecyclerView photo_chat_recycler;
  public @BindView(R.id.viewline) View viewline;
  public @BindView(R.id.message_edit_text) EmojiEditText messageText;
  public @BindView(R.id.chat_selected_audio) MemeiAudioPreview selectedAudio;

  public @BindView(R.id.side_button) ImageView lengthyMsgBtn;
  public @BindView(R.id.send) ImageView sendMessageBtn;
  public @BindView(R.id.send_audio) ImageView sendAudioMessageBtn;
  public @BindView(R.id.bottom_msg_action_layout) LinearLayout bottomMsgActionLayout;
  public @BindView(R.id.bottom_bulk_msg_action_layout) FrameLayout bottomBulkActionLayout;
  public @BindView(R.id.start) TextView startVideo;
  public @BindView(R.id.Camera) ImageView sendPhotoBtn;
  public @BindView(R.id.edittext_sticker) ImageView selectedSticker;
  public @BindView(R.id.imoji_sticker) ImageView sendStickerBtn;
  public @BindView(R.id.fake_Keyboard_layout) ImageView fakeKeyboard;
  @BindView(R.id.delete_button) ImageView deleteBtn;
  @BindView(R.id.share_button) ImageView shareBtn;
  @BindView(R.id.posting_user_picker) MessagePostingUserPick postingUserPick;
  @BindView(R.id.default_sender_picker) DefaultSenderPick defaultSenderPick;
  @BindView(R.id.default_sender_pick) public RelativeLayout defaultSenderPickBtn;
  @BindView(R.id.default_sender_image) RoundedImageView defaultSenderImage;
  @BindView(R.id.default_sender_initial) TextView defaultSenderInitial;
  public @BindView(R.id.bottomBlurView) BlurView bottomBlurView;

  private Boolean isCameraView = false;
  /**
   * Read from preferences here and read again in getPostingUserEnabled, so the posting user
   * feature counts as on only when both this field, settable through setPostingUserEnabled, and
   * the current preference are true.
   */
  private boolean postingUserEnabled = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);

  private Context context;
  private MemeiConversation memeiConversation;
  private MemeiConvUser defaultSender;
  private String conversationId;

  public AppleChatBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
    // Placeholder sender used until initComponent finds the conversation's viewpoint user; it
    // stays in place when no conversation id is given.
    defaultSender = new MemeiConvUser("me", "You");
    defaultSender.setProfileURL(
        Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null)
    );
  }

  private void init(Context context, AttributeSet attrs) {

    inflate(context, R.layout.component_chat_action_iphone, this);

    this.context = context;
    ButterKnife.bind(this);

  }

  /**
   * Keeps exactly one of the send and microphone buttons visible.
   */
  public void setSendButton(boolean toSend) {
    sendMessageBtn.setVisibility(toSend ? View.VISIBLE : View.GONE);
    sendAudioMessageBtn.setVisibility(toSend ? View.GONE : View.VISIBLE);
  }

  public void setPostingUserEnabled(boolean enabled) {
    this.postingUserEnabled = enabled;
  }

  private boolean getPostingUserEnabled() {
    boolean fromPrefs = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
    return postingUserEnabled && fromPrefs;
  }

  /**
   * With a profile URL the avatar is loaded and the initial hidden; otherwise the uppercased first
   * letter of the name is shown over a placeholder drawable, so "You" gives "Y".
   */
  private void populateDefaultSender(String conversationId) {
    if (!TextUtils.isEmpty(defaultSender.getProfileURL())) {
      defaultSenderInitial.setVisibility(View.GONE);
      ConversationUtils
          .setLocalProfileAvatar(defaultSenderImage, defaultSender.getProfileURL(),
              defaultSenderImage.getContext());
    } else {
      defaultSenderInitial.setVisibility(View.VISIBLE);
      defaultSenderInitial.setText(String.format("%s", defaultSender.getName().charAt(0)).toUpperCase());
      Glide.with(context).load(R.drawable.ic_user2_21).into(defaultSenderImage);
    }
  }


  public void initComponent(final String conversationId, String conversationType,
      final BottomBarEvents barEvents) {
    this.conversationId = conversationId;
    // Without a conversation id the picker button is hidden and memeiConversation stays null, so
    // the placeholder sender from the constructor remains.
    if (TextUtils.isEmpty(conversationId)) {
      defaultSenderPickBtn.setVisibility(View.GONE);
    } else {
      memeiConversation = (MemeiConversation) MemeiDB.getInstance()
          .getConversation(conversationId);
      String viewPointId = memeiConversation.getViewPointUserId();
      if (viewPointId.equals("me")) {
        defaultSender = new MemeiConvUser(memeiConversation.getViewPointUserId(), "You");
        defaultSender.setProfileURL(
            Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null)
        );
      } else {
        MemeiConvUser user = (MemeiConvUser) MemeiDB.getInstance()
            .getConversationUser(viewPointId);
        // If the viewpoint user is not found, defaultSender keeps its previous value, which is the
        // placeholder on the first call.
        if (user != null) {
          defaultSender = user;
          defaultSender.setProfileURL(user.getProfileURL());
        }
      }
      populateDefaultSender(conversationId);
      // Only grouped conversations give the posting user picker a conversation; in other
      // conversations the long press below finds the picker uninitialized and sends with a null
      // user id.
      if (memeiConversation.isGrouped()) {
        postingUserPick.setConversation(conversationId, viewPointId);
      }
    }

    sendPhotoBtn.setOnClickListener(v -> {

      // The tint is chosen from the state before the toggle: the first press applies #0076f7 and
      // sets isCameraView to true, and the next press applies #818993 and sets it back.
      sendPhotoBtn.setColorFilter(Color.parseColor(isCameraView ? "#818993" : "#0076f7"));
      isCameraView = !isCameraView;
      barEvents.onSendPhotoPressed();
    });

    sendStickerBtn.setOnClickListener(v -> {
      barEvents.onSendStickerPressed();
    });

    messageText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        boolean toSend = messageText.length() > 0;
        setSendButton(toSend);
        // The sender button hides while there is text, but it is changed only when a conversation
        // exists and posting user is enabled.
        if (!TextUtils.isEmpty(conversationId) && getPostingUserEnabled()) {
          defaultSenderPickBtn.setVisibility(toSend ? View.GONE : View.VISIBLE);
        }
        // Example: 16 characters hide the photo and sticker buttons and show the side button;
        // deleting back to 15 shows them again.
        if (messageText.length() > 15) {
          sendPhotoBtn.setVisibility(View.GONE);
          sendStickerBtn.setVisibility(View.GONE);
          lengthyMsgBtn.setVisibility(View.VISIBLE);
        } else {
          sendPhotoBtn.setVisibility(View.VISIBLE);
          sendStickerBtn.setVisibility(View.VISIBLE);
          lengthyMsgBtn.setVisibility(View.GONE);
        }
      }
    });

    // Restores the photo and sticker buttons even for long text; the next text change hides them
    // again if the text is still over 15 characters.
    lengthyMsgBtn.setOnClickListener(side -> {

      sendPhotoBtn.setVisibility(View.VISIBLE);
      sendStickerBtn.setVisibility(View.VISIBLE);
      lengthyMsgBtn.setVisibility(View.GONE);
      viewline.setVisibility(View.GONE);
      barEvents.onResetMessageView();
    });

    sendAudioMessageBtn.setOnClickListener(v -> barEvents.onMicPressed());

    sendMessageBtn.setOnClickListener(new DoubleClickListener() {
      @Override
      protected void onSingleClick(View view) {
        boolean fromPrefs = getPostingUserEnabled();
        String myId = conversationType.equals(Conversation.CONVERSATION_TYPE_SMS) ?
            defaultSender.getGroupMMSId() : defaultSender.getId();
        if (!fromPrefs) {
          myId = defaultSender.getId();
        }
        barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.MY_MESSAGE, myId);
      }

      @Override
      protected void onDoubleClick(View view) {
        getPostingUserEnabled();
        String theId = defaultSender.getId();
        barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.CENTER_MESSAGE, theId);

      }
    });

    sendMessageBtn.setOnLongClickListener(v -> {
      // When the picker is set up, the long press opens it and nothing is sent until a user is
      // picked. The photo and sticker buttons are disabled while the picker is open and enabled
      // again after a pick.
      if (postingUserPick.isInitialized()) {
        postingUserPick.setEventsListener(memeiConvUser -> {
          barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE,memeiConvUser.getId());
          postingUserPick.collapse();
          sendStickerBtn.setEnabled(true);
          sendPhotoBtn.setEnabled(true);
        });
        postingUserPick.expand();
        sendStickerBtn.setEnabled(false);
        sendPhotoBtn.setEnabled(false);
      } else {
        barEvents.onSendMessagePressed(Conversation.MESSAGE_SEND_ACTION.OTHER_MESSAGE,null);
      }
      // Returning true consumes the long press, so the click handler does not send a message as
      // well.
      return true;
    });

    deleteBtn.setOnClickListener(v -> barEvents.onDeletePressed());
    shareBtn.setOnClickListener(v -> barEvents.onSharePressed());
    startVideo.setOnClickListener(v -> barEvents.onStartVideoPressed());
    // Removing the selected audio hides its preview and the divider line and brings back the mic
    // button.
    selectedAudio.remove.setOnClickListener(v -> {
      selectedAudio.setVisibility(View.GONE);
      viewline.setVisibility(View.GONE);
      setSendButton(false);
    });
  }

  @Override
  public void setAlpha(float alpha) {
    bottomBlurView.setAlpha(alpha);
  }

  /**
   * All three picker ids open the same picker. A chosen user replaces defaultSender and is
   * redrawn, so later single and double sends use that user's id.
   */
  @OnClick({R.id.default_sender_pick_image, R.id.default_sender_pick_label, R.id.default_sender_pick})
  public void openDefaultSenderPicker(View view) {
    defaultSenderPick.setConversation(conversationId, defaultSender.getId(),
        memeiConvUser -> {
          defaultSender = memeiConvUser;
          populateDefaultSender(conversationId);
        });
    defaultSenderPick.expand();
  }


}
