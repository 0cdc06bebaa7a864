/*
 * Shows the members of a conversation as plain rows in a picker, each with a name and a divider. A
 * listener gets the picked member and its index. The list is given once to the constructor and
 * kept as is. Each bind sets the row's name, shows or hides its divider and attaches a click
 * handler for that row.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;

import java.util.List;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.Myholder> {
    private final Context context;
    private final List<MemeiConvUser> myholder;
    private final MemberSelection Selection;

    public GroupMembersAdapter(Context context, List<MemeiConvUser> myholder, MemberSelection selection) {
        this.context = context;
        // Stores the caller's list directly. Changes to it must be followed by a notify call from
        // the owner to show up.
        this.myholder = myholder;
        Selection = selection;
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sender_dialog, parent, false);

        return new Myholder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder holder, int position) {
        MemeiConvUser sender = myholder.get(position);
        // Only the final row hides its divider. With 3 members, position 2 is last, because 3
        // equals 2 plus 1.
        boolean isLast = getItemCount() == position + 1;

        holder.senderName.setText(sender.getName());

        // A null or empty name shows the placeholder "Not Set" in place of the name written just
        // above.
        if (sender.getName() == null || sender.getName().isEmpty()) {
            holder.senderName.setText("Not Set");
        } else {
            holder.senderName.setText(sender.getName());
        }
        holder.senderDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);

        // Reports the position given to this bind along with the member, so the index matches the
        // list only while the list is unchanged.
        holder.itemView.setOnClickListener(v -> Selection.onMemberSelect(sender, position));
    }

    @Override
    public int getItemCount() {
        return myholder.size();
    }

    class Myholder extends RecyclerView.ViewHolder {
        TextView senderName;
        View senderDivider;


        public Myholder(@NonNull View itemView) {
            super(itemView);
            senderName = itemView.findViewById(R.id.item_sender_dialog_name);
            senderDivider = itemView.findViewById(R.id.item_sender_dialog_divider);
        }
    }

    public interface MemberSelection {
        void onMemberSelect(MemeiConvUser sender, int position);
    }
}
