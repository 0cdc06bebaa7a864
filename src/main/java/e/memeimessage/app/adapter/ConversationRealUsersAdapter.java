/*
 * Shows the real users of a conversation in a RecyclerView, with one RealUserViewHolder bound per
 * MemeiConvUser in the list.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.RealUserViewHolder;
import e.memeimessage.app.model.MemeiConvUser;

import java.util.ArrayList;

public class ConversationRealUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MemeiConvUser> memeiConvUsers;
    private Context mContext;

    /**
     * Keeps the caller's list object itself rather than a copy, so setData changes that same list
     * in place.
     */
    public ConversationRealUsersAdapter(Context context, ArrayList<MemeiConvUser> memeiConvUsers) {
        this.memeiConvUsers = memeiConvUsers;
        this.mContext = context;
    }

    /**
     * Replaces the whole contents with realUsers and redraws every row.
     */
    public void setData(ArrayList<MemeiConvUser> realUsers) {
        this.memeiConvUsers.clear();
        this.memeiConvUsers.addAll(realUsers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View layoutView = layoutInflater.inflate(R.layout.item_conversation_real_user, viewGroup, false);
        return new RealUserViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        RealUserViewHolder realUserViewHolder = (RealUserViewHolder) viewHolder;
        MemeiConvUser user = memeiConvUsers.get(i);
        // Users without an id are skipped, so the holder for that row is not bound to them.
        if (user.getId() == null) {
            return;
        }

        realUserViewHolder.bindRealUser(user);

    }

    @Override
    public int getItemCount() {
        return memeiConvUsers.size();
    }
}
