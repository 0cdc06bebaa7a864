/*
 * Connects DailyPremiumReminderPopup to its layout. It binds the upgrade button field and attaches
 * a debouncing click listener to the close view and to each of the eight link views. Each listener
 * forwards to the matching handler on the popup. Every clickable view is also kept in its own
 * field, so unbind can later detach its listener. unbind clears the button field, removes each
 * listener and drops every reference, and it may run only once.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class DailyPremiumReminderPopup_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and the null check there relies on that.
   */
  private DailyPremiumReminderPopup target;

  /**
   * This field and the view fields below exist only so unbind can reach the views and remove their
   * listeners.
   */
  private View viewClose;

  private View viewMemiMessage;

  private View viewMemiNotify;

  private View viewMemiVideo;

  private View viewMemiCall;

  private View viewMemiProfile;

  private View viewMemiVoice;

  private View viewMemiDraw;

  private View viewMemiTouch;

  public DailyPremiumReminderPopup_ViewBinding(DailyPremiumReminderPopup target) {
    // Searches under the dialog's decor view, so the popup must have set its content view first,
    // which its constructor does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public DailyPremiumReminderPopup_ViewBinding(final DailyPremiumReminderPopup target,
      View source) {
    this.target = target;

    // One local is reused for every lookup; each value is copied into its own field before the
    // next lookup overwrites it.
    View view;
    // Throws if the id is missing or not a Button, naming the field upgrade in the message.
    target.upgrade = Utils.findRequiredViewAsType(source, R.id.dialog_premium_feature_upgrade, "field 'upgrade'", Button.class);
    // findRequiredView throws when the id is absent, and its message names the handler that would
    // have been bound.
    view = Utils.findRequiredView(source, R.id.dialog_daily_premium_notice_close, "method 'handleClose'");
    viewClose = view;
    // A DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a
    // double tap calls handleClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClose();
      }
    });
    // Each link view repeats the close pattern: look it up, keep it, then forward its debounced
    // clicks to the matching popup handler.
    view = Utils.findRequiredView(source, R.id.link_memi_message, "method 'handleMemiMessageBtn'");
    viewMemiMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiMessageBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_notify, "method 'handleMemiNotifyBtn'");
    viewMemiNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiNotifyBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_video, "method 'handleMemiVideoBtn'");
    viewMemiVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiVideoBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_call, "method 'handleMemiCallBtn'");
    viewMemiCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiCallBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_profile, "method 'handleMemiProfileBtn'");
    viewMemiProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiProfileBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_voice, "method 'handleMemiVoiceBtn'");
    viewMemiVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiVoiceBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_draw, "method 'handleMemiDrawBtn'");
    viewMemiDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiDrawBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_memi_touch, "method 'handleMemiTouchBtn'");
    viewMemiTouch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMemiTouchBtn();
      }
    });
  }

  @Override
  public void unbind() {
    DailyPremiumReminderPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a repeated unbind throws instead of touching views
    // that are already null.
    this.target = null;

    target.upgrade = null;

    // Listeners are removed before the references are dropped, so clicks on views that outlive
    // this binder no longer reach the popup.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewMemiMessage.setOnClickListener(null);
    viewMemiMessage = null;
    viewMemiNotify.setOnClickListener(null);
    viewMemiNotify = null;
    viewMemiVideo.setOnClickListener(null);
    viewMemiVideo = null;
    viewMemiCall.setOnClickListener(null);
    viewMemiCall = null;
    viewMemiProfile.setOnClickListener(null);
    viewMemiProfile = null;
    viewMemiVoice.setOnClickListener(null);
    viewMemiVoice = null;
    viewMemiDraw.setOnClickListener(null);
    viewMemiDraw = null;
    viewMemiTouch.setOnClickListener(null);
    viewMemiTouch = null;
  }
}
