/*
 * Shows the AI characters stored in MemeiDB, followed by one placeholder entry that acts as an
 * "add" tile. fetchContacts rebuilds the list and refreshes the view, and the constructor calls it
 * once. Each bound row's tap goes to the listener: an entry with an empty id triggers
 * onNewCharacter, and any other entry triggers onCharacterSelected. The view holder uses the same
 * empty-id test to choose between showing the add icon and showing the avatar with its name.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class AICharacterAdapter extends RecyclerView.Adapter<AICharacterAdapter.AICharacterViewHolder> {

    /**
     * Callbacks fired when a row is tapped; the host that builds the adapter supplies the
     * implementation.
     */
    public interface AICharacterListener {
        void onNewCharacter();

        void onCharacterSelected(MemeiContact character);
    }

    private Context context;
    private AICharacterListener aiCharacterListener;
    private ArrayList<MemeiContact> characters;

    public AICharacterAdapter(Context context, AICharacterListener listener) {
        this.aiCharacterListener = listener;
        characters = new ArrayList<>();
        fetchContacts();
    }

    /**
     * The list is cleared first so that repeated calls don't duplicate entries, and the
     * placeholder is appended last so it sits after the stored characters. With 3 stored
     * characters, getItemCount becomes 4 and position 3 is the add tile.
     */
    public void fetchContacts() {
        this.characters.clear();
        MemeiDB memeiDB = MemeiDB.getInstance();
        // The placeholder is told apart from real characters only by TextUtils.isEmpty(getId()),
        // both in the click handler and in bindCharacter.
        MemeiContact dummyCharacter = new MemeiContact();
        this.characters.addAll(memeiDB.getAllAICharacters());
        this.characters.add(dummyCharacter);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AICharacterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_character, parent, false);
        AICharacterAdapter.AICharacterViewHolder viewHolder = new AICharacterAdapter.AICharacterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AICharacterViewHolder holder, int position) {
        MemeiContact character = characters.get(position);
        holder.bindCharacter(character);
        // The handler captures this position's character, and a new handler is set on every bind
        // so a recycled view doesn't keep an old character.
        holder.itemView.setOnClickListener(view -> {
            if (TextUtils.isEmpty(character.getId()))
                aiCharacterListener.onNewCharacter();
            else
                aiCharacterListener.onCharacterSelected(character);
        });
    }

    @Override
    public int getItemCount() {
        return characters.size();
    }

    public static class AICharacterViewHolder extends RecyclerView.ViewHolder {
        public ImageView characterAdd;
        public ImageView characterImage;
        public TextView characterName;

        public AICharacterViewHolder(@NonNull View itemView) {
            super(itemView);
            this.characterAdd = (ImageView) itemView.findViewById(R.id.item_ai_character_add);
            this.characterImage = (ImageView) itemView.findViewById(R.id.item_ai_character_image);
            this.characterName = (TextView) itemView.findViewById(R.id.item_ai_character_name);
        }

        public void bindCharacter(MemeiContact character) {
            // Both images are hidden first because holders are recycled; each branch then reveals
            // only the view it needs.
            this.characterAdd.setVisibility(View.GONE);
            this.characterImage.setVisibility(View.GONE);

            if (TextUtils.isEmpty(character.getId())) {
                this.characterAdd.setVisibility(View.VISIBLE);
                this.characterName.setText("");
            } else {
                this.characterName.setText(character.getName());

                String avatar = character.getImage();
                this.characterImage.setVisibility(View.VISIBLE);

                // Clearing the image when the avatar is null stops a recycled row from still
                // showing the previous character's picture.
                if (avatar != null)
                    Glide
                            .with(this.characterImage.getContext())
                            .load(avatar)
                            .into(this.characterImage);
                else
                    Glide.with(this.characterImage.getContext()).clear(this.characterImage);
            }
        }
    }
}
