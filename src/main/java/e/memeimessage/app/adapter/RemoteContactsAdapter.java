/*
 * Lists the signed-in user's following or followers profiles so one can be picked. Each query
 * clears the list, shows the optional loader and asks UserController for profiles, passing the
 * exclusion map through. On success it swaps in the returned list; on failure the list stays empty
 * and the error is shown as a toast. Tapping a card hands its profile to the RemoteContactEvents
 * listener.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.ProfileViewHolder;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiUser;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteContactsAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

    private final Context context;
    private ArrayList<MemeiUser> profiles;
    private UserController userController;
    private RemoteContactEvents contactEvents;
    /**
     * Remembered search text; a null query reuses it, and it starts empty.
     */
    private String lastSearchQuery = "";
    /**
     * Passed unchanged to each request.
     */
    private HashMap<String, String> excludedList;

    public RemoteContactsAdapter(Context context,
                                 RemoteContactEvents contactEvents,
                                 HashMap<String, String> excludedList) {
        this.context = context;
        this.profiles = new ArrayList<>();
        this.userController = UserController.getInstance();
        this.contactEvents = contactEvents;
        this.excludedList = excludedList;
    }

    public void queryFollowingProfiles(String query, ProgressBar loader) {
        // lastSearchQuery is never null, so the check below always passes, even when the query was
        // null.
        query = query == null? lastSearchQuery: query;
        if (query != null) {
            lastSearchQuery = query;
        }
        // Clearing first removes the old results while the request runs.
        profiles.clear();
        notifyDataSetChanged();
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
        userController.getFollowingProfiles(query, AuthController.getInstance().getUID(), excludedList, new UserController.RemoteContactsCallBack() {
            @Override
            public void onSuccess(ArrayList<MemeiUser> users) {
                // This replaces the list reference, so a list obtained earlier from getAllProfiles
                // no longer reflects the adapter.
                profiles = users;
                notifyDataSetChanged();
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(String error) {
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void queryFollowersProfiles(String query, ProgressBar loader) {
        // Same flow as queryFollowingProfiles, but against followers.
        query = query == null? lastSearchQuery: query;
        if (query != null) {
            lastSearchQuery = query;
        }
        profiles.clear();
        notifyDataSetChanged();
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
        userController.getFollowersProfiles(query, AuthController.getInstance().getUID(), excludedList, new UserController.RemoteContactsCallBack() {
            @Override
            public void onSuccess(ArrayList<MemeiUser> users) {
                profiles = users;
                notifyDataSetChanged();
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(String error) {
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the live list, not a copy; it is replaced on each successful query.
     */
    public ArrayList<MemeiUser> getAllProfiles() {
        return profiles;
    }


    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_profile_gallery, parent, false);
        return new ProfileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // get the data model based on position
        MemeiUser profile = profiles.get(position);

        // bind the profile to this view holder
        holder.bindUserProfile(profile);

        // Each bind resets the listener, so a recycled card reports the profile it currently
        // shows.
        holder.profileCard.setOnClickListener(v -> contactEvents.onSelect(profile));
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }


    public interface RemoteContactEvents {
        void onSelect(MemeiUser user);
    }
}
