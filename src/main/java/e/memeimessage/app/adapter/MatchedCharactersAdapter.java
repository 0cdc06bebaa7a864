/*
 * Lists matched characters and passes a tapped character to the MatchedCharactersEvents callback
 * given to the constructor. The list starts empty and is filled by setProfiles.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.MatchedProfileViewHolder;
import e.memeimessage.app.model.MemeiMatchingCharacter;

import java.util.ArrayList;

public class MatchedCharactersAdapter extends RecyclerView.Adapter<MatchedProfileViewHolder> {

    private final Context context;
    private MatchedCharactersEvents events;
    private ArrayList<MemeiMatchingCharacter> profiles;

    public MatchedCharactersAdapter(Context context, MatchedCharactersEvents events) {
        this.context = context;
        profiles = new ArrayList<>();
        this.events = events;
    }

    public void setProfiles(ArrayList<MemeiMatchingCharacter> profiles) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not change what is displayed until setProfiles is called again.
        this.profiles.clear();
        this.profiles.addAll(profiles);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MatchedProfileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_matched_character, viewGroup, false);
        return new MatchedProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchedProfileViewHolder matchedProfileViewHolder, int i) {
        MemeiMatchingCharacter person = profiles.get(i);
        matchedProfileViewHolder.bindProfile(person);
        // The listener captures the character bound to this row. A recycled row gets a new
        // listener on its next bind, so a tap always reports what the row currently shows.
        matchedProfileViewHolder.itemView.setOnClickListener((View view) -> events.onCharacterPress(person));
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Implemented by the screen that hosts the list, to react when a matched character is tapped.
     */
    public interface MatchedCharactersEvents {
        void onCharacterPress(MemeiMatchingCharacter person);
    }
}
