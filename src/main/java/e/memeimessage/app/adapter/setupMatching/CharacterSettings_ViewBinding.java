/*
 * Attaches the views of a CharacterSettings page to that holder's fields, and detaches them again.
 * The constructor looks up each layout id inside the given root view and assigns the view to the
 * matching field. Utils.findRequiredViewAsType fails with an exception if an id is absent from the
 * layout or the view is not of the requested class, so the layout must contain all seventeen ids.
 * unbind sets every field back to null and can run only once per binding.
 */
package e.memeimessage.app.adapter.setupMatching;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiInterestBlock;

public class CharacterSettings_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled. It is set to null by unbind, and that null marks the binding
     * as already cleared.
     */
    private CharacterSettings target;

    public CharacterSettings_ViewBinding(CharacterSettings target, View source) {
        this.target = target;

        // The quoted string names the field in the error message when a lookup fails. The class
        // argument fixes the type the view is cast to.
        target.initial = Utils.findRequiredViewAsType(source, R.id.matching_character_initial, "field 'initial'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.matching_character_name, "field 'name'", EditText.class);
        target.bio = Utils.findRequiredViewAsType(source, R.id.matching_character_bio, "field 'bio'", EditText.class);
        target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.matching_character_image, "field 'roundedImageView'", RoundedImageView.class);
        target.characterGallery = Utils.findRequiredViewAsType(source, R.id.matching_character_gallery, "field 'characterGallery'", RecyclerView.class);
        target.selectedOptionsLayout = Utils.findRequiredViewAsType(source, R.id.matching_character_selection_options, "field 'selectedOptionsLayout'", LinearLayout.class);
        target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.matching_character_options, "field 'optionsLayout'", LinearLayout.class);
        target.blockGenderMale = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_male, "field 'blockGenderMale'", MemeiInterestBlock.class);
        target.blockGenderFemale = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_female, "field 'blockGenderFemale'", MemeiInterestBlock.class);
        target.blockGenderOthers = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_others, "field 'blockGenderOthers'", MemeiInterestBlock.class);
        target.languageRecycler = Utils.findRequiredViewAsType(source, R.id.matching_character_languages, "field 'languageRecycler'", RecyclerView.class);
        target.setAvatarBtn = Utils.findRequiredViewAsType(source, R.id.matching_character_set_avatar, "field 'setAvatarBtn'", ImageView.class);
        target.deleteAvatarBtn = Utils.findRequiredViewAsType(source, R.id.matching_character_delete_avatar, "field 'deleteAvatarBtn'", ImageView.class);
        // These ids use a different prefix from their neighbours, so the layout must define them
        // under exactly these names.
        target.addCustomerAvatarBtn = Utils.findRequiredViewAsType(source, R.id.match_character_add_custom_avatar, "field 'addCustomerAvatarBtn'", ImageView.class);
        target.changeCharacterBtn = Utils.findRequiredViewAsType(source, R.id.match_character_change_character, "field 'changeCharacterBtn'", Button.class);
        target.addGalleryBtn = Utils.findRequiredViewAsType(source, R.id.match_character_add_gallery_avatar, "field 'addGalleryBtn'", ImageView.class);
        target.discoverable = Utils.findRequiredViewAsType(source, R.id.matching_character_discoverable, "field 'discoverable'", Switch.class);
    }

    @Override
    public void unbind() {
        CharacterSettings target = this.target;
        // Makes a second unbind fail loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is detached before its fields are cleared, so the binding is marked cleared
        // even if a later step fails.
        this.target = null;

        // Dropping each view reference lets the holder outlive its views without keeping them in
        // memory. Code that touches these fields after unbind will see null.
        target.initial = null;
        target.name = null;
        target.bio = null;
        target.roundedImageView = null;
        target.characterGallery = null;
        target.selectedOptionsLayout = null;
        target.optionsLayout = null;
        target.blockGenderMale = null;
        target.blockGenderFemale = null;
        target.blockGenderOthers = null;
        target.languageRecycler = null;
        target.setAvatarBtn = null;
        target.deleteAvatarBtn = null;
        target.addCustomerAvatarBtn = null;
        target.changeCharacterBtn = null;
        target.addGalleryBtn = null;
        target.discoverable = null;
    }
}
