/*
 * Connects a LocalSingleChat screen to the views of its layout. The constructor looks up each view
 * by id under a root view: the blur header, the message list, the sticker and media panels, the
 * bottom sheet, the top and bottom action bars, the status bar, and the video, camera and
 * story-scroller backgrounds. It writes each view into the matching field of the target. unbind
 * reverses this by nulling the same fields. The binding keeps the target only until unbind, and
 * unbind may run once.
 */
package e.memeimessage.app.screens.chat.local.single;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiVideoView;
import e.memeimessage.app.view.StoryScroll;

import eightbitlab.com.blurview.BlurView;

public class LocalSingleChat_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value here to reject a repeated
   * call.
   */
  private LocalSingleChat target;

  public LocalSingleChat_ViewBinding(LocalSingleChat target) {
    // Searches the activity window's decor view, so this constructor only works after the activity
    // has inflated its content view.
    this(target, target.getWindow().getDecorView());
  }

  public LocalSingleChat_ViewBinding(LocalSingleChat target, View source) {
    this.target = target;

    // Each lookup is required: if an id is absent from the inflated layout or the view is not of
    // the requested class, construction stops with an exception naming the quoted field. Every id
    // bound here must therefore exist in the layout.
    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.stickerLayout = Utils.findRequiredViewAsType(source, R.id.chat_stickerLayout, "field 'stickerLayout'", LinearLayout.class);
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.memeiMediaGallery = Utils.findRequiredViewAsType(source, R.id.chat_memei_gallery, "field 'memeiMediaGallery'", MemeiMediaGallery.class);
    target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.chat_bottom_toolbar_scroll, "field 'horizontalscrollview'", HorizontalScrollView.class);
    target.photoOption = Utils.findRequiredViewAsType(source, R.id.photos_option, "field 'photoOption'", CardView.class);
    target.videoOption = Utils.findRequiredViewAsType(source, R.id.videos_option, "field 'videoOption'", CardView.class);
    // The field name and the resource id name differ here; this line alone links the two, so
    // renaming either side needs a change here.
    target.aiGenerateOption = Utils.findRequiredViewAsType(source, R.id.memi_profile_ai_generate, "field 'aiGenerateOption'", CardView.class);
    target.imoji_recyclerview = Utils.findRequiredViewAsType(source, R.id.imoji_recyclerview, "field 'imoji_recyclerview'", RecyclerView.class);
    target.sheet_expand_icon = Utils.findRequiredViewAsType(source, R.id.sheet_expand_icon, "field 'sheet_expand_icon'", ImageView.class);
    target.down_arroaw = Utils.findRequiredViewAsType(source, R.id.down_arroaw, "field 'down_arroaw'", ImageView.class);
    target.battery_action = Utils.findRequiredViewAsType(source, R.id.battery_action, "field 'battery_action'", FrameLayout.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
    target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
    // Looked up without a type check, so the field only has to accept a plain View.
    target.chatTopBarShadow = Utils.findRequiredView(source, R.id.chat_top_bar_shadow, "field 'chatTopBarShadow'");
    target.chatVideo = Utils.findRequiredViewAsType(source, R.id.chat_video_bg, "field 'chatVideo'", MemeiVideoView.class);
    target.chatCamera = Utils.findRequiredViewAsType(source, R.id.chat_bg_camera, "field 'chatCamera'", PreviewView.class);
    target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
  }

  @Override
  public void unbind() {
    LocalSingleChat target = this.target;
    // A second unbind on the same binding fails here instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding itself no longer
    // holds the screen after this point.
    this.target = null;

    // Nulling each view field releases the screen's references to its view hierarchy. Any code in
    // the target that reads these fields after unbind will see null.
    target.topBlurView = null;
    target.root = null;
    target.chatRecycler = null;
    target.stickerLayout = null;
    target.chatBackground = null;
    target.memeiMediaGallery = null;
    target.horizontalscrollview = null;
    target.photoOption = null;
    target.videoOption = null;
    target.aiGenerateOption = null;
    target.imoji_recyclerview = null;
    target.sheet_expand_icon = null;
    target.down_arroaw = null;
    target.battery_action = null;
    target.layoutBottomSheet = null;
    target.chatBottomActionHolder = null;
    target.chatTopActionHolder = null;
    target.statusBar = null;
    target.chatTopBarShadow = null;
    target.chatVideo = null;
    target.chatCamera = null;
    target.storyScroll = null;
  }
}
