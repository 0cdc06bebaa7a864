/*
 * Lists pending conversation invites for a user, each row keyed by its conversation id. The
 * constructor subscribes to ConversationController.getInvites, and every delivery replaces the
 * whole list. ConversationViewHolder.inviteBind binds each row. Its callback either opens
 * RemoteChat after UIUtils.checkMemberShip, or removes the row and declines through the
 * controller.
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
import e.memeimessage.app.util.UIUtils;

import java.util.ArrayList;

public class ConversationsInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ties each row's swipe-reveal state to its conversation id so it survives view recycling.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private ArrayList<String> invites = new ArrayList<>();
    private ConversationController conversationController;
    private Context mContext;

    public ConversationsInviteAdapter(Context context, String uuid) {
        this.mContext = context;
        this.conversationController = ConversationController.getInstance();

        // Removal is notified for the old count and insertion for the new one; e.g. 3 old invites
        // and 2 new ones yield notifyItemRangeRemoved(0, 3), then notifyItemRangeInserted(0, 2).
        conversationController.getInvites(uuid, conversationInvites -> {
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
        viewBinderHelper.bind(conversationViewHolder.swipeRevealLayout, conversationId);
        // Dragging is locked and the selection control hidden, so invite rows can be neither
        // swiped open nor selected.
        conversationViewHolder.swipeRevealLayout.setLockDrag(true);
        conversationViewHolder.conversationSelect.setVisibility(View.GONE);


        // Passes false as the second argument, where the viewer-invite adapter passes true.
        conversationViewHolder.inviteBind(conversationId, false, new ConversationViewHolder.InviteCallback() {
            @Override
            public void onAccept(String conversationId) {
                // The chat opens only from within the UIUtils.checkMemberShip callback, carrying
                // the id under the "conversationID" extra.
                UIUtils.checkMemberShip(mContext, () -> {
                    Intent intent = new Intent(mContext, RemoteChat.class);
                    intent.putExtra("conversationID", conversationId);
                    mContext.startActivity(intent);
                });

            }

            @Override
            public void onDecline(String conversationId) {
                // the bound position goes stale once earlier items are removed
                int currentPosition = conversationViewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    invites.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                }

                // The controller is told to decline whether or not the row was still bound when
                // tapped.
                conversationController.declineInvitation(conversationId);

            }
        });

    }

    @Override
    public int getItemCount() {
        return invites.size();
    }
}
