/*
 * Shows the locally stored conversations from MemeiDB as swipeable rows that support deleting,
 * multi-selection and opening a chat. The list is read from the database when the adapter is built
 * and read again by refreshData. The selections map is shared by the per-row click handlers,
 * selectAllConvs and deleteSelectedConversation. Each bind asks the database for the
 * conversation's participants and last message, then sets click handlers that open the AI, help,
 * group or single chat screen, or a replay screen. Selection checkboxes appear only after
 * changeSelectionMode(true).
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
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.AIChat;
import e.memeimessage.app.screens.chat.HelpChat;
import e.memeimessage.app.screens.chat.local.group.LocalGroupChat;
import e.memeimessage.app.screens.chat.local.single.LocalSingleChat;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to open only one row at a time, so swiping a row open closes any other open row.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final MemeiDB dbHelper;
    private Context mContext;
    private ArrayList<MemeiConversation> conversationList = new ArrayList<>();
    private boolean isSelectionMode;
    /**
     * Maps conversation id to the list index the row had when it was selected. Deletion only looks
     * at the keys, so a stale index does no harm.
     */
    private HashMap<String, Integer> selections;

    public LocalConversationsAdapter(Context context) {
        mContext = context;
        isSelectionMode = false;
        selections = new HashMap<>();
        dbHelper = MemeiDB.getInstance();
        viewBinderHelper.setOpenOnlyOne(true);
        // Stable ids come from getItemId, which parses each conversation id as a long, so every id
        // must be a numeric string.
        setHasStableIds(true);
        conversationList = dbHelper.getLocalConversations();

    }

    public void refreshData() {
        conversationList = dbHelper.getLocalConversations();
        notifyDataSetChanged();
    }

    public void changeSelectionMode(boolean toggleValue) {
        isSelectionMode = toggleValue;
        // Switching the mode on keeps earlier selections, and switching it off drops them. The
        // full rebind then shows or hides every checkbox.
        if (!toggleValue) selections = new HashMap<>();
        notifyDataSetChanged();
    }

    public void selectAllConvs() {
        // Starts a fresh map so that only ids still in the list are selected. With three
        // conversations the map becomes {id0: 0, id1: 1, id2: 2}.
        selections = new HashMap<>();
        for (int i = 0; i < conversationList.size(); i++) {
            selections.put(conversationList.get(i).getId(), i);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, Integer> getSelections() {
        return selections;
    }

    /**
     * Removes each selected conversation from the list, the map and the database, and notifies
     * each removal one at a time so rows animate out.
     */
    public void deleteSelectedConversation() {
        for (int i = 0; i < conversationList.size(); i++) {
            MemeiConversation conv = conversationList.get(i);
            if (selections.containsKey(conv.getId())) {
                conversationList.remove(i);
                selections.remove(conv.getId());
                dbHelper.deleteConversation(conv.getId());
                notifyItemRemoved(i);
                // Removing an item shifts the later items down by one, so the same index is
                // checked again. For example, with [a, b, c] where a and b are selected, a goes at
                // i=0, i steps back to -1 and then to 0, and b is removed from index 0. Only c is
                // left.
                i--;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        final MemeiConversation currentConversation = conversationList.get(position);
        // Used only for drawing the checkbox. The click listener below checks the map again, so it
        // sees later changes.
        final boolean isSelected = selections.containsKey(currentConversation.getId());
        viewHolder.conversationSelect.setVisibility(isSelectionMode? View.VISIBLE: View.GONE);
        viewHolder.conversationSelect.setOnClickListener(view -> {
            if(selections.containsKey(currentConversation.getId())) {
                selections.remove(currentConversation.getId());
            } else {
                // Stores the position from bind time. notifyDataSetChanged rebinds every row,
                // which refreshes each checkbox to match the map.
                selections.put(currentConversation.getId(), position);
            }
            notifyDataSetChanged();
        });
        viewHolder.play.setVisibility(View.VISIBLE);
        // These two database reads run on every bind, on the thread that binds the row. The
        // participant list is also used later to check the group member limit.
        final ArrayList<MemeiConvUser> participants = dbHelper.getConversationUsers(currentConversation.getId());
        final MemeiMessage lastMessage = (MemeiMessage) dbHelper.getLastMessage(currentConversation.getId());
        viewHolder.bind(currentConversation, participants, isSelected, lastMessage, true);
        // Keys the swipe state by conversation id, so a recycled view shows the open or closed
        // state of the conversation it now displays.
        viewBinderHelper.bind(viewHolder.swipeRevealLayout, String.valueOf(currentConversation.getId()));
        // The click handler reads the row's current adapter position at the time of the tap.
        viewHolder.delete.setOnClickListener(view -> {
            int currentPosition = viewHolder.getAdapterPosition();
            // The row may be in the middle of removal or waiting for layout. In that case the tap
            // is ignored instead of removing the wrong item.
            if (currentPosition == RecyclerView.NO_POSITION) return;
            dbHelper.deleteConversation(currentConversation.getId());
            conversationList.remove(currentPosition);
            notifyItemRemoved(currentPosition);
            // Rebinds the rows after the removed one so their listeners pick up their new
            // positions.
            notifyItemRangeChanged(currentPosition, conversationList.size());
        });
        viewHolder.mViewContent.setOnClickListener(view -> {
            // While selection mode is on, tapping the row content does nothing. Selecting is done
            // only through the checkbox.
            if (!isSelectionMode) {
                // The stored type is a string, so the constant is turned into a string before
                // comparing. An AI conversation matches here before the id check below.
                if (currentConversation.getType().equals(String.valueOf(Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT))) {
                    Intent intent = new Intent(mContext, AIChat.class);
                    intent.putExtra("conversationID", String.valueOf(currentConversation.getId()));
                    intent.putExtra("isGrouped", currentConversation.isGrouped());
                    mContext.startActivity(intent);
                } else if (currentConversation.getId().equals(String.valueOf(1500))) {
                    Intent intent = new Intent(mContext, HelpChat.class);
                    intent.putExtra("conversationID", String.valueOf(currentConversation.getId()));
                    mContext.startActivity(intent);
                } else {
                    // A conversation with no more participants than the free limit opens directly.
                    // A larger one opens only through the callback given to
                    // UIUtils.checkMemberShip, and that callback goes to the same group or single
                    // screen.
                    boolean canOpenChat = participants.size() <= Subscriptions.FREE_GROUP_CHAT_MEMBER_LIMIT.intValue();
                    if (canOpenChat) {
                        final Class<?> destination = currentConversation.isGrouped() ? LocalGroupChat.class : LocalSingleChat.class;
                        Intent intent = new Intent(mContext, destination);
                        intent.putExtra("conversationID", String.valueOf(currentConversation.getId()));
                        mContext.startActivity(intent);
                    } else {
                        UIUtils.checkMemberShip(mContext, () -> {
                            final Class<?> destination = currentConversation.isGrouped() ? LocalGroupChat.class : LocalSingleChat.class;
                            Intent intent = new Intent(mContext, destination);
                            intent.putExtra("conversationID", String.valueOf(currentConversation.getId()));
                            mContext.startActivity(intent);
                        });
                    }
                }
            }
        });
        viewHolder.play.setOnClickListener(view -> {
            // The replay screen gets the raw id under the key "ID" and an integer speed of 1. The
            // chat screens instead receive the id under "conversationID".
            Intent intent = new Intent(mContext, currentConversation.isGrouped() ? RecordGroupChat.class : RecordChat.class);
            intent.putExtra("ID", currentConversation.getId());
            intent.putExtra("speed", 1);
            mContext.startActivity(intent);
        });
    }

    @Override
    public long getItemId(int position) {
        // Throws NumberFormatException if an id is not numeric. This value is also the stable id
        // that RecyclerView relies on.
        return Long.parseLong(conversationList.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }
}
