/*
 * Attaches the four discovery-page views (the three gender blocks and the language list) to a
 * DiscoverySettings holder by looking up their layout ids in the root view, and sets them back to
 * null on unbind. A missing id or a view of the wrong class makes the lookup throw. A second
 * unbind throws because the target has already been cleared.
 */
package e.memeimessage.app.adapter.setupMatching;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiInterestBlock;

public class DiscoverySettings_ViewBinding implements Unbinder {
    private DiscoverySettings target;

    public DiscoverySettings_ViewBinding(DiscoverySettings target, View source) {
        this.target = target;

        target.blockGenderMale = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_male, "field 'blockGenderMale'", MemeiInterestBlock.class);
        target.blockGenderFemale = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_female, "field 'blockGenderFemale'", MemeiInterestBlock.class);
        target.blockGenderOthers = Utils.findRequiredViewAsType(source, R.id.matching_character_gender_others, "field 'blockGenderOthers'", MemeiInterestBlock.class);
        target.languageRecycler = Utils.findRequiredViewAsType(source, R.id.matching_character_languages, "field 'languageRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DiscoverySettings target = this.target;
        // The target being null means unbind has already run for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.blockGenderMale = null;
        target.blockGenderFemale = null;
        target.blockGenderOthers = null;
        target.languageRecycler = null;
    }
}
