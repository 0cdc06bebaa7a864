/*
 * Fills one row of the conversation list, either for an existing conversation or for a pending
 * invitation. bind works synchronously from data the caller already has, choosing the title,
 * latest-message preview, time and selection marker. inviteBind instead chains asynchronous
 * controller lookups: members, then the conversation, then its creator's profile, then viewer or
 * manager records. Only at the end of that chain does it attach a click listener that opens an
 * InvitationPopup. Accepting goes through the controller, stores the conversation locally and
 * reports its local id through InviteCallback; declining reports the invitation record's id.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.ConversationAvatar;
import e.memeimessage.app.view.InvitationPopup;

import java.util.ArrayList;

/**
 * Holds the row's child views plus the controllers and database helper that inviteBind needs for
 * its lookups and for storing an accepted conversation.
 */
public class ConversationViewHolder extends RecyclerView.ViewHolder {
    private final UserController userController;
    private final ConversationAvatar conversationAvatar;
    public TextView play;
    public TextView delete;
    public SwipeRevealLayout swipeRevealLayout;
    public EmojiTextView conversationName;
    public EmojiTextView last_message;
    public TextView last_time;
    public FrameLayout frame;
    public ImageView conversationSelect;
    public ImageView image;
    /**
     * Tap target that inviteBind first clears and later points at the invitation popup.
     */
    public View mViewContent;
    public View mActionContainer;
    /**
     * Source of the conversation, member, viewer and manager lookups, and of both
     * invitation-accept calls.
     */
    private final ConversationController conversationObserver;
    /**
     * Used only after an accepted invitation, to copy the remote conversation into local storage
     * and obtain its local id.
     */
    private final MemeiDB dbHelper;

    /**
     * Looks up every child view once. Each id must exist in the inflated row layout, since a
     * missing one leaves its field null and the bind methods use these fields directly.
     */
    public ConversationViewHolder(View itemView) {
        super(itemView);

        play = itemView.findViewById(R.id.Play_Conversation);
        delete = itemView.findViewById(R.id.view_list_repo_action_delete);
        swipeRevealLayout = itemView.findViewById(R.id.item_conversation_swipe_layout);
        conversationName = itemView.findViewById(R.id.Contact_name);
        last_message = itemView.findViewById(R.id.last_message);
        last_time = itemView.findViewById(R.id.timeperiod);
        frame = itemView.findViewById(R.id.frame);
        conversationSelect = itemView.findViewById(R.id.item_conversation_select);
        image = itemView.findViewById(R.id.image);
        conversationAvatar = itemView.findViewById(R.id.item_conversation_avatar);
        mViewContent = itemView.findViewById(R.id.view_list_main_content);
        mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);

