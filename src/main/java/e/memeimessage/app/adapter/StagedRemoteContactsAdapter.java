/*
 * Lists users staged for a remote conversation, each bound by InviteUserViewHolder with an action
 * button. The button's label defaults to Uninvite and can be changed with setActionButtonText.
 * Pressing it reports the row and the user's uid to InvitedUserEvents. The user list is the
 * caller's instance, not a copy.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.InviteUserViewHolder;
import e.memeimessage.app.model.MemeiInviteUser;

import java.util.ArrayList;

public class StagedRemoteContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MemeiInviteUser> memeiInviteUsers;
    private Context mContext;
    private InvitedUserEvents userEvents;
    private String actionButtonText;

    public StagedRemoteContactsAdapter(Context context, ArrayList<MemeiInviteUser> memeiInviteUsers, InvitedUserEvents events) {
        this.actionButtonText = "Uninvite";
        this.memeiInviteUsers = memeiInviteUsers;
        this.mContext = context;
        this.userEvents = events;
    }

    /**
     * Only affects rows bound afterwards; rows already on screen keep the old label until they are
     * rebound.
     */
    public void setActionButtonText(String actionButtonText) {
        this.actionButtonText = actionButtonText;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_invite_user, parent, false);
        return new InviteUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Takes the index from the holder rather than from the i parameter, and uses it both to
        // read the list and in the click callback.
        int position = viewHolder.getAdapterPosition();
        InviteUserViewHolder holder = (InviteUserViewHolder) viewHolder;
        MemeiInviteUser memeiInviteUser = memeiInviteUsers.get(position);
        holder.bindInviteUser(memeiInviteUser);
        holder.unInvite.setText(actionButtonText);
        // The button reports the bind-time position and the user's uid.
        holder.unInvite.setOnClickListener(v -> userEvents.onRemove(position, memeiInviteUser.getUid()));
    }

    @Override
    public int getItemCount() {
        return memeiInviteUsers.size();
    }

    public interface InvitedUserEvents {
        void onRemove(int i, String uid);
    }
}
