/*
 * Shows a friends gallery as a nested three-column, vertical staggered grid inside one row of an
 * outer list, and passes taps on a friend back to the caller through FriendsGalleryEvents.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.FriendsAdapter;
import e.memeimessage.app.model.MemeiUser;

import java.util.ArrayList;

public class FriendsGalleryHolder extends RecyclerView.ViewHolder {
    private RecyclerView friendsRecycler;
    private Context context;
    private FriendsAdapter friendsAdapter;

    public FriendsGalleryHolder(View itemView) {
        super(itemView);
        friendsRecycler = itemView.findViewById(R.id.page_profiles_gallery_recycler);
        context = itemView.getContext();
    }

    /**
     * Each call builds a new adapter and layout manager and replaces the old ones, so rebinding
     * swaps in the new list and listener instead of adding to the previous ones.
     */
    public void setFriends(ArrayList<MemeiUser> friendsGallery, FriendsGalleryEvents events) {
        friendsAdapter = new FriendsAdapter(context, friend -> {
            events.onFriendPress(friend);
        });
        friendsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        friendsRecycler.setAdapter(friendsAdapter);
        friendsAdapter.setFriends(friendsGallery);
    }

    public interface FriendsGalleryEvents {
        void onFriendPress(MemeiUser friend);
    }
}
