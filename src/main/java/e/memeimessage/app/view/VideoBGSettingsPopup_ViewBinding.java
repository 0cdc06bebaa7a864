/*
 * Binds the popup's annotated view fields by looking up each resource id under a root view, and
 * nulls them again on unbind. The one-argument constructor uses the dialog window's decor view as
 * that root. findRequiredViewAsType fails if an id is missing or has the wrong type, naming the
 * field in the message.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class VideoBGSettingsPopup_ViewBinding implements Unbinder {
    /**
     * Holds the popup until unbind. Being null afterwards is what marks the bindings as cleared.
     */
    private VideoBGSettingsPopup target;

    /**
     * Needs the dialog's content to be set already, because the lookups search the window's decor
     * view.
     */
    public VideoBGSettingsPopup_ViewBinding(VideoBGSettingsPopup target) {
        this(target, target.getWindow().getDecorView());
    }

    public VideoBGSettingsPopup_ViewBinding(VideoBGSettingsPopup target, View source) {
        this.target = target;

        target.mVideoStatus = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_status, "field 'mVideoStatus'", SwitchCompat.class);
        target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_ok, "field 'mOk'", TextView.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_cancel, "field 'mCancel'", TextView.class);
        target.mSources = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_sources, "field 'mSources'", Spinner.class);
        target.mCamTypes = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_camera_types, "field 'mCamTypes'", Spinner.class);
        target.mFileSelect = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_file_select, "field 'mFileSelect'", Button.class);
        target.mOptionsLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_options_layout, "field 'mOptionsLayout'", LinearLayout.class);
        target.mSourcesLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_sources_layout, "field 'mSourcesLayout'", LinearLayout.class);
        target.mCameraLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_camera_layout, "field 'mCameraLayout'", LinearLayout.class);
        target.mFileLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bg_video_file_layout, "field 'mFileLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoBGSettingsPopup target = this.target;
        // A second unbind throws instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoStatus = null;
        target.mOk = null;
        target.mCancel = null;
        target.mSources = null;
        target.mCamTypes = null;
        target.mFileSelect = null;
        target.mOptionsLayout = null;
        target.mSourcesLayout = null;
        target.mCameraLayout = null;
        target.mFileLayout = null;
    }
}
