/*
 * Connects the views of the RemoteChat screen to its fields and releases them. The constructors
 * look up each layout id under a root view and assign it, cast to the field's type, to the
 * matching field of the activity: toolbars, chat list and refresher, media gallery, bottom sheet
 * and its option cards, status bar and story scroller. unbind() nulls the same fields in the same
 * order. Any view added to or removed from RemoteChat needs matching lines in both the constructor
 * and unbind, or the field stays null or keeps a stale view.
 */
package e.memeimessage.app.screens.chat.remote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiMediaGallery;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.StoryScroll;

import eightbitlab.com.blurview.BlurView;

/**
 * Holds the activity only between construction and unbind; a null target means the bindings are
 * already cleared.
 */
public class RemoteChat_ViewBinding implements Unbinder {
  private RemoteChat target;

  /**
   * Binds against the activity window's decor view, which covers the whole content set by
   * setContentView.
   */
  public RemoteChat_ViewBinding(RemoteChat target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id or a view of another type stops binding with an
   * exception that names the field.
   */
  public RemoteChat_ViewBinding(RemoteChat target, View source) {
    this.target = target;

    target.topBlurView = Utils.findRequiredViewAsType(source, R.id.topBlurView, "field 'topBlurView'", BlurView.class);
    // The root is bound as a plain ViewGroup, so whatever container the layout uses at this id
    // fits, as long as it is a ViewGroup.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chatRecycler'", RecyclerView.class);
    target.chatRefresher = Utils.findRequiredViewAsType(source, R.id.chat_refresher, "field 'chatRefresher'", SwipeRefreshLayout.class);
    target.stickerLayout = Utils.findRequiredViewAsType(source, R.id.chat_stickerLayout, "field 'stickerLayout'", LinearLayout.class);
    // Field names do not always follow the layout ids; here chatscreen fills chatBackground, and
    // chat_bottom_toolbar_scroll fills horizontalscrollview.
    target.chatBackground = Utils.findRequiredViewAsType(source, R.id.chatscreen, "field 'chatBackground'", ImageView.class);
    target.memeiMediaGallery = Utils.findRequiredViewAsType(source, R.id.chat_memei_gallery, "field 'memeiMediaGallery'", MemeiMediaGallery.class);
    target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.chat_bottom_toolbar_scroll, "field 'horizontalscrollview'", HorizontalScrollView.class);
    target.photoOption = Utils.findRequiredViewAsType(source, R.id.photos_option, "field 'photoOption'", CardView.class);
    target.videoOption = Utils.findRequiredViewAsType(source, R.id.videos_option, "field 'videoOption'", CardView.class);
    // The memi_profile_ai_generate id fills aiGenerateOption, so a renamed layout id has to be
    // changed here as well.
    target.aiGenerateOption = Utils.findRequiredViewAsType(source, R.id.memi_profile_ai_generate, "field 'aiGenerateOption'", CardView.class);
    target.imoji_recyclerview = Utils.findRequiredViewAsType(source, R.id.imoji_recyclerview, "field 'imoji_recyclerview'", RecyclerView.class);
    target.sheet_expand_icon = Utils.findRequiredViewAsType(source, R.id.sheet_expand_icon, "field 'sheet_expand_icon'", ImageView.class);
    target.down_arroaw = Utils.findRequiredViewAsType(source, R.id.down_arroaw, "field 'down_arroaw'", ImageView.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    target.battery_action = Utils.findRequiredViewAsType(source, R.id.battery_action, "field 'battery_action'", FrameLayout.class);
    // The bottom_sheet id is bound as a LinearLayout; a different container type at that id would
    // fail the cast.
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.statusBar = Utils.findRequiredViewAsType(source, R.id.chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
    target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
    target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
    // StoryScroll and MemeiStatusBar are custom views, so the layout must use those exact classes
    // at these ids.
    target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
  }

  @Override
  public void unbind() {
    RemoteChat target = this.target;
    // Calling unbind twice throws here, not silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views after unbind; any use of
    // them afterwards sees null.
    target.topBlurView = null;
    target.root = null;
    target.chatRecycler = null;
    target.chatRefresher = null;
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
