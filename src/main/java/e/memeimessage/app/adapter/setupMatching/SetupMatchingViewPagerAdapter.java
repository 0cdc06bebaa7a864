/*
 * Supplies the three pages of a pager that edit one MemeiMatchingCharacter: positions 0 and 2 show
 * character settings, and position 1 shows discovery preferences. setMatchingCharacter loads the
 * character and clears the change flag. Edits made on a page replace the stored character or its
 * preferences and raise isDataChanged, which the host reads to decide whether anything changed.
 * Avatar and gallery requests are forwarded to the host's SetupMatchingViewPagerEvents. Pages
 * bound before a character exists stay unfilled until setMatchingCharacter triggers a rebind.
 */
package e.memeimessage.app.adapter.setupMatching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.util.MatchingUtils;

import java.util.HashMap;
import java.util.Map;

public class SetupMatchingViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes; getItemViewType and onCreateViewHolder must agree on them.
     */
    int CHARACTER_SETTINGS = 0x01;
    int DISCOVERY_SETTINGS = 0x02;

    private Context context;
    private MemeiMatchingCharacter matchingCharacter;
    private SetupMatchingViewPagerEvents setupMatchingViewPagerEvents;
    /**
     * Keyed by adapter position. Each bind replaces that position's entry with the holder just
     * bound.
     */
    private HashMap<Integer, RecyclerView.ViewHolder> viewHolderHashMap = new HashMap<>();
    private String selectedLocalCharacter = "";

    public SetupMatchingViewPagerAdapter(Context context, SetupMatchingViewPagerEvents setupMatchingViewPagerEvents) {
        this.context = context;
        this.setupMatchingViewPagerEvents = setupMatchingViewPagerEvents;
    }

    public MemeiMatchingCharacter getMatchingCharacter() {
        return matchingCharacter;
    }

    public void setMatchingCharacter(MemeiMatchingCharacter matchingCharacter, String selectedLocalCharacter) {
        this.matchingCharacter = matchingCharacter;
        this.selectedLocalCharacter = selectedLocalCharacter;
        // Freshly loaded data counts as unchanged. notifyDataSetChanged then rebinds every page
        // with the new character.
        isDataChanged = false;
        notifyDataSetChanged();
    }

    private boolean isDataChanged = false;

    public boolean isDataChanged() {
        return this.isDataChanged;
    }

    public void setDataChanged() {
        isDataChanged = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type other than DISCOVERY_SETTINGS, including any unknown code, produces a
        // character page.
        if(viewType ==  DISCOVERY_SETTINGS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_discovery_settings, parent, false);
            return new DiscoverySettings(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_setup_character, parent, false);
        return new CharacterSettings(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewHolderHashMap.put(position, holder);
        // the discovery page sits at position 1, all other positions show character settings
        if(position != 1) {
            // The cast holds because getItemViewType returns the character type for every position
            // except 1.
            CharacterSettings characterSettings = (CharacterSettings)holder;
            // Without a character the page is left as it is. Nothing is filled in until
            // setMatchingCharacter runs.
            if(this.matchingCharacter != null) {
                characterSettings.setCharacterSettings(this.matchingCharacter, selectedLocalCharacter, new CharacterSettings.CharacterSettingsEvents() {
                    @Override
                    public void onSettingsChanged(MemeiMatchingCharacter matchingCharacter) {
                        // The page reports a whole character object, which replaces the stored one
                        // rather than being merged into it.
                        SetupMatchingViewPagerAdapter.this.matchingCharacter = matchingCharacter;
                        SetupMatchingViewPagerAdapter.this.isDataChanged = true;
                    }

                    @Override
                    public void requestCustomAvatar() {
                        setupMatchingViewPagerEvents.requestCustomAvatar();
                    }

                    @Override
                    public void requestGalleryImage(boolean isAdd) {
                        setupMatchingViewPagerEvents.requestGalleryImage(isAdd);
                    }
                });
            }
        }
        else {
            DiscoverySettings discoverySettings = (DiscoverySettings)holder;
            if(this.matchingCharacter != null) {
                Map<String, Long> preferences = this.matchingCharacter.getMatchingPreferences();
                // A character with no preferences receives the defaults. It is marked changed so
                // the host sees that the filled-in defaults have not been saved yet.
                if(preferences == null) {
                    preferences = MatchingUtils.getDefaultDiscoveryPreferences();
                    this.matchingCharacter.setMatchingPreferences(preferences);
                    this.isDataChanged = true;
                }
                
                discoverySettings.setDiscoverySettings(preferences, new DiscoverySettings.PreferenceSettingsEvents() {
                    @Override
                    public void onSettingsChanged(Map<String, Long> preferences) {
                        // The reported map is stored back on whichever character is current when
                        // the callback fires.
                        SetupMatchingViewPagerAdapter.this.matchingCharacter.setMatchingPreferences(preferences);
                        SetupMatchingViewPagerAdapter.this.isDataChanged = true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the position check in onBindViewHolder, or the casts there fail.
        if(position == 1)
            return DISCOVERY_SETTINGS;

        return CHARACTER_SETTINGS;
    }

    @Override
    public int getItemCount() {
        // The page count is fixed at three, whether or not a character has been set.
        return 3;
    }

    /**
     * Implemented by the host, which handles the image requests a character page cannot handle
     * itself.
     */
    public interface SetupMatchingViewPagerEvents {
        void requestCustomAvatar();
        void requestGalleryImage(boolean isAdd);
        void onSettingsChanged();
    }
}
