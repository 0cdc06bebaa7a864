/*
 * Fills the close and upgrade fields of a PremiumFeaturePopup from its views and clears them again
 * on unbind.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class PremiumFeaturePopup_ViewBinding implements Unbinder {
    private PremiumFeaturePopup target;

    public PremiumFeaturePopup_ViewBinding(PremiumFeaturePopup target) {
        // When no source view is given, lookups search the dialog's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    public PremiumFeaturePopup_ViewBinding(PremiumFeaturePopup target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and
        // uses the quoted field name in the error message.
        target.close = Utils.findRequiredViewAsType(source, R.id.dialog_premium_feature_close, "field 'close'", ImageView.class);
        target.upgrade = Utils.findRequiredViewAsType(source, R.id.dialog_premium_feature_upgrade, "field 'upgrade'", Button.class);
    }

    @Override
    public void unbind() {
        PremiumFeaturePopup target = this.target;
        // A second unbind fails at once because target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.close = null;
        target.upgrade = null;
    }
}
