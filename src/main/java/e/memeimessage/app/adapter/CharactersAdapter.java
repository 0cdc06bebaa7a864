/*
 * Lists characters of one characterType from MemeiDB, either as a gallery page or as up to 100
 * search matches. What a tap does depends on the mode. In view mode it opens LocalChatProfileEdit
 * for that character. In selection mode it toggles a single selection and reports the profile, or
 * null on deselect. Otherwise it simply reports the tapped profile. View mode is checked first, so
 * it wins when both flags are set, and setSelection also lets callers set selectedIndex directly.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.ProfileViewHolder;
import e.memeimessage.app.constants.AppConstants;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class CharactersAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

    public interface ProfileAdapterEvents {
        void onCharacterPress(MemeiContact profile, int index);
    }

    private final Context context;
    private ArrayList<MemeiContact> profiles;
    private ProfileAdapterEvents events;
    /**
     * -1 means no selection; it is compared with each bound position to mark the selected row.
     */
    private int selectedIndex = -1;
    private Boolean isSelectionMode;
    private Boolean isViewMode;
    private int characterType;

    public CharactersAdapter(Context context, int characterType, ProfileAdapterEvents events) {
        this.context = context;
        this.profiles = new ArrayList<>();
        this.events = events;
        isSelectionMode = false;
        isViewMode = false;
        this.characterType = characterType;
    }

    /**
     * Loads one page starting at offset skip, at most IN_APP_GALLERY_MAX_ITEMS long, and replaces
     * the current list rather than appending to it.
     */
    public void loadProfiles(int skip) {
        ArrayList<MemeiContact> characters = MemeiDB.getInstance().getCharacterByName("", characterType, skip, AppConstants.IN_APP_GALLERY_MAX_ITEMS);
        this.profiles.clear();
        this.profiles.addAll(characters);
        notifyDataSetChanged();
    }

    public void setProfiles(ArrayList<MemeiContact> profiles) {
        this.profiles.clear();
        this.profiles.addAll(profiles);
        notifyDataSetChanged();
    }

    /**
     * A search always starts at offset 0 and is capped at 100 results, replacing whatever page was
     * shown.
     */
    public void queryProfiles(String search) {
        ArrayList<MemeiContact> characters = MemeiDB.getInstance().getCharacterByName(search, characterType, 0, 100);
        this.profiles.clear();
        this.profiles.addAll(characters);
        notifyDataSetChanged();
    }

    public void setSelection(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }


    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_gallery, parent, false);
        ProfileViewHolder viewHolder = new ProfileViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        position = holder.getAdapterPosition();
        final int clicked = position;
        final MemeiContact profile = profiles.get(position);

        holder.bindProfile(profile, selectedIndex == clicked);

        // The listener reads isViewMode and isSelectionMode when the tap happens, so the setters
        // below take effect on the next tap without a rebind.
        holder.itemView.setOnClickListener(view -> {
            if (isViewMode) {
                Intent local = new Intent(context, LocalChatProfileEdit.class);
                local.putExtra(IntentData.EXTRA_CHARACTER_ID, profile.getId());
                context.startActivity(local);
            } else if (isSelectionMode) {
                // Tapping the selected row clears it and reports null. Tapping another row selects
                // it, reports the profile, and redraws all rows so the old one is unmarked.
                if (this.selectedIndex == clicked) {
                    this.selectedIndex = -1;
                    events.onCharacterPress(null, clicked);
                    notifyItemChanged(clicked);
                } else {
                    this.selectedIndex = clicked;
                    events.onCharacterPress(profile, clicked);
                    notifyDataSetChanged();
                }
                notifyItemChanged(clicked);
            } else {
                // Outside both modes no selection state is kept; each tap only reports the profile
                // and its index.
                events.onCharacterPress(profile, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public void setViewMode(boolean isViewMode) {
        this.isViewMode = isViewMode;
    }

    public void setSelectionMode(Boolean selectionMode) {
        isSelectionMode = selectionMode;
    }

}