        userController = UserController.getInstance();
        conversationObserver = ConversationController.getInstance();
        dbHelper = MemeiDB.getInstance();
    }

    /**
     * A grouped conversation shows its own name if it is non-empty, else a name generated from its
     * members. A one-to-one conversation shows its first member's name. With no members it falls
     * back to its own name, then to a fixed label for id "1000", then to "Chat " plus the id, so
     * id "42" gives "Chat 42". isSelected picks the check icon over the empty circle, and
     * selectMode is passed on to the avatar.
     */
    public void bind(MemeiConversation conversation, ArrayList<MemeiConvUser> userWhoseConversation, boolean isSelected, MemeiMessage latestMessage, boolean selectMode) {
        // Every branch sets a value, including the empty fallbacks, so a recycled row never keeps
        // the previous conversation's preview or time.
        if (latestMessage != null)
            last_message.setText(ConversationUtils.generateLastMessage(latestMessage));
        else last_message.setText("No messages");

        if (latestMessage != null) {
            last_time.setText(ConversationUtils.formatLastMessageTime(latestMessage.getMoment()));
        } else
            last_time.setText("");

        conversationAvatar.setConversation(conversation.isGrouped(), userWhoseConversation, selectMode);
        conversationSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);

        if (conversation.isGrouped()) {
            // Both null and an empty string count as unnamed here, so a group without a title
            // still gets a generated, member-based name.
            if (conversation.getName() != null && !conversation.getName().equals("")) {
                conversationName.setText(conversation.getName());
            } else
                conversationName.setText(ConversationUtils.generateConversationName(userWhoseConversation));
        } else if (userWhoseConversation.size() > 0) {
            MemeiConvUser user = userWhoseConversation.get(0);
            conversationName.setText(user.getName());
        } else {
            if (!TextUtils.isEmpty(conversation.getName())) {
                conversationName.setText(conversation.getName());
            } else {
                // The id is compared as a string, so only the exact text "1000" gets the fixed
                // label.
                if (conversation.getId().equals("1000")) {
                    conversationName.setText("AI Chat");
                } else {
                    conversationName.setText("Chat " + conversation.getId());
                }
            }
        }
    }

    /**
     * Texts are blanked and the old click listener removed before any lookup starts. While the
     * chain below is pending, a recycled row shows nothing stale and tapping it does nothing.
     * isCross selects the viewer-invitation path and layout instead of the manager-invitation one.
     */
    public void inviteBind(String convRemoteId, boolean isCross, InviteCallback inviteCallback) {
        last_message.setText("");

        last_time.setText("");
        mViewContent.setOnClickListener(null);

        conversationObserver.getConversationUsers(convRemoteId, userWhoseConversation -> {
            conversationObserver.getConversation(convRemoteId, conversation -> {
                // Grouping is derived from the fetched member count and written onto the
                // conversation, overriding the flag it came with. Two members make a group, and
                // one member means the title is that member's name. With no members neither branch
                // runs and the title is left as it was.
                boolean isGroup = userWhoseConversation.size() > 1;
                conversation.setGrouped(isGroup);

                conversationAvatar.setConversation(conversation.isGrouped(), userWhoseConversation, false);

                if (conversation.isGrouped()) {
                    if (conversation.getName().equals(""))
                        conversationName.setText(ConversationUtils.generateConversationName(userWhoseConversation));
                    else
                        conversationName.setText(conversation.getName());
                } else if (userWhoseConversation.size() > 0) {
                    MemeiConvUser user = userWhoseConversation.get(0);
                    conversationName.setText(user.getName());
                }

                // The creator's profile is fetched so the popup can present who sent the
                // invitation; the listener is attached only after this lookup succeeds and the
                // next one returns.
                userController.getUserById(conversation.getCreator(), new UserController.UserDataCallBack() {
                    @Override
                    public void onSuccess(final MemeiUser user) {
                        if (isCross) {
                            // On this path, viewerId identifies the invitation for both accept and
                            // decline; the viewers list itself is not read.
                            conversationObserver.getConversationViewers(convRemoteId, (viewers, viewerId) -> {
                                mViewContent.setOnClickListener(view -> {
                                    new InvitationPopup(view.getContext(), user, R.layout.dialog_conversation_viewer_invitation, new InvitationPopup.InvitePopupEvents() {
                                        @Override
                                        public void onAccept() {
                                            conversationObserver.acceptViewerInvitation(viewerId, new ConversationController.InvitationAcceptCallBack() {
                                                @Override
                                                public void onAccepted() {
                                                    // The view's context is cast to Activity for
                                                    // Notifier, so the row must sit directly in an
                                                    // Activity context. The local copy is made only
                                                    // after the accept call reports success, and its
                                                    // Long id reaches the caller as text.
                                                    Notifier.showMessage("Successfully joined the conversation", true, (Activity) view.getContext());
                                                    Long storedId = dbHelper.syncRemoteConversation(conversation);
                                                    inviteCallback.onAccept(String.valueOf(storedId));
                                                }

                                                @Override
                                                public void onError() {
                                                    Notifier.showMessage("Unable to complete operation", false, (Activity) view.getContext());
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDecline() {
                                            inviteCallback.onDecline(viewerId);
                                        }
                                    });
                                });
                            });
                        } else {
                            // On this path the manager record's id, not a viewer id, identifies
                            // the invitation for both accept and decline.
                            conversationObserver.getConversationManagers(convRemoteId, (conversationManagers, conversationManager) -> {
                                mViewContent.setOnClickListener(view -> {
                                    new InvitationPopup(view.getContext(), user, R.layout.dialog_conversation_invitation, new InvitationPopup.InvitePopupEvents() {
                                        @Override
                                        public void onAccept() {
                                            conversationObserver.acceptInvitation(conversationManager.getId(), new ConversationController.InvitationAcceptCallBack() {
                                                @Override
                                                public void onAccepted() {
                                                    Notifier.showMessage("Successfully joined the conversation", true, (Activity) view.getContext());
                                                    Long storedId = dbHelper.syncRemoteConversation(conversation);
                                                    inviteCallback.onAccept(String.valueOf(storedId));
                                                }

                                                @Override
                                                public void onError() {
                                                    Notifier.showMessage("Unable to complete operation", false, (Activity) view.getContext());
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDecline() {
                                            inviteCallback.onDecline(conversationManager.getId());
                                        }
                                    });
                                });
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });

            });
        });
    }

    /**
     * onAccept receives, as a string, the local id returned by syncRemoteConversation. onDecline
     * receives the viewer or manager record id that identified the declined invitation.
     */
    public interface InviteCallback {
        void onAccept(String conversationID);

        void onDecline(String invitationId);
    }
}
