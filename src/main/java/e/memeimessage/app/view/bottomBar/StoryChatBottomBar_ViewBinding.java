/*
 * Connects a StoryChatBottomBar to its inflated children. Each bound field is looked up by id
 * under a root view and cast to its declared type. Three sender views also get click listeners
 * that call openDefaultSenderPicker. ButterKnife.bind on the bar finds this class and uses the bar
 * as the search root. unbind undoes all of it by clearing every field and the three listeners, and
 * it may run only once.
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

public class StoryChatBottomBar_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the bar's fields; null once unbound.
     */
    private StoryChatBottomBar target;

    /**
     * These three views carry click listeners, so they are kept for unbind to detach.
     */
    private View defaultSenderImageView;
    private View defaultSenderInitialView;
    private View defaultSenderPickView;

    public StoryChatBottomBar_ViewBinding(StoryChatBottomBar target) {
        // The bar is both the object whose fields are filled and the root searched for ids.
        this(target, target);
    }

    public StoryChatBottomBar_ViewBinding(StoryChatBottomBar target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing under source or the view is not of
        // the given class; the quoted text names the field in that error.
        target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
        target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EmojiEditText.class);
        target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", ImageView.class);
        target.sendAudioBtn = Utils.findRequiredViewAsType(source, R.id.send_audio, "field 'sendAudioBtn'", ImageView.class);
        target.selectedSticker = Utils.findRequiredViewAsType(source, R.id.edittext_sticker, "field 'selectedSticker'", ImageView.class);
        // These two fields are typed as plain View, so no cast is needed.
        target.viewline = Utils.findRequiredView(source, R.id.viewline, "field 'viewline'");
        target.lengthyMsgBtn = Utils.findRequiredView(source, R.id.side_button, "field 'lengthyMsgBtn'");
        target.bottomMsgActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_msg_action_layout, "field 'bottomMsgActionLayout'", LinearLayout.class);
        target.bottomBlurView = Utils.findRequiredViewAsType(source, R.id.bottomBlurView, "field 'bottomBlurView'", BlurView.class);
        target.bottomBulkActionLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bulk_msg_action_layout, "field 'bottomBulkActionLayout'", FrameLayout.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteBtn'", ImageView.class);
        target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareBtn'", ImageView.class);
        target.startVideo = Utils.findRequiredViewAsType(source, R.id.start, "field 'startVideo'", TextView.class);
        target.photo_chat_recycler = Utils.findRequiredViewAsType(source, R.id.photo_chat_recycler, "field 'photo_chat_recycler'", RecyclerView.class);
        target.defaultSenderPick = Utils.findRequiredViewAsType(source, R.id.default_sender_picker, "field 'defaultSenderPick'", DefaultSenderPick.class);
        target.postingUserPick = Utils.findRequiredViewAsType(source, R.id.posting_user_picker, "field 'postingUserPick'", MessagePostingUserPick.class);
        // This view backs both a field and a click handler, so it is found once untyped and then
        // cast; the message names both uses.
        defaultSenderImageView = Utils.findRequiredView(source, R.id.default_sender_image, "field 'defaultSenderImage' and method 'openDefaultSenderPicker'");
        target.defaultSenderImage = Utils.castView(defaultSenderImageView, R.id.default_sender_image, "field 'defaultSenderImage'", RoundedImageView.class);
        // DebouncingOnClickListener drops clicks that arrive before its queued re-enable runs, so
        // a rapid double tap opens the picker once.
        defaultSenderImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openDefaultSenderPicker(v);
            }
        });
        // The initial text view opens the same picker, so tapping the letter or the image behaves
        // alike.
        defaultSenderInitialView = Utils.findRequiredView(source, R.id.default_sender_initial, "field 'defaultSenderInitial' and method 'openDefaultSenderPicker'");
        target.defaultSenderInitial = Utils.castView(defaultSenderInitialView, R.id.default_sender_initial, "field 'defaultSenderInitial'", TextView.class);
        defaultSenderInitialView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openDefaultSenderPicker(v);
            }
        });
        // The enclosing sender button is the third entry point to openDefaultSenderPicker.
        defaultSenderPickView = Utils.findRequiredView(source, R.id.default_sender_pick, "field 'defaultSenderPickBtn' and method 'openDefaultSenderPicker'");
        target.defaultSenderPickBtn = Utils.castView(defaultSenderPickView, R.id.default_sender_pick, "field 'defaultSenderPickBtn'", RelativeLayout.class);
        defaultSenderPickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openDefaultSenderPicker(v);
            }
        });
        target.selectedAudio = Utils.findRequiredViewAsType(source, R.id.chat_selected_audio, "field 'selectedAudio'", MemeiAudioPreview.class);
    }

    @Override
    public void unbind() {
        StoryChatBottomBar target = this.target;
        // Clearing target first makes any second unbind fail with IllegalStateException instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the bar holds no view references, and any bar method that touches a bound
        // view throws NullPointerException.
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
        target.photo_chat_recycler = null;
        target.defaultSenderPick = null;
        target.postingUserPick = null;
        target.defaultSenderImage = null;
        target.defaultSenderInitial = null;
        target.defaultSenderPickBtn = null;
        target.selectedAudio = null;

        // Detaching listeners keeps these views from holding this binding, and through it the bar,
        // after unbinding.
        defaultSenderImageView.setOnClickListener(null);
        defaultSenderImageView = null;
        defaultSenderInitialView.setOnClickListener(null);
        defaultSenderInitialView = null;
        defaultSenderPickView.setOnClickListener(null);
        defaultSenderPickView = null;
    }
}
