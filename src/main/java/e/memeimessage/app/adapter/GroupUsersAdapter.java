/*
 * Lists a conversation's members, plus a trailing "me" entry, as swipe-to-delete rows. It can also
 * let the user choose whose point of view the conversation shows. setData replaces the members,
 * always appends "me" and refreshes. Each bind fills the row, sets its swipe lock from the
 * editable flag and the member count, and wires the delete button to onUserRemove. It also wires
 * the selection control, which after a popup confirmation saves the new view-point user through
 * MemeiDB and rebinds every row. Editable adapters also send name taps to onUserSelect, except for
 * "me".
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.GroupUserViewHolder;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.ChangeViewPointUserPopup;

import java.util.ArrayList;

public class GroupUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MemeiConvUser> memeiConvUsers;
    private Context mContext;
    private GroupUsersEvents callbacks;

    private boolean isEditable;

    private MemeiDB memeiDB;

    private String conversationId;
    private boolean isUserSelectionEnabled = false;  //allows choosing the view point user
    /**
     * "me" is the id given to the current user's own entry. It starts as the view-point user until
     * setData passes another id.
     */
    private String selectedUserId = "me";

    //controllers
    //allows only one row to be opened at once
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public GroupUsersAdapter(Context mContext, ArrayList<MemeiConvUser> memeiConvUsers, boolean isEditable, GroupUsersEvents callbacks) {
        // Copies the given members into its own list. The constructor does not append "me"; only
        // setData does.
        this.memeiConvUsers = new ArrayList<>();
        this.memeiConvUsers.addAll(memeiConvUsers);

        this.mContext = mContext;
        this.callbacks = callbacks;
        this.isEditable = isEditable;

        viewBinderHelper.setOpenOnlyOne(true);

        memeiDB = MemeiDB.getInstance();
    }

    public void setData(ArrayList<MemeiConvUser> chatUsers, String pConversationId,  String pSelectedUserId)
    {
        conversationId = pConversationId;

        // A null id leaves both selectedUserId and the selection flag as they were. It does not
        // turn selection off.
        if(pSelectedUserId != null) {
            selectedUserId = pSelectedUserId;
            isUserSelectionEnabled = true;
        }

        generateUsers(chatUsers);
        notifyDataSetChanged();
    }

    private void generateUsers(ArrayList<MemeiConvUser> chatUsers)
    {
        memeiConvUsers.clear();
        memeiConvUsers.addAll(chatUsers);

        //add myself to group
        MemeiConvUser myself = new MemeiConvUser("me", "You");
        // The current user's entry takes its avatar from the stored remote profile URL, which may
        // be null.
        myself.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));

        memeiConvUsers.add(myself);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_user, viewGroup, false);
        return new GroupUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        GroupUserViewHolder holder = (GroupUserViewHolder) viewHolder;
        MemeiConvUser mUser = memeiConvUsers.get(position);
        // A row counts as selected only while selection is enabled and its id matches the stored
        // view-point user id.
        boolean isSelected = (isUserSelectionEnabled && selectedUserId.equals(mUser.getId())) ? true: false;

        //pass data into view
        holder.bindGroupUser(mUser, isSelected);

        viewBinderHelper.bind(holder.swipeRevealLayout, mUser.getId());
        // This lock comes from the editable flag and is replaced by the member-count lock set
        // further down.
        holder.swipeRevealLayout.setLockDrag(!isEditable);

        //disable delete for single user left
        int totalUser = memeiConvUsers.size();
        // Leaves out a trailing "me" from the count. For example, one member plus "me" gives 2,
        // which drops to 1 and locks removal.
        if (totalUser > 0 && memeiConvUsers.get(totalUser - 1).getId().equals("me"))
            totalUser--;
        // True locks the swipe. It stays locked when only one user besides "me" remains, and
        // always for "me".
        boolean isRemoveLocked = totalUser == 1 ? true : false;

        //disable remove for myself
        if(mUser.getId().equals("me"))
            isRemoveLocked = true;

        // This lock is the last one set from the row's own data, so it decides whether the row can
        // be swiped open.
        holder.swipeRevealLayout.setLockDrag(isRemoveLocked);

        //initialize delete button
        holder.delete.setOnClickListener(v -> {
            // Tells the owner when the removed member is the current view-point user, so it can
            // pick another. The row is then closed with animation.
            boolean isViewPointUser = mUser.getId().equals(selectedUserId);
            callbacks.onUserRemove(mUser.getId(), position, isViewPointUser);
            holder.swipeRevealLayout.close(true);
        });

        //selection for user viewPoint
        holder.selection.setVisibility(isUserSelectionEnabled ? View.VISIBLE : View.GONE);
        holder.selection.setOnClickListener(v -> {

            // Tapping an already selected row does nothing. On confirmation the popup's callback
            // saves the new user for this conversation, then rebinds all rows so only one shows as
            // selected.
            if(!isSelected) {
                new ChangeViewPointUserPopup(mContext, () -> {
                    //update data model
                    memeiDB.updateConversationViewPointUserId(conversationId, mUser.getId());
                    selectedUserId = mUser.getId();

                    //update view
                    notifyDataSetChanged();
                });
            }
        });

        //enable different callbacks
        if(isEditable) {
            if (!mUser.getId().equals("me"))  //user can't edit himself
                holder.userName.setOnClickListener(v -> callbacks.onUserSelect(mUser.getId()));
            else
                holder.userName.setOnClickListener(null);
        }
        else
            viewBinderHelper.lockSwipe(mUser.getId());
    }

    @Override
    public int getItemCount() {
        return memeiConvUsers.size();
    }

    public interface GroupUsersEvents {
        void onUserSelect(String userId);
        void onUserRemove(String userId, int position, boolean isViewPointUser);
    }
}
