/*
 * Compound view that shows a horizontal list of matched characters fetched from UserController,
 * and hides itself and its title when there are none. Its adapter reports taps back to this view
 * through MatchedCharactersEvents. A tap opens MatchingDiscovery for that character once
 * UIUtils.checkMemberShip runs the supplied action. The list loads once during construction and
 * can be reloaded by calling populateProfiles again.
 */
package e.memeimessage.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.MatchedCharactersAdapter;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.screens.matchingCharacter.MatchingDiscovery;
import e.memeimessage.app.util.UIUtils;

public class MatchedCharacters extends FrameLayout implements MatchedCharactersAdapter.MatchedCharactersEvents {

    // View
    @BindView(R.id.component_matched_characters_recycler)
    RecyclerView charactersRecycler;
    @BindView(R.id.component_matched_characters_layout)
    LinearLayout charactersLayout;
    @BindView(R.id.component_matched_characters_message_title)
    TextView messagesTitle;

    // Adapter
    private MatchedCharactersAdapter adapter;

    // Data Controller
    private UserController userController;

    @SuppressLint("ClickableViewAccessibility")
    public MatchedCharacters(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come before ButterKnife.bind, because binding looks up the annotated
        // views inside this inflated layout.
        inflate(context, R.layout.component_one_sidded_matches, this);
        ButterKnife.bind(this);

        userController = UserController.getInstance();
        // This view is passed as the adapter's event listener, so taps end up in onCharacterPress.
        adapter = new MatchedCharactersAdapter(context, this);
        charactersRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        charactersRecycler.setAdapter(adapter);

        populateProfiles();
    }

    /**
     * Results arrive through a callback. An empty list hides both the container and the messages
     * title, and any other size shows them. The adapter is then refreshed in full.
     */
    public void populateProfiles(){
        userController.getMatchedCharacters(list -> {
            charactersLayout.setVisibility(list.size() == 0 ? GONE : VISIBLE);
            messagesTitle.setVisibility(list.size() == 0 ? GONE : VISIBLE);

            adapter.setProfiles(list);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onCharacterPress(MemeiMatchingCharacter character) {
        // The activity launch is handed to checkMemberShip as a callback rather than run directly.
        UIUtils.checkMemberShip(getContext(),() ->{
            Intent matchActivity = new Intent(getContext(), MatchingDiscovery.class);
            // Only the character's uid travels in the intent, under
            // EXTRA_LIST_MATCHED_CHARACTER_ID.
            matchActivity.putExtra(IntentData.EXTRA_LIST_MATCHED_CHARACTER_ID, character.getUid());
            getContext().startActivity(matchActivity);
        });
    }
}
