/*
 * Binds each view of the Apple-style chat bottom bar from a source view tree into the target's
 * fields, and fails while the constructor runs if a required id is missing or holds the wrong view
 * type. Three views, the default sender pick area, its image and its initial, also get debounced
 * click listeners that all call the target's openDefaultSenderPicker. Those three views are kept
 * in this object so that unbind can detach their listeners later. Call unbind at most once. It
 * clears every bound field on the target, and a second call throws IllegalStateException.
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

public class AppleChatBottomBar_ViewBinding implements Unbinder {
  /**
   * Holds the bound object until unbind. A null value here means the bindings were already
   * cleared, and unbind relies on that to reject a repeated call.
   */
  private AppleChatBottomBar target;

  /**
   * Kept only so unbind can remove the click listener. The typed field on the target is cleared
   * separately.
   */
  private View viewDefaultSenderPick;

  private View viewDefaultSenderImage;

  private View viewDefaultSenderInitial;

  /**
   * Searches the target's own view tree for the ids. The single-argument form compiles only
   * because the target is itself a View.
   */
  public AppleChatBottomBar_ViewBinding(AppleChatBottomBar target) {
    this(target, target);
  }

  public AppleChatBottomBar_ViewBinding(final AppleChatBottomBar target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view is not an ImageView, this throws. The quoted field name
    // appears in the error message.
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
    target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.imoji_sticker, "field 'sendStickerBtn'", ImageView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EmojiEditText.class);
    target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", ImageView.class);
    target.sendAudioMessageBtn = Utils.findRequiredViewAsType(source, R.id.send_audio, "field 'sendAudioMessageBtn'", ImageView.class);
    target.selectedSticker = Utils.findRequiredViewAsType(source, R.id.edittext_sticker, "field 'selectedSticker'", ImageView.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.viewline = Utils.findRequiredView(source, R.id.viewline, "field 'viewline'");
    target.lengthyMsgBtn = Utils.findRequiredViewAsType(source, R.id.side_button, "field 'lengthyMsgBtn'", ImageView.class);
    target.bottomMsgActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_msg_action_layout, "field 'bottomMsgActionLayout'", LinearLayout.class);
    target.bottomBlurView = Utils.findRequiredViewAsType(source, R.id.bottomBlurView, "field 'bottomBlurView'", BlurView.class);
    target.bottomBulkActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bulk_msg_action_layout, "field 'bottomBulkActionLayout'", FrameLayout.class);
    target.startVideo = Utils.findRequiredViewAsType(source, R.id.start, "field 'startVideo'", TextView.class);
    target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
    target.fakeKeyboard = Utils.findRequiredViewAsType(source, R.id.fake_Keyboard_layout, "field 'fakeKeyboard'", ImageView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.chat_app_bar, "field 'mAppBar'", RecyclerView.class);
    // The view is looked up once and then cast, so the same View object fills the field and
    // receives the click listener. The description names both the field and the method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
    target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
    viewDefaultSenderPick = view;
    // The debouncing listener drops rapid repeat clicks, so one tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
    target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareBtn'", ImageView.class);
    target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
    target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
    // Same pattern as the pick area: a tap on the avatar image also opens the default sender
    // picker.
    view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
    target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
    viewDefaultSenderImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
    // The initial is the third entry point to the same handler, so the whole sender control
    // responds to taps whichever child is visible.
    view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
    target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
    viewDefaultSenderInitial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDefaultSenderPicker(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled first. This marks the bindings as
    // cleared before the fields are released.
    AppleChatBottomBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the target drop its references to the view tree.
    target.sendPhotoBtn = null;
    target.sendStickerBtn = null;
    target.messageText = null;
    target.sendMessageBtn = null;
    target.sendAudioMessageBtn = null;
    target.selectedSticker = null;
    target.viewline = null;
    target.lengthyMsgBtn = null;
    target.bottomMsgActionLayout = null;
    target.bottomBlurView = null;
    target.bottomBulkActionLayout = null;
    target.startVideo = null;
    target.photo_chat_recycler = null;
    target.fakeKeyboard = null;
    target.mAppBar = null;
    target.defaultSenderPickBtn = null;
    target.selectedAudio = null;
    target.deleteBtn = null;
    target.shareBtn = null;
    target.defaultSenderPick = null;
    target.postingUserPick = null;
    target.defaultSenderImage = null;
    target.defaultSenderInitial = null;

    // After the target's fields are cleared, these saved references are the only way to reach the
    // clickable views. Removing the listeners drops the anonymous listeners' references to the
    // target.
    viewDefaultSenderPick.setOnClickListener(null);
    viewDefaultSenderPick = null;
    viewDefaultSenderImage.setOnClickListener(null);
    viewDefaultSenderImage = null;
    viewDefaultSenderInitial.setOnClickListener(null);
    viewDefaultSenderInitial = null;
  }
}
