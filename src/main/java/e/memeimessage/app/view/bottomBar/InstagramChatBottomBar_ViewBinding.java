/*
 * Binds an InstagramChatBottomBar's fields to the child views it finds by resource id under a
 * source view, and each lookup throws if that view is missing or has the wrong type. The three
 * default-sender views also get debounced click listeners, and all three forward to the bar's
 * openDefaultSenderPicker. The constructor sets up every binding. A single call to unbind then
 * nulls the bar's fields, detaches those listeners and drops this object's reference to the bar.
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

public class InstagramChatBottomBar_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind. Once unbind sets it to null, the binding counts
   * as cleared.
   */
  private InstagramChatBottomBar target;

  /**
   * Holds the clicked view apart from the bar's own field, so that unbind can still reach it to
   * detach the listener after the field has been nulled.
   */
  private View viewDefaultSenderImage;

  private View viewDefaultSenderInitial;

  private View viewDefaultSenderPick;

  /**
   * Searches the bar itself for the ids, so the bar must already contain its child views when this
   * runs.
   */
  public InstagramChatBottomBar_ViewBinding(InstagramChatBottomBar target) {
    this(target, target);
  }

  public InstagramChatBottomBar_ViewBinding(InstagramChatBottomBar target, View source) {
    this.target = target;
    View view;

    // Each description string only goes into the exception message when an id is absent or its
    // view cannot be cast to the requested class.
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
    target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.imoji_sticker, "field 'sendStickerBtn'", ImageView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EmojiEditText.class);
    target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", TextView.class);
    target.selectedSticker = Utils.findRequiredViewAsType(source, R.id.edittext_sticker, "field 'selectedSticker'", ImageView.class);
    // These two are kept as plain View with no cast, so any view type under these ids is accepted.
    target.viewline = Utils.findRequiredView(source, R.id.viewline, "field 'viewline'");
    target.lengthyMsgBtn = Utils.findRequiredView(source, R.id.side_button, "field 'lengthyMsgBtn'");
    target.bottomMsgActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_msg_action_layout, "field 'bottomMsgActionLayout'", LinearLayout.class);
    target.bottomBlurView = Utils.findRequiredViewAsType(source, R.id.bottomBlurView, "field 'bottomBlurView'", BlurView.class);
    target.bottomBulkActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bulk_msg_action_layout, "field 'bottomBulkActionLayout'", FrameLayout.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareBtn'", ImageView.class);
    target.startVideo = Utils.findRequiredViewAsType(source, R.id.start, "field 'startVideo'", TextView.class);
    target.mic = Utils.findRequiredViewAsType(source, R.id.chat_bottom_action_mic, "field 'mic'", ImageView.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.chat_bottom_action_gallery, "field 'gallery'", ImageView.class);
    target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
    target.fakeKeyboard = Utils.findRequiredViewAsType(source, R.id.fake_Keyboard_layout, "field 'fakeKeyboard'", ImageView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.chat_app_bar, "field 'mAppBar'", RecyclerView.class);
    target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
    target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
    // Looks up the view once, uncast, so that the same instance can be cast into the field and
    // also receive the listener. The description names both the field and the method for error
    // reporting.
    view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
    target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
    viewDefaultSenderImage = view;
    // The debouncing listener collapses rapid repeated taps, so a quick double tap does not open
    // the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes along the view that was tapped, so the handler can tell which of the three sender
        // views fired.
        target.openDefaultSenderPicker(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
    target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
    viewDefaultSenderInitial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    // Third entry point to the same picker, bound the same way as the image and the initial above.
    view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
    target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
    viewDefaultSenderPick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openDefaultSenderPicker(clicked);
      }
    });
    // Bound last and with no listener. It is a required view all the same, so a layout without
    // this id fails here.
    target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy so that the field can be cleared first while the bar's members are still
    // reachable.
    InstagramChatBottomBar target = this.target;
    // A second unbind finds target already null and throws instead of trying to clear anything
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so even if a later step throws, any repeat call still fails
    // fast at the check above.
    this.target = null;

    target.sendPhotoBtn = null;
    target.sendStickerBtn = null;
    target.messageText = null;
    target.sendMessageBtn = null;
    target.selectedSticker = null;
    target.viewline = null;
    target.lengthyMsgBtn = null;
    target.bottomMsgActionLayout = null;
    target.bottomBlurView = null;
    target.bottomBulkActionLayout = null;
    target.deleteBtn = null;
    target.shareBtn = null;
    target.startVideo = null;
    target.mic = null;
    target.gallery = null;
    target.photo_chat_recycler = null;
    target.fakeKeyboard = null;
    target.mAppBar = null;
    target.defaultSenderPick = null;
    target.postingUserPick = null;
    target.defaultSenderImage = null;
    target.defaultSenderInitial = null;
    target.defaultSenderPickBtn = null;
    target.selectedAudio = null;

    // The listeners are detached through the saved views because the matching fields on the bar
    // were nulled above. Removing them also drops the listeners' captured reference to the bar.
    viewDefaultSenderImage.setOnClickListener(null);
    viewDefaultSenderImage = null;
    viewDefaultSenderInitial.setOnClickListener(null);
    viewDefaultSenderInitial = null;
    viewDefaultSenderPick.setOnClickListener(null);
    viewDefaultSenderPick = null;
  }
}
