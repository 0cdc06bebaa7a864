/*
 * Lists who may send next in a group conversation and reports the chosen member through the events
 * callback before dismissing. When the current sender is the local user "me", every member is
 * offered. Otherwise that sender is left out and a "me" entry built from the stored profile
 * preferences is appended. The caller shows the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.GroupMembersAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;

import java.util.ArrayList;
import java.util.List;

public class GroupSenderSelectPopup extends Dialog {


    public interface GroupMemberSelectionEvents{
        void onMemberSelect(MemeiConvUser memeiConvUser,int index);
    }

    public GroupSenderSelectPopup(final Context context,
                                  String fromSender,
                                  final List<MemeiConvUser>
                                          members,
                                  boolean keyboardHide,
                                  GroupMemberSelectionEvents events) {
        super(context);

        View decor = getLayoutInflater().inflate(R.layout.component_sender_picker, null, false);
        setContentView(decor);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ArrayList<MemeiConvUser> sendingUsersList = new ArrayList<>();

        // fromSender must not be null. For example, members A, B, C with fromSender set to B's id
        // yield the list A, C, me.
        if (fromSender.equals("me"))
            sendingUsersList.addAll(members);
        else
        {
            // Every member whose id equals fromSender is dropped; each member needs a non-null id,
            // because equals is called on it.
            for (MemeiConvUser u : members)
                if(!u.getId().equals(fromSender)) sendingUsersList.add(u);
            
            // The name falls back to "My User" when no profile name is stored, and the avatar URL
            // may be null.
            MemeiConvUser me = new MemeiConvUser(
                    "me",
                    Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME,
                            "My User")
            );

            me.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL,null));
            sendingUsersList.add(me);
        }


        GroupMembersAdapter groupMembersAdapter = new GroupMembersAdapter(context,
                sendingUsersList, (memeiConvUser, index) -> {

            // The index refers to sendingUsersList, not to members: in the example above, picking
            // C reports 1, although C sits at position 2 in members.
            events.onMemberSelect(memeiConvUser,index);

            dismiss();
        });

        RecyclerView senderPickRecycler = decor.findViewById(R.id.dilog_recyclerview);

        senderPickRecycler.setLayoutManager(new LinearLayoutManager(context));
        senderPickRecycler.setAdapter(groupMembersAdapter);

        // When the flag is true, the window asks for the soft keyboard to be shown when the dialog
        // takes focus.
        if (keyboardHide) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }
}
