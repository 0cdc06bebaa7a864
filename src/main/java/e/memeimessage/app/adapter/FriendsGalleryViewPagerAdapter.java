/*
 * Splits a user's following or follower list into pages for a pager. Each page is one holder that
 * shows up to PROFILE_GALLERY_MAX_ITEMS profiles. loadFriends and loadFollowers both fill the same
 * shared list from UserController, so whichever answer arrives last decides what is shown. Each
 * success also reports the total to the listener. onBindViewHolder cuts the page's slice from that
 * list and hands it, with a click callback, to the holder; getItemCount turns the list size into a
 * page count.
 */
package e.memeimessage.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.FriendsGalleryHolder;
import e.memeimessage.app.constants.AppConstants;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiUser;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsGalleryViewPagerAdapter extends RecyclerView.Adapter<FriendsGalleryHolder> {

    private ArrayList<MemeiUser> profiles;

    private FriendsAdapterEvents events;
    public interface FriendsAdapterEvents {
        void onFriendsLoaded(int friendsCount);
        void onFollowersLoaded(int followersCount);
        void onFriendPress(MemeiUser user);
    }

    public FriendsGalleryViewPagerAdapter(FriendsAdapterEvents pEvents) {
        profiles = new ArrayList<>();
        events = pEvents;
    }

    public void loadFriends(String userId)
    {
        // Asks the controller for following profiles with an empty first argument and an empty
        // map. On failure the current list and pages stay as they were.
        UserController.getInstance().getFollowingProfiles("", userId, new HashMap<>(), new UserController.RemoteContactsCallBack() {
            @Override
            public void onSuccess(ArrayList<MemeiUser> pProfiles) {
                // Clears and refills the same list object instead of replacing it, then refreshes
                // every page before reporting the new count.
                profiles.clear();
                profiles.addAll(pProfiles);
                notifyDataSetChanged();

                events.onFriendsLoaded(profiles.size());
            }

            @Override
            public void onFailure(String error) {}
        });
    }

    public void loadFollowers(String userId)
    {
        UserController.getInstance().getFollowersProfiles("", userId, new HashMap<>(), new UserController.RemoteContactsCallBack() {
            @Override
            public void onSuccess(ArrayList<MemeiUser> pProfiles) {
                profiles.clear();
                profiles.addAll(pProfiles);
                notifyDataSetChanged();

                events.onFollowersLoaded(profiles.size());
            }

            @Override
            public void onFailure(String error) {}
        });
    }

    @NonNull
    @Override
    public FriendsGalleryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_profiles_gallery, viewGroup, false);
        return new FriendsGalleryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendsGalleryHolder holder, int position) {

        // Turns a page index into a slice of the list. With a page size of 6, page 1 starts at 6
        // and would end at 12.
        int startPosition = holder.getAdapterPosition() * AppConstants.PROFILE_GALLERY_MAX_ITEMS;
        int endPosition = startPosition + AppConstants.PROFILE_GALLERY_MAX_ITEMS;

        // Clamps the end to the list size for the last page. With 10 profiles, page 1 ends at 10
        // and holds items 6 to 9.
        if(endPosition > profiles.size() - 1)
            endPosition = profiles.size();

        // The slice is copied into a new list, so the holder does not keep a view onto this
        // adapter's list.
        holder.setFriends(new ArrayList<>(profiles.subList(startPosition, endPosition)), (user) -> events.onFriendPress(user));
    }

    @Override
    public int getItemCount() {
        // Rounds up so a partly filled last page still counts; 10 profiles at 6 per page give 2
        // pages, and an empty list gives 0.
        return (int)Math.ceil((double)profiles.size() / (double)AppConstants.PROFILE_GALLERY_MAX_ITEMS);
    }

}
