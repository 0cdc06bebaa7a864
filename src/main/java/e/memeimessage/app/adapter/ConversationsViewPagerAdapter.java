/*
 * Backs a three-page pager of conversation lists: position 0 is SMS, 1 is local and 2 is remote.
 * Each page is its own holder type that owns its list. The adapter remembers the last holder bound
 * at each position and forwards refresh, delete, selection-read and select-all calls to it by
 * position, casting to the matching holder class. changeSelectionMode rebinds every page so each
 * holder receives the new mode. On each bind the SMS page also reloads its data and routes its
 * default-SMS button to ConversationViewPagerEvents.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.LocalConversationsHolder;
import e.memeimessage.app.adapter.viewHolders.RemoteConversationsHolder;
import e.memeimessage.app.adapter.viewHolders.SMSConversationsHolder;

import java.util.HashMap;

public class ConversationsViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. They run 1 to 3, so they do not equal the
     * positions 0 to 2 they are mapped from.
     */
    int CONVERSATION_TYPE_SMS =1;
    int CONVERSATION_TYPE_LOCAL =2;
    int CONVERSATION_TYPE_DUAL =3;
    private boolean isSelectionMode = false;
    /**
     * Reset to a new empty map each time selection mode is switched off.
     */
    private HashMap<String, Integer> selections;
    /**
     * Maps each position to the last holder bound there. It is filled only in onBindViewHolder, so
     * a page that has never been bound has no entry.
     */
    private HashMap<Integer, RecyclerView.ViewHolder> viewHolderHashMap = new HashMap<>();


    private Context context;
    private ConversationViewPagerEvents conversationViewPagerEvents; 




    public ConversationsViewPagerAdapter(Context context, ConversationViewPagerEvents conversationViewPagerEvents) {
        this.context = context;
        this.conversationViewPagerEvents = conversationViewPagerEvents;
    }

    /**
     * Updates the flag, then rebinds all three pages so that onBindViewHolder pushes the mode into
     * each holder.
     */
    public void changeSelectionMode(boolean isSelectionMode) {
        this.isSelectionMode = isSelectionMode;
        if (!this.isSelectionMode) {
            selections = new HashMap<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing if no holder has been bound at item yet. Only the SMS page receives the
     * context.
     */
    public void refreshData(int item ,Context context) {

        RecyclerView.ViewHolder viewHolder = viewHolderHashMap.get(item);
        if(viewHolder == null ){
            return;
        }

        if (item == 0) {
            ((SMSConversationsHolder) viewHolder).refreshData(context);
        } else if (item == 1) {
            ((LocalConversationsHolder) viewHolder).refreshData();
        } else {
            ((RemoteConversationsHolder) viewHolder).refreshData();
        }
    }

    /**
     * item must name a page that has already been bound, because the looked-up holder is cast and
     * called directly.
     */
    public void deleteSelectedConversation(int item) {

        RecyclerView.ViewHolder viewHolder = viewHolderHashMap.get(item);

        if (item == 0) {
            ((SMSConversationsHolder) viewHolder).deleteSelectedConversation();
        } else if (item == 1) {
            ((LocalConversationsHolder) viewHolder).deleteSelectedConversation();
        } else {
            ((RemoteConversationsHolder) viewHolder).deleteSelectedConversation();
        }
    }

    /**
     * Returns the selections held by the page at item: 0 is SMS, 1 is local, and any other value
     * is treated as remote.
     */
    public HashMap<String,Integer> getSelections(int item) {

        RecyclerView.ViewHolder viewHolder = viewHolderHashMap.get(item);

        if (item == 0) {
            return ((SMSConversationsHolder) viewHolder).getSelections();
        } else if (item == 1) {
            return ((LocalConversationsHolder) viewHolder).getSelections();
        } else {
            return ((RemoteConversationsHolder) viewHolder).getSelections();
        }
    }

    public void selectAllConvs(int item) {

        RecyclerView.ViewHolder viewHolder = viewHolderHashMap.get(item);
        if (item == 0) {
            ((SMSConversationsHolder) viewHolder).selectAllConvs();
        } else if (item == 1) {
            ((LocalConversationsHolder) viewHolder).selectAllConvs();
        } else {
            ((RemoteConversationsHolder) viewHolder).selectAllConvs();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Chooses layout and holder class from the view type; any type other than DUAL or SMS gets
        // the local page.
        if (i == CONVERSATION_TYPE_DUAL) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_remote_messages, viewGroup, false);
            return new RemoteConversationsHolder(view);
        }
        else if (i == CONVERSATION_TYPE_SMS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_sms_messages, viewGroup, false);
            return new SMSConversationsHolder(view);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_local_messages, viewGroup, false);
            return new LocalConversationsHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Recorded before configuring so that the forwarding methods reach the newest holder at
        // this position.
        viewHolderHashMap.put(i,viewHolder);
        if (i == 1) {
            LocalConversationsHolder holder = (LocalConversationsHolder) viewHolder;
            ((LocalConversationsHolder) holder).changeSelectionMode(isSelectionMode);
        }else if (i == 2){
            RemoteConversationsHolder holder = (RemoteConversationsHolder) viewHolder;
            holder.changeSelectionMode(isSelectionMode);
        }
        else{
            // Unlike the other two pages, the SMS page reloads its data from the adapter's context
            // on every bind.
            SMSConversationsHolder holder = ((SMSConversationsHolder) viewHolder);
            holder.changeSelectionMode(isSelectionMode);
            holder.refreshData(this.context);

            holder.defaultSMSBtn.setOnClickListener(view -> {
                this.conversationViewPagerEvents.onRequestDefaultSMS();
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CONVERSATION_TYPE_SMS;
        } else if (position == 1) {
            return CONVERSATION_TYPE_LOCAL;
        } else {
            return CONVERSATION_TYPE_DUAL;
        }
    }


    @Override
    public int getItemCount() {
        // Fixed at three pages, matching the positions handled in getItemViewType and the
        // forwarding methods.
        return 3;
    }


    public interface ConversationViewPagerEvents {
        void onRequestDefaultSMS();
    }
}
