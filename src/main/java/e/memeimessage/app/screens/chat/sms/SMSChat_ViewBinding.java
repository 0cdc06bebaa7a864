/*
 * Connects the view fields of an SMSChat activity to views in its layout and later clears them.
 * The constructor looks up each view by resource id under a source view and stores it straight
 * into the matching field on the target. unbind nulls those same fields. Because every lookup
 * happens at construction, the layout must already be inflated. A binding can be unbound only
 * once.
 */
package e.memeimessage.app.screens.chat.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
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

public class SMSChat_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields were filled; it becomes null after unbind, which marks the
     * binding as spent.
     */
    private SMSChat target;

    @UiThread
    public SMSChat_ViewBinding(SMSChat target) {
        // Uses the window's decor view as the search root, so lookups cover the whole content set
        // by setContentView, which must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SMSChat_ViewBinding(SMSChat target, View source) {
        this.target = target;

        // Each lookup is required: ButterKnife throws if the id is absent or the view is not of
        // the given class, and the quoted field description names the culprit in that error.
        target.statusBar = Utils.findRequiredViewAsType(source, R.id.sms_chat_status_bar, "field 'statusBar'", MemeiStatusBar.class);
        target.topBlurView = Utils.findRequiredViewAsType(source, R.id.sms_chat_header, "field 'topBlurView'", BlurView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
        target.chatTopActionHolder = Utils.findRequiredViewAsType(source, R.id.sms_chat_top_bar_holder, "field 'chatTopActionHolder'", LinearLayout.class);
        target.chatBottomActionHolder = Utils.findRequiredViewAsType(source, R.id.sms_chat_bottom_bar_holder, "field 'chatBottomActionHolder'", LinearLayout.class);
        target.horizontalscrollview = Utils.findRequiredViewAsType(source, R.id.chat_bottom_toolbar_scroll, "field 'horizontalscrollview'", HorizontalScrollView.class);
        target.chatRecycler = Utils.findRequiredViewAsType(source, R.id.sms_chat_recycler, "field 'chatRecycler'", RecyclerView.class);
        target.memeiMediaGallery = Utils.findRequiredViewAsType(source, R.id.chat_memei_gallery, "field 'memeiMediaGallery'", MemeiMediaGallery.class);
        // Bound as a plain View with no class check, so any view type at this id is accepted.
        target.chatTopBarShadow = Utils.findRequiredView(source, R.id.sms_chat_top_bar_shadow, "field 'chatTopBarShadow'");
        target.chatBackground = Utils.findRequiredViewAsType(source, R.id.sms_chat_background, "field 'chatBackground'", ImageView.class);
        target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
        target.photoOption = Utils.findRequiredViewAsType(source, R.id.photos_option, "field 'photoOption'", CardView.class);
        target.videoOption = Utils.findRequiredViewAsType(source, R.id.videos_option, "field 'videoOption'", CardView.class);
        target.aiGenerateOption = Utils.findRequiredViewAsType(source, R.id.memi_profile_ai_generate, "field 'aiGenerateOption'", CardView.class);
        target.chatVideo = Utils.findRequiredViewAsType(source, R.id.chat_video_bg, "field 'chatVideo'", MemeiVideoView.class);
        target.chatCamera = Utils.findRequiredViewAsType(source, R.id.chat_bg_camera, "field 'chatCamera'", PreviewView.class);
        target.storyScroll = Utils.findRequiredViewAsType(source, R.id.chat_story_scroller, "field 'storyScroll'", StoryScroll.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SMSChat target = this.target;
        // A null target means unbind already ran, so a second call fails loudly instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields so that any later or reentrant unbind trips the
        // guard above.
        this.target = null;

        // Dropping every view reference stops the activity's fields from pointing at views after
        // unbinding, so none of these fields may be used after this point.
        target.statusBar = null;
        target.topBlurView = null;
        target.root = null;
        target.chatTopActionHolder = null;
        target.chatBottomActionHolder = null;
        target.horizontalscrollview = null;
        target.chatRecycler = null;
        target.memeiMediaGallery = null;
        target.chatTopBarShadow = null;
        target.chatBackground = null;
        target.layoutBottomSheet = null;
        target.photoOption = null;
        target.videoOption = null;
        target.aiGenerateOption = null;
        target.chatVideo = null;
        target.chatCamera = null;
        target.storyScroll = null;
    }
}
