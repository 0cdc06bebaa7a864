/*
 * Binds ChatsVisibilityPopup's three switches and two text buttons to their layout ids, and clears
 * them again. The one-argument constructor looks inside the dialog window's decor view, so the
 * content view must already be set. A missing id or a wrong view type throws an exception that
 * names the field.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class ChatsVisibilityPopup_ViewBinding implements Unbinder {
    private ChatsVisibilityPopup target;

    public ChatsVisibilityPopup_ViewBinding(ChatsVisibilityPopup target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source can be any view holding all five ids.
     */
    public ChatsVisibilityPopup_ViewBinding(ChatsVisibilityPopup target, View source) {
        this.target = target;

        target.mLocalChats = Utils.findRequiredViewAsType(source, R.id.dialog_chat_toggles_local, "field 'mLocalChats'", SwitchCompat.class);
        target.mRemoteChats = Utils.findRequiredViewAsType(source, R.id.dialog_chat_toggles_remote, "field 'mRemoteChats'", SwitchCompat.class);
        target.mSMSChats = Utils.findRequiredViewAsType(source, R.id.dialog_chat_toggles_sms, "field 'mSMSChats'", SwitchCompat.class);
        target.mOk = Utils.findRequiredViewAsType(source, R.id.dialog_chat_toggles_ok, "field 'mOk'", TextView.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.dialog_chat_toggles_cancel, "field 'mCancel'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatsVisibilityPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind call throw IllegalStateException before
        // touching the fields.
        this.target = null;

        target.mLocalChats = null;
        target.mRemoteChats = null;
        target.mSMSChats = null;
        target.mOk = null;
        target.mCancel = null;
    }
}
