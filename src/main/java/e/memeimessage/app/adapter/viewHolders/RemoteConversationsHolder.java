/*
 * Hosts three vertical lists in one row: the user's remote conversations, conversation invites and
 * viewer invites. The constructor creates each list's adapter and starts the first conversation
 * load. refreshData shows a progress dialog and reloads. The conversation adapter reports back
 * through onConversationsReady, which closes the dialog two seconds later. Selection and deletion
 * calls pass straight through to the conversation adapter.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ConversationsInviteAdapter;
import e.memeimessage.app.adapter.ConversationsViewerInviteAdapter;
import e.memeimessage.app.adapter.RemoteConversationsAdapter;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.view.MatchedCharacters;

import java.util.HashMap;

public class RemoteConversationsHolder extends RecyclerView.ViewHolder implements RemoteConversationsAdapter.ConversationAdapterInit {

  private RecyclerView conversationRecycler;
  private RecyclerView invitesRecycler;
  private RecyclerView viewerInvitesRecycler;
  private MatchedCharacters matchedProfiles;

  private Context context;

  private ProgressDialog conversationLoader;

  private RemoteConversationsAdapter remoteConversationsAdapter;
  private ConversationsInviteAdapter conversationsInviteAdapter;
  private ConversationsViewerInviteAdapter conversationsViewerInviteAdapter;

  public RemoteConversationsHolder(View itemView) {
    super(itemView);
    conversationRecycler = itemView.findViewById(R.id.messages_recycler);
    invitesRecycler = itemView.findViewById(R.id.messages_invites_recycler);
    viewerInvitesRecycler = itemView.findViewById(R.id.messages_viewer_invites_recycler);
    matchedProfiles = itemView.findViewById(R.id.matched_characters);

    context = itemView.getContext();

    // One dialog is built here and reused for every refresh; touches outside it do not cancel it.
    conversationLoader = new ProgressDialog(context);
    conversationLoader.setTitle("Please wait");
    conversationLoader.setMessage("Loading conversations...");
    conversationLoader.setCanceledOnTouchOutside(false);

    invitesRecycler.setLayoutManager(
        new LinearLayoutManager(context));

    conversationRecycler.setLayoutManager(
        new LinearLayoutManager(context));
    // The conversation and viewer invite lists have no item animator, so their changes show
    // without animation; the invites list keeps the default animator.
    conversationRecycler.setItemAnimator(null);
    viewerInvitesRecycler.setLayoutManager(
        new LinearLayoutManager(context));
    viewerInvitesRecycler.setItemAnimator(null);

    // Passing this registers the holder as the adapter's ConversationAdapterInit, which is how
    // onConversationsReady gets called.
    remoteConversationsAdapter = new RemoteConversationsAdapter(context, this);
    // Both invite adapters receive the user id read from AuthController at this moment; it is not
    // read again later.
    conversationsInviteAdapter = new ConversationsInviteAdapter(context, AuthController.getInstance().getUID());
    conversationsViewerInviteAdapter = new ConversationsViewerInviteAdapter(context, AuthController.getInstance().getUID());

    conversationRecycler.setAdapter(remoteConversationsAdapter);
    invitesRecycler.setAdapter(conversationsInviteAdapter);
    viewerInvitesRecycler.setAdapter(conversationsViewerInviteAdapter);

    // The first load starts without showing the dialog; the dismiss that follows
    // onConversationsReady is then a no-op.
    remoteConversationsAdapter.refreshData();
  }

  public void refreshData() {
    // The dialog is shown before the reload starts, so the later ready callback has an open dialog
    // to close.
    conversationLoader.show();
    remoteConversationsAdapter.refreshData();
  }

  public void changeSelectionMode(boolean isSelect) {
    remoteConversationsAdapter.changeSelectionMode(isSelect);
  }

  public void selectAllConvs() {
    remoteConversationsAdapter.selectAllConvs();
  }

  public HashMap<String, Integer> getSelections() {
    return remoteConversationsAdapter.getSelections();
  }

  public void deleteSelectedConversation() {
    remoteConversationsAdapter.deleteSelectedConversation();
  }

  @Override
  public void onConversationsReady() {
    // new Handler() uses the calling thread's Looper, so this callback must arrive on a thread
    // that has one. The dialog closes 2000 ms after the data is reported ready.
    new Handler().postDelayed(() -> conversationLoader.dismiss(), 2000);
  }
}
