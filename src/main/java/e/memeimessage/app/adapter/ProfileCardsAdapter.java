/*
 * Supplies the cards of a swipeable stack of matching-character profiles, binding each card from
 * the list given to the constructor.
 */
package e.memeimessage.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.ProfileCardStackViewHolder;
import e.memeimessage.app.model.MemeiMatchingCharacter;

import java.util.ArrayList;

public class ProfileCardsAdapter extends RecyclerView.Adapter<ProfileCardStackViewHolder> {

    private ArrayList<MemeiMatchingCharacter> matchingCharacters;

    public ProfileCardsAdapter(ArrayList<MemeiMatchingCharacter> matchingCharacters) {
        // The list is kept as the same object, so changes made by the caller show up only after
        // the adapter is notified.
        this.matchingCharacters = matchingCharacters;
    }

    @NonNull
    @Override
    public ProfileCardStackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matching_profile_card, parent, false);
        return new ProfileCardStackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileCardStackViewHolder holder, int position) {
        // The character is looked up by the holder's adapter position, but bindProfile receives
        // the position argument.
        MemeiMatchingCharacter profile = matchingCharacters.get(holder.getAdapterPosition());
        holder.bindProfile(profile, position);
    }

    @Override
    public int getItemCount() {
        return matchingCharacters.size();
    }
}
