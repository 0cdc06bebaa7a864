/*
 * Connects a RecordGroupChat screen to its layout's views by id, then disconnects them on unbind.
 * It binds the same blur header, frames, lists, bars and background views as the RecordChat
 * binding. It also binds four image buttons taken from the send, Camera, imoji_sticker and
 * side_button ids. Construction and unbind are each expected once per binding, in that order.
 */
package e.memeimessage.app.screens.chat.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiVideoView;
import e.memeimessage.app.view.StoryScroll;

import eightbitlab.com.blurview.BlurView;

public class RecordGroupChat_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind; a null value means the bindings were already cleared.
   */
  private RecordGroupChat target;

  public RecordGroupChat_ViewBinding(RecordGroupChat target) {
    // Depends on the activity window's decor view, so it must run after the activity's content
    // view is in place.
    this(target, target.getWindow().getDecorView());
  }

  public RecordGroupChat_ViewBinding(RecordGroupChat target, View source) {
    this.target = target;

    // Every lookup is required; a missing id or a view of the wrong class aborts construction with
    // an exception that quotes the field description.
    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.bottomFrame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'bottomFrame'", FrameLayout.class);
    // These four button fields are looked up from ids whose names do not match the fields; only
    // these lines connect each id to its field.
    target.sendMessageBtn = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendMessageBtn'", ImageView.class);
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.Camera, "field 'sendPhotoBtn'", ImageView.class);
    target.sendStickerBtn = Utils.findRequiredViewAsType(source, R.id.imoji_sticker, "field 'sendStickerBtn'", ImageView.class);
    target.lengthyMsgBtn = Utils.findRequiredViewAsType(source, R.id.side_button, "field 'lengthyMsgBtn'", ImageView.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
    target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
    target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
    target.chatVideo = Utils.findRequiredViewAsType(source, R.id.chat_video_bg, "field 'chatVideo'", MemeiVideoView.class);
    target.chatCamera = Utils.findRequiredViewAsType(source, R.id.chat_bg_camera, "field 'chatCamera'", PreviewView.class);
    // The shadow view is bound without a type check, so it can be any View subclass.
    target.chatTopBarShadow = Utils.findRequiredView(source, R.id.chat_top_bar_shadow, "field 'chatTopBarShadow'");
    target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
  }

  @Override
  public void unbind() {
    RecordGroupChat target = this.target;
    // A second unbind throws an IllegalStateException at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field, including the four buttons, is reset to null so the screen no longer holds its
    // views after unbind.
    target.topBlurView = null;
    target.root = null;
    target.bottomFrame = null;
    target.sendMessageBtn = null;
    target.sendPhotoBtn = null;
    target.sendStickerBtn = null;
    target.lengthyMsgBtn = null;
    target.chatRecycler = null;
    target.chatBackground = null;
    target.layoutBottomSheet = null;
    target.statusBar = null;
    target.chatBottomActionHolder = null;
    target.chatTopActionHolder = null;
    target.chatVideo = null;
    target.chatCamera = null;
    target.chatTopBarShadow = null;
    target.storyScroll = null;
  }
}
