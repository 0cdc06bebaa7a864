/*
 * Fills VideoTypePopup's view fields by looking up each layout id in a source view and casting the
 * result, and clears those fields again on unbind. ButterKnife.bind(this, v) in the popup uses the
 * two-argument constructor, with the inflated content view as the source.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class VideoTypePopup_ViewBinding implements Unbinder {
  private VideoTypePopup target;

  public VideoTypePopup_ViewBinding(VideoTypePopup target) {
    // Uses the dialog window's decor view as the search root, so the content must already be set
    // on the window.
    this(target, target.getWindow().getDecorView());
  }

  public VideoTypePopup_ViewBinding(VideoTypePopup target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // string names the field in that error.
    target.manual = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_manual, "field 'manual'", Button.class);
    target.auto = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_auto, "field 'auto'", Button.class);
    target.touch = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_touch, "field 'touch'", Button.class);
    target.moveNext = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_move_next, "field 'moveNext'", Button.class);
    target.typeSelection = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_type_selection, "field 'typeSelection'", LinearLayout.class);
    target.recordSelection = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_record_selection, "field 'recordSelection'", LinearLayout.class);
    target.recordVideo = Utils.findRequiredViewAsType(source, R.id.dialog_video_option_record_video, "field 'recordVideo'", Switch.class);
    target.manualDesc = Utils.findRequiredViewAsType(source, R.id.dialog_video_type_manual_desc, "field 'manualDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoTypePopup target = this.target;
    // A second unbind throws here. The target reference is cleared before the fields, so the
    // binding counts as released from this point on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manual = null;
    target.auto = null;
    target.touch = null;
    target.moveNext = null;
    target.typeSelection = null;
    target.recordSelection = null;
    target.recordVideo = null;
    target.manualDesc = null;
  }
}
