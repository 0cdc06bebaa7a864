/*
 * Holds the editing form for one matching character: name, bio, discoverability, language, gender,
 * profile image and avatar gallery. setCharacterSettings must run before any user input, because
 * every listener writes into the stored MemeiMatchingCharacter and reports through the stored
 * events. Each edit changes that character object in place, then calls onSettingsChanged with it.
 * Picking images is not done here: the holder asks its owner through requestCustomAvatar or
 * requestGalleryImage, but only while the gallery is under the subscription's in-app image limit.
 * Gallery selection switches the bottom controls between the add options and the set or delete
 * options for the selected avatar.
 */
package e.memeimessage.app.adapter.setupMatching;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharacterGalleryAdapter;
import e.memeimessage.app.adapter.LanguagePickerAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiLanguage;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.screens.characters.local.LocalCharacters;
import e.memeimessage.app.view.MemeiInterestBlock;

public class CharacterSettings extends RecyclerView.ViewHolder implements
        MemeiInterestBlock.InterestBlockEvents,
        CharacterGalleryAdapter.CharacterGalleryEvents {

    @BindView(R.id.matching_character_initial)
    TextView initial;

    @BindView(R.id.matching_character_image)
    RoundedImageView roundedImageView;

    @BindView(R.id.matching_character_name)
    EditText name;

    @BindView(R.id.matching_character_bio)
    EditText bio;

    @BindView(R.id.matching_character_discoverable)
    Switch discoverable;

    @BindView(R.id.matching_character_options)
    LinearLayout optionsLayout;

    @BindView(R.id.matching_character_selection_options)
    LinearLayout selectedOptionsLayout;

    @BindView(R.id.matching_character_set_avatar)
    ImageView setAvatarBtn;

    @BindView(R.id.matching_character_delete_avatar)
    ImageView deleteAvatarBtn;

    @BindView(R.id.match_character_change_character)
    Button changeCharacterBtn;

    @BindView(R.id.match_character_add_custom_avatar)
    ImageView addCustomerAvatarBtn;

    @BindView(R.id.match_character_add_gallery_avatar)
    ImageView addGalleryBtn;

    @BindView(R.id.matching_character_gender_male)
    MemeiInterestBlock blockGenderMale;

    @BindView(R.id.matching_character_gender_female)
    MemeiInterestBlock blockGenderFemale;

    @BindView(R.id.matching_character_gender_others)
    MemeiInterestBlock blockGenderOthers;

    @BindView(R.id.matching_character_languages)
    RecyclerView languageRecycler;

    @BindView(R.id.matching_character_gallery)
    RecyclerView characterGallery;

    // Data
    private String localCharacterId;
    /**
     * The character being edited. Edits mutate this object directly rather than a copy.
     */
    private MemeiMatchingCharacter memeiMatchingCharacter;
    private Context context;
    private CharacterSettingsEvents events;
    private LanguagePickerAdapter languagePickerAdapter;
    /**
     * This is replaced by a new adapter on every populateGallery call, so any earlier selection
     * state is dropped.
     */
    private CharacterGalleryAdapter galleryAdapter;
    /**
     * The avatar currently selected in the gallery, or null when none is. It is set by
     * onGalleryItemSelected and cleared after a set or delete.
     */
    private CharacterAvatar selectedAvatar;

    /**
     * Binds the views and attaches the horizontal language picker. The picker's callback uses
     * memeiMatchingCharacter and events, which stay null until setCharacterSettings is called.
     */
    public CharacterSettings(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        this.context = itemView.getContext();

        languageRecycler.setLayoutManager(
                new LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
        );
        languagePickerAdapter = new LanguagePickerAdapter(context, new LanguagePickerAdapter.MemeiLanguagePickerListener() {
            @Override
            public void languagePick(MemeiLanguage selectedLanguage) {
                // Stores the language as its enum ordinal. That same number is later used as the
                // list position to scroll to in setCharacterSettings.
                memeiMatchingCharacter.setLanguage(selectedLanguage.getLanguage().ordinal());
                events.onSettingsChanged(memeiMatchingCharacter);
            }
        });
        languageRecycler.setHasFixedSize(true);
        languageRecycler.setAdapter(languagePickerAdapter);
    }

    /**
     * The text and checked state are filled in before their listeners are attached below, so
     * loading the initial values sends no change event on the first call.
     */
    public void setCharacterSettings(MemeiMatchingCharacter characterSettings, String characterId, CharacterSettingsEvents events) {
        this.memeiMatchingCharacter = characterSettings;
        this.events = events;
        this.localCharacterId = characterId;

        name.setText(characterSettings.getName());
        bio.setText(characterSettings.getBio());
        discoverable.setChecked(characterSettings.isDiscoverable());

        languagePickerAdapter.setLanguage(characterSettings.getLanguage());
        // Scrolls the picker so the stored language, whose ordinal is used as its row, is in view.
        languageRecycler.scrollToPosition((int) characterSettings.getLanguage());

        populateGenderSelection((int) characterSettings.getGender());
        populateGallery();

        setUserImage();

        // If an avatar is selected, it becomes the profile image and the gallery selection is
        // cleared. In both cases, the add options come back and the change is reported.
        setAvatarBtn.setOnClickListener(v -> {
            if(selectedAvatar != null) {
                characterSettings.setProfileImage(selectedAvatar.getImageData());
                setUserImage();

                galleryAdapter.resetSelection();
                selectedAvatar = null;
            }

            selectedOptionsLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.VISIBLE);
            this.events.onSettingsChanged(characterSettings);
        });

        // Removes the selected avatar by its id. The gallery is then rebuilt from the character's
        // updated avatar list, so the removed item disappears.
        deleteAvatarBtn.setOnClickListener(v -> {
            if(selectedAvatar != null) {
                characterSettings.removeAvatar(selectedAvatar.getId());
                galleryAdapter.resetSelection();
                selectedAvatar = null;
            }

            selectedOptionsLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.VISIBLE);

            populateGallery();
            this.events.onSettingsChanged(characterSettings);
        });

        changeCharacterBtn.setOnClickListener(v -> {
            final Intent intent = new Intent(context, LocalCharacters.class);
            intent.putExtra(IntentData.EXTRA_IS_MATCHING_CHARACTER, true);
            context.startActivity(intent);
        });
        // All three image-adding actions share one check: once the gallery's item count reaches
        // CHARACTER_MAX_IN_APP_IMAGES, only a toast is shown and nothing is requested.
        addCustomerAvatarBtn.setOnClickListener(v -> {
            if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES) {
                Toast.makeText(context, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
            } else {
                this.events.requestCustomAvatar();
            }
        });
        addGalleryBtn.setOnClickListener(v -> {
            if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES) {
                Toast.makeText(context, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
            } else {
                this.events.requestGalleryImage(false);
            }
        });
        roundedImageView.setOnClickListener(v -> {
            if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES) {
                Toast.makeText(context, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
            } else {
                // true means the picked image is meant for the profile. Adding to the gallery
                // passes false.
                this.events.requestGalleryImage(true);
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                memeiMatchingCharacter.setName(s.toString());
                events.onSettingsChanged(memeiMatchingCharacter);
            }
        });
        bio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                memeiMatchingCharacter.setBio(s.toString());
                events.onSettingsChanged(memeiMatchingCharacter);
            }
        });
        discoverable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            memeiMatchingCharacter.setDiscoverable(isChecked);
            events.onSettingsChanged(memeiMatchingCharacter);
        });
    }

    // Populating Character's Gender
    private void populateGenderSelection(int selectedGender) {
        // Re-initializes all three blocks and marks only the one whose gender ordinal matches, so
        // exactly one appears selected for a valid value. Each block carries the gender section id
        // and its own ordinal, and both come back through onInterestPressed.
        blockGenderMale.initBlock("Male", context.getDrawable(R.drawable.ic_male), selectedGender == MatchingCharacters.GENDER.MALE.ordinal(),
                MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.MALE.ordinal(), this);
        blockGenderFemale.initBlock("Female", context.getDrawable(R.drawable.ic_female), selectedGender == MatchingCharacters.GENDER.FEMALE.ordinal(),
                MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.FEMALE.ordinal(), this);
        blockGenderOthers.initBlock("Others", context.getDrawable(R.drawable.ic_transgender), selectedGender == MatchingCharacters.GENDER.OTHERS.ordinal(),
                MatchingCharacters.SECTIONS.GENDER.ordinal(), MatchingCharacters.GENDER.OTHERS.ordinal(), this);
    }

    // Profile Picture
    private void setUserImage() {
        if(memeiMatchingCharacter.getProfileImage() != null) {
            initial.setVisibility(View.GONE);
            // Loads through the application context, so the image request is not tied to the
            // lifecycle of the screen hosting this row.
            Glide.with(MemeiApplication.getInstance()).asBitmap()
                    .load(memeiMatchingCharacter.getProfileImage())
                    .into(roundedImageView);
        } else {
            initial.setVisibility(View.VISIBLE);
            // With no profile image, the first character of the name is shown, or nothing when
            // the name is empty.
            final String characterName = memeiMatchingCharacter.getName();
            initial.setText(characterName.isEmpty() ? "" : String.valueOf(characterName.charAt(0)));
        }
    }

    // Profile Gallery
    private void populateGallery() {
        // Uses a 3-column vertical staggered grid and registers this holder for selection
        // callbacks.
        galleryAdapter = new CharacterGalleryAdapter(context, false, localCharacterId, this);

        characterGallery.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        characterGallery.setAdapter(galleryAdapter);
        galleryAdapter.setImages(memeiMatchingCharacter.getAvatarGallery());
    }

    @Override
    public void onInterestPressed(int sectionId, int blockId) {
        // Only presses from the gender section are handled. The pressed block id is the gender
        // ordinal, which is used to redraw the selection and is stored on the character.
        if(sectionId == MatchingCharacters.SECTIONS.GENDER.ordinal()) {
            populateGenderSelection(blockId);
            memeiMatchingCharacter.setGender(blockId);
            events.onSettingsChanged(memeiMatchingCharacter);
        }
    }

    @Override
    public void onGalleryItemSelected(CharacterAvatar avatarModel, int selectedCount) {
        // A null avatar means nothing is selected, which brings back the add options. A non-null
        // avatar shows the set and delete options for it.
        selectedOptionsLayout.setVisibility(avatarModel != null ? View.VISIBLE : View.GONE);
        optionsLayout.setVisibility(avatarModel != null ? View.GONE : View.VISIBLE);

        selectedAvatar = avatarModel;
    }

    /**
     * Implemented by the owner of this holder. It receives the edited character after every change
     * and handles the image-picking requests that this holder cannot perform itself.
     */
    public interface CharacterSettingsEvents {
        void onSettingsChanged(MemeiMatchingCharacter settings);
        void requestCustomAvatar();
        void requestGalleryImage(boolean isProfile);
    }
}
