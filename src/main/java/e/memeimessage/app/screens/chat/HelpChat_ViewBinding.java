/*
 * Binds HelpChat's twenty view fields by resource id and clears them again on unbind. It uses the
 * same ids and field names as AIChat's binding, so both screens expect a layout with the same set
 * of views. The one-argument constructor searches the activity's decor view, and the two-argument
 * one searches any given root. The binding must be created after the layout is inflated, and
 * unbind may run only once.
 */
package e.memeimessage.app.screens.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.StoryScroll;

import eightbitlab.com.blurview.BlurView;

public class HelpChat_ViewBinding implements Unbinder {
  private HelpChat target;

  public HelpChat_ViewBinding(HelpChat target) {
    // Uses the window's decor view as the search root, so setContentView must already have
    // happened.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup below searches beneath this source view; an id not found there makes the
   * constructor throw.
   */
  public HelpChat_ViewBinding(HelpChat target, View source) {
    this.target = target;

    // A required lookup throws on a missing id or on a view of another class, naming the field in
    // the message so the broken binding is easy to find.
    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.stickerLayout = Utils.findRequiredViewAsType(source, R.id.chat_stickerLayout, "field 'stickerLayout'", LinearLayout.class);
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.memeiMediaGallery = Utils.findRequiredViewAsType(source, R.id.chat_memei_gallery, "field 'memeiMediaGallery'", MemeiMediaGallery.class);
    target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.chat_bottom_toolbar_scroll, "field 'horizontalscrollview'", HorizontalScrollView.class);
    target.photoOption = Utils.findRequiredViewAsType(source, R.id.photos_option, "field 'photoOption'", CardView.class);
    // Here aiGenerateOption is resolved before videoOption; each lookup is independent, so this
    // order has no effect on the result.
    target.aiGenerateOption = Utils.findRequiredViewAsType(source, R.id.memi_profile_ai_generate, "field 'aiGenerateOption'", CardView.class);
    target.videoOption = Utils.findRequiredViewAsType(source, R.id.videos_option, "field 'videoOption'", CardView.class);
    target.imoji_recyclerview = Utils.findRequiredViewAsType(source, R.id.imoji_recyclerview, "field 'imoji_recyclerview'", RecyclerView.class);
    target.sheet_expand_icon = Utils.findRequiredViewAsType(source, R.id.sheet_expand_icon, "field 'sheet_expand_icon'", ImageView.class);
    // The names down_arroaw and imoji_recyclerview must stay spelled identically in the field and
    // the layout id for the lookups to succeed.
    target.down_arroaw = Utils.findRequiredViewAsType(source, R.id.down_arroaw, "field 'down_arroaw'", ImageView.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    target.battery_action = Utils.findRequiredViewAsType(source, R.id.battery_action, "field 'battery_action'", FrameLayout.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
    target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
    target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
    target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
  }

  @Override
  public void unbind() {
    HelpChat target = this.target;
    // Throws if unbind already ran, since the target is set to null only inside this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first ensures any repeated call fails at the check above, even while the
    // fields below are being cleared.
    this.target = null;

    // Every field set in the constructor is reset to null here, which releases the views held by
    // the activity.
    target.topBlurView = null;
    target.root = null;
    target.chatRecycler = null;
    target.stickerLayout = null;
    target.chatBackground = null;
    target.memeiMediaGallery = null;
    target.horizontalscrollview = null;
    target.photoOption = null;
    target.aiGenerateOption = null;
    target.videoOption = null;
    target.imoji_recyclerview = null;
    target.sheet_expand_icon = null;
    target.down_arroaw = null;
    target.frame = null;
    target.battery_action = null;
    target.layoutBottomSheet = null;
    target.statusBar = null;
    target.chatBottomActionHolder = null;
    target.chatTopActionHolder = null;
    target.storyScroll = null;
  }
}
