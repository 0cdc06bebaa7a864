/*
 * Binds the views of the RecordChat screen to that screen's fields. The constructor looks them up
 * by id under a root view: the blur header, bottom frame, message list, background image, bottom
 * sheet, status bar, action bars, and the video, camera and story backgrounds. unbind nulls the
 * same fields. Bindings last from construction until a single call to unbind.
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

public class RecordChat_ViewBinding implements Unbinder {
  /**
   * Holds the bound screen until unbind; null afterwards, which makes further unbind calls throw.
   */
  private RecordChat target;

  public RecordChat_ViewBinding(RecordChat target) {
    // Roots the search at the window's decor view, so the content view must be set before this
    // constructor is called.
    this(target, target.getWindow().getDecorView());
  }

  public RecordChat_ViewBinding(RecordChat target, View source) {
    this.target = target;

    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    // Bound from the layout id frame; this line is the only place that ties that id to the field
    // bottomFrame.
    target.bottomFrame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'bottomFrame'", FrameLayout.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
    target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
    target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
    target.chatVideo = Utils.findRequiredViewAsType(source, R.id.chat_video_bg, "field 'chatVideo'", MemeiVideoView.class);
    target.chatCamera = Utils.findRequiredViewAsType(source, R.id.chat_bg_camera, "field 'chatCamera'", PreviewView.class);
    // Fetched as an untyped View, unlike the other fields, so no cast is applied.
    target.chatTopBarShadow = Utils.findRequiredView(source, R.id.chat_top_bar_shadow, "field 'chatTopBarShadow'");
    target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
  }

  @Override
  public void unbind() {
    RecordChat target = this.target;
    // Guards against a repeated unbind, which throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the views be released along with the layout; the target must not
    // use them after unbind.
    target.topBlurView = null;
    target.root = null;
    target.bottomFrame = null;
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
