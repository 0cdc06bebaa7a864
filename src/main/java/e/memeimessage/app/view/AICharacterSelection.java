/*
 * Shows a dialog with a three-column grid of AI characters and a language spinner, then starts the
 * next screen when the grid's adapter calls back into this class. The constructor inflates the
 * layout, shows the dialog, attaches the adapter with this dialog as its listener and fills the
 * spinner with a fixed list of ten languages. Choosing a character reads the spinner's current
 * locale code and passes it, with the character, to the new chat screen. The other callback opens
 * the profile editor for the AI character type. Both callbacks dismiss the dialog after starting
 * their activity.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.AICharacterAdapter;
import e.memeimessage.app.adapter.AIChatCountrySpinnerAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.model.AIChatLanguage;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.NewChat;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;

import java.util.ArrayList;
import java.util.List;

public class AICharacterSelection extends Dialog implements AICharacterAdapter.AICharacterListener {

    private final RecyclerView charactersRecycler;
    private final Spinner charactersLanguages;
    /**
     * Kept for the listener callbacks, which start activities long after the constructor has
     * returned.
     */
    private Context context;
    private final AICharacterAdapter aiCharacterAdapter;


    public AICharacterSelection(@NonNull Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_ai_character_chat, null, false);
        charactersRecycler = contentView.findViewById(R.id.dialog_ai_characters_recycler);
        charactersLanguages = contentView.findViewById(R.id.dialog_ai_characters_languages);
        this.context = context;

        // A transparent window background lets only the inflated layout's own shape show, instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);

        // The dialog shows itself, so callers only construct it. The recycler and spinner are
        // wired right after, on the same thread, before the UI can run a layout pass.
        show();

        aiCharacterAdapter = new AICharacterAdapter(context, this);
        // Three characters per row; setHasFixedSize tells the recycler that adapter changes do not
        // alter its own size.
        charactersRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        charactersRecycler.setHasFixedSize(true);
        charactersRecycler.setAdapter(aiCharacterAdapter);

        populateCountrySpinner(context);


    }

    /**
     * The order of this list is the order in the spinner. A Spinner starts at position 0, so
     * English (US) is the language used until the user picks another. Each entry pairs a label, a
     * flag drawable and a locale code, and that code is what onCharacterSelected forwards.
     */
    private void populateCountrySpinner(Context context) {
        List<AIChatLanguage> list = new ArrayList<>();
        list.add(new AIChatLanguage("English (US)", R.drawable.ic_flag_us, "en-US"));
        list.add(new AIChatLanguage("Filipino", R.drawable.ic_flag_ph, "fil-PH"));
        list.add(new AIChatLanguage("Russian", R.drawable.ic_flag_ru, "ru-RU"));

        list.add(new AIChatLanguage("Portuguese", R.drawable.ic_flag_br, "pt-BR"));
        list.add(new AIChatLanguage("Indonesian", R.drawable.ic_flag_id, "id-ID"));
        list.add(new AIChatLanguage("Arabic", R.drawable.ic_flag_sa, "ar-SA"));
        list.add(new AIChatLanguage("German", R.drawable.ic_flag_de, "de-DE"));
        list.add(new AIChatLanguage("Spanish", R.drawable.ic_flag_es, "es-ES"));
        list.add(new AIChatLanguage("French", R.drawable.ic_flag_fr, "fr-FR"));
        list.add(new AIChatLanguage("Italian", R.drawable.ic_flag_it, "it-IT"));


        AIChatCountrySpinnerAdapter adapter = new AIChatCountrySpinnerAdapter(context, list);
        charactersLanguages.setAdapter(adapter);

    }

    @Override
    public void onNewCharacter() {
        // The editor is told the character type is AI through the type extra, and an id extra is
        // always supplied.
        context.startActivity(new Intent(context, LocalChatProfileEdit.class)
                .putExtra(IntentData.EXTRA_CHARACTER_TYPE, Conversation.CHARACTER_TYPE_AI)
                .putExtra(IntentData.EXTRA_CHARACTER_ID, ""));


        dismiss();
    }

    @Override
    public void onCharacterSelected(MemeiContact memeiContact) {
        // The cast holds because populateCountrySpinner only adds AIChatLanguage items. The list
        // is never empty, so getSelectedItem has a value here.
        String languageCode = ((AIChatLanguage) charactersLanguages.getSelectedItem()).getLocaleCode();

        Intent intent = new Intent(context, NewChat.class);
        intent.putExtra(IntentData.EXTRA_NEW_CHAT_TYPE, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
        intent.putExtra(IntentData.EXTRA_AI_CHAT_LANGUAGE_SELECTED, languageCode);
        // putExtra accepts the contact only because MemeiContact is Serializable or Parcelable.
        // The chat screen reads it back under this key.
        intent.putExtra(IntentData.EXTRA_AI_CHARACTER_SELECTED, memeiContact);
        context.startActivity(intent);
        // Dismissing after startActivity closes the dialog once the chat screen has been
        // requested.
        dismiss();
    }
}
