/*
 * Wires a ReportMatchingCharacterPopup to its layout. The constructor looks up the cancel and
 * report text views and stores them in the popup's fields, then finds four report-reason views and
 * routes each one's clicks to the popup's onRadioButtonClicked. unbind reverses this by clearing
 * the fields and detaching the listeners, and it may be called only once per binding.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class ReportMatchingCharacterPopup_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the popup's fields; unbind sets it to null, which marks the
   * binding as spent.
   */
  private ReportMatchingCharacterPopup target;

  /**
   * Kept so unbind can detach the click listener from the hate option; the three view fields below
   * play the same role for the nudity, fake and spam options.
   */
  private View view7f090168;

  private View view7f09016a;

  private View view7f090167;

  private View view7f090169;

  public ReportMatchingCharacterPopup_ViewBinding(ReportMatchingCharacterPopup target) {
    // The single-argument form searches the popup window's decor view, so the dialog's content
    // must already be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public ReportMatchingCharacterPopup_ViewBinding(final ReportMatchingCharacterPopup target,
      View source) {
    this.target = target;

    View view;
    target.cancel = Utils.findRequiredViewAsType(source, R.id.dialog_report_matching_profile_cancel, "field 'cancel'", TextView.class);
    target.ok = Utils.findRequiredViewAsType(source, R.id.dialog_report_matching_profile_report, "field 'ok'", TextView.class);
    // findRequiredView throws if the id is absent and names the target method in its message, so
    // all four options must exist in the layout.
    view = Utils.findRequiredView(source, R.id.dialog_report_matching_profile_hate, "method 'onRadioButtonClicked'");
    view7f090168 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, and castParam casts the clicked view to
    // RadioButton before passing it on, failing if it is another type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.<RadioButton>castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_report_matching_profile_nudity, "method 'onRadioButtonClicked'");
    view7f09016a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.<RadioButton>castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_report_matching_profile_fake, "method 'onRadioButtonClicked'");
    view7f090167 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.<RadioButton>castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_report_matching_profile_spam, "method 'onRadioButtonClicked'");
    view7f090169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonClicked(Utils.<RadioButton>castParam(p0, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    ReportMatchingCharacterPopup target = this.target;
    // A second unbind call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.ok = null;

    view7f090168.setOnClickListener(null);
    view7f090168 = null;
    view7f09016a.setOnClickListener(null);
    view7f09016a = null;
    view7f090167.setOnClickListener(null);
    view7f090167 = null;
    view7f090169.setOnClickListener(null);
    view7f090169 = null;
  }
}
