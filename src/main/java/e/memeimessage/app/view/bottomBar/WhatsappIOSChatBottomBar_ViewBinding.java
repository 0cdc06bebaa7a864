/*
 * Connects WhatsappIOSChatBottomBar's annotated fields to views found by id in a source view, and
 * wires the three sender views to openDefaultSenderPicker. The constructor fills every field and
 * fails if a required view is missing or has the wrong type. unbind clears the fields and the
 * click listeners and may run only once per binding.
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

public class WhatsappIOSChatBottomBar_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private WhatsappIOSChatBottomBar target;

  /**
   * Sender views kept here so that unbind can detach their click listeners.
   */
  private View view7f0a0169;

  private View view7f0a0168;

  private View view7f0a016a;

  /**
   * The one-argument form searches the bar itself, which is the case ButterKnife.bind(this) uses
   * in the bar's init.
   */
  public WhatsappIOSChatBottomBar_ViewBinding(WhatsappIOSChatBottomBar target) {
    this(target, target);
  }

  public WhatsappIOSChatBottomBar_ViewBinding(WhatsappIOSChatBottomBar target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name if the id is absent or the view has another
    // type.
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
    // Each sender view is stored in the target field and in a private one, then given a click
    // listener that calls openDefaultSenderPicker. DebouncingOnClickListener suppresses repeat
    // clicks that arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
    target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
    view7f0a0168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
    target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
    view7f0a0169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
    target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
    view7f0a016a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
    // Audio preview lookup is also required, so the layout must contain chat_selected_audio.
    target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
  }

  @Override
  public void unbind() {
    WhatsappIOSChatBottomBar target = this.target;
    // A second unbind fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any code in the bar that touches these fields gets null, so the bar must not be
    // used once unbound.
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

    // Listeners are cleared so the sender views no longer call back into the bar.
    view7f0a0168.setOnClickListener(null);
    view7f0a0168 = null;
    view7f0a0169.setOnClickListener(null);
    view7f0a0169 = null;
    view7f0a016a.setOnClickListener(null);
    view7f0a016a = null;
  }
}
