/*
 * Shows the locally stored remote conversations in a RecyclerView. It loads rows from the database
 * in refreshData and then fills each row asynchronously from the conversation controller with the
 * name, the members or managers, and the last message time. Each last-message callback re-sorts
 * the shared list, and several paths tell the host through ConversationAdapterInit that loading is
 * done. Selection mode keeps a map from conversation id to the position it had when selected. Bulk
 * delete and the swipe delete button both remove entries from the list and the local database. Row
 * ids are the numeric conversation ids, so every id must parse as a long.
 */
package e.memeimessage.app.adapter;

import android.app.Activity;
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
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.screens.chat.remote.RemoteChat;
import e.memeimessage.app.util.ConnectivityReceiver;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RemoteConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final MemeiDB dbHelper;
    private ArrayList<MemeiConversation> conversationList = new ArrayList<>();
    private Context mContext;
    private ConversationAdapterInit events;
    private boolean isSelectionMode;
    /**
     * Maps conversation id to its list position at the moment it was selected. It is replaced
     * rather than cleared when selection ends or all rows are selected, so a map obtained earlier
     * from getSelections keeps its old contents.
     */
    private HashMap<String, Integer> selections;
    private ConversationController conversationObserver;

    public RemoteConversationsAdapter(Context context, ConversationAdapterInit event) {
        this.events = event;
        mContext = context;
        isSelectionMode = false;
        selections = new HashMap<>();
        this.dbHelper = MemeiDB.getInstance();
        conversationObserver = ConversationController.getInstance();
        viewBinderHelper.setOpenOnlyOne(true);
        // Stable ids let RecyclerView match holders to conversations across notifyDataSetChanged;
        // getItemId supplies them from the conversation ids.
        this.setHasStableIds(true);
        // Hands this adapter to the controller's remote sync; the constructor itself loads no
        // rows.
        conversationObserver.syncRemoteConversations(this);
    }

    /**
     * Replaces the list with the database's remote conversations. With none, no row is ever bound,
     * so the ready callback is fired here instead of from onBindViewHolder.
     */
    public void refreshData() {
        conversationList = dbHelper.getRemoteConversations();
        notifyDataSetChanged();
        if (conversationList.size() == 0)
            events.onConversationsReady();
    }

    public void sortConversations() {
        // Copy taken before the in-place sort so that the old and new order can be compared with
        // equals.
        ArrayList<MemeiConversation> before = new ArrayList<>(conversationList);
        Collections.sort(conversationList);
        // A rebind registers the row's listeners again, which call back here: refresh only on a new order.
        if (!before.equals(conversationList))
            notifyDataSetChanged();
    }

    /**
     * Leaving selection mode drops all selections, while entering keeps any existing ones; either
     * way every row is rebound to show or hide its selector.
     */
    public void changeSelectionMode(boolean isSelectionMode) {
        this.isSelectionMode = isSelectionMode;
        if (!isSelectionMode)
            selections = new HashMap<>();
        notifyDataSetChanged();
    }

    public void selectAllConvs() {
        // Selects every row by id with its current index; for example, ids 7, 9 and 12 in that
        // order give {7=0, 9=1, 12=2}.
        selections = new HashMap<>();
        for (int i = 0; i < conversationList.size(); i++) {
            MemeiConversation memeiSMSConversation = conversationList.get(i);
            selections.put(memeiSMSConversation.getId(), i);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, Integer> getSelections() {
        return selections;
    }

    /**
     * Removes each selected conversation from the list, the selection map and the database,
     * notifying one removal at a time. After a removal the next item shifts into index i, so i
     * steps back to examine it. With [A,B,C] and A and B selected, A is removed at 0, then B moves
     * to 0 and is removed at 0 as well.
     */
    public void deleteSelectedConversation() {
        for (int i = 0; i < conversationList.size(); i++) {
            MemeiConversation memeiSMSConversation = conversationList.get(i);
            if (selections.containsKey(memeiSMSConversation.getId())) {
                conversationList.remove(i);
                selections.remove(memeiSMSConversation.getId());
                dbHelper.deleteConversation(memeiSMSConversation.getId());
                notifyItemRemoved(i);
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
        // Only ConversationViewHolder is ever created by onCreateViewHolder, so the cast holds for
        // every holder.
        ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
        MemeiConversation conversation = conversationList.get(position);
        boolean isSelected = selections.containsKey(conversation.getId());
        conversationViewHolder.conversationSelect.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        // The toggle stores the bind-time position and rebinds all rows so that isSelected is
        // recomputed for each of them.
        conversationViewHolder.conversationSelect.setOnClickListener(v -> {
            if (selections.containsKey(conversation.getId()))
                selections.remove(conversation.getId());
            else
                selections.put(conversation.getId(), position);
            notifyDataSetChanged();
        });
        conversationViewHolder.play.setVisibility(View.GONE);
        // Offline, binding the last row is the point at which readiness is reported.
        if (position == (conversationList.size() - 1) && !ConnectivityReceiver.isConnected())
            events.onConversationsReady();
        // Offline rows are first bound with no users, no last message and a placeholder name. The
        // name is written onto the shared conversation object, so it stays until a controller
        // callback sets it again.
        if (!ConnectivityReceiver.isConnected()) {
            ArrayList<MemeiConvUser> users = new ArrayList<MemeiConvUser>();
            conversation.setName("Need Connection");
            conversationViewHolder.bind(conversation, users, isSelected, null, false);
        }
        // The callbacks below keep this holder and position as they were at bind time, and bind
        // only while the holder still shows this conversation.
        conversationObserver.getConversation(conversation.getFireRef(), conv -> {
            conversation.setName(conv.getName());

            // Direct chats take their users from the managers callback below; other chats fetch
            // their users here and count as grouped when there is more than one.
            if (!conv.isDirectRemoteChat())
                conversationObserver.getConversationUsers(conversation.getFireRef(), users -> {
                    conversation.setGrouped(users.size() > 1);
                    conversationObserver.getLastMessage(conversation.getFireRef(), lastMessage -> {
                        // Each arriving last message re-sorts the whole list and refreshes every
                        // row when the order changes.
                        if (lastMessage != null)
                            conversation.setLastMessageTime(ConversationUtils.formatLastMessageTimeAsTimestamp(lastMessage.getMoment()));
                        sortConversations();
                        if (position == (conversationList.size() - 1))
                            events.onConversationsReady();
                        // getItemId on a holder returns the id it was last bound with; a holder
                        // bound to id 42 and then reused for id 57 drops the late result for 42.
                        if (conversationViewHolder.getItemId() == Long.parseLong(conversation.getId()))
                            conversationViewHolder.bind(conversation, users, isSelected, lastMessage, false);
                    });
                });
            conversationObserver.getConversationManagers(conversation.getFireRef(),
                    (conversationManagers, lastConversationManager) -> {
                        if (conv.isDirectRemoteChat()) {
                            conversation.setGrouped(false);
                            conversationObserver.getLastMessage(conversation.getFireRef(), lastMessage -> {
                                if (lastMessage != null)
                                    conversation.setLastMessageTime(ConversationUtils.formatLastMessageTimeAsTimestamp(lastMessage.getMoment()));
                                sortConversations();
                                if (position == (conversationList.size() - 1))
                                    events.onConversationsReady();
                                // A direct chat with no managers left is renamed before it is
                                // bound.
                                if (conversationManagers.size() == 0)
                                    conversation.setName("User Left");
                                if (conversationViewHolder.getItemId() == Long.parseLong(conversation.getId()))
                                    conversationViewHolder.bind(conversation, conversationManagers, isSelected, lastMessage, false);
                            });
                        }
                        if (conversationViewHolder.getItemId() == Long.parseLong(conversation.getId()))
                            conversationViewHolder.delete.setOnClickListener(v -> {
                                // Looks up the current index rather than the bind-time position,
                                // because sorting and earlier deletions can move the row; a
                                // negative index means the row is already gone.
                                int current = conversationList.indexOf(conversation);
                                if (current < 0)
                                    return;
                                dbHelper.deleteConversation(conversation.getId());
                                conversationList.remove(current);
                                notifyItemRemoved(current);
                                // Rebinds every row from the removed index onward so that their
                                // captured positions match the list again.
                                notifyItemRangeChanged(current, conversationList.size());
                                // With no managers the whole remote conversation is deleted;
                                // otherwise leaveConversation is called with the id of the last
                                // manager the callback reported.
                                if (conversationManagers.size() == 0) {
                                    conversationObserver.deleteConversation(conversation.getFireRef());
                                } else {
                                    conversationObserver.leaveConversation(lastConversationManager.getId());

                                }
                            });
                    });
        });
        // Opens the remote chat only outside selection mode and only when online. Offline it shows
        // a message, which needs mContext to be an Activity.
        conversationViewHolder.mViewContent.setOnClickListener(v -> {
            boolean isConnected = ConnectivityReceiver.isConnected();
            if (!isSelectionMode) {
                Intent intent = new Intent(mContext, RemoteChat.class);
                intent.putExtra("conversationID", String.valueOf(conversation.getId()));
                if (isConnected)
                    mContext.startActivity(intent);
                else
                    Notifier.showMessage("You are not connected to internet", false, (Activity) mContext);
            }
        });
        conversationViewHolder.play.setOnClickListener(v -> {
            // Grouped conversations open the group recorder and others the one-to-one recorder,
            // both at speed 1.
            Intent intent = new Intent(mContext, conversation.isGrouped() ? RecordGroupChat.class : RecordChat.class);
            intent.putExtra("ID", conversation.getId());
            intent.putExtra("speed", 1);
            mContext.startActivity(intent);
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids must be numeric strings; Long.parseLong throws NumberFormatException otherwise.
        return Long.parseLong(conversationList.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }

    /**
     * Host callback saying the list has finished loading. It can fire more than once, since
     * refreshData on an empty list and several bind paths each call it.
     */
    public interface ConversationAdapterInit {
        void onConversationsReady();
    }

}
