/*
 * Looks up the six views of AudioBGSettingsPopup by id and assigns them to its package-visible
 * fields: two switches, OK and cancel labels, the file button and the file-row layout. Unbind sets
 * all six back to null. ButterKnife.bind on the dialog uses the one-argument constructor, which
 * searches the dialog window's decor view.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class AudioBGSettingsPopup_ViewBinding implements Unbinder {
  private AudioBGSettingsPopup target;

  /**
   * Uses the window's decor view as the search root. The window must already hold the content
   * view, which is why the popup sets it before binding.
   */
  @UiThread
  public AudioBGSettingsPopup_ViewBinding(AudioBGSettingsPopup target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioBGSettingsPopup_ViewBinding(AudioBGSettingsPopup target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type. The
    // error names the field, so a layout change fails at bind time instead of at first use.
    target.mAudioBgStatus = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_status, "field 'mAudioBgStatus'", SwitchCompat.class);
    target.mAudioBubbleStatus = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_bubble_status, "field 'mAudioBubbleStatus'", SwitchCompat.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_ok, "field 'mOk'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_cancel, "field 'mCancel'", TextView.class);
    target.mFileSelect = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_file_select, "field 'mFileSelect'", Button.class);
    target.mOptionsLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bg_audio_file_layout, "field 'mOptionsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioBGSettingsPopup target = this.target;
    // Calling unbind twice throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the popup's listeners would hit null fields if they ran.
    target.mAudioBgStatus = null;
    target.mAudioBubbleStatus = null;
    target.mOk = null;
    target.mCancel = null;
    target.mFileSelect = null;
    target.mOptionsLayout = null;
  }
}
