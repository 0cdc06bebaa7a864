/*
 * Assigns AIChat's twenty view fields by resource id and later resets them. The single-argument
 * constructor uses the activity window's decor view as the search root and delegates to the
 * two-argument one. That constructor resolves each field with a required, type-checked lookup.
 * unbind nulls the same twenty fields and the stored target, so the activity holds no view
 * references afterwards. Building the binding needs the layout already inflated, and unbind may be
 * called only once.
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

public class AIChat_ViewBinding implements Unbinder {
  private AIChat target;

  public AIChat_ViewBinding(AIChat target) {
    // getDecorView covers the full window hierarchy, so the lookups find views from the content
    // layout only after it has been set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source view is the root searched for every id below; passing a subtree limits lookups to
   * it, and any id outside it causes a throw.
   */
  public AIChat_ViewBinding(AIChat target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different class, so a layout
    // change that drops or retypes one of these views fails here at bind time rather than later.
    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    // root is typed only as ViewGroup, so any container class in the layout satisfies this lookup.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.stickerLayout = Utils.findRequiredViewAsType(source, R.id.chat_stickerLayout, "field 'stickerLayout'", LinearLayout.class);
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.memeiMediaGallery = Utils.findRequiredViewAsType(source, R.id.chat_memei_gallery, "field 'memeiMediaGallery'", MemeiMediaGallery.class);
    target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.chat_bottom_toolbar_scroll, "field 'horizontalscrollview'", HorizontalScrollView.class);
    target.photoOption = Utils.findRequiredViewAsType(source, R.id.photos_option, "field 'photoOption'", CardView.class);
    target.videoOption = Utils.findRequiredViewAsType(source, R.id.videos_option, "field 'videoOption'", CardView.class);
    // This field is bound to an id whose name differs from the field's own name; when renaming,
    // the id is the link to the layout, not the field name.
    target.aiGenerateOption = Utils.findRequiredViewAsType(source, R.id.memi_profile_ai_generate, "field 'aiGenerateOption'", CardView.class);
    target.imoji_recyclerview = Utils.findRequiredViewAsType(source, R.id.imoji_recyclerview, "field 'imoji_recyclerview'", RecyclerView.class);
    target.sheet_expand_icon = Utils.findRequiredViewAsType(source, R.id.sheet_expand_icon, "field 'sheet_expand_icon'", ImageView.class);
    // Field and id names are used exactly as spelled, and both must match for the binding to
    // compile and resolve.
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
    AIChat target = this.target;
    // A null target means unbind already ran; throwing here flags the double call instead of
    // silently repeating it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields so that, after this point, the check above catches
    // any later call.
    this.target = null;

    // Nulling every view field lets the views be released with the window, even if the activity
    // object stays reachable longer.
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
    target.frame = null;
    target.battery_action = null;
    target.layoutBottomSheet = null;
    target.statusBar = null;
    target.chatBottomActionHolder = null;
    target.chatTopActionHolder = null;
    target.storyScroll = null;
  }
}
