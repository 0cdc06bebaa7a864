/*
 * Holds the device's SMS conversation list, with paging and syncing into MemeiSMSDB. The
 * constructor sets up the list and its adapter, caches the database's conversation count, and
 * installs a scroll listener that asks for the next page near the end. refreshData checks that the
 * app is the default SMS app, then asks for the contacts and SMS permissions. After they are
 * granted it starts an SMSThreadsSyncTask, whose callback resets paging and reloads the list.
 * threadPage and totalThreadCount are shared by the scroll listener and these callbacks. The
 * selection methods pass straight through to the adapter.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.permissionx.guolindev.PermissionX;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.SMSConversationsAdapter;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.db.MemeiSMSDB;
import e.memeimessage.app.util.sms.SMSThreadsSyncTask;

import java.util.HashMap;

public class SMSConversationsHolder extends RecyclerView.ViewHolder {
  private final RecyclerView conversationRecycler;
  private final LinearProgressIndicator smsSyncProgress;
  private final LinearLayout syncLayout;
  private final LinearLayout defaultSMSLayout;
  public final Button defaultSMSBtn;
  /**
   * The last page number requested from the adapter; it starts at 0 and is set back to 0 whenever
   * the database count is re-read during a refresh.
   */
  private int threadPage = 0;
  private final Context context;
  /**
   * The conversation count stored in the database; paging asks for more only while the list holds
   * fewer items than this.
   */
  private int totalThreadCount = 0;
  private final MemeiSMSDB memeiSMSDB;
  private final LinearLayoutManager linearLayoutManager;
  private final SMSConversationsAdapter smsConversationsAdapter;
  private SMSThreadsSyncTask smsThreadsSyncTask;

  public SMSConversationsHolder(View card) {
    super(card);
    conversationRecycler = card.findViewById(R.id.messages_recycler);
    smsSyncProgress = card.findViewById(R.id.sms_sync_progress);
    syncLayout = card.findViewById(R.id.sms_sync_layout);
    defaultSMSLayout = card.findViewById(R.id.messages_default_sms_layout);
    defaultSMSBtn = card.findViewById(R.id.messages_default_sms_btn);

    context = card.getContext();
    memeiSMSDB = MemeiSMSDB.getInstance();

    linearLayoutManager = new LinearLayoutManager(context);
    conversationRecycler.setLayoutManager(linearLayoutManager);
    conversationRecycler.setItemAnimator(null);

    smsConversationsAdapter = new SMSConversationsAdapter(context);
    conversationRecycler.setAdapter(smsConversationsAdapter);

    totalThreadCount = memeiSMSDB.getConversationsCount();

    conversationRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls (positive dy) can trigger paging.
        if (dy > 0) {
          int visibleItemCount = linearLayoutManager.getChildCount();
          int totalItemCount = linearLayoutManager.getItemCount();
          int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

          // Prefetch starts within 20 items of the end. Example: 10 visible rows, first visible at
          // 75 and 100 items gives 10+75+20=105 >= 100, so if the database holds more than 100 the
          // adapter fetches page threadPage+1.
          if ((visibleItemCount + pastVisibleItems + 20) >= totalItemCount) {
            if (totalThreadCount > totalItemCount)
              smsConversationsAdapter.fetchNextPage(++threadPage);
          }
        }
      }
    });
  }


  /**
   * The context is cast to FragmentActivity for PermissionX, so callers must pass an activity of
   * that type.
   */
  public void refreshData(Context context) {
    if (SMSUtils.isDefaultSMSApp(context)) {
      defaultSMSLayout.setVisibility(View.GONE);

      // All three permissions are requested together. Denied ones first get an explanation dialog,
      // and permanently denied ones get a dialog sending the user to Settings.
      PermissionX.init(((FragmentActivity) context))
          .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
              Manifest.permission.WRITE_CONTACTS)
          .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
              "Need SMS and Contacts permission to access messages and contacts", "OK", "Cancel"))
          .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList,
              "You need to allow SMS and Contacts permission in " + "Settings manually",
              "OK", "Cancel"))
          .request((allGranted, grantedList, deniedList) -> {
            // The sync runs only when every requested permission is granted; a partial grant goes
            // to the toast branch.
            if (allGranted) {
              threadPage = 0;
              totalThreadCount = memeiSMSDB.getConversationsCount();

              // The callback given to the task resets paging, re-reads the count, reloads the list
              // and hides the sync layout, so the list reflects what the sync wrote.
              smsThreadsSyncTask = new SMSThreadsSyncTask(context, false, smsSyncProgress, () -> {
                threadPage = 0;
                totalThreadCount = memeiSMSDB.getConversationsCount();

                smsConversationsAdapter.refreshData();
                syncLayout.setVisibility(View.GONE);
              });

              // With an empty database, only the sync layout is shown until the callback runs.
              // Otherwise the stored conversations are shown at once while the sync runs.
              if (totalThreadCount == 0) syncLayout.setVisibility(View.VISIBLE);
              else smsConversationsAdapter.refreshData();

              // The task starts only after the display choice above, so the sync layout is visible
              // before the first sync progress arrives.
              smsThreadsSyncTask.execute();
            } else {
              // The toast uses the holder's own context field, not the refreshData parameter.
              Toast.makeText(this.context, "Unable to use this feature without SMS permission",
                  Toast.LENGTH_LONG).show();
            }
          });
    } else {
      // When the app is not the default SMS app, only the default SMS prompt is shown; no
      // permission request or sync happens.
      defaultSMSLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Selection mode, select-all, the selection map and deletion are all handled by the adapter.
   */
  public void changeSelectionMode(boolean isSelect) {
    smsConversationsAdapter.changeSelectionMode(isSelect);
  }

  public void selectAllConvs() {
    smsConversationsAdapter.selectAllConvs();
  }

  public HashMap<String, Integer> getSelections() {
    return smsConversationsAdapter.getSelections();
  }

  public void deleteSelectedConversation() {
    smsConversationsAdapter.deleteSelectedConversation();
  }
}
