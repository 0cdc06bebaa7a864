/*
 * Lists SMS threads from the local SMS database in a sorted, paged RecyclerView. refreshData
 * reloads page 0 and fetchNextPage appends later pages, and each of them re-sorts the whole list.
 * The thread id serves as the stable item id and the swipe-reveal key, and in string form as the
 * selection key. Deleting, either one thread by swipe or in bulk from the selection, removes the
 * thread through ThreadUtils and updates the list with item-removal notifications.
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
import e.memeimessage.app.adapter.viewHolders.SMSConversationViewHolder;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.screens.chat.sms.SMSChat;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SMSConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final MemeiSMSDB memeiDB;
    /**
     * Set for the duration of each load so that fetchNextPage drops calls arriving during one.
     */
    private boolean isFetching = false;
    private ArrayList<MemeiSMSConversation> conversationList = new ArrayList<>();
    private Context mContext;
    private boolean isSelectionMode;
    private HashMap<String, Integer> selections;

    public SMSConversationsAdapter(Context context) {
        this.mContext = context;
        isSelectionMode = false;
        this.selections = new HashMap<>();
        this.memeiDB = MemeiSMSDB.getInstance();
        viewBinderHelper.setOpenOnlyOne(true);
        this.setHasStableIds(true);
        // The first page is loaded at construction, so the adapter shows rows without a separate
        // refresh call.
        refreshData();
    }

    /**
     * Appends page pageNo and re-sorts everything, so new rows can land anywhere; that is why it
     * sends a full data-set change rather than an inserted range. Calls made while isFetching is
     * set are dropped, not queued.
     */
    public void fetchNextPage(int pageNo) {
        if (isFetching)
            return;
        isFetching = true;
        ArrayList<MemeiSMSConversation> conversations = memeiDB.getSMSConversations(pageNo);
        conversationList.addAll(conversations);
        Collections.sort(conversationList);
        notifyDataSetChanged();
        isFetching = false;
    }

    public void refreshData() {
        isFetching = true;
        conversationList.clear();
        conversationList = memeiDB.getSMSConversations(0);
        Collections.sort(conversationList);
        notifyDataSetChanged();
        isFetching = false;
    }

    public void changeSelectionMode(boolean isSelectionMode) {
        this.isSelectionMode = isSelectionMode;
        // Leaving selection mode drops all selections, while entering keeps them; every row is
        // rebound to show or hide its selector.
        if (!isSelectionMode)
            selections = new HashMap<>();
        notifyDataSetChanged();
    }

    public void selectAllConvs() {
        selections = new HashMap<>();
        for (int i = 0; i < conversationList.size(); i++) {
            MemeiSMSConversation memeiSMSConversation = conversationList.get(i);
            // Thread ids are stored as strings to match the key form used in onBindViewHolder and
            // deleteSelectedConversation.
            selections.put(String.valueOf(memeiSMSConversation.getTreadId()), i);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, Integer> getSelections() {
        return selections;
    }

    /**
     * Uses the same step-back loop as the remote adapter: after a removal the next thread shifts
     * into index i, so i is decremented to examine it.
     */
    public void deleteSelectedConversation() {
        for (int i = 0; i < conversationList.size(); i++) {
            MemeiSMSConversation memeiSMSConversation = conversationList.get(i);
            if (selections.containsKey(String.valueOf(memeiSMSConversation.getTreadId()))) {
                conversationList.remove(i);
                selections.remove(String.valueOf(memeiSMSConversation.getTreadId()));
                ThreadUtils.deleteSMSThread(memeiSMSConversation.getTreadId());
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false);
        return new SMSConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SMSConversationViewHolder conversationViewHolder = (SMSConversationViewHolder) holder;
        MemeiSMSConversation conversation = conversationList.get(position);
        boolean isSelected = selections.containsKey(String.valueOf(conversation.getTreadId()));
        conversationViewHolder.conversationSelect.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        conversationViewHolder.conversationSelect.setOnClickListener(v -> {
            if (selections.containsKey(String.valueOf(conversation.getTreadId())))
                selections.remove(String.valueOf(conversation.getTreadId()));
            else
                selections.put(String.valueOf(conversation.getTreadId()), position);
            notifyDataSetChanged();
        });
        conversationViewHolder.bind(conversation, isSelected);
        // Keys the swipe state by thread id, so with only one row allowed open, opening one row
        // closes any other.
        viewBinderHelper.bind(conversationViewHolder.swipeRevealLayout, String.valueOf(conversation.getTreadId()));
        conversationViewHolder.delete.setOnClickListener(v -> {
            // Uses the current index because earlier deletions or paging re-sorts may have moved
            // the row since it was bound.
            int index = conversationList.indexOf(conversation);
            if (index == -1)
                return;
            ThreadUtils.deleteSMSThread(conversation.getTreadId());
            conversationList.remove(index);
            notifyItemRemoved(index);
            // Rebinds the rows after the removed one so that their captured positions match the
            // list again.
            notifyItemRangeChanged(index, conversationList.size());
        });
        conversationViewHolder.mViewContent.setOnClickListener(v -> {
            if (!isSelectionMode) {
                Intent intent = new Intent(mContext, SMSChat.class);
                intent.putExtra("threadId", conversation.getTreadId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // The thread id doubles as the stable item id.
        return conversationList.get(position).getTreadId();
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }
}
