/*
 * Shows user search results for inviting, one row per user, and reports the tapped user to a
 * listener. The caller owns the result list and hands it in at construction. Each bind lets the
 * holder's bindSearchUser fill the row, then sets a click handler on the row's layout.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.InviteSearchUserViewHolder;
import e.memeimessage.app.model.MemeiUser;

import java.util.ArrayList;

public class InviteSearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MemeiUser> searchUsers;
    private Context mContext;
    private InviteSearchUserAdapter.InviteSearchEvents events;

    public InviteSearchUserAdapter(Context mContext, ArrayList<MemeiUser> searchUsers, InviteSearchEvents pEvents) {
        // Stores the caller's list without copying. The caller must notify this adapter after
        // changing it, or rows and counts go stale.
        this.searchUsers = searchUsers;
        this.mContext = mContext;
        events = pEvents;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_search_invite_user, viewGroup, false);
        return new InviteSearchUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        InviteSearchUserViewHolder holder = (InviteSearchUserViewHolder) viewHolder;
        MemeiUser mUser = searchUsers.get(position);

        holder.bindSearchUser(mUser);
        // The handler is set on the holder's layout view, not the item view, so only that area
        // reacts to taps.
        holder.layout.setOnClickListener(v -> events.onSelect(mUser));
    }

    @Override
    public int getItemCount() {
        return searchUsers.size();
    }

    public interface InviteSearchEvents {
        void onSelect(MemeiUser selectedUser);
    }
}
