/*
 * Binds a group conversation's message list to a RecyclerView, choosing a themed layout and view
 * holder for each message from an encoded view type. getItemViewType packs the bubble style, the
 * message kind and the message's place in its sender's run into one integer. onCreateViewHolder
 * decodes that integer to inflate a layout and pick a holder, and onBindViewHolder decodes it
 * again to bind content, avatars, names, footers, spacing and selection. Long-presses open
 * date/time and action popups whose results mostly go to the ChatAdapterEventListener, while
 * selections, playing-audio positions and pins are handled here.
 */
package e.memeimessage.app.adapter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.AudioViewHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredImageHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredVideoHolder;
import e.memeimessage.app.adapter.viewHolders.CenteredViewHolder;
import e.memeimessage.app.adapter.viewHolders.GroupAudioViewHolder;
import e.memeimessage.app.adapter.viewHolders.GroupImageViewHolder;
import e.memeimessage.app.adapter.viewHolders.GroupMessageViewHolder;
import e.memeimessage.app.adapter.viewHolders.GroupStickerViewHolder;
import e.memeimessage.app.adapter.viewHolders.GroupVideoViewHolder;
import e.memeimessage.app.adapter.viewHolders.MessageViewHolder;
import e.memeimessage.app.adapter.viewHolders.TypingViewHolder;
import e.memeimessage.app.adapter.viewHolders.VideoViewHolder;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiMessagePin;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.sms.ContactUtils;
import e.memeimessage.app.view.MessageActionPopup;
import e.memeimessage.app.view.MoveMessagePopup;
import e.memeimessage.app.view.PinMessagePopup;
import e.memeimessage.app.view.ReactionPopup;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is shared with the caller, so the owner's edits to it must be followed by the
     * matching notify calls; the adapter also writes into it through set().
     */
    private final ArrayList<MemeiMessage> messages;
    private final String conversationId;
    /**
     * makeNotification and remoteMode only change which options the action popup offers, while
     * smsMode switches user-map and selection keys from server ids to group MMS ids and local ids.
     */
    private boolean isSelectionMode, makeNotification, remoteMode, smsMode;
    private final FragmentManager fragmentManager;
    /**
     * Keys of selected messages as produced by getSelectionKey; only the presence of a key
     * matters, and every stored value is true.
     */
    private HashMap<String, Boolean> selections;
    /**
     * Sender lookup built by generateUserMap, keyed by user id or, in SMS mode, by group MMS id.
     */
    private HashMap<String, MemeiConvUser> usersData;
    private List<MemeiConvUser> userDetails;
    private final ChatAdapterEventListener eventListener;
    private ReactionPopup reactionPopup;
    /**
     * Adapter positions of audio messages that reported playback start; entries are removed when
     * the holder reports a stop.
     */
    private final HashMap<Integer, Boolean> audioPlayers;
    /**
     * Colours handed unchanged to the text, centered and audio holders; the constructor seeds
     * INCOMING and OUTGOING with 0 until setBubbleColors replaces the whole map.
     */
    private HashMap<String, Integer> bubbleColors = new HashMap<>();
    /**
     * Stands in for the local user wherever a sender id is "me", and as the avatar and name for
     * the active user's own messages in story style.
     */
    private MemeiConvUser myUser;
    /**
     * When set, only the message with this id (local id in SMS mode) at position 0 counts as the
     * first message; when null, whatever sits at position 0 does.
     */
    private String firstMessageId = null;
    /**
     * Sender id whose messages are treated as outgoing ("my") messages in both binding and
     * view-type choice.
     */
    private String activeUser;

    public GroupChatAdapter(String conversationId, ArrayList<MemeiMessage> messages, String mUserId, ChatAdapterEventListener inEventListener, ArrayList<MemeiConvUser> users, FragmentManager fragmentManager) {
        this.messages = messages;
        activeUser = mUserId;
        eventListener = inEventListener;
        selections = new HashMap<>();
        audioPlayers = new HashMap<>();
        usersData = new HashMap<>();
        isSelectionMode = false;
        makeNotification = false;
        remoteMode = false;
        smsMode = false;
        this.conversationId = conversationId;

        bubbleColors.put("INCOMING", 0);
        bubbleColors.put("OUTGOING", 0);


        userDetails = users;
        this.fragmentManager = fragmentManager;
        // The constructor builds the map while smsMode is still false, so keys start as user ids;
        // setSMSMode does not rebuild it, so call setUsers after enabling SMS mode to key users by
        // MMS id.
        generateUserMap();
        setMyUser();
    }

    /**
     * Adds or overwrites one entry per user in the existing map rather than starting a new one, so
     * a later list with the same keys replaces those entries.
     */
    private void generateUserMap() {
        for (MemeiConvUser user : userDetails) {
            String key = smsMode ? user.getGroupMMSId() : user.getId();
            usersData.put(key, user);

        }
    }

    /**
     * Profile name and avatar URL are read from preferences once, at construction, so later
     * preference changes are not seen by this adapter.
     */
    private void setMyUser() {
        myUser = new MemeiConvUser();
        myUser.setId("me");
        myUser.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
        myUser.setName(Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
    }

    public ArrayList<MemeiMessage> getMessages() {
        return messages;
    }

    public void setRemoteMode(boolean remoteMode) {
        this.remoteMode = remoteMode;
    }

    /**
     * Call after appending to the list; the previous last item is also rebound because its run
     * position, bottom spacing and "Delivered" footer depend on whether a message follows it.
     */
    public void notifyNewMessage() {
        notifyItemInserted(messages.size() - 1);
        if (messages.size() > 1) notifyItemChanged(messages.size() - 2);
    }

    public void setSMSMode(boolean smsMode) {
        this.smsMode = smsMode;
    }


    public void enableMakeNotification() {
        makeNotification = true;
    }

    public void setUsers(ArrayList<MemeiConvUser> userDetails) {
        this.userDetails = userDetails;
        generateUserMap();
        notifyDataSetChanged();
    }

    /**
     * Turning selection mode off drops every selection; either way every row is rebound to show or
     * hide its select control.
     */
    public void changeSelectionMode(boolean isEnabled) {
        isSelectionMode = isEnabled;
        if (!isSelectionMode) {
            selections = new HashMap<>();
        }
        notifyDataSetChanged();
    }

    public void setBubbleColors(HashMap<String, Integer> bubbleColors) {
        this.bubbleColors = bubbleColors;
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier selection with a key for every message, so existing partial selections
     * do not matter.
     */
    public void selectAllMessage() {
        selections = new HashMap<>();
        for (MemeiMessage message : messages) {
            selections.put(getSelectionKey(message), true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live key set of the map, so it reflects later play and stop events without being
     * fetched again.
     */
    public Set<Integer> getPlayingAudioMessages() {
        return audioPlayers.keySet();
    }

    public HashMap<String, Boolean> getSelections() {
        return selections;
    }

    /**
     * The same key is used for both selection and pins in SMS mode, where messages are identified
     * by local id rather than server id.
     */
    private String getSelectionKey(MemeiMessage message) {
        return smsMode ? message.getLocalId() : message.getId();
    }


    /**
     * Resolves a sender to display details; a null id yields a user named "Undefined", and unknown
     * ids get a fresh object that is never stored in the map.
     */
    public MemeiConvUser getUserDetail(String userId) {

        if (userId == null)
            return new MemeiConvUser("Undefined");

        if (smsMode) {

            // In SMS mode the local user is shown with an empty name instead of myUser.
            if (userId.equals("me"))
                return new MemeiConvUser("");

            // Map entries are only used in SMS mode when they carry an MMS id; otherwise the id is
            // treated as a phone number and the name and photo are looked up from contacts.
            if (userDetails.size() > 0 && usersData.containsKey(userId) && usersData.get(userId).getGroupMMSId() != null) {
                return usersData.get(userId);
            }
            String name = ContactUtils.getNameFromPhoneNumber(userId);
            String uri = ContactUtils.getPhotoUriFromPhoneNumber(userId);
            MemeiConvUser user = new MemeiConvUser(name);
            user.setProfileURL(uri);
            return user;
        } else {
            if (userId.equals("me"))
                return myUser;

            if (userDetails.size() > 0 && usersData.containsKey(userId))
                return usersData.get(userId);

            // Outside SMS mode an unknown sender falls back to a user whose name is built from the
            // raw id.
            return new MemeiConvUser(userId);
        }

    }

    /**
     * isShow is honoured only in Twitter style; every other style shows the name on the first
     * message of a run, and story themes always show it. onBindViewHolder passes isLastInRun as
     * isShow, so Twitter style labels a run's last message instead.
     */
    public void populateMessageOwner(boolean isShow, boolean isFirstInRun, TextView view, MemeiConvUser user) {
        String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitterStyle = bubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isWhatsappStyle = bubbleType.equals("BUBBLE_WHATSAPP_STYLE") ||
                bubbleType.equals("BUBBLE_WHATSAPP_IOS_STYLE");

        isShow = isTwitterStyle ? isShow : isFirstInRun;

        if (view != null) {
            view.setText(user.getName());
            view.setVisibility((isShow || ThemeUtils.isStoryTheme()) ? View.VISIBLE : View.GONE);
            if (isWhatsappStyle) {
                String userId = user.getId();
                boolean isUserIdSet = userId != null;
                boolean isStringMe = isUserIdSet && userId.equals("me");
                // WhatsApp styles colour names by numeric user id, "me" and null ids using slot 0;
                // for example id "13" picks WHATSAPP_USER_COLOR[3] via 13 % 10.
                int colorPos = isStringMe ? 0 : (isUserIdSet ? Integer.parseInt(user.getId()) : 0);
                view.setTextColor(MemeiApplication.getInstance().getColor(Conversation.WHATSAPP_USER_COLOR[colorPos % 10]));
            }
        }

    }

    /**
     * Shows the header label only above the first message, with text "iMessage" only in Apple
     * themes, and places it 120 dp from the top for the iOS X status bar style or 100 dp
     * otherwise, converted to pixels for the current screen.
     */
    public void populateIMessageHeader(RecyclerView.ViewHolder holder, boolean isFirstMessage) {

        boolean isIos10Device = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE").equals("STATUS_BAR_IOS_X_STYLE");
        View currentLabel = holder.itemView.findViewById(R.id.message_item_imessage_label);

        if (currentLabel != null) {
            currentLabel.setVisibility(isFirstMessage ? View.VISIBLE : View.GONE);
            ((TextView) currentLabel).setText(ThemeUtils.isAppleTheme() ? "iMessage" : "");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int marginTop = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, isIos10Device ? 120 : 100,
                    currentLabel.getContext().getResources().getDisplayMetrics());
            layoutParams.setMargins(0, marginTop, 0, 0);
            currentLabel.setLayoutParams(layoutParams);
        }
    }


    public void setFirstMessageId(String firstMessageId) {
        this.firstMessageId = firstMessageId;
    }

    public void setActiveUser(String mUserId) {
        activeUser = mUserId;
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The themed layout is chosen from the full view type, so style, kind and run position can
        // each select a different layout.
        int layoutId = ThemeUtils.getThemedGroupChatMessageLayout(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Drops the thousands (style) and units (run position) digits to keep the kind; for
        // example 2013 gives 13 then 1 then 10, a text holder, and 1152 gives 152 then 15 then
        // 150, an audio holder.
        switch ((viewType % 1000 / 10) * 10) {
            case 10:
            case 20:
                return new GroupMessageViewHolder(view);
            case 30:
            case 40:
                return new GroupImageViewHolder(view);
            case 50:
            case 60:
                return new GroupStickerViewHolder(view);
            case 70:
                return new TypingViewHolder(view);
            case 80:
                return new CenteredViewHolder(view);
            case 90:
            case 110:
                return new GroupVideoViewHolder(view);
            case 120:
                return new CenteredImageHolder(view);
            case 130:
                return new CenteredVideoHolder(view);
            case 140:
            case 150:
                return new GroupAudioViewHolder(view);

        }
        // Reached only for a type whose tens value matches no case; getItemViewType in this
        // adapter never produces one.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's adapter position, not the position argument, is used throughout and
        // captured by every listener below, so callbacks act on the index the holder had when
        // bound.
        final int adapterPosition = holder.getAdapterPosition();

        final MemeiMessage message = messages.get(adapterPosition);
        final String userId = message.getSenderId();
        final boolean isMyMessage = userId.equals(activeUser);
        final String messageKey = getSelectionKey(message);
        final boolean isSelected = selections.containsKey(messageKey);
        final boolean isCentered = message.getMessageType().equals("centered");
        final boolean isVideo = message.getMessageType().equals("video");
        final boolean isAttachment = message.getMessageType().equals("attachment");
        final boolean isSticker = message.getMessageType().equals("sticker");
        final boolean isCenteredVideo = message.getMessageType().equals("centered_video");
        final boolean isCenteredAttachment = message.getMessageType().equals("centered_attachment");

        String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitterStyle = bubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isStoryStyle = bubbleType.equals("BUBBLE_STORY_STYLE");
        // Besides being first in the list, the message must match firstMessageId when one is set,
        // compared by local id in SMS mode.
        boolean isFirstMessage = adapterPosition == 0 &&
                (firstMessageId == null ||
                        (smsMode ? message.getLocalId().equals(firstMessageId) :
                                message.getId().equals(firstMessageId)));
        boolean isLastMessage = adapterPosition == messages.size() - 1;
        // A run is a stretch of adjacent messages from one sender; list ends count as run
        // boundaries, so the first and last items need no neighbour.
        boolean isFirstInRun = adapterPosition <= 0 || !messages.get(adapterPosition - 1).getSenderId().equals(userId);
        boolean isLastInRun = adapterPosition >= messages.size() - 1 || !messages.get(adapterPosition + 1).getSenderId().equals(userId);

        MemeiConvUser user = getUserDetail(userId);


        // Uses the same tens-digit decoding as onCreateViewHolder, so each case casts to the
        // holder type that method created.
        switch ((holder.getItemViewType() % 1000 / 10) * 10) {
            case 10:
            case 20:
                ((MessageViewHolder) holder).bindMessage(
                        messages.get(adapterPosition), isMyMessage, isSelected, bubbleColors);
                // Avatars are bound for other senders, and in story style also for the active user
                // with myUser; the avatar is shown on the last message of a run, or always for own
                // messages.
                if (!isMyMessage || isStoryStyle)
                    ((GroupMessageViewHolder) holder).bindAvatar(
                            isMyMessage ? myUser : user, isMyMessage || isLastInRun);
                break;
            case 30:
            case 40:
                ((GroupImageViewHolder) holder).bindAttachment(
                        messages.get(adapterPosition), isSelected, (!isMyMessage && isFirstInRun));
                if (!isMyMessage || isStoryStyle)
                    ((GroupImageViewHolder) holder).bindAvatar(
                            isMyMessage ? myUser : user, isMyMessage || isLastInRun);
                break;
            case 50:
            case 60:
                ((GroupStickerViewHolder) holder).bindSticker(
                        messages.get(adapterPosition), isSelected);
                if (!isMyMessage || isStoryStyle)
                    ((GroupStickerViewHolder) holder).bindAvatar(
                            isMyMessage ? myUser : user, isMyMessage || isLastInRun);
                break;
            case 80:
                ((CenteredViewHolder) holder).bindMessage(
                        messages.get(adapterPosition), isMyMessage, isSelected, bubbleColors);
                break;
            case 90:
            case 110:
                ((GroupVideoViewHolder) holder).bindAttachment(
                        messages.get(adapterPosition), isSelected, false);
                if (!isMyMessage || isStoryStyle)
                    ((GroupVideoViewHolder) holder).bindAvatar(
                            isMyMessage ? myUser : user, isMyMessage || isLastInRun);
                break;
            case 120:
                ((CenteredImageHolder) holder).bindAttachment(
                        messages.get(adapterPosition), isSelected);
                break;
            case 130:
                ((CenteredVideoHolder) holder).bindAttachment(
                        messages.get(adapterPosition), isSelected);
                break;
            case 140:
            case 150:
                ((AudioViewHolder) holder).bindAudio(messages.get(adapterPosition), isSelected, isMyMessage, bubbleColors, new AudioViewHolder.AudioViewHolderEvents() {
                    @Override
                    public void onPlay(MediaPlayer player) {
                        audioPlayers.put(adapterPosition, true);
                    }

                    @Override
                    public void onStop() {
                        audioPlayers.remove(adapterPosition);
                    }
                });
                if (!isMyMessage || isStoryStyle)
                    ((GroupAudioViewHolder) holder).bindAvatar(
                            isMyMessage ? myUser : user, isMyMessage || isLastInRun);
                break;
            case 70:
                // The typing indicator has none of the common views below, so binding ends here.
                return;
        }

        View messageItemLayout = holder.itemView.findViewById(R.id.message_item_layout);
        // For video messages long-press goes on the image view rather than the whole layout.
        View messageItem = isVideo || isCenteredVideo ? holder.itemView.findViewById(R.id.message_item_image) : messageItemLayout;
        View messageItemSelect = holder.itemView.findViewById(R.id.message_item_select);
        View messageItemTime = holder.itemView.findViewById(R.id.message_item_time);
        EmojiTextView messageItemUsername = (EmojiTextView) holder.itemView.findViewById(R.id.message_item_user_name);

        // Marks the model itself, so the first message keeps its time visible after later
        // rebinding or saves.
        if (isFirstMessage) message.setTimeVisible(true);

        populateIMessageHeader(holder, isFirstMessage);

        if (isTwitterStyle) {
            View timeLayout = holder.itemView.findViewById(R.id.twitter_message_time_layout);
            if (timeLayout != null) timeLayout.setVisibility(isLastInRun ? View.VISIBLE : View.GONE);
        }

        // Own messages get a footer: hidden in WhatsApp themes, the read text when read is toggled
        // on, otherwise "Delivered", shown only under the last message.
        if (isMyMessage) {
            View rightItemFooter = holder.itemView.findViewById(R.id.item_message_footer);

            if (rightItemFooter != null) {
                if (ThemeUtils.isWhatsAppTheme()) {
                    rightItemFooter.setVisibility(View.GONE);
                } else if (message.isReadVisible()) {
                    ((TextView) rightItemFooter).setText(message.getReadText());
                    rightItemFooter.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) rightItemFooter).setText("Delivered");
                    rightItemFooter.setVisibility(isLastMessage ? View.VISIBLE : View.GONE);
                }
            }
            if (isStoryStyle && messageItemUsername != null) {
                messageItemUsername.setText(myUser.getName());
            }
        } else
            populateMessageOwner(isLastInRun, isFirstInRun, messageItemUsername, user);

        // Extra bottom space appears only under the last message; this view and
        // item_message_holder are looked up without a null check, so every layout other than
        // typing must contain them.
        holder.itemView.findViewById(R.id.item_last_bottom_space).setVisibility(
                isLastMessage ? View.VISIBLE : View.GONE);

        if (messageItemTime != null)
            messageItemTime.setVisibility(message.isTimeVisible() && !isStoryStyle ? View.VISIBLE : View.GONE);

        // Bottom padding of 30 closes a sender's run and 1 keeps a run tight; in WhatsApp themes
        // the last message then gets 60 instead.
        holder.itemView.findViewById(R.id.item_message_holder)
                .setPadding(10, 1, 10, isLastInRun ? 30 : 1);
        if (ThemeUtils.isWhatsAppTheme() && isLastMessage) {
            holder.itemView.findViewById(R.id.item_message_holder).setPadding(10, 1, 10, 60);
        }

        messageItemSelect.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);

        if (messageItemTime != null)
            messageItemTime.setOnLongClickListener(v -> {
                SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Select Message Date/Time",
                        "Ok",
                        "Cancel");
                dateTimeFragment.startAtCalendarView();
                dateTimeFragment.set24HoursMode(false);
                Calendar current = Calendar.getInstance();
                // The moment is stored as a string of epoch milliseconds, parsed here to preset
                // the picker and written back the same way on confirm.
                current.setTimeInMillis(Long.valueOf(message.getMoment()));
                dateTimeFragment.setDefaultDateTime(current.getTime());
                dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        message.setMoment(String.valueOf(date.getTime()));
                        messages.set(adapterPosition, message);
                        notifyItemChanged(adapterPosition);
                        // After storing the new time in the list and redrawing, the change is
                        // reported so the owner can persist it.
                        eventListener.onMessageUpdate(message, adapterPosition);
                    }

                    @Override
                    public void onNegativeButtonClick(Date date) {

                    }
                });

                dateTimeFragment.show(fragmentManager, "dialog_time");

                // Returning false leaves the long-click unconsumed.
                return false;
            });

        // Opens the action popup for this message; most actions are forwarded to the listener with
        // the captured adapter position.
        messageItem.setOnLongClickListener(v -> {

            if (reactionPopup != null)
                reactionPopup.dismiss();

            MessageActionPopup messageActionPopup = new MessageActionPopup(holder.itemView.getContext(), message, new MessageActionPopup.MessageActionListener() {
                @Override
                public void edit() {
                    eventListener.onMessageEdit(message, adapterPosition);
                }

                @Override
                public void toggleMoment() {
                    // Flips time visibility on the model, reports it through onMessageUpdate, and
                    // redraws the row.
                    message.setTimeVisible(!message.isTimeVisible());
                    eventListener.onMessageUpdate(message, adapterPosition);
                    notifyItemChanged(adapterPosition);
                }

                @Override
                public void toggleRead() {
                    message.setReadVisible(!message.isReadVisible());
                    notifyItemChanged(adapterPosition);
                }

                @Override
                public void more() {
                    // In story style the "more" action deletes the message outright instead of
                    // entering selection mode.
                    if (!isStoryStyle)
                        eventListener.onMessageSelectMode();
                    else
                        eventListener.onMessageDelete(adapterPosition);
                }

                @Override
                public void changeColor() {
                    eventListener.onMessageColorChange(message, adapterPosition);
                }

                @Override
                public void makeNotification(long timeout) {
                    eventListener.onMakeNotification(timeout, adapterPosition);
                }

                @Override
                public void move() {
                    // The move popup gets the current position and list size, and the chosen
                    // target index is passed on as a swap request.
                    new MoveMessagePopup(messageItemLayout.getContext(), adapterPosition, messages.size(), to -> eventListener.onMessagesSwap(adapterPosition, to));
                }

                @Override
                public void pin() {

                    MemeiDB memeiDB = MemeiDB.getInstance();

                    // Toggles the pin: with no pin id, the user enters text and a new pin row is
                    // created for this conversation, referencing the local id in SMS mode; with an
                    // id, that pin is deleted and cleared.
                    if (TextUtils.isEmpty(message.getPinId())) {
                        new PinMessagePopup(holder.itemView.getContext(), text -> {
                            // The id returned by the database is turned into a string with + ""
                            // and stored on the message.
                            String id = memeiDB.createMessagePin(new MemeiMessagePin(conversationId, text, smsMode ? message.getLocalId() : message.getId())) + "";
                            message.setPinId(id);

                        });
                    } else {
                        memeiDB.deleteMessagePin(message.getPinId(), message.getId());
                        message.setPinId(null);
                    }
                    messages.set(adapterPosition, message);
                    notifyItemChanged(adapterPosition);


                }

            });

            // The title shows a 1-based index, e.g. position 0 of 12 messages reads "Message : 1 /
            // 12".
            messageActionPopup.setTitle(String.format("Message : %d / %d", adapterPosition + 1, messages.size()));

            // Options are hidden by style and kind: story style drops time and read toggles and
            // adds delete, media and stickers lose text options, attachments lose colour and copy,
            // centered items lose the time toggle, and remote mode disallows moving.
            if (isStoryStyle) {
                messageActionPopup.hideToggleTime();
                messageActionPopup.hideRead();
                messageActionPopup.showDelete();
            }

            if (isVideo || isSticker || isCenteredVideo)
                messageActionPopup.hideTextOptions();

            if (isAttachment || isCenteredAttachment) {
                messageActionPopup.hideChangeColor();
                messageActionPopup.hideCopy();

            }

            if (isCentered || isCenteredVideo || isCenteredAttachment) {
                messageActionPopup.hideToggleTime();
            }

            if (remoteMode)
                messageActionPopup.hideMove();

            if (makeNotification)
                messageActionPopup.enableMakeNotification();

            messageActionPopup.show();

            return false;
        });

        // Toggles this message's key in the selection map and rebinds only this row.
        messageItemSelect.setOnClickListener(view -> {
            if (selections.containsKey(messageKey)) {
                selections.remove(messageKey);
            } else {
                selections.put(messageKey, true);
            }
            notifyItemChanged(adapterPosition);
        });
    }

    // View type: thousands select the bubble style, tens the message kind,
    // units the position of a text or audio message within its sender's run.
    @Override
    public int getItemViewType(int position) {

        // The result is thousands for bubble style (1000 default up to 7000), tens for kind, and
        // for text and audio a units digit 1, 2 or 3 for first, middle or last in run. Own and
        // others' messages get different tens.
        final MemeiMessage message = messages.get(position);
        final String messageType = message.getMessageType();
        final String userId = message.getSenderId();
        final boolean isMyMessage = userId.equals(activeUser);
        final String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE,
                "BUBBLE_IPHONE_STYLE");
        final boolean isTwitterStyle = bubbleType.equals("BUBBLE_TWITTER_STYLE");

        // Any bubble type not listed, including the iPhone default, keeps 1000.
        int padding = 1000;
        switch (bubbleType) {
            case "BUBBLE_WHATSAPP_STYLE":
                padding = 2000;
                break;
            case "BUBBLE_MESSENGER_STYLE":
                padding = 3000;
                break;
            case "BUBBLE_INSTAGRAM_STYLE":
                padding = 4000;
                break;
            case "BUBBLE_TWITTER_STYLE":
                padding = 5000;
                break;
            case "BUBBLE_STORY_STYLE":
                padding = 6000;
                break;
            case "BUBBLE_WHATSAPP_IOS_STYLE":
                padding = 7000;
                break;
        }

        switch (messageType) {

            case "centered":
                return padding + 80;
            case "video":
                return padding + (isMyMessage ?
                        90 :
                        110);
            case "sticker":
                return padding + (isMyMessage ?
                        50 :
                        60);
            case "centered_attachment":
                return padding + 120;
            case "centered_video":
                return padding + 130;
            case "pending":
                return padding + 70;
            case "attachment":
                return padding + (isMyMessage ?
                        30 :
                        40);
            case "audio":
            // Unknown message types fall through here and are treated as text.
            default:
                // isNextInRun is true when this is the final message or a later message has a
                // different sender, so this message closes its run. position_id then uses 1 for
                // the first in a run, 2 for the middle and 3 for the last.
                boolean isLastMessage = position == messages.size() - 1;
                boolean isNextInRun = position >= messages.size() - 1 ||
                        !messages.get(position + 1).getSenderId().equals(userId);
                boolean isFirstInRun = position <= 0 ||
                        !messages.get(position - 1).getSenderId().equals(userId);
                int position_id;

                // Example outside WhatsApp themes with senders A, A, B, active user A and the
                // default style: position 0 starts its run and gives 1011, position 1 closes it
                // and gives 1013, and position 2 is alone in its run and gives 1023.
                if (ThemeUtils.isWhatsAppTheme()) {
                    // In WhatsApp themes a run's first message takes 1 even if it also closes the
                    // run, unless it is the last message in the list, which always takes 3.
                    if (isFirstInRun && !isLastMessage)
                        position_id = 1;
                    else if (isNextInRun || isLastMessage)
                        position_id = 3;
                    else
                        position_id = 2;
                } else {
                    // A single-message run takes 3 everywhere except Twitter style, where it takes
                    // 1.
                    if (isFirstInRun && isNextInRun && isTwitterStyle)
                        position_id = 1;
                    else if (isNextInRun)
                        position_id = 3;
                    else if (isFirstInRun)
                        position_id = 1;
                    else
                        position_id = 2;
                }

                if (messageType.equals("audio")) {
                    return padding + (isMyMessage ?
                            150 + position_id :
                            140 + position_id);
                }
                return padding + (isMyMessage ?
                        10 + position_id :
                        20 + position_id);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Reads the id's bytes as a big-endian signed number and keeps its low 64 bits; for example
     * "ab" becomes 0x6162, which is 24930. Ids longer than eight bytes whose last eight bytes
     * match get the same value.
     */
    @Override
    public long getItemId(int position) {
        BigInteger uuid = new BigInteger(messages.get(position).getId().getBytes());
        return uuid.longValue();
    }

    /**
     * Starts the story fade-in and resumes video for video messages each time a row comes on
     * screen; any exception thrown here, including from the casts, is ignored so attachment still
     * completes.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            try {
                String messageType = messages.get(position).getMessageType();
                boolean isVideo = messageType.equals("video");
                boolean isCenteredVideo = messageType.equals("centered_video");
                ThemeUtils.attachStoryFadeInAnimation(holder.itemView);
                if (isVideo) {
                    ((VideoViewHolder) holder).playVideo();
                } else if (isCenteredVideo) {
                    ((CenteredVideoHolder) holder).playVideo();
                }
            } catch (Exception e) {

            }
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Pauses video as a row leaves the screen; a holder without a position is skipped, and
        // exceptions are ignored as on attach.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            try {
                String messageType = messages.get(position).getMessageType();
                boolean isVideo = messageType.equals("video");
                boolean isCenteredVideo = messageType.equals("centered_video");

                if (isVideo) {
                    ((VideoViewHolder) holder).pauseVideo();
                } else if (isCenteredVideo) {
                    ((CenteredVideoHolder) holder).pauseVideo();
                }
            } catch (Exception e) {

            }
        }
        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Callbacks for actions the adapter cannot finish alone; each position is the adapter position
     * captured when the row was bound.
     */
    public interface ChatAdapterEventListener {
        void onMessageUpdate(MemeiMessage message, int position);

        void onMessageEdit(MemeiMessage message, int position);

        void onMessageSelectMode();

        void onMessageDelete(int position);

        void onMessagesSwap(int position, int to);

        void onMessageColorChange(MemeiMessage message, int position);

        void onMakeNotification(long timeout, int position);
    }

}
