/*
 * Lists conversation viewer invites for a user, each row keyed by its conversation id. The
 * constructor subscribes to ConversationController.getViewerInvites, and every delivery replaces
 * the whole list. Accepting a row opens RemoteChat directly. Declining removes the row locally and
 * calls declineViewerInvitation on the controller.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.ConversationViewHolder;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.screens.chat.remote.RemoteChat;

import java.util.ArrayList;

public class ConversationsViewerInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private ArrayList<String> invites = new ArrayList<>();
    private ConversationController conversationController;
    private Context mContext;

    public ConversationsViewerInviteAdapter(Context context, String uuid) {
        this.mContext = context;
        this.conversationController = ConversationController.getInstance();

        // Each delivery notifies removal of the old count, then insertion of the new one; e.g. 4
        // old invites and 1 new one give a removal of range (0, 4), then an insertion of range (0,
        // 1).
        conversationController.getViewerInvites(uuid, conversationInvites -> {
            int previousSize = invites.size();
            invites.clear();
            this.notifyItemRangeRemoved(0, previousSize);

            invites.addAll(conversationInvites);
            this.notifyItemRangeInserted(0, conversationInvites.size());
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View layoutView = layoutInflater.inflate(R.layout.item_conversation, viewGroup, false);
        return new ConversationViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        ConversationViewHolder conversationViewHolder = (ConversationViewHolder) viewHolder;
        String conversationId = this.invites.get(position);
        // Binds the swipe layout's state under the conversation id, then locks dragging and hides
        // the selection control, so rows only offer accept or decline.
        viewBinderHelper.bind(conversationViewHolder.swipeRevealLayout, conversationId);
        conversationViewHolder.swipeRevealLayout.setLockDrag(true);
        conversationViewHolder.conversationSelect.setVisibility(View.GONE);


        // Passes true as the second argument to inviteBind, where the plain invite adapter passes
        // false.
        conversationViewHolder.inviteBind(conversationId, true, new ConversationViewHolder.InviteCallback() {
            @Override
            public void onAccept(String conversationId) {
                // No membership check is made here; the chat opens at once with the id under the
                // "conversationID" extra.
                Intent intent = new Intent(mContext, RemoteChat.class);
                intent.putExtra("conversationID", conversationId);
                mContext.startActivity(intent);
            }

            @Override
            public void onDecline(String conversationId) {
                // the bound position goes stale once earlier items are removed
                int currentPosition = conversationViewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    invites.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                }

                // Declines on the controller whether or not the row was still bound when tapped.
                conversationController.declineViewerInvitation(conversationId);

            }
        });

    }

    @Override
    public int getItemCount() {
        return invites.size();
    }
}
