/*
 * Shows one conversation user as a row with their name and a pending marker; bindRealUser fills
 * both from a MemeiConvUser.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiConvUser;

public class RealUserViewHolder extends RecyclerView.ViewHolder {
    public TextView userName;
    public Button pending;

    public RealUserViewHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.item_real_user_name);
        pending = itemView.findViewById(R.id.item_real_user_status);

    }

    public void bindRealUser(MemeiConvUser convUser) {
        userName.setText(convUser.getName());

        // getStatus must not return null, because equals is called on it. Any status other than
        // the pending constant uses GONE, which also removes the button's space from the layout.
        if (convUser.getStatus().equals(Conversation.CONVERSATION_USER_STATUS_PENDING))
            pending.setVisibility(View.VISIBLE);
        else
            pending.setVisibility(View.GONE);

    }
}
