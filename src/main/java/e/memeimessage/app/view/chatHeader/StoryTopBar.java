/*
 * Chat header for the story layout that shows the conversation name and an unread counter, and
 * switches between a normal mode and a bulk-selection mode. The constructor inflates the layout
 * and binds the view fields. initComponents then routes clicks to a TopBarEvents callback, and
 * setConversation fills in the name and the counter. The options icon's visibility doubles as the
 * mode flag that toggleMode reads, and setViewAlpha fades backgrounds and icons by a value mapped
 * through ConversationUtils.
 */
package e.memeimessage.app.view.chatHeader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.util.ConversationUtils;

import java.util.ArrayList;

public class StoryTopBar extends FrameLayout {

         @BindView(R.id.component_chat_header_select_all)
         TextView chatSelectAll;

         @BindView(R.id.component_chat_header_options)
         ImageView info;

         @BindView(R.id.component_chat_header_back)
         ImageView back;

         @BindView(R.id.component_chat_header_notification)
         TextView notification;

         @BindView(R.id.component_chat_header_name)
         EmojiTextView convName;

         @BindView(R.id.component_chat_header_cancel)
         TextView exitBulkMode;

         @BindView(R.id.chat_header_layout)
         Toolbar toolbarLayout;

         /**
          * Wrapper around the toolbar; setViewAlpha fades its background together with the
          * toolbar's.
          */
         @BindView(R.id.chat_header_layout_wrapper)
         LinearLayout toolBarWrapper;

         public StoryTopBar(Context context,
                                          AttributeSet attrs) {
                  super(context, attrs);
                  init(context, attrs);
         }

         /**
          * Binding must follow the inflate call, because the bound views exist only once the
          * layout is attached to this frame.
          */
         private void init(Context context, AttributeSet attrs) {
                  inflate(context, R.layout.componant_chat_header_story, this);
                  ButterKnife.bind(this);
         }

         /**
          * Until this is called the header views have no click listeners. The cancel button
          * reports onCancel first and then leaves bulk mode itself, so the caller does not have to
          * call toggleMode separately.
          */
         public void initComponents(AppleTopBar.TopBarEvents events){
                  back.setOnClickListener(view -> {
                           events.onGoBack();
                  });
                  info.setOnClickListener(view -> {
                           events.onActionMenu(view);
                  });
                  exitBulkMode.setOnClickListener(view -> {
                           events.onCancel();
                           toggleMode();
                  });
                  chatSelectAll.setOnClickListener(view -> {
                           events.onSelectAll();
                  });
         }


         /**
          * The name is set from conv first and may then be overwritten. A grouped conversation
          * with an empty name gets a name built from partialUsers. A single one shows the first
          * user's name, or that user's phone number when the name is empty. If partialUsers is
          * empty for a single conversation, conv's own name stays.
          */
         public void setConversation(MemeiConversation conv, ArrayList<MemeiConvUser> partialUsers) {
                  convName.setText(conv.getName());
                  setNotification(null);
                  if (conv.isGrouped()) {
                           // Grouped
                           if (TextUtils.isEmpty(conv.getName())) {
                                    convName.setText(ConversationUtils.generateConversationName(partialUsers));
                           } else {
                                    convName.setText(conv.getName());
                           }
                  } else {
                           // Single
                           if (partialUsers.size() > 0) {
                                    MemeiConvUser user = partialUsers.get(0);
                                    convName.setText((TextUtils.isEmpty(user.getName()) ? user.getPhoneNumber() : user.getName()));
                           }
                  }

         }

         /**
          * Hides only the options icon; because toggleMode treats a gone options icon as bulk
          * mode, its next call takes the restore branch and shows the icon again.
          */
         public void setHelpMode(){
                  info.setVisibility(View.GONE);
         }

         /**
          * Leaving bulk mode shows the counter only when the stored notification count is above
          * zero, so a count passed earlier to setNotification does not decide visibility here.
          */
         public void toggleMode() {
                  if (info.getVisibility() == View.GONE) {
                           info.setVisibility(View.VISIBLE);
                           back.setVisibility(View.VISIBLE);
                           notification.setVisibility(Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0) > 0 ? View.VISIBLE : View.GONE);
                           convName.setVisibility(View.VISIBLE);
                           chatSelectAll.setVisibility(View.GONE);
                           exitBulkMode.setVisibility(View.GONE);
                  } else {
                           info.setVisibility(View.GONE);
                           back.setVisibility(View.GONE);
                           notification.setVisibility(View.GONE);
                           convName.setVisibility(View.GONE);
                           chatSelectAll.setVisibility(View.VISIBLE);
                           exitBulkMode.setVisibility(View.VISIBLE);
                  }
         }

         /**
          * With null, the count comes from stored preferences and the badge hides at zero; for
          * example, a stored 0 gives a gone badge with text "0". A non-null count is always shown,
          * even 0.
          */
         public void setNotification(Integer count) {
                  if (count == null) {
                           int counter = Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0);
                           notification.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
                           notification.setText("" + counter);
                  } else {
                           notification.setVisibility(View.VISIBLE);
                           notification.setText("" + count);
                  }
         }

         public View getNotificationCountView() {
                  return this.notification;
         }

         /**
          * The same mapped alpha goes to both backgrounds and to the avatar container and back
          * views; invalidating the toolbar makes it redraw with the changed background alpha.
          */
         public void setViewAlpha(int alpha){
                  toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
                  findViewById(R.id.component_chat_header_avatar_container).setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
                  findViewById(R.id.component_chat_header_back).setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
                  toolBarWrapper.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
                  toolbarLayout.invalidate();
         }
}
