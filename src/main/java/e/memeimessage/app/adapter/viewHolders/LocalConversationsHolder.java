/*
 * Wraps a nested RecyclerView of local conversations. The constructor gives that list a vertical
 * LinearLayoutManager and its own LocalConversationsAdapter, and every public method forwards to
 * that adapter. Refresh, selection mode, select-all, reading selections and deletion all act on
 * the adapter created here, so each holder instance has a separate adapter and selection state.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.LocalConversationsAdapter;

import java.util.HashMap;

public class LocalConversationsHolder extends RecyclerView.ViewHolder {

    private RecyclerView conversationRecycler;
    private Context context;
    private LocalConversationsAdapter localConversationsAdapter;

    public LocalConversationsHolder(View itemView) {
        super(itemView);

        conversationRecycler = itemView.findViewById(R.id.messages_recycler);
        context = itemView.getContext();
        conversationRecycler.setLayoutManager(new LinearLayoutManager(context));

        // Null turns off the add, remove and change animations for the inner list.
        conversationRecycler.setItemAnimator(null);

        localConversationsAdapter = new LocalConversationsAdapter(context);
        conversationRecycler.setAdapter(localConversationsAdapter);
    }

    public void refreshData() {
        localConversationsAdapter.refreshData();
    }

    public void changeSelectionMode(boolean isSelectionMode) {
        localConversationsAdapter.changeSelectionMode(isSelectionMode);
    }

    public void selectAllConvs() {
        localConversationsAdapter.selectAllConvs();
    }

    public HashMap<String, Integer> getSelections() {
        return localConversationsAdapter.getSelections();
    }

    public void deleteSelectedConversation() {
        this.localConversationsAdapter.deleteSelectedConversation();
    }
    
}
