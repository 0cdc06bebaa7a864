/*
 * A custom layout that lets the user pick a conversation's default sender from a horizontal list,
 * starting hidden. setConversation refills the shared user list with a local "me" entry first and
 * then appends the conversation's users. For local, SMS and AI-local conversations the users come
 * straight from MemeiDB. For other conversations they come asynchronously from
 * ConversationController, and the adapter is attached only once they have been added. expand
 * toggles the list's visibility, and collapse hides it.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.DefaultSenderPickerAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class DefaultSenderPick extends LinearLayout {

    private LinearLayout layout;
    /**
     * Assigned in init only after initComponents has run, so it is still null inside
     * initComponents.
     */
    private Context context;
    private RecyclerView sendersRecycler;

    /**
     * Shared with the adapter by reference; setConversation clears and refills this same list
     * instead of replacing it.
     */
    private ArrayList<MemeiConvUser> memeiConvUsers;
    private DefaultSenderPickerAdapter postingUsersAdapter;

    public interface DefaultSenderPickEvents{
        void onSelectedDefaultSender(MemeiConvUser memeiConvUser);
    }

    public DefaultSenderPick(Context context, AttributeSet attr) {
        super(context, attr);
        init(context,attr);
    }

    private void init(Context context,AttributeSet attr) {
        inflate(context, R.layout.component_default_sender_pick, this);
        initComponents();
        this.context = context;
    }

    private void initComponents() {
        sendersRecycler = (RecyclerView)findViewById(R.id.component_default_sender_recycler);
        layout = (LinearLayout)findViewById(R.id.component_default_sender_layout);

        // The context field is not yet assigned at this point. setConversation installs a new
        // horizontal manager built from the assigned context.
        sendersRecycler.setLayoutManager(new LinearLayoutManager(context));
        memeiConvUsers   = new ArrayList<>();

        collapse();
    }

    /**
     * Toggles rather than only opening: a visible list becomes GONE, and any other state becomes
     * VISIBLE.
     */
    public void expand() {
        layout.setVisibility(layout.getVisibility() == VISIBLE ? GONE :VISIBLE);
    }

    public void collapse() {
        layout.setVisibility(GONE);
    }

    public void setConversation(String conversationId,
                                String memeiDefaultSenderId,
                                DefaultSenderPickEvents events) {

        // The id must exist in the local database, because the result is dereferenced further down
        // without a null check.
        MemeiConversation memeiConversation = (MemeiConversation) MemeiDB.getInstance().getConversation(conversationId);
        // "me" stands for the local user; the avatar URL is copied only when that preference has
        // been stored.
        MemeiConvUser me = new MemeiConvUser();
        me.setId("me");
        me.setName("You");
        if (Prefs.contains(SharedPreferences.REMOTE_PROFILE_AVATAR_URL))
            me.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL,null));

        memeiConvUsers.clear();
        memeiConvUsers.add(me);

        postingUsersAdapter = new DefaultSenderPickerAdapter(context, memeiConvUsers, memeiConvUser -> events.onSelectedDefaultSender(memeiConvUser));
        // Marks the current default sender by id, before the adapter is attached.
        postingUsersAdapter.setSelected(memeiDefaultSenderId);

        sendersRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        sendersRecycler.setHasFixedSize(true);

        // These three kinds keep their users locally, so the list is completed and attached right
        // away.
        if (memeiConversation.isLocalConversation() || memeiConversation.isSMSConversation()
                || memeiConversation.isAILocalConversation())
        {
            memeiConvUsers.addAll(MemeiDB.getInstance().getConversationUsers(conversationId));

            sendersRecycler.setAdapter(postingUsersAdapter);


        }
        else
        {
            // Captures this call's adapter. If setConversation runs again before the remote reply
            // arrives, postingUsersAdapter has changed and the stale reply is dropped, so an
            // earlier conversation's users are not appended.
            DefaultSenderPickerAdapter requestAdapter = postingUsersAdapter;
            ConversationController.getInstance().getConversationUsers(memeiConversation.getFireRef(), memeiConvUserList -> {
                if (requestAdapter != postingUsersAdapter) return;

                memeiConvUsers.addAll(memeiConvUserList);
                sendersRecycler.setAdapter(postingUsersAdapter);
            });

        }
    }
}
