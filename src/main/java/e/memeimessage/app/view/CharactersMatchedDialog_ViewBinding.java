/*
 * Connects CharactersMatchedDialog's seven view fields to views in its layout, and clears them
 * again. The one-argument constructor searches the dialog window's decor view, so setContentView
 * must already have run. Each lookup throws if the id is missing or the view has another type, and
 * the error names the field.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public class CharactersMatchedDialog_ViewBinding implements Unbinder {
    private CharactersMatchedDialog target;

    public CharactersMatchedDialog_ViewBinding(CharactersMatchedDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source can be any view that contains all seven ids; the dialog's fields are written
     * directly.
     */
    public CharactersMatchedDialog_ViewBinding(CharactersMatchedDialog target, View source) {
        this.target = target;

        target.leftAvatar = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_avatar_left, "field 'leftAvatar'", RoundedImageView.class);
        target.rightAvatar = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_avatar_right, "field 'rightAvatar'", RoundedImageView.class);
        target.messageNow = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_message_btn, "field 'messageNow'", Button.class);
        target.keepSwiping = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_message_keep_swiping, "field 'keepSwiping'", Button.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_subtitle, "field 'subTitle'", TextView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_close, "field 'close'", ImageView.class);
        target.konfettiView = Utils.findRequiredViewAsType(source, R.id.dialog_characters_matched_konfetti, "field 'konfettiView'", KonfettiView.class);
    }

    @Override
    public void unbind() {
        // target is cleared before the fields, so a second unbind call fails at the null check
        // instead of running again.
        CharactersMatchedDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftAvatar = null;
        target.rightAvatar = null;
        target.messageNow = null;
        target.keepSwiping = null;
        target.subTitle = null;
        target.close = null;
        target.konfettiView = null;
    }
}
