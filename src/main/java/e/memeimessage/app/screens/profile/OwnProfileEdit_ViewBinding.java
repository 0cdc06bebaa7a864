/*
 * Wires an OwnProfileEdit's view fields to the views in its layout and later releases them. The
 * one-argument constructor searches from the window's decor view. The two-argument constructor
 * looks up each id with Utils.findRequiredViewAsType, which throws when a view is missing or has
 * another type and names the field from its quoted description. unbind drops the target reference
 * and then nulls every bound field.
 */
package e.memeimessage.app.screens.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class OwnProfileEdit_ViewBinding implements Unbinder {
    private OwnProfileEdit target;

    public OwnProfileEdit_ViewBinding(OwnProfileEdit target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // can be found from it.
        this(target, target.getWindow().getDecorView());
    }

    public OwnProfileEdit_ViewBinding(OwnProfileEdit target, View source) {
        this.target = target;

        // Each view must exist and be castable to the given type. These are the fields
        // OwnProfileEdit reads after ButterKnife.bind in its onCreate.
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_image, "field 'profileImage'", RoundedImageView.class);
        target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_name, "field 'nameInputLayout'", TextInputLayout.class);
        target.proNounInputLayout = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_pronouns, "field 'proNounInputLayout'", TextInputLayout.class);
        target.bioInputLayout = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_bio, "field 'bioInputLayout'", TextInputLayout.class);
        target.avatarInitial = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_initial, "field 'avatarInitial'", TextView.class);
        target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
        target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.edit_user_profile_edit_loader, "field 'progressIndicator'", LinearProgressIndicator.class);
        target.charactersRecycler = Utils.findRequiredViewAsType(source, R.id.own_profile_remote_characters, "field 'charactersRecycler'", RecyclerView.class);
        target.remoteCharacterOptions = Utils.findRequiredViewAsType(source, R.id.own_profile_edit_remote_character_actions, "field 'remoteCharacterOptions'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        OwnProfileEdit target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity can no longer use these fields after this; the views themselves are left
        // untouched.
        target.profileImage = null;
        target.nameInputLayout = null;
        target.proNounInputLayout = null;
        target.bioInputLayout = null;
        target.avatarInitial = null;
        target.memeiStatusBar = null;
        target.progressIndicator = null;
        target.charactersRecycler = null;
        target.remoteCharacterOptions = null;
    }
}
