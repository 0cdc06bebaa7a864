/*
 * Shows an invited user's name in a list row and exposes the uninvite button. bindInviteUser sets
 * only the name, so any click handling on unInvite has to be wired by whoever holds the holder.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiInviteUser;

public class InviteUserViewHolder extends RecyclerView.ViewHolder {

    public Button unInvite;
    public TextView userName;

    public InviteUserViewHolder(View itemView) {
        super(itemView);

        userName = itemView.findViewById(R.id.item_invite_user_name);
        unInvite = itemView.findViewById(R.id.item_invite_user_uninvite);
    }

    public void bindInviteUser(MemeiInviteUser user) {
        userName.setText(user.getUserName());
    }
}
