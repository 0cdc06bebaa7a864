/*
 * Connects each annotated view field of WhatsappIOSTopBar to the child with the matching id, and
 * clears those fields again on unbind. The one-argument constructor searches the bar itself; the
 * two-argument form searches any source view it is given. Each lookup uses ButterKnife's
 * findRequiredViewAsType, which fails with the quoted field description if the id is absent or the
 * view has another type.
 */
package e.memeimessage.app.view.chatHeader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;

public class WhatsappIOSTopBar_ViewBinding implements Unbinder {
    /**
     * Held until unbind runs; null afterwards marks the binding as cleared.
     */
    private WhatsappIOSTopBar target;

    public WhatsappIOSTopBar_ViewBinding(WhatsappIOSTopBar target) {
        this(target, target);
    }

    /**
     * All ten view fields are assigned here; the notificationWasVisible flag is not a view and is
     * left alone.
     */
    public WhatsappIOSTopBar_ViewBinding(WhatsappIOSTopBar target, View source) {
        this.target = target;

        target.chatSelectAll = Utils.findRequiredViewAsType(source, R.id.component_chat_header_select_all, "field 'chatSelectAll'", TextView.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.component_chat_header_options, "field 'info'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.component_chat_header_back, "field 'back'", ImageView.class);
        target.profileImages = Utils.findRequiredViewAsType(source, R.id.component_chat_header_avatar_layout, "field 'profileImages'", FrameLayout.class);
        target.notification = Utils.findRequiredViewAsType(source, R.id.component_chat_header_notification, "field 'notification'", TextView.class);
        target.convName = Utils.findRequiredViewAsType(source, R.id.component_chat_header_name, "field 'convName'", EmojiTextView.class);
        target.exitBulkMode = Utils.findRequiredViewAsType(source, R.id.component_chat_header_cancel, "field 'exitBulkMode'", TextView.class);
        target.attachments = Utils.findRequiredViewAsType(source, R.id.chat_header_whatsapp_attachments, "field 'attachments'", ImageView.class);
        target.call = Utils.findRequiredViewAsType(source, R.id.chat_header_whatsapp_call, "field 'call'", ImageView.class);
        target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.chat_header_layout, "field 'toolbarLayout'", Toolbar.class);
    }

    @Override
    public void unbind() {
        WhatsappIOSTopBar target = this.target;
        // A second unbind throws rather than doing nothing, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatSelectAll = null;
        target.info = null;
        target.back = null;
        target.profileImages = null;
        target.notification = null;
        target.convName = null;
        target.exitBulkMode = null;
        target.attachments = null;
        target.call = null;
        target.toolbarLayout = null;
    }
}
