/*
 * Keeps a caller-owned message list and its RecyclerView adapters in step with paged reads from a
 * local database: the SMS store when iSMSMode is set, the app store otherwise. fetchInitialData
 * loads a first page and jumps to its end. A scroll listener then prepends older pages when index
 * 0 is visible and appends newer pages when the last item is visible, gated by isLoading and the
 * hasMore flags. scrollToMessageById reloads around a message that is not in the list, then
 * smooth-scrolls to the position that refreshMapping recorded for it. In SMS mode, setSmsThreadId
 * must be called before any load, because every SMS query passes the thread id.
 */
package e.memeimessage.app.util.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.db.MemeiSMSDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LocalChatPaginationManager {

    /**
     * Every adapter in this list is notified of each insert and removal. The constructor seeds it
     * with the view's current adapter.
     */
    private ArrayList<RecyclerView.Adapter> adapters;
    private RecyclerView recyclerView;
    /**
     * Shared with the caller and changed in place, so the adapters and this class see the same
     * list.
     */
    private ArrayList<MemeiMessage> messagesList;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Maps a message key to its index: localId in SMS mode, id otherwise. It is rebuilt after
     * every list change.
     */
    private HashMap<String, Integer> messagePositionMap;
    private boolean iSMSMode = false;
    private String conversationId;
    private Long smsThreadId;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Starts true so that scroll events before fetchInitialData do not trigger paging.
     */
    private boolean isLoading = true;
    /**
     * Both flags are cleared when a page comes back empty and reset on every full reload.
     */
    private boolean hasMoreHistory = true;
    private boolean hasMoreFuture = true;
    private MemeiDB memeiDB = MemeiDB.getInstance();
    private MemeiSMSDB memeiSMSDB = MemeiSMSDB.getInstance();

    public LocalChatPaginationManager(String conversationId, RecyclerView recyclerView, ArrayList<MemeiMessage> messagesList, boolean iSMSMode) {
        this.messagesList = messagesList;
        this.adapters = new ArrayList<>();
        this.conversationId = conversationId;
        this.recyclerView = recyclerView;
        this.iSMSMode = iSMSMode;
        this.adapters.add(recyclerView.getAdapter());
        // The cast requires the RecyclerView to use WrapContentLinearLayoutManager, or the
        // constructor throws ClassCastException.
        this.layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
        this.messagePositionMap = new HashMap<>();
        smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        attachScrollListeners();
    }

    public void setSmsThreadId(Long smsThreadId) {
        this.smsThreadId = smsThreadId;
    }

    public void fetchInitialData() {
        loadInitialData(null, false);
        // loadInitialData leaves isLoading true, so paging is enabled only from this line on.
        isLoading = false;
    }

    public void scrollToMessageById(String messageId) {
        // Removes every scroll listener so the jump cannot trigger paging. The listeners are
        // attached again after the delay below, or at once when the message is not found.
        recyclerView.clearOnScrollListeners();
        // When the message is not loaded, the list is rebuilt from a page anchored on that
        // message, including the message itself.
        if (!messagePositionMap.containsKey(messageId)) {
            loadInitialData(messageId, true);
        }
        // Checked again because the reload may still not contain the id, for example when the
        // store has no such message.
        if (messagePositionMap.containsKey(messageId)) {
            int position = messagePositionMap.get(messageId);
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
            Context context = recyclerView.getContext();
            isLoading = false;
            // The delay lets the smooth scroll settle before paging listeners return. The cast
            // requires the view's context to be an Activity.
            new Handler().postDelayed(() -> ((Activity) context).runOnUiThread(this::attachScrollListeners), 1_000);
        } else {
            isLoading = false;
            attachScrollListeners();
        }
    }

    public void clearAdapters() {
        adapters.clear();
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
    }

    private void loadInitialData(String messageMoment, boolean isInclusive) {
        isLoading = true;
        // The size is captured before clearing so that the removed range matches what the adapters
        // held.
        int removedCount = messagesList.size();
        messagesList.clear();
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.notifyItemRangeRemoved(0, removedCount);
        }
        hasMoreFuture = true;
        hasMoreHistory = true;

        ArrayList<MemeiMessage> pageMessages;
        if (iSMSMode) {
            pageMessages = MemeiSMSDB.getInstance().getMessagesWithDirection(conversationId, smsThreadId, messageMoment, false, isInclusive, null);
        } else {
            pageMessages = memeiDB.getMessagesWithDirection(conversationId, messageMoment, false, isInclusive);
        }

        // Only an unanchored page is reversed. A page anchored on a message is used in the order
        // returned.
        if (messageMoment == null) {
            Collections.reverse(pageMessages);
        }

        messagesList.addAll(pageMessages);
        notifyAdaptersItemRangeInserted(0, pageMessages.size());
        // Jumps without animation to the last item of the new page.
        recyclerView.scrollToPosition(messagesList.size() - 1);
        refreshMapping();
    }

    private void attachScrollListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                boolean hasFetchedData = !messagesList.isEmpty();
                // Ignores scrolls during a load or before any data exists.
                if (isLoading || !hasFetchedData)
                    return;

                // Both fetches can run in one event. With 5 items all visible, the first visible
                // index is 0 and 0+5 ≥ 5, so an older and a newer page are both requested.
                if (pastVisibleItems == 0 && hasMoreHistory) {
                    fetchPrevPage();
                }
                if (pastVisibleItems + visibleItemCount >= totalItemCount && hasMoreFuture) {
                    fetchNextPage();
                }
            }
        });
    }

    /**
     * Returns the key of the top item, used as the anchor for older pages, or null when the list
     * is empty.
     */
    private String getCurrentPageFirstKey() {
        if (!messagesList.isEmpty()) {
            MemeiMessage firstItem = messagesList.get(0);
            return iSMSMode ? firstItem.getLocalId() : firstItem.getId();
        }
        return null;
    }

    private String getCurrentPageLastKey() {
        for (int i = messagesList.size() - 1; i >= 0; i--) {
            MemeiMessage lastItem = messagesList.get(i);
            // Trailing "pending" messages yield no key, so the last non-pending message anchors
            // the next-page query.
            if (!lastItem.getMessageType().equals("pending")) {
                return iSMSMode ? lastItem.getLocalId() : lastItem.getId();
            }
        }
        // Returns null when the list is empty or every item is pending.
        return null;
    }

    private void fetchPrevPage() {
        isLoading = true;
        // Get first item
        String firstId = getCurrentPageFirstKey();

        ArrayList<MemeiMessage> pageMessages;
        if (iSMSMode) {
            pageMessages = memeiSMSDB.getMessagesWithDirection(conversationId, smsThreadId, firstId, true, false, null);
        } else {
            pageMessages = memeiDB.getMessagesWithDirection(conversationId, firstId, true, false);
        }

        if (!pageMessages.isEmpty()) {
            // The first returned row is dropped before use, so a reply of exactly one row counts
            // as no more history.
            pageMessages.remove(0);
        }

        if (iSMSMode) {
            // SMS rows are sorted by moment, newest first, before the reversal below. Moments "5"
            // and "9" sort to 9, 5, then reverse to 5, 9. Moments are parsed with
            // Integer.parseInt, so a value that is not an int throws.
            Collections.sort(pageMessages, (item1, item2) -> {
                long moment1 = Integer.parseInt(item1.getMoment());
                long moment2 = Integer.parseInt(item2.getMoment());
                return (int) (moment2 - moment1);
            });
        }
        Collections.reverse(pageMessages);

        if (pageMessages.isEmpty()) {
            hasMoreHistory = false;
            isLoading = false;
            return;
        }

        // Prepends the older rows, which shifts every existing index by the page size.
        messagesList.addAll(0, pageMessages);
        notifyAdaptersItemRangeInserted(0, pageMessages.size());

        // Targets the index of the message that was at the top before the insert.
        layoutManager.scrollToPositionWithOffset(pageMessages.size(), 0);
        isLoading = false;
        refreshMapping();
    }

    private void fetchNextPage() {
        isLoading = true;
        // Get last item
        String lastId = getCurrentPageLastKey();

        ArrayList<MemeiMessage> pageMessages;
        if (iSMSMode) {
            pageMessages = memeiSMSDB.getMessagesWithDirection(conversationId, smsThreadId, lastId, false, false, null);
        } else {
            pageMessages = memeiDB.getMessagesWithDirection(conversationId, lastId, false, false);
        }

        if (!pageMessages.isEmpty()) {
            // As with older pages, the first returned row is dropped, so a one-row reply ends
            // forward paging.
            pageMessages.remove(0);
        }

        if (pageMessages.isEmpty()) {
            hasMoreFuture = false;
            isLoading = false;
            return;
        }

        messagesList.addAll(pageMessages);
        // With a list that grows from 15 to 20 items, this notifies an insert of 5 items starting
        // at 15.
        notifyAdaptersItemRangeInserted(messagesList.size() - pageMessages.size(), pageMessages.size());
        isLoading = false;
        refreshMapping();
    }

    private void notifyAdaptersItemRangeInserted(int positionStart, int itemCount) {
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }


    /**
     * Rebuilds the whole map from scratch, since a prepend changes every index.
     */
    private void refreshMapping() {
        messagePositionMap.clear();
        for (int i = 0; i < messagesList.size(); i++) {
            MemeiMessage message = messagesList.get(i);
            messagePositionMap.put(iSMSMode ? message.getLocalId() : message.getId(), i);
        }
    }
}
