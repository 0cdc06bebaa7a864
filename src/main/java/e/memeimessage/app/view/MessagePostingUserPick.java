/*
 * Shows a collapsible horizontal strip of conversation participants so the user can choose who a
 * new message is posted as. The constructor inflates the layout and hides the strip.
 * setConversation then builds the adapter from the conversation's users, and isInitialized reports
 * whether that has happened yet. A tap on a user is forwarded to the listener registered with
 * setEventsListener.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.MessagePosterPickerAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class MessagePostingUserPick extends LinearLayout {

    private RecyclerView sendersRecycler;
    private Context context;
    private MessagePostingUserPickEvents events;

    private LinearLayout layout;

    private MessagePosterPickerAdapter messagePosterPickerAdapter;

    public MessagePostingUserPick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.component_posting_user_pick, this);

        initComponents();

        // context is assigned after initComponents, so nothing in that step may read it; it is
        // first needed when setConversation builds the adapter and layout manager.
        this.context = context;
    }

    private void initComponents() {
        sendersRecycler = findViewById(R.id.component_posting_user_recycler);
        layout = findViewById(R.id.component_posting_user_pick_layout);

        collapse();
    }

    public void setEventsListener(MessagePostingUserPickEvents e) {
        events = e;
    }

    public void expand() {
        // Works as a toggle: a visible strip is hidden and a hidden one is shown.
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void collapse() {
        layout.setVisibility(View.GONE);
    }

    public boolean isInitialized() {
        return messagePosterPickerAdapter != null;
    }

    /**
     * The userId "me" means the local user is the current sender, so every conversation user is
     * listed. Otherwise that user is dropped and a "me" entry, built from the stored profile name
     * (default "My User") and avatar URL, is appended last. For example, users A and B with userId
     * B give [A, me].
     */
    public void setConversation(String id, String userId) {
        ArrayList<MemeiConvUser> users = MemeiDB.getInstance().getConversationUsers(id);
        ArrayList<MemeiConvUser> finalList = new ArrayList<>();

        // Not from me
        if (!userId.equals("me")) {

            for (MemeiConvUser mcu : users) {
                if (!mcu.getId().equals(userId)) {
                    finalList.add(mcu);
                }
            }

            MemeiConvUser u = new MemeiConvUser("me", Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
            u.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            finalList.add(u);

        } else {
            finalList.addAll(users);
        }

        // A new adapter is made on every call, so isInitialized is true from the first call on;
        // taps made while no listener is set are ignored.
        messagePosterPickerAdapter = new MessagePosterPickerAdapter(context, finalList, user -> {
            if (events != null) {
                events.onSelectedDefaultSender(user);
            }
        });

        sendersRecycler.setAdapter(messagePosterPickerAdapter);
        sendersRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        sendersRecycler.setHasFixedSize(true);
    }

    public interface MessagePostingUserPickEvents {
        void onSelectedDefaultSender(MemeiConvUser user);
    }

}
