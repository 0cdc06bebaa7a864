/*
 * Attaches a `TwitterChatBottomBar` to the views inflated inside it. The constructor looks up each
 * required child by id, casts it to the field's type and stores it on the bar. It also routes
 * clicks on the avatar image, the initial text and the sender button to `openDefaultSenderPicker`.
 * Those three views are kept here so `unbind` can detach their listeners. `unbind` nulls every
 * bound field and listener and may be called only once; a second call throws.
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

public class TwitterChatBottomBar_ViewBinding implements Unbinder {
  /**
   * Set to null by `unbind`, which uses that null to detect a repeated call.
   */
  private TwitterChatBottomBar target;

  /**
   * Held only so `unbind` can remove this view's click listener; the same applies to the two
   * fields below.
   */
  private View defaultSenderImageView;

  private View defaultSenderInitialView;

  private View defaultSenderPickView;

  /**
   * Uses the bar itself as the search root, since its layout is inflated directly into it.
   */
  public TwitterChatBottomBar_ViewBinding(TwitterChatBottomBar target) {
    this(target, target);
  }

  /**
   * Each lookup throws when the id is missing or the view has a different type, and the quoted
   * description names the field in the error. The order of assignments does not matter because no
   * lookup depends on another.
   */
  public TwitterChatBottomBar_ViewBinding(final TwitterChatBottomBar target, View source) {
    this.target = target;

    View view;
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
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
    target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.chat_bottom_action_gallery, "field 'sendStickerBtn'", ImageView.class);
    target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
    target.fakeKeyboard = Utils.findRequiredViewAsType(source, R.id.fake_Keyboard_layout, "field 'fakeKeyboard'", ImageView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.chat_app_bar, "field 'mAppBar'", RecyclerView.class);
    target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
    target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
    // The view is found once as a plain `View`, cast for the field, and then given the click
    // listener. Its description names both the field and the method for any error.
    view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
    target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
    defaultSenderImageView = view;
    // ButterKnife's debouncing listener drops a click that arrives before an earlier debounced
    // click has been posted back, so a quick double tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
    target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
    defaultSenderInitialView = view;
    // Same wiring as the avatar image, so tapping the initial letter also opens the picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
    target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
    defaultSenderPickView = view;
    // The enclosing sender button gets the same handler, which also covers taps outside the image
    // and letter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    // Bound last; `initComponent` later reads its `remove` child, so this must be present in the
    // layout.
    target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
  }

  @Override
  public void unbind() {
    TwitterChatBottomBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any bar method that touches a bound field, including typing
    // callbacks still attached, throws `NullPointerException`.
    target.sendPhotoBtn = null;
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
    target.sendStickerBtn = null;
    target.photo_chat_recycler = null;
    target.fakeKeyboard = null;
    target.mAppBar = null;
    target.defaultSenderPick = null;
    target.postingUserPick = null;
    target.defaultSenderImage = null;
    target.defaultSenderInitial = null;
    target.defaultSenderPickBtn = null;
    target.selectedAudio = null;

    // Detaches the three click listeners so taps no longer reach the bar, then drops the kept
    // views.
    defaultSenderImageView.setOnClickListener(null);
    defaultSenderImageView = null;
    defaultSenderInitialView.setOnClickListener(null);
    defaultSenderInitialView = null;
    defaultSenderPickView.setOnClickListener(null);
    defaultSenderPickView = null;
  }
}
