/*
 * Binds WhatsappChatBottomBar's view fields by looking up each id under the source view and
 * casting it to the field's type; a missing view or wrong type stops construction with an
 * exception. Three views (the sender image, initial and pick button) also get a debouncing click
 * listener that calls openDefaultSenderPicker. They are kept in fields so that unbind can detach
 * those listeners after clearing every bound field. unbind can run only once per binding.
 */
package e.memeimessage.app.view.bottomBar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.R;
import e.memeimessage.app.view.DefaultSenderPick;
import e.memeimessage.app.view.MemeiAudioPreview;
import e.memeimessage.app.view.MessagePostingUserPick;

import eightbitlab.com.blurview.BlurView;

public class WhatsappChatBottomBar_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private WhatsappChatBottomBar target;

  /**
   * Kept only so that unbind can remove the click listeners set on these views.
   */
  private View senderImageClickView;
  private View senderInitialClickView;
  private View senderPickClickView;

  public WhatsappChatBottomBar_ViewBinding(WhatsappChatBottomBar target) {
    // Uses the bar as its own view root, because the bar inflates its layout into itself before
    // binding.
    this(target, target);
  }

  public WhatsappChatBottomBar_ViewBinding(final WhatsappChatBottomBar target, View source) {
    this.target = target;

    // Reused for each of the three views that both fill a field and receive a click listener.
    View view;
    // The quoted description goes into the exception message if the view is missing or of the
    // wrong type.
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
    target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.imoji_sticker, "field 'sendStickerBtn'", ImageView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EmojiEditText.class);
    target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", ImageView.class);
    target.sendAudioBtn = Utils.findRequiredViewAsType(source, R.id.send_audio, "field 'sendAudioBtn'", ImageView.class);
    target.selectedSticker = Utils.findRequiredViewAsType(source, R.id.edittext_sticker, "field 'selectedSticker'", ImageView.class);
    target.viewline = Utils.findRequiredView(source, R.id.viewline, "field 'viewline'");
    target.lengthyMsgBtn = Utils.findRequiredView(source, R.id.side_button, "field 'lengthyMsgBtn'");
    target.bottomMsgActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_msg_action_layout, "field 'bottomMsgActionLayout'", LinearLayout.class);
    target.bottomBlurView = Utils.findRequiredViewAsType(source, R.id.bottomBlurView, "field 'bottomBlurView'", BlurView.class);
    target.bottomBulkActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bulk_msg_action_layout, "field 'bottomBulkActionLayout'", FrameLayout.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareBtn'", ImageView.class);
    target.startVideo = Utils.findRequiredViewAsType(source, R.id.start, "field 'startVideo'", TextView.class);
    target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
    target.fakeKeyboard = Utils.findRequiredViewAsType(source, R.id.fake_Keyboard_layout, "field 'fakeKeyboard'", ImageView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.chat_app_bar, "field 'mAppBar'", RecyclerView.class);
    target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
    target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
    // Fetched as a plain View first, so the same reference can take the listener and then be cast
    // for the typed field.
    view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
    target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
    senderImageClickView = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a
    // double tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
    target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
    senderInitialClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
    target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
    senderPickClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
  }

  @Override
  public void unbind() {
    WhatsappChatBottomBar target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before the fields are cleared, so the binding no longer holds the
    // bar.
    this.target = null;

    target.sendPhotoBtn = null;
    target.sendStickerBtn = null;
    target.messageText = null;
    target.sendMessageBtn = null;
    target.sendAudioBtn = null;
    target.selectedSticker = null;
    target.viewline = null;
    target.lengthyMsgBtn = null;
    target.bottomMsgActionLayout = null;
    target.bottomBlurView = null;
    target.bottomBulkActionLayout = null;
    target.deleteBtn = null;
    target.shareBtn = null;
    target.startVideo = null;
    target.photo_chat_recycler = null;
    target.fakeKeyboard = null;
    target.mAppBar = null;
    target.defaultSenderPick = null;
    target.postingUserPick = null;
    target.defaultSenderImage = null;
    target.defaultSenderInitial = null;
    target.defaultSenderPickBtn = null;
    target.selectedAudio = null;

    // Clearing the listeners removes the views' references back to the bar, through the anonymous
    // listeners.
    senderImageClickView.setOnClickListener(null);
    senderImageClickView = null;
    senderInitialClickView.setOnClickListener(null);
    senderInitialClickView = null;
    senderPickClickView.setOnClickListener(null);
    senderPickClickView = null;
  }
}
