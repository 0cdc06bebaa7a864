/*
 * Shows a conversation's messages in a RecyclerView and turns taps and long presses on them into
 * edits of the shared message list and callbacks to a ChatAdapterEventListener. getItemViewType
 * packs the bubble style from preferences, the message kind and direction, and a
 * neighbour-grouping digit into one int. onCreateViewHolder and onBindViewHolder reduce that int
 * back to its tens group to choose and cast the holder. onBindViewHolder then sets avatars,
 * footers, spacing and popups from that group, the selection, SMS, remote and help modes, and the
 * bubble colours set on the adapter. The caller owns the message list and must call
 * notifyNewMessage or the adapter's notify methods after changing it.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.AudioViewHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredImageHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredVideoHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredViewHolder;
import e.memeimessage.app.adapter.viewHolders.ImageViewHolder;
import e.memeimessage.app.adapter.viewHolders.MessageViewHolder;
import e.memeimessage.app.adapter.viewHolders.StickerViewHolder;
import e.memeimessage.app.adapter.viewHolders.TypingViewHolder;
import e.memeimessage.app.adapter.viewHolders.VideoViewHolder;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiMessagePin;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MessageActionPopup;
import e.memeimessage.app.view.MoveMessagePopup;
import e.memeimessage.app.view.PinMessagePopup;
import e.memeimessage.app.view.ReactionPopup;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list owned by the caller; the adapter reads it by position and replaces items in
     * place after reactions, time or pin changes.
     */
    private final List<MemeiMessage> messages;
    /**
     * Sender id that marks a message as outgoing; it decides both the view type direction and the
     * isSender flag passed to holders.
     */
    private String activeUser;

    /**
     * One popup shared by all rows, so opening a new one or long-pressing any row first dismisses
     * the previous one.
     */
    private ReactionPopup reactionPopup;

    private final ChatAdapterEventListener eventListener;

    /**
     * Keys are message ids, or local ids in SMS mode; only the presence of a key matters, the
     * value is always true.
     */
    private HashMap<String, Boolean> selections;

    /**
     * Keyed "INCOMING" and "OUTGOING", both 0 until setBubbleColors replaces the whole map; handed
     * as is to the text and audio holders.
     */
    private HashMap<String, Integer> bubbleColors = new HashMap<>();

    private MemeiConvUser otherUser;
    private MemeiConvUser myUser;

    /**
     * Adapter positions captured at bind time of audio messages that reported onPlay and have not
     * yet reported onStop.
     */
    private final HashMap<Integer, Boolean> audioPlayers;

    private boolean isSelectionMode;

    /**
     * When true, every tap and long-press listener set during binding is removed at the end of
     * onBindViewHolder.
     */
    private final boolean helpMode;

    private boolean remoteMode;

    private boolean smsMode;

    private final FragmentManager fragmentManager;

    /**
     * Passed on to the action popup so it offers the make-notification option; set once through
     * enableMakeNotification.
     */
    private boolean makeNotification;

    /**
     * Id of the conversation's true first message; when set, row 0 only gets the first-message
     * header if it is that message.
     */
    private String firstMessageId;

    private String conversationId;

    private SMSThreadEventListener smsThreadEventListener;

    /**
     * Starts with selection, remote, SMS and notification modes off, and reads the local user's
     * profile once from preferences.
     */
    public ChatAdapter(String conversationId, List<MemeiMessage> messages, String activeUser, ChatAdapterEventListener eventListener, boolean helpMode, FragmentManager fragmentManager) {
        this.messages = messages;
        this.activeUser = activeUser;
        this.eventListener = eventListener;
        this.selections = new HashMap<>();
        this.audioPlayers = new HashMap<>();
        this.isSelectionMode = false;
        this.helpMode = helpMode;
        this.remoteMode = false;
        this.smsMode = false;
        this.fragmentManager = fragmentManager;
        this.makeNotification = false;
        this.conversationId = conversationId;
        this.bubbleColors.put("INCOMING", 0);
        this.bubbleColors.put("OUTGOING", 0);
        // Stable ids require getItemId, which derives a number from each message id.
        this.setHasStableIds(true);
        this.setMyUser();
    }

    /**
     * Direction of every row depends on this id, so the whole list is rebound.
     */
    public void setActiveUser(@NonNull String activeUser) {
        this.activeUser = activeUser;
        notifyDataSetChanged();
    }

    /**
     * Reads the avatar URL and name once; later preference changes are not picked up until a new
     * adapter is built. The name falls back to "My User".
     */
    private void setMyUser() {
        myUser = new MemeiConvUser();
        myUser.setId("me");
        myUser.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
        myUser.setName(Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
    }

    public List<MemeiMessage> getMessages() {
        return messages;
    }

    /**
     * Call after appending one message to the list. The previous row is also refreshed because its
     * grouping digit depends on the next sender: with a run A,A and a new A, the old last row
     * moves from end-of-run (+3) to middle (+2).
     */
    public void notifyNewMessage() {
        if (messages.size() > 0) {
            notifyItemInserted(messages.size() - 1);
        }
        if (messages.size() > 1) {
            notifyItemChanged(messages.size() - 2);
        }
    }

    /**
     * Leaving selection mode drops all selections; entering keeps any existing ones. Every row is
     * rebound so the select markers appear or hide.
     */
    public void changeSelectionMode(boolean value) {
        this.isSelectionMode = value;
        if (!isSelectionMode) {
            this.selections = new HashMap<>();
        }
        notifyDataSetChanged();
    }

    public void enableMakeNotification() {
        this.makeNotification = true;
    }

    /**
     * Replaces the map by reference, so later changes the caller makes to it show on the next
     * bind.
     */
    public void setBubbleColors(HashMap<String, Integer> bubbleColors) {
        this.bubbleColors = bubbleColors;
        notifyDataSetChanged();
    }

    public void setConversationUser(MemeiConvUser memeiConvUser) {
        this.otherUser = memeiConvUser;
        notifyDataSetChanged();
    }

    /**
     * Uses getSelectionKey, so the keys follow the current SMS mode.
     */
    public void selectAllMessage() {
        this.selections = new HashMap<>();
        for (MemeiMessage m : messages) {
            selections.put(getSelectionKey(m), true);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind only; no rows are refreshed here.
     */
    public void setRemoteMode(boolean remoteMode) {
        this.remoteMode = remoteMode;
    }

    /**
     * Also switches selection keys and pin references to local ids, so selections made before a
     * switch no longer match the rows. Takes effect on the next bind.
     */
    public void setSMSMode(boolean smsMode) {
        this.smsMode = smsMode;
    }

    public void setFirstMessageId(String firstMessageId) {
        this.firstMessageId = firstMessageId;
    }

    public void setSmsThreadEventListener(SMSThreadEventListener smsThreadEventListener) {
        this.smsThreadEventListener = smsThreadEventListener;
    }

    /**
     * Returns the live key set of audioPlayers, not a copy, so it changes as playback starts and
     * stops.
     */
    public Set<Integer> getPlayingAudioMessages() {
        return this.audioPlayers.keySet();
    }

    /**
     * Shows the label only for the first row, with text only under the Apple theme, and pushes it
     * down 100 dp (120 dp for the iOS X status bar style), converted to pixels with the screen
     * density.
     */
    public void populateIMessageHeader(@NonNull RecyclerView.ViewHolder holder, boolean isFirst) {
        String statusBarType = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE");
        boolean iosX = statusBarType.equals("STATUS_BAR_IOS_X_STYLE");

        // Not every layout has this label, hence the null check before the cast.
        View iMessageView = holder.itemView.findViewById(R.id.message_item_imessage_label);
        if (iMessageView != null) {
            iMessageView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            ((TextView) iMessageView).setText(ThemeUtils.isAppleTheme() ? "iMessage" : "");
            LinearLayout.LayoutParams iMessageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iMessageViewParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iosX ? 120 : 100, iMessageView.getContext().getResources().getDisplayMetrics()), 0, 0);
            iMessageView.setLayoutParams(iMessageViewParams);
        }
    }

    public HashMap<String, Boolean> getSelections() {
        return selections;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen from the full view type, so bubble style and grouping digit can
        // each pick a different layout.
        int res = ThemeUtils.getThemedSingleChatMessageLayout(viewType);

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(res, parent, false);

        // Drops the thousands (bubble style) and units (grouping) to get the tens group: 3023
        // gives 23, then 2, then 20, a text message from the other user. Every group
        // getItemViewType produces has a case here.
        switch ((viewType % 1000) / 10 * 10) {
            case 10:
            case 20:
                return new MessageViewHolder(itemView);
            case 30:
            case 40:
                return new ImageViewHolder(itemView);
            case 50:
            case 60:
                return new StickerViewHolder(itemView);
            case 70:
                return new TypingViewHolder(itemView);
            case 80:
                return new CenteredViewHolder(itemView);
            case 90:
            case 110:
                return new VideoViewHolder(itemView);
            case 120:
                return new CenteredImageHolder(itemView);
            case 130:
                return new CenteredVideoHolder(itemView);
            case 140:
            case 150:
                return new AudioViewHolder(itemView);
            default:
                return null;
        }
    }

    private String getSelectionKey(MemeiMessage message) {
        // SMS messages are keyed by their local id; all others by their message id.
        return smsMode ? message.getLocalId() : message.getId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the passed position. All
        // listeners below capture this value, so they act on it until the row is bound again.
        int currentPosition = holder.getAdapterPosition();
        MemeiMessage memeiMessage = messages.get(currentPosition);
        String senderId = memeiMessage.getSenderId();
        boolean isSender = senderId.equals(activeUser);
        String selectionKey = getSelectionKey(memeiMessage);
        boolean isSelected = selections.containsKey(selectionKey);
        boolean isCentered = messages.get(currentPosition).getMessageType().equals("centered");
        boolean isCenteredVideo = messages.get(currentPosition).getMessageType().equals("centered_video");
        boolean isVideo = messages.get(currentPosition).getMessageType().equals("video");
        boolean isAttachment = messages.get(currentPosition).getMessageType().equals("attachment");
        boolean isCenteredAttachment = messages.get(currentPosition).getMessageType().equals("centered_attachment");
        boolean isSticker = messages.get(currentPosition).getMessageType().equals("sticker");
        String chatBubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isIphoneStyle = chatBubbleType.equals("BUBBLE_IPHONE_STYLE");
        boolean isTwitterStyle = chatBubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isMessenger = chatBubbleType.equals("BUBBLE_MESSENGER_STYLE");
        boolean isInstagram = chatBubbleType.equals("BUBBLE_INSTAGRAM_STYLE");
        boolean isStory = chatBubbleType.equals("BUBBLE_STORY_STYLE");
        boolean fullAvatar = isMessenger || isInstagram || isStory;
        // Row 0 only counts as first when no first id is known, or when its id (local id in SMS
        // mode) equals that id, so a list starting mid-conversation gets no header.
        boolean isFirst = currentPosition == 0 && (firstMessageId == null ||
                (smsMode ?
                        memeiMessage.getLocalId().equals(firstMessageId) :
                        memeiMessage.getId().equals(firstMessageId)));
        boolean isLast = currentPosition == messages.size() - 1;
        // The last row always counts as ending a run of the same sender.
        boolean isNextSenderAnother = currentPosition < messages.size() - 1 ? !messages.get(currentPosition + 1).getSenderId().equals(senderId) : true;

        // Same reduction as in onCreateViewHolder, so each case below matches the holder class
        // created for it.
        int viewTypeGroup = (holder.getItemViewType() % 1000) / 10 * 10;
        switch (viewTypeGroup) {
            case 10:
            case 20:
                // Outgoing groups (10, 30, 50, 90, 150) show the local user's avatar only in story
                // style. Incoming groups (20, 40, 60, 110, 140) show the other user's avatar in
                // Messenger, Instagram or story style once that user is set. The flag passed is
                // always true in story style, otherwise true only on the last message of a run.
                if (viewTypeGroup != 20 && isStory) {
                    ((MessageViewHolder) holder).bindAvatar(myUser, isStory || isNextSenderAnother);
                }
                if (viewTypeGroup == 20 && fullAvatar && this.otherUser != null) {
                    ((MessageViewHolder) holder).bindAvatar(this.otherUser, isStory || isNextSenderAnother);
                }
                ((MessageViewHolder) holder).bindMessage(messages.get(currentPosition), isSender, isSelected, bubbleColors);
                break;
            case 30:
            case 40:
                if (viewTypeGroup != 40 && isStory) {
                    ((ImageViewHolder) holder).bindAvatar(myUser, isStory || isNextSenderAnother);
                }
                if (viewTypeGroup == 40 && fullAvatar && this.otherUser != null) {
                    ((ImageViewHolder) holder).bindAvatar(this.otherUser, isStory || isNextSenderAnother);
                }
                ((ImageViewHolder) holder).bindAttachment(messages.get(currentPosition), isSelected, false);
                break;
            case 50:
            case 60:
                if (viewTypeGroup != 60 && isStory) {
                    ((StickerViewHolder) holder).bindAvatar(myUser, isStory || isNextSenderAnother);
                }
                if (viewTypeGroup == 60 && fullAvatar && this.otherUser != null) {
                    ((StickerViewHolder) holder).bindAvatar(this.otherUser, isStory || isNextSenderAnother);
                }
                ((StickerViewHolder) holder).bindSticker(messages.get(currentPosition), isSelected);
                break;
            // Typing rows get no footer, spacing or listeners, so their layout need not contain
            // the views looked up below.
            case 70:
                return;
            case 80:
                ((CenteredViewHolder) holder).bindMessage(messages.get(currentPosition), isSender, isSelected, bubbleColors);
                break;
            case 90:
            case 110:
                if (viewTypeGroup != 110 && isStory) {
                    ((VideoViewHolder) holder).bindAvatar(myUser, isStory || isNextSenderAnother);
                }
                if (viewTypeGroup == 110 && fullAvatar && this.otherUser != null) {
                    ((VideoViewHolder) holder).bindAvatar(this.otherUser, isStory || isNextSenderAnother);
                }
                ((VideoViewHolder) holder).bindAttachment(messages.get(currentPosition), isSelected, false);
                break;
            case 120:
                ((CenteredImageHolder) holder).bindAttachment(messages.get(currentPosition), isSelected);
                break;
            case 130:
                ((CenteredVideoHolder) holder).bindAttachment(messages.get(currentPosition), isSelected);
                break;
            case 140:
            case 150:
                if (viewTypeGroup != 140 && isStory) {
                    ((AudioViewHolder) holder).bindAvatar(myUser, isStory || isNextSenderAnother);
                }
                if (viewTypeGroup == 140 && fullAvatar && this.otherUser != null) {
                    ((AudioViewHolder) holder).bindAvatar(this.otherUser, isStory || isNextSenderAnother);
                }
                ((AudioViewHolder) holder).bindAudio(messages.get(currentPosition), isSelected, isSender, bubbleColors, new AudioViewHolder.AudioViewHolderEvents() {
                    @Override
                    public void onPlay(MediaPlayer mediaPlayer) {
                        audioPlayers.put(currentPosition, true);
                    }

                    @Override
                    public void onStop() {
                        audioPlayers.remove(currentPosition);
                    }
                });
                break;
        }

        final View OuterMessageView = holder.itemView.findViewById(R.id.message_item_layout);
        // Video rows attach the long press to the image view inside the bubble instead of the
        // outer layout.
        final View innerMessageView = isVideo || isCenteredVideo ? holder.itemView.findViewById(R.id.message_item_image) : OuterMessageView;

        View selectedView = holder.itemView.findViewById(R.id.message_item_select);
        View timeInfoView = holder.itemView.findViewById(R.id.message_item_time);
        EmojiTextView userNameView = holder.itemView.findViewById(R.id.message_item_user_name);

        // Changes the model itself, so the first message keeps its time shown in iPhone style even
        // if the row is later bound elsewhere.
        if (isFirst && Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE").equals("BUBBLE_IPHONE_STYLE")) {
            messages.get(currentPosition).setTimeVisible(true);
        }

        populateIMessageHeader(holder, isFirst);

        if (isTwitterStyle) {
            View twitterTimeLayout = holder.itemView.findViewById(R.id.twitter_message_time_layout);
            if (twitterTimeLayout != null) {
                twitterTimeLayout.setVisibility(isNextSenderAnother ? View.VISIBLE : View.GONE);
            }
        }

        // Outgoing footer: read text when read is visible; otherwise, in SMS mode, the delivery
        // status, drawn red and tappable for retry when sending failed. The footer is shown on the
        // last row or on a failed SMS.
        if (isSender) {
            View messageFooter = holder.itemView.findViewById(R.id.item_message_footer);
            if (messageFooter != null) {
                if (messages.get(currentPosition).isReadVisible()) {
                    ((TextView) messageFooter).setText(messages.get(currentPosition).getReadText());
                    messageFooter.setVisibility(View.VISIBLE);
                    messageFooter.setOnClickListener(null);
                } else {
                    if (smsMode) {
                        TextView smsFooterView = ((TextView) messageFooter);
                        smsFooterView.setText(ConversationUtils.getSMSStatus(messages.get(currentPosition).getStatus(),
                                messages.get(currentPosition).getStatusType()));
                        smsFooterView.setTextColor(messages.get(currentPosition).isFailedSMS() ? Color.RED : Color.parseColor("#9f9f9f"));
                        if (messages.get(currentPosition).isFailedSMS()) {
                            // Uses smsThreadEventListener without a check, so SMS mode needs
                            // setSmsThreadEventListener called first.
                            smsFooterView.setOnClickListener(v -> {
                                this.smsThreadEventListener.onRetry(memeiMessage, currentPosition);
                            });
                        } else {
                            smsFooterView.setOnClickListener(null);
                        }
                    }
                    messageFooter.setVisibility(isLast || messages.get(currentPosition).isFailedSMS() ? View.VISIBLE : View.GONE);
                }
            }

            if (isStory && userNameView != null) {
                userNameView.setText(myUser.getName());
            }
        } else {
            // Incoming rows show the other user's name only in story style, empty until that user
            // is set; otherwise the name view is hidden.
            if (userNameView != null) {
                if (isStory) {
                    userNameView.setText(this.otherUser != null ? this.otherUser.getName() : "");
                } else {
                    userNameView.setVisibility(View.GONE);
                }
            }
        }

        // This, OuterMessageView, selectedView and holderMessage are used without null checks, so
        // every non-typing layout must contain them.
        View lastMessageBottomSpace = holder.itemView.findViewById(R.id.item_last_bottom_space);
        lastMessageBottomSpace.setVisibility(isLast ? View.VISIBLE : View.GONE);

        // A tap opens the reaction picker except on stickers and in selection mode. Choosing a
        // reaction stores it in the model, refreshes the row and reports the update.
        if (!memeiMessage.getMessageType().equals("sticker") && !isSelectionMode) {
            OuterMessageView.setOnClickListener(v -> {
                LayoutInflater inflater = (LayoutInflater) v.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_message_reactions, null);
                if (reactionPopup != null) {
                    reactionPopup.dismiss();
                }
                reactionPopup = new ReactionPopup(popupView, reactions -> {
                    reactionPopup.dismiss();
                    memeiMessage.setReaction(reactions);
                    messages.set(currentPosition, memeiMessage);
                    notifyItemChanged(currentPosition);
                    this.eventListener.onMessageUpdate(memeiMessage, currentPosition);
                });
                // The popup is shifted one view width left for outgoing bubbles and right for
                // incoming ones.
                reactionPopup.showAsDropDown(v, isSender ? -v.getWidth() : v.getWidth(), 0);
            });
        } else {
            OuterMessageView.setOnClickListener(null);
        }

        if (timeInfoView != null) {
            timeInfoView.setVisibility(memeiMessage.isTimeVisible() && !isStory ? View.VISIBLE : View.GONE);
        }

        View holderMessage = holder.itemView.findViewById(R.id.item_message_holder);
        // Raw pixel padding: 30 below the last message of a sender's run, 1 otherwise, with 60 for
        // the last row in the WhatsApp theme.
        holderMessage.setPadding(10, 1, 10, isNextSenderAnother ? 30 : 1);

        if (ThemeUtils.isWhatsAppTheme() && isLast) {
            holderMessage.setPadding(10, 1, 10, 60);
        }

        selectedView.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);

        if (timeInfoView != null) {
            // Long-pressing the time opens a date and time picker seeded from the message moment,
            // which must be epoch milliseconds as a string or Long.valueOf throws. OK writes the
            // new millis back and reports the update. Returning false leaves the long click
            // unconsumed.
            timeInfoView.setOnLongClickListener(v -> {
                final SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Select Message Date/Time",
                        "Ok",
                        "Cancel"
                );
                dateTimeFragment.startAtCalendarView();
                dateTimeFragment.set24HoursMode(false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(memeiMessage.getMoment()));
                dateTimeFragment.setDefaultDateTime(calendar.getTime());
                dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        memeiMessage.setMoment(String.valueOf(date.getTime()));
                        messages.set(currentPosition, memeiMessage);
                        notifyItemChanged(currentPosition);
                        eventListener.onMessageUpdate(memeiMessage, currentPosition);
                    }

                    @Override
                    public void onNegativeButtonClick(Date date) {

                    }
                });
                dateTimeFragment.show(fragmentManager, "dialog_time");
                return false;
            });
        }

        // Long press opens the message action popup. Options are hidden by kind: no text options
        // for video, sticker or centered video; no colour or copy for attachments; no time toggle
        // for centered kinds. They are also hidden by mode: no pin or move in remote mode; no
        // move, copy or edit in SMS mode. Story style swaps read and time options for delete.
        innerMessageView.setOnLongClickListener(view -> {
            if (reactionPopup != null) {
                reactionPopup.dismiss();
            }
            MessageActionPopup popup = new MessageActionPopup(holder.itemView.getContext(), memeiMessage, new MessageActionPopup.MessageActionListener() {
                @Override
                public void edit() {
                    eventListener.onMessageEdit(memeiMessage, currentPosition);
                }

                @Override
                public void toggleMoment() {
                    // Time visibility is reported to the listener, while the read toggle below
                    // only changes the model and the row.
                    memeiMessage.setTimeVisible( ! memeiMessage.isTimeVisible());
                    eventListener.onMessageUpdate(memeiMessage, currentPosition);
                    notifyItemChanged(currentPosition);
                }

                @Override
                public void toggleRead() {
                    memeiMessage.setReadVisible( ! memeiMessage.isReadVisible());
                    notifyItemChanged(currentPosition);
                }

                @Override
                public void more() {
                    // Outside story style this asks the listener to enter selection mode; in story
                    // style it asks for deletion of the bound position.
                    if ( ! isStory) {
                        eventListener.onMessageSelectMode();
                    } else {
                        eventListener.onMessageDelete(position);
                    }
                }

                @Override
                public void changeColor() {
                    eventListener.onMessageColorChange(memeiMessage, currentPosition);
                }

                @Override
                public void makeNotification(long millis) {
                    eventListener.onMakeNotification(millis, currentPosition);
                }

                @Override
                public void move() {
                    // The popup gets the current position and list size; the listener performs the
                    // actual swap.
                    new MoveMessagePopup(OuterMessageView.getContext(), currentPosition, messages.size(), to -> {
                        eventListener.onMessagesSwap(currentPosition, to);
                    });
                }

                @Override
                public void pin() {
                    MemeiDB memeiDB = MemeiDB.getInstance();
                    // Without a pin id, the pin popup asks for a title, creates the pin in the
                    // database and stores its returned id as a string. With a pin id, the pin is
                    // deleted and the id cleared.
                    if (TextUtils.isEmpty(memeiMessage.getPinId())) {
                        new PinMessagePopup(holder.itemView.getContext(), title -> {
                            memeiMessage.setPinId("" + memeiDB.createMessagePin(new MemeiMessagePin(conversationId, title, smsMode ? memeiMessage.getLocalId() : memeiMessage.getId())));
                        });
                    } else {
                        memeiDB.deleteMessagePin(memeiMessage.getPinId(), memeiMessage.getId());
                        memeiMessage.setPinId(null);
                    }
                    messages.set(currentPosition, memeiMessage);
                    notifyItemChanged(currentPosition);
                }
            });
            // Shows a one-based position, for example "Message : 3 / 10" for the third of ten
            // rows.
            popup.setTitle(String.format("Message : %d / %d", currentPosition + 1, messages.size()));
            if (isStory) {
                popup.hideToggleTime();
                popup.hideRead();
                popup.showDelete();
            }
            if (isVideo || isSticker || isCenteredVideo) {
                popup.hideTextOptions();
            }
            if (isAttachment || isCenteredAttachment) {
                popup.hideChangeColor();
                popup.hideCopy();
            }
            if (isCentered || isCenteredVideo || isCenteredAttachment) {
                popup.hideToggleTime();
            }
            if (remoteMode) {
                popup.hidePin();
                popup.hideMove();
            }
            if (smsMode) {
                popup.hideMove();
                popup.hideCopy();
                popup.hideEdit();
            }
            if (makeNotification) {
                popup.enableMakeNotification();
            }
            popup.show();
            return false;
        });

        // Toggles this message's key and rebinds the row; the marker is only visible in selection
        // mode.
        selectedView.setOnClickListener(v -> {
            if (selections.containsKey(selectionKey)) {
                selections.remove(selectionKey);
            } else {
                selections.put(selectionKey, true);
            }
            notifyItemChanged(currentPosition);
        });

        // Must run after all listeners above are set, or they would stay active in help mode.
        if (helpMode) {
            OuterMessageView.setOnClickListener(null);
            innerMessageView.setOnLongClickListener(null);
        }
    }

    // View type = bubble style (thousands) + message kind (tens) + grouping with neighbours (units, text and audio only)
    @Override
    public int getItemViewType(int position) {
        // The tens follow the message kind and direction. Outgoing is 10 for text, 30 for
        // attachment, 50 for sticker, 90 for video and 150 for audio; incoming is 20, 40, 60, 110
        // and 140. Centered kinds, typing ("pending") and any other type decoded by the default
        // branch are covered below.
        MemeiMessage memeiMessage = messages.get(position);
        String messageType = memeiMessage.getMessageType();
        String senderId = memeiMessage.getSenderId();
        boolean isSender = senderId.equals(activeUser);
        String chatBubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitterStyle = chatBubbleType.equals("BUBBLE_TWITTER_STYLE");

        int perChatBubbleOffset;

        // Unknown or iPhone bubble styles fall to 1000, so every type lands in 1000 to 7999 and
        // the % 1000 reduction stays valid.
        switch (chatBubbleType) {
            case "BUBBLE_WHATSAPP_STYLE":
                perChatBubbleOffset = 2000;
                break;
            case "BUBBLE_MESSENGER_STYLE":
                perChatBubbleOffset = 3000;
                break;
            case "BUBBLE_INSTAGRAM_STYLE":
                perChatBubbleOffset = 4000;
                break;
            case "BUBBLE_TWITTER_STYLE":
                perChatBubbleOffset = 5000;
                break;
            case "BUBBLE_STORY_STYLE":
                perChatBubbleOffset = 6000;
                break;
            case "BUBBLE_WHATSAPP_IOS_STYLE":
                perChatBubbleOffset = 7000;
                break;
            default:
                perChatBubbleOffset = 1000;
                break;
        }

        int messageOffset;

        // Only text (default) and audio fall through to get a grouping digit; every other kind
        // returns right away with a units digit of 0.
        switch (messageType) {
            case "centered":
                return perChatBubbleOffset + 80;
            case "attachment":
                return perChatBubbleOffset + (isSender ? 30 : 40);
            case "sticker":
                return perChatBubbleOffset + (isSender ? 50 : 60);
            case "video":
                return perChatBubbleOffset + (isSender ? 90 : 110);
            case "centered_attachment":
                return perChatBubbleOffset + 120;
            case "centered_video":
                return perChatBubbleOffset + 130;
            case "audio":
                messageOffset = isSender ? 150 : 140;
                break;
            case "pending":
                return perChatBubbleOffset + 70;
            default:
                messageOffset = isSender ? 10 : 20;
                break;
        }

        boolean isNextSenderAnother, isPreviousSenderAnother;

        messageOffset += perChatBubbleOffset;

        // Both neighbours count as a different sender at the list ends.
        isNextSenderAnother = position < messages.size() - 1 ? !messages.get(position + 1).getSenderId().equals(senderId) : true;
        isPreviousSenderAnother = position > 0 ? !messages.get(position - 1).getSenderId().equals(senderId) : true;

        // Digit 1 marks a run's first message (or a lone one in Twitter style), 2 a middle one, 3
        // the last. For senders A,A,B: row 0 gets +1, row 1 +3, and row 2, alone, gets +3, or +1
        // in Twitter style.
        if (isPreviousSenderAnother && isNextSenderAnother && isTwitterStyle) {
            messageOffset += 1;
        } else {
            if (isNextSenderAnother) {
                messageOffset += 3;
            } else if (isPreviousSenderAnother) {
                messageOffset += 1;
            } else {
                messageOffset += 2;
            }
        }

        return messageOffset;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Treats the id's default-charset bytes as a big-endian signed number and keeps its low 64
        // bits, so only the last eight bytes matter. For example, "ab" gives bytes 0x61 0x62,
        // which is 24930.
        return new BigInteger(messages.get(position).getId().getBytes()).longValue();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // A position of -1 (RecyclerView.NO_POSITION) means the holder is no longer bound to an
        // item, so nothing is played.
        int position = holder.getAdapterPosition();
        if (position != -1) {
            // Any failure in the lookup, cast or playback is swallowed so attaching a row never
            // throws.
            try {
                boolean isVideo = messages.get(position).getMessageType().equals("video");
                boolean isCenteredVideo = messages.get(position).getMessageType().equals("centered_video");
                ThemeUtils.attachStoryFadeInAnimation(holder.itemView);
                if (isVideo) {
                    ((VideoViewHolder)holder).playVideo();
                } else if (isCenteredVideo) {
                    ((CenteredVideoHolder)holder).playVideo();
                }
            } catch (Exception ignored) {}
        }
        // The superclass call runs after playback in both attach and detach, whatever happened in
        // the try block.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Pauses video when a row scrolls off screen, matching the play in onViewAttachedToWindow.
        int position = holder.getAdapterPosition();
        if (position != -1) {
            try {
                boolean isVideo = messages.get(position).getMessageType().equals("video");
                boolean isCenteredVideo = messages.get(position).getMessageType().equals("centered_video");
                if (isVideo) {
                    ((VideoViewHolder)holder).pauseVideo();
                } else if (isCenteredVideo) {
                    ((CenteredVideoHolder)holder).pauseVideo();
                }
            } catch (Exception ignored) {}
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Positions passed to these callbacks are those captured when the row was last bound.
     */
    public interface ChatAdapterEventListener {
        void onMessageEdit(MemeiMessage message, int position);

        void onMessageUpdate(MemeiMessage message, int position);

        void onMessageSelectMode();

        void onMessageColorChange(MemeiMessage message, int position);

        void onMessageDelete(int position);

        void onMakeNotification(long delay, int position);

        /**
         * Carries the current position and the target chosen in the move popup; the implementer
         * reorders the list and refreshes the rows.
         */
        void onMessagesSwap(int from, int to);
    }

    /**
     * Needed only in SMS mode, where a failed outgoing message's footer calls onRetry with the
     * message and its bound position.
     */
    public interface SMSThreadEventListener {
        void onRetry(MemeiMessage message, int messagePosition);
    }
}
