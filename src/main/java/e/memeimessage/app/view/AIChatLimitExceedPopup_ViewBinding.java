/*
 * Looks up the popup's close and buy views by id and assigns them to its package-visible fields,
 * and sets them back to null on unbind. ButterKnife.bind on the dialog uses the one-argument
 * constructor, which searches the dialog window's decor view.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class AIChatLimitExceedPopup_ViewBinding implements Unbinder {
  private AIChatLimitExceedPopup target;

  @UiThread
  public AIChatLimitExceedPopup_ViewBinding(AIChatLimitExceedPopup target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AIChatLimitExceedPopup_ViewBinding(AIChatLimitExceedPopup target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // field name appears in that error.
    target.close = Utils.findRequiredViewAsType(source, R.id.dialog_ai_chat_limit_exceed_close, "field 'close'", ImageView.class);
    target.buy = Utils.findRequiredViewAsType(source, R.id.dialog_ai_chat_limit_exceed_buy, "field 'buy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AIChatLimitExceedPopup target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.buy = null;
  }
}
