/*
 * Hosts a nested three-column staggered grid of characters inside a list row. The grid and its
 * CharactersAdapter are built once in the constructor for the general character type. Tapping a
 * character opens LocalChatProfileEdit with that character's id. loadProfiles passes a chatroom id
 * through to the adapter to fill the grid.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharactersAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;

public class CharactersGalleryHolder extends RecyclerView.ViewHolder {

    private RecyclerView charactersRecycler;
    private Context context;
    private CharactersAdapter charactersAdapter;

    public CharactersGalleryHolder(@NonNull View itemView) {
        super(itemView);

        charactersRecycler = itemView.findViewById(R.id.page_profiles_gallery_recycler);
        context = itemView.getContext();

        // Starts the editor from the item view's context, passing only the character id as the
        // extra.
        charactersAdapter = new CharactersAdapter(context, Conversation.CHARACTER_TYPE_GENERAL, (profile, position) -> {

            Intent localProfileEditIntent = new Intent(context, LocalChatProfileEdit.class);
            localProfileEditIntent.putExtra(IntentData.EXTRA_CHARACTER_ID, profile.getId());
            context.startActivity(localProfileEditIntent);
        });
        // Three columns stacked vertically. LinearLayoutManager.VERTICAL has the same value as the
        // staggered manager's own constant.
        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        charactersRecycler.setLayoutManager(llm);
        charactersRecycler.setAdapter(charactersAdapter);
    }

    public void loadProfiles(int chatroomId) {
        // Delegates to the adapter, which is shared across binds because it is created once per
        // holder.
        charactersAdapter.loadProfiles(chatroomId);
    }
}
