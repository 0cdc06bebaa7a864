/*
 * Fills one SMS conversation row from a MemeiSMSConversation. bind sets the avatar, title, last
 * message snippet and time, the selection icon, and the unread marker. The public views, such as
 * delete, swipeRevealLayout and the action container, are left for the owning adapter to wire up.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.view.ConversationAvatar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSConversationViewHolder extends RecyclerView.ViewHolder {

  public EmojiTextView last_message;
  public EmojiTextView conversationName;
  public TextView last_time;
  public TextView delete;
  public TextView play;
  public ImageView conversationSelect;
  public SwipeRevealLayout swipeRevealLayout;
  public FrameLayout frame;
  public ImageView image;
  public View unread;
  public View mViewContent;
  public View mActionContainer;
  private ConversationAvatar conversationAvatar;

  public SMSConversationViewHolder(View itemView) {
    super(itemView);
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
    play = itemView.findViewById(R.id.Play_Conversation);
    unread = itemView.findViewById(R.id.item_conversation_unread);
  }


  /**
   * isSuccess only chooses the selection icon: a success check when true, an empty circle border
   * when false.
   */
  public void bind(MemeiSMSConversation conversation, boolean isSuccess) {
    // The play action is hidden on every SMS row.
    play.setVisibility(View.GONE);
    conversationAvatar.setSMSConversation(conversation);
    last_message.setText(conversation.getSnippet());
    // getDate is treated as seconds and turned into milliseconds; 90 becomes 90000. The 1000L
    // keeps the product in long arithmetic.
    long timeStamp = conversation.getDate() * 1000L;
    Date date = new Date(timeStamp);
    // The timestamp is formatted in the device's default time zone and locale, and the resulting
    // string is what formatLastMessageTime receives.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String formattedDate = format.format(date);
    last_time.setText(ConversationUtils.formatLastMessageTime(formattedDate));
    conversationSelect.setImageResource(
        isSuccess ? R.drawable.ic_success : R.drawable.circle_border);
    conversationName.setText(conversation.getTitle());
    // The unread marker and the snippet style both come from isRead. Unread rows show the marker
    // and use the unread_sms style; read rows hide it and use read_sms.
    unread.setVisibility(!conversation.isRead() ? View.VISIBLE : View.GONE);
    last_message.setTextAppearance(mViewContent.getContext(),
        conversation.isRead() ? R.style.read_sms : R.style.unread_sms);
  }
}
