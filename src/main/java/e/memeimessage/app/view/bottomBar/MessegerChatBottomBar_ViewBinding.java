/*
 * Connects each annotated field of MessegerChatBottomBar to its child view, found by id under a
 * source view, and routes clicks on the default-sender button, avatar and initial to
 * openDefaultSenderPicker. findRequiredViewAsType and castView throw an exception naming the field
 * when a view is absent or of another type, so a layout missing any of these ids stops binding.
 * References to the three clickable views are kept so that unbind can detach their listeners after
 * clearing every field.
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

public class MessegerChatBottomBar_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks the bindings as already cleared.
     */
    private MessegerChatBottomBar target;

    /**
     * Kept only so unbind can remove the click listeners installed on these views.
     */
    private View defaultSenderPickView;
    private View defaultSenderImageView;
    private View defaultSenderInitialView;

    /**
     * The bar inflates its layout into itself, so it serves as both the target and the view to
     * search.
     */
    public MessegerChatBottomBar_ViewBinding(MessegerChatBottomBar target) {
        this(target, target);
    }

    public MessegerChatBottomBar_ViewBinding(MessegerChatBottomBar target, View source) {
        this.target = target;

        View view;
        target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
        target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.imoji_sticker, "field 'sendStickerBtn'", ImageView.class);
        target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EmojiEditText.class);
        target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", ImageView.class);
        target.selectedSticker = Utils.findRequiredViewAsType(source, R.id.edittext_sticker, "field 'selectedSticker'", ImageView.class);
        target.viewline = Utils.findRequiredView(source, R.id.viewline, "field 'viewline'");
        target.lengthyMsgBtn = Utils.findRequiredViewAsType(source, R.id.side_button, "field 'lengthyMsgBtn'", ImageView.class);
        target.bottomMsgActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_msg_action_layout, "field 'bottomMsgActionLayout'", LinearLayout.class);
        target.bottomBlurView = Utils.findRequiredViewAsType(source, R.id.bottomBlurView, "field 'bottomBlurView'", BlurView.class);
        target.bottomBulkActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bulk_msg_action_layout, "field 'bottomBulkActionLayout'", FrameLayout.class);
        target.startVideo = Utils.findRequiredViewAsType(source, R.id.start, "field 'startVideo'", TextView.class);
        target.gallery = Utils.findRequiredViewAsType(source, R.id.chat_bottom_action_gallery, "field 'gallery'", ImageView.class);
        target.mic = Utils.findRequiredViewAsType(source, R.id.chat_bottom_action_mic, "field 'mic'", ImageView.class);
        target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
        target.fakeKeyboard = Utils.findRequiredViewAsType(source, R.id.fake_Keyboard_layout, "field 'fakeKeyboard'", ImageView.class);
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.chat_app_bar, "field 'mAppBar'", RecyclerView.class);
        // Fetched as a plain View first because the same view is needed for the listener and for
        // the cast field. The description names both uses, so a missing view reports both.
        view = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
        target.defaultSenderPickBtn = Utils.castView(view, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
        defaultSenderPickView = view;
        // DebouncingOnClickListener ignores a click that follows too quickly after another, so a
        // rapid double tap opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openDefaultSenderPicker(clicked);
            }
        });
        target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteBtn'", ImageView.class);
        target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareBtn'", ImageView.class);
        target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
        target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
        // Same pattern as the picker button: the avatar both fills defaultSenderImage and opens
        // the picker.
        view = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
        target.defaultSenderImage = Utils.castView(view, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
        defaultSenderImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openDefaultSenderPicker(clicked);
            }
        });
        // The initial letter is clickable too, so a tap on the shown letter or on the image
        // reaches the same handler.
        view = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
        target.defaultSenderInitial = Utils.castView(view, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
        defaultSenderInitialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openDefaultSenderPicker(clicked);
            }
        });
    }

    /**
     * A second call throws, since target is cleared on the first.
     */
    @Override
    public void unbind() {
        MessegerChatBottomBar target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field, including the package-private ones, so the bar no longer holds
        // references to its child views.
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
        target.startVideo = null;
        target.gallery = null;
        target.mic = null;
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

        // Listeners are removed before the references are dropped, so these views stop calling
        // back into the bar after unbinding.
        defaultSenderPickView.setOnClickListener(null);
        defaultSenderPickView = null;
        defaultSenderImageView.setOnClickListener(null);
        defaultSenderImageView = null;
        defaultSenderInitialView.setOnClickListener(null);
        defaultSenderInitialView = null;
    }
}
