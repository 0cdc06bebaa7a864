/*
 * Shows a searchable three-column grid of characters of the type passed in the intent. It either
 * hands the chosen character back to the caller or opens the matching-character setup. onCreate
 * reads the extras and builds a CharactersAdapter with this activity as its event listener. The
 * list is queried again on every text change and on every resume. A pick in matching mode starts
 * SetupMatchingCharacter with the character id. Otherwise it returns id, name, phone, image and
 * bio as a RESULT_OK result. Either way the activity finishes.
 */
package e.memeimessage.app.screens.characters.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharactersAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;
import e.memeimessage.app.screens.matchingCharacter.SetupMatchingCharacter;
import e.memeimessage.app.view.MemeiStatusBar;

public class LocalCharacters extends AppCompatActivity implements CharactersAdapter.ProfileAdapterEvents {

    @BindView(R.id.charactersRecycler)
    RecyclerView charactersRecycler;

    @BindView(R.id.characters_add)
    TextView addContact;

    @BindView(R.id.characters_cancel)
    TextView cancel;

    @BindView(R.id.characters_statusBar)
    MemeiStatusBar memeiStatusBar;

    @BindView(R.id.characters_Search)
    EditText searchText;

    private CharactersAdapter charactersAdapter;
    /**
     * This defaults to CHARACTER_TYPE_GENERAL when the extra is absent; it is passed to the
     * adapter and to the profile editor.
     */
    private int characterType;
    private String newChatType = null;
    /**
     * When true, a pick opens SetupMatchingCharacter instead of setting a result for the caller.
     */
    private boolean isMatchingCharacterSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_characters);
        ButterKnife.bind(this);

        characterType = getIntent().getIntExtra(IntentData.EXTRA_CHARACTER_TYPE, Conversation.CHARACTER_TYPE_GENERAL);
        newChatType = getIntent().getStringExtra(IntentData.EXTRA_NEW_CHAT_CONTACTS_TYPE);
        isMatchingCharacterSelection = getIntent().getBooleanExtra(IntentData.EXTRA_IS_MATCHING_CHARACTER, false);
        charactersAdapter = new CharactersAdapter(this, characterType, this);

        // View mode is turned on only when the extra is present and true; otherwise the adapter
        // keeps its own default.
        if (getIntent().getBooleanExtra(IntentData.EXTRA_VIEW_MODE, false)){
            charactersAdapter.setViewMode(true);
        }

        // The grid has three spans, stacked vertically.
        charactersRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        charactersRecycler.setAdapter(charactersAdapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, sends the whole current text, so clearing the
                // box queries with an empty string.
                charactersAdapter.queryProfiles(s.toString());
            }
        });
    }

    /**
     * Opens LocalChatProfileEdit with the current character type and an empty character id.
     */
    public void onAddCharacterPressed(View view){

        startActivity(new Intent(LocalCharacters.this, LocalChatProfileEdit.class)
                .putExtra(IntentData.EXTRA_CHARACTER_TYPE, characterType)
                .putExtra(IntentData.EXTRA_CHARACTER_ID, "")
        );
    }

    @Override
    public void onCharacterPress(MemeiContact character, int characterType) {

        // In matching mode only the character id is passed on. No result is set, so the caller
        // receives RESULT_CANCELED when this activity finishes.
        if (isMatchingCharacterSelection){

            Intent i = new Intent(LocalCharacters.this, SetupMatchingCharacter.class);
            i.putExtra(IntentData.EXTRA_SELECTED_CHARACTER, character.getId());
            startActivity(i);

        } else {

            // The result uses the plain keys "id", "name", "phone", "image" and "bio", which the
            // caller must read with the same strings.
            Intent i = new Intent();
            i.putExtra("id", character.getId());
            i.putExtra("name", character.getName());
            i.putExtra("phone", character.getPhone());
            i.putExtra("image", character.getImage());
            i.putExtra("bio", character.getBio());
            setResult(RESULT_OK, i);
        }
        // Finishing in both branches closes the picker once a character is chosen.
        finish();
    }

    @Override
    protected void onResume() {
        // The list reloads with an empty query on each resume, for example after returning from
        // LocalChatProfileEdit, even if text remains in the search box.
        memeiStatusBar.init(this, false);
        charactersAdapter.queryProfiles("");
        super.onResume();
    }

    /**
     * Finishing without setResult hands the caller RESULT_CANCELED.
     */
    public void onCancelPressed(View view) {

        finish();
    }
}
