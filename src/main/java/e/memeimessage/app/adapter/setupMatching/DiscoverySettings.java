/*
 * Holds the discovery-settings page, where the user picks a gender and a language for matching.
 * Both choices live in a shared map of longs under the keys "language" and "gender". The
 * constructor binds the views and builds a horizontal language list; setDiscoverySettings then
 * supplies the map and the listener. setDiscoverySettings must run before any user input, because
 * both the language callback and onInterestPressed write to that map and notify that listener,
 * which are null until then. Each pick is written into the map, and the whole map is reported to
 * the listener.
 */
package e.memeimessage.app.adapter.setupMatching;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.LanguagePickerAdapter;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.view.MemeiInterestBlock;

import java.util.Map;

public class DiscoverySettings extends RecyclerView.ViewHolder implements MemeiInterestBlock.InterestBlockEvents {

    @BindView(R.id.matching_character_gender_male)
    MemeiInterestBlock blockGenderMale;

    @BindView(R.id.matching_character_gender_female)
    MemeiInterestBlock blockGenderFemale;

    @BindView(R.id.matching_character_gender_others)
    MemeiInterestBlock blockGenderOthers;

    @BindView(R.id.matching_character_languages)
    RecyclerView languageRecycler;

    private Context context;

    private LanguagePickerAdapter languagePickerAdapter;

    public DiscoverySettings(View itemView) {
        super(itemView);

        // Binding must come first, because languageRecycler is still null until ButterKnife
        // assigns it.
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        languageRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        languagePickerAdapter = new LanguagePickerAdapter(context, language -> {
            // The language enum's ordinal is stored as a long to fit the map's value type. The
            // same map is then passed on, so the listener sees every earlier change as well.
            preferences.put("language", (long) language.getLanguage().ordinal());
            preferenceSettingsEvents.onSettingsChanged(preferences);
        });
        languageRecycler.setHasFixedSize(true);
        languageRecycler.setAdapter(languagePickerAdapter);
    }

    private Map<String, Long> preferences;
    public void setDiscoverySettings(Map<String, Long> preferences, PreferenceSettingsEvents preferenceSettingsEvents) {
        this.preferenceSettingsEvents = preferenceSettingsEvents;
        this.preferences = preferences;
        // Both keys must be present: a missing key returns null, and unboxing that null into a
        // long throws a NullPointerException.
        long language = this.preferences.get("language");
        long gender = this.preferences.get("gender");
        languagePickerAdapter.setLanguage(language);
        // Scrolls to the adapter position equal to the stored language value, so the list must be
        // ordered by that value.
        languageRecycler.scrollToPosition((int)language);

        populateGenderSelection((int)gender);
    }

    private void populateGenderSelection(int selected) {
        // Each block receives its label, its icon, whether it is selected, its section and its
        // item ordinal. Only the block whose ordinal equals selected is highlighted; a value
        // matching none of them highlights none.
        blockGenderMale.initBlock("Male", context.getDrawable(R.drawable.ic_male), MatchingCharacters.GENDER.MALE.ordinal() == selected, MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.MALE.ordinal(), DiscoverySettings.this);
        blockGenderFemale.initBlock("Female", context.getDrawable(R.drawable.ic_female), MatchingCharacters.GENDER.FEMALE.ordinal() == selected, MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.FEMALE.ordinal(), DiscoverySettings.this);
        blockGenderOthers.initBlock("Others", context.getDrawable(R.drawable.ic_transgender), MatchingCharacters.GENDER.OTHERS.ordinal() == selected, MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.OTHERS.ordinal(), DiscoverySettings.this);
    }

    private PreferenceSettingsEvents preferenceSettingsEvents;

    @Override
    public void onInterestPressed(int section, int item) {
        // Taps from any section other than gender are ignored.
        if(section == MatchingCharacters.SECTIONS.GENDER.ordinal()) {
            // All three blocks are redrawn, so the previously selected one loses its highlight
            // before the new choice is stored.
            populateGenderSelection(item);
            preferences.put("gender", (long)item);
            preferenceSettingsEvents.onSettingsChanged(preferences);
        }
    }

    public interface PreferenceSettingsEvents {
        void onSettingsChanged(Map<String, Long> preferences);
    }
}
