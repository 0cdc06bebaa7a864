/*
 * Shows a scripted chat conversation in a RecyclerView, one message at a time, for recording or
 * auto-played video. getItemViewType packs the bubble style (thousands), the message kind (tens)
 * and the sender-chain position (ones) into one integer. onCreateViewHolder and onBindViewHolder
 * decode the tens from that integer to choose the holder and how to bind it. The caller owns the
 * message list, sets the other user, timers and expected message count, and calls notifyNewMessage
 * after each append. When the last incoming message is bound, a typing indicator plays before the
 * bubble appears; binding the final expected message schedules the listener's completion
 * callbacks.
 */
package e.memeimessage.app.adapter;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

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
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.record.RecordChat;
import e.memeimessage.app.util.ThemeUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as is, so appends made by the caller show up here once
     * notifyNewMessage is called.
     */
    private final ArrayList<MemeiMessage> messages;
    /**
     * Null until setConversationUser runs; incoming avatars are skipped while null, but the
     * story-style incoming name reads it without a check.
     */
    private MemeiConvUser otherUser;
    /**
     * Sender id that marks a message as outgoing; every other sender is treated as incoming.
     */
    private final String activeUser;
    private MemeiConvUser myUser;
    /**
     * Passed to text and audio holders; the constructor seeds INCOMING and OUTGOING with 0 until
     * setBubbleColors replaces the whole map.
     */
    private HashMap<String, Integer> bubbleColors = new HashMap<>();
    /**
     * Delay before the last incoming bubble replaces its typing indicator, used only outside TOUCH
     * mode and outside the Apple theme.
     */
    private int messageTypingTime;
    /**
     * Delay from binding the final expected message to onRecordCompleted.
     */
    private int recordStopDelay;
    /**
     * Delay from binding the final expected message to onVideoCompleted, counted from the same
     * moment as recordStopDelay.
     */
    private int autoPlayFinishDelay;
    /**
     * Total number of messages the script will show; the completion callbacks fire only when the
     * bound last position equals this count minus one.
     */
    private int messageCount;
    private final ChatVideoAdapterEvents eventListener;
    /**
     * TOUCH selects record mode: no typing delay and a different bottom spacer view.
     */
    private final RecordChat.RECORD_MODE usageMode;


    /**
     * Stable ids are turned on here, so getItemId must give each message its own value for
     * RecyclerView to track items.
     */
    public RecordChatAdapter(ArrayList<MemeiMessage> mItems, String activeUser, RecordChat.RECORD_MODE usageMode, ChatVideoAdapterEvents videoAdapterEvents) {
        this.messages = mItems;
        this.activeUser = activeUser;
        this.eventListener = videoAdapterEvents;
        this.usageMode = usageMode;
        bubbleColors.put("INCOMING", 0);
        bubbleColors.put("OUTGOING", 0);
        setMyUser();
        setHasStableIds(true);
    }

    /**
     * Builds the local user from stored profile preferences; it is used only for outgoing avatars
     * and names in story style.
     */
    private void setMyUser() {
        myUser = new MemeiConvUser();
        myUser.setId("me");
        myUser.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
        myUser.setName(Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
    }

    /**
     * Returns the same list the adapter renders, so changes made through it still need a notify
     * call.
     */
    public List<MemeiMessage> getMessages() {
        return messages;
    }


    /**
     * Assumes the new message was appended at the end of the list.
     */
    public void notifyNewMessage() {
        notifyItemInserted(messages.size() - 1);
        // The former last item must be rebound because its chain digit, footer, spacer and typing
        // state all depend on whether it is last or who sends next.
        if (messages.size() > 1)
            notifyItemChanged(messages.size() - 2);
    }


    /**
     * Replaces the map rather than merging, so the new map needs the INCOMING and OUTGOING keys
     * the holders read.
     */
    public void setBubbleColors(HashMap<String, Integer> colorMap) {
        this.bubbleColors = colorMap;
        notifyDataSetChanged();
    }

    public void setConversationUser(MemeiConvUser user) {
        otherUser = user;
        notifyDataSetChanged();
    }

    /**
     * Nothing is rebound here; new values apply only to binds and delayed callbacks scheduled
     * afterwards.
     */
    public void setTimers(int typingTime, int recordStopDelay, int autoPlayFinishDelay) {
        this.messageTypingTime = typingTime;
        this.recordStopDelay = recordStopDelay;
        this.autoPlayFinishDelay = autoPlayFinishDelay;

    }

    /**
     * Should be set before the final message is bound, or the completion check in onBindViewHolder
     * cannot match.
     */
    public void setMessageCount(int count) {
        this.messageCount = count;
    }

    /**
     * Shows the header label only above the first item, empty unless the Apple theme is active,
     * pushed down to clear the chosen status bar style.
     */
    public void populateIMessageHeader(@NonNull RecyclerView.ViewHolder holder, boolean isFirst) {
        boolean isiPhoneX = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE").equals("STATUS_BAR_IOS_X_STYLE");

        View iOSLabel = holder.itemView.findViewById(R.id.message_item_imessage_label);
        if (iOSLabel != null) {
            iOSLabel.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            TextView iLabel = (TextView) iOSLabel;
            iLabel.setText(ThemeUtils.isAppleTheme() ? "iMessage" : "");

            DisplayMetrics metrics = iOSLabel.getContext().getResources().getDisplayMetrics();
            // On a screen with density 2.0, 120dp becomes 240px and 100dp becomes 200px.
            int marginDP = isiPhoneX ? 120 : 100;
            int marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDP, metrics);
            LinearLayout.LayoutParams iLabelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            iLabelParams.setMargins(0, marginInPixels, 0, 0);
            // The new params replace the ones from XML, so only width, height and this top margin
            // remain.
            iOSLabel.setLayoutParams(iLabelParams);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the full view type, including style and chain digit, while the
        // holder class depends only on the tens.
        int resId = ThemeUtils.getThemedSingleChatMessageLayout(viewType);

        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        // Example: 2143 % 1000 = 143, 143 / 10 = 14, 14 * 10 = 140, which gives an
        // AudioViewHolder.
        int itemIndex = (viewType % 1000) / 10 * 10;
        switch (itemIndex) {
            case 10:
            case 20:
                return new MessageViewHolder(view); // Defaults
            case 30:
            case 40:
                return new ImageViewHolder(view);
            case 50:
            case 60:
                return new StickerViewHolder(view);
            case 70:
                return new TypingViewHolder(view);
            case 80:
                return new CenteredViewHolder(view);
            case 90:
            case 110:
                return new VideoViewHolder(view);
            case 120:
                return new CenteredImageHolder(view);
            case 130:
                return new CenteredVideoHolder(view);
            case 140:
            case 150:
                return new AudioViewHolder(view);
        }
        // Any tens value not listed, such as 100, gives a null holder.
        return null;
    }

    /**
     * Binds the message by kind, then sets header, footer, name, spacing and the typing reveal.
     * Most lookups depend on whether the item is last and whether the next sender differs, so
     * binding also triggers sounds and callbacks each time the last item is rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MemeiMessage chatObject = messages.get(position);
        final String messageUserId = chatObject.getSenderId();
        boolean isMyMessage = messageUserId.equals(activeUser);
        boolean isFirst = position == 0;
        boolean isLast = position == messages.size() - 1;
        // TOUCH mode shows incoming messages at once and uses the record-mode spacer.
        boolean isRecord = usageMode == RecordChat.RECORD_MODE.TOUCH;

        boolean isSticker = chatObject.getMessageType().equals("sticker");
        String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitter = bubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isMessenger = bubbleType.equals("BUBBLE_MESSENGER_STYLE");
        boolean isInstagram = bubbleType.equals("BUBBLE_INSTAGRAM_STYLE");
        boolean isStory = bubbleType.equals("BUBBLE_STORY_STYLE");
        boolean showAvatar = isMessenger || isInstagram || isStory;
        boolean isAudio = Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true);
        // True when this message ends a run by one sender: the next message has another sender, or
        // there is no next message.
        boolean lastChain = position < messages.size() - 1 ? !messages.get(position + 1).getSenderId().equals(messageUserId) : true;
        int itemIndex = (holder.getItemViewType() % 1000) / 10 * 10;
        switch (itemIndex) {
            case 10: // Default Message
            case 20:
                // For an incoming kind (20), the other user's avatar shows only in Messenger,
                // Instagram or story style; in story style it shows on every bubble, otherwise
                // only at the end of a run.
                if (itemIndex == 20 && showAvatar && otherUser != null) {
                    ((MessageViewHolder) holder).bindAvatar(otherUser, isStory || lastChain);
                }
                // Outgoing kinds get the local user's avatar only in story style.
                if (itemIndex != 20 && isStory) {
                    ((MessageViewHolder) holder).bindAvatar(myUser, isStory || lastChain);// Your Avatar
                }
                ((MessageViewHolder) holder).bindMessage(messages.get(position), isMyMessage, false, bubbleColors);
                break;
            case 30: // Default Attachment
            case 40:
                if (itemIndex == 40 && showAvatar && otherUser != null) {
                    ((ImageViewHolder) holder).bindAvatar(otherUser, isStory || lastChain);
                }
                if (itemIndex != 40 && isStory) {
                    ((ImageViewHolder) holder).bindAvatar(myUser, isStory || lastChain);// Your Avatar
                }
                ((ImageViewHolder) holder).bindAttachment(messages.get(position), false, false);
                break;
            case 50: // Sticker
            case 60:
                if (itemIndex == 60 && showAvatar && otherUser != null) {
                    ((StickerViewHolder) holder).bindAvatar(otherUser, isStory || lastChain);
                }
                if (itemIndex != 60 && isStory) {
                    ((StickerViewHolder) holder).bindAvatar(myUser, isStory || lastChain);// Your Avatar
                }
                ((StickerViewHolder) holder).bindSticker(messages.get(position), false);
                break;

            case 80: // Centered message
                ((CenteredViewHolder) holder).bindMessage(messages.get(position), isMyMessage, false, bubbleColors);
                break;

            case 90: // Video
            case 110:
                if (itemIndex == 110 && showAvatar && otherUser != null) {
                    ((VideoViewHolder) holder).bindAvatar(otherUser, isStory || lastChain);
                }
                if (itemIndex != 110 && isStory) {
                    ((VideoViewHolder) holder).bindAvatar(myUser, isStory || lastChain);// Your Avatar
                }
                ((VideoViewHolder) holder).bindAttachment(messages.get(position), false, false);
                break;

            case 120: // Centered Image
                ((CenteredImageHolder) holder).bindAttachment(messages.get(position), false);
                break;

            case 130: // Centered Video
                ((CenteredVideoHolder) holder).bindAttachment(messages.get(position), false);
                break;

            // Audio reverses the pattern of the other kinds, so 140 is the incoming case that gets
            // the other user's avatar.
            case 140: // Audio
            case 150:
                if (itemIndex == 140 && showAvatar && otherUser != null) {
                    ((AudioViewHolder) holder).bindAvatar(otherUser, isStory || lastChain);
                }
                if (itemIndex != 140 && isStory) {
                    ((AudioViewHolder) holder).bindAvatar(myUser, isStory || lastChain);// Your Avatar
                }
                ((AudioViewHolder) holder).bindAudio(messages.get(position), false, isMyMessage, bubbleColors, null);
                break;

        }
        // Sticker layouts use message_item_layout as the part that hides while the typing
        // indicator shows.
        View container = holder.itemView.findViewById(isSticker ? R.id.message_item_layout : R.id.message_item_container);
        View indicator = holder.itemView.findViewById(R.id.message_item_select);
        View timeTextView = holder.itemView.findViewById(R.id.message_item_time);
        EmojiTextView userName = holder.itemView.findViewById(R.id.message_item_user_name);

        // This changes the model itself, so the first message keeps its time visible on later
        // binds too.
        if (isFirst) {
            chatObject.setTimeVisible(true);
        }

        populateIMessageHeader(holder, isFirst);

        if (isTwitter) {
            View timePlaceHolder = holder.itemView.findViewById(R.id.twitter_message_time_layout);
            if (timePlaceHolder != null) {
                timePlaceHolder.setVisibility(lastChain ? View.VISIBLE : View.GONE);
            }
        }

        if (isMyMessage) {
            View readStatusTextView = holder.itemView.findViewById(R.id.item_message_footer);
            if (readStatusTextView != null) {
                // Read text wins when set; otherwise the footer stays visible only on the last
                // item or on a failed SMS.
                if (chatObject.isReadVisible()) {
                    ((TextView) readStatusTextView).setText(chatObject.getReadText());
                    readStatusTextView.setVisibility(View.VISIBLE);
                } else {
                    readStatusTextView.setVisibility(isLast || chatObject.isFailedSMS() ? View.VISIBLE : View.GONE);
                }
            }
            if (isStory && userName != null) {
                userName.setText(myUser.getName());
            }
        } else if (userName != null) {
            // In story style the other user must already be set, since its name is read here
            // without a null check.
            if (isStory) {
                userName.setText(otherUser.getName());
            } else {
                userName.setVisibility(View.GONE);
            }
        }

        // Each layout needs the spacer id for the current mode, because the lookup result is used
        // without a null check.
        if (isRecord) {
            holder.itemView.findViewById(R.id.item_last_bottom_space).setVisibility(isLast ? View.VISIBLE : View.GONE);
        } else {
            holder.itemView.findViewById(R.id.item_last_bottom_space_video).setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
        if (timeTextView != null)
            timeTextView.setVisibility(chatObject.isTimeVisible() && !isStory ? View.VISIBLE : View.GONE);
        // Padding is in raw pixels: 30 below the end of a run, 1 between bubbles of the same run.
        holder.itemView.findViewById(R.id.item_message_holder).setPadding(10, 1, 10, lastChain ? 30 : 1);

        // Under the WhatsApp theme the last item gets 60 pixels below it instead.
        if (ThemeUtils.isWhatsAppTheme() && isLast)
            holder.itemView.findViewById(R.id.item_message_holder).setPadding(10, 1, 10, 60);

        // The selection indicator is hidden on every bind, and every layout must contain it.
        indicator.setVisibility(View.GONE);


        // Incoming layouts must contain the typing view, since it is animated without a null
        // check. Only the last incoming item starts with its content hidden behind the looping
        // indicator.
        if (!isMyMessage) {
            AppCompatImageView typingIndicator = holder.itemView.findViewById(R.id.message_item_typing);
            animate(typingIndicator);
            FrameLayout avatarFrame = holder.itemView.findViewById(R.id.item_group_message_avatar_frame);
            container.setVisibility(isLast ? View.GONE : View.VISIBLE);
            typingIndicator.setVisibility(isLast ? View.VISIBLE : View.GONE);

            if (isLast) {

                if (avatarFrame != null) avatarFrame.setVisibility(View.GONE);
                // A pending message stays in its typing state, with no reveal, sound or
                // messageAnimated call.
                if (!chatObject.getMessageType().equals("pending")) {
                    // The delay is 0 in TOUCH mode or under the Apple theme; otherwise it is
                    // messageTypingTime.
                    new Handler().postDelayed(() -> {
                        container.setVisibility(View.VISIBLE);
                        if (avatarFrame != null) avatarFrame.setVisibility(View.VISIBLE);
                        typingIndicator.setVisibility(View.GONE);
                        if (isAudio) {
                            MediaPlayer mp = MediaPlayer.create(holder.itemView.getContext(), R.raw.imessagereceive);
                            // Each sound gets its own player, released when playback ends.
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        }
                        // The listener hears about the reveal only after the fixed scroll delay,
                        // so it can act on the item at this position.
                        new Handler().postDelayed(() -> eventListener.messageAnimated(position), Conversation.VIDEO_MESSAGE_SCROLL_DELAY);

                    }, isRecord ? 0 : ThemeUtils.isAppleTheme() ? 0 : messageTypingTime);
                }
            }
        } else {
            // An outgoing last message plays the send sound at once, with no typing stage.
            if (isLast && isAudio) {
                MediaPlayer mp = MediaPlayer.create(holder.itemView.getContext(), R.raw.imessagesend);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        }


        // Fires once the final scripted message is bound and is not pending; both delays are
        // counted from this bind.
        if (isLast && position == messageCount - 1 && !chatObject.getMessageType().equals("pending")) {
            new Handler().postDelayed(() -> eventListener.onRecordCompleted(), recordStopDelay);
            new Handler().postDelayed(() -> eventListener.onVideoCompleted(), autoPlayFinishDelay);
        }

    }

    /**
     * Builds the view type from the bubble-style preference and message type. Example: an incoming
     * WhatsApp video is 2000 + 110 = 2110; an outgoing Messenger text that ends a run is 3000 + 10
     * + 3 = 3013.
     */
    @Override
    public int getItemViewType(int position) {

        MemeiMessage chatObject = messages.get(position);
        String messageType = chatObject.getMessageType();
        String senderId = chatObject.getSenderId();
        boolean isMyMessage = senderId.equals(activeUser);
        String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitter = bubbleType.equals("BUBBLE_TWITTER_STYLE");
        // An unknown style value keeps 1000, the iPhone value.
        int bType = 1000;
        switch (bubbleType) {
            case "BUBBLE_IPHONE_STYLE":
                bType = 1000;
                break;
            case "BUBBLE_WHATSAPP_STYLE":
                bType = 2000;
                break;
            case "BUBBLE_MESSENGER_STYLE":
                bType = 3000;
                break;
            case "BUBBLE_INSTAGRAM_STYLE":
                bType = 4000;
                break;
            case "BUBBLE_TWITTER_STYLE":
                bType = 5000;
                break;
            case "BUBBLE_STORY_STYLE":
                bType = 6000;
                break;
            case "BUBBLE_WHATSAPP_IOS_STYLE":
                bType = 7000;
                break;
        }
        // Only these types get their own kind. Audio and any other type (the text bubble) get a
        // chain digit. Audio is the one kind where the outgoing value (150) is above the
        // incoming one (140).
        int kind = isMyMessage ? 10 : 20;
        // These cases return without a chain digit, so their ones digit is 0 and chain position
        // does not affect their layout.
        switch (messageType) {
            case "attachment":
                return bType + (isMyMessage ? 30 : 40);
            case "sticker":
                return bType + (isMyMessage ? 50 : 60);
            case "pending":
                return bType + 70;
            case "centered":
                return bType + 80;
            case "video":
                return bType + (isMyMessage ? 90 : 110);
            case "centered_attachment":
                return bType + 120;
            case "centered_video":
                return bType + 130;
            case "audio":
                kind = isMyMessage ? 150 : 140;
        }


        // Both flags hold true when the neighbour has a different sender or does not exist; they
        // start true for the edges of the list.
        boolean nextMessageFromSameUser = true;
        boolean prevMessageFromSameUser = true;

        if (position < messages.size() - 1) {
            MemeiMessage nextMsg = messages.get(position + 1);
            nextMessageFromSameUser = !nextMsg.getSenderId().equals(senderId);

        }
        if (position > 0) {
            MemeiMessage previousMsg = messages.get(position - 1);
            prevMessageFromSameUser = !previousMsg.getSenderId().equals(senderId);
        }

        int returnedViewType = bType + kind;

        // For senders A, A, B: position 0 gets +1, position 1 gets +3 and position 2 gets +3. A
        // message alone between other senders gets +1 in Twitter style and +3 otherwise.
        if (prevMessageFromSameUser && nextMessageFromSameUser && isTwitter)
            return returnedViewType + 1; // Single Chain
        if (nextMessageFromSameUser)
            return returnedViewType + 3; // End Chain
        if (prevMessageFromSameUser)
            return returnedViewType + 1; // Start Chain
        else
            return returnedViewType + 2; // Mid Chain
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Converts the id string's bytes, in the default charset, to a signed big-endian integer.
     */
    @Override
    public long getItemId(int position) {
        MemeiMessage chatObject = messages.get(position);
        // longValue keeps only the low 64 bits, which come from the last eight bytes of the id.
        BigInteger bi = new BigInteger(chatObject.getId().getBytes());
        return bi.longValue();
    }

    /**
     * Each attach with a valid position replays the story fade-in, and video messages resume
     * playback.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            MemeiMessage message = messages.get(position);
            // A "video" message always has a VideoViewHolder, because its view type tens are 90 or
            // 110.
            boolean isVideo = message.getMessageType().equals("video");
            ThemeUtils.attachStoryFadeInAnimation(holder.itemView);
            if (isVideo) {
                ((VideoViewHolder) holder).playVideo();
            }
        }
        super.onViewAttachedToWindow(holder);


    }

    /**
     * Video playback pauses when its view leaves the window, paired with the play call on attach.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            MemeiMessage message = messages.get(position);
            boolean isVideo = message.getMessageType().equals("video");
            if (isVideo) {
                ((VideoViewHolder) holder).pauseVideo();
            }
        }

        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Loops the animated vector drawable of an ImageView by restarting it from its own end
     * callback; any other drawable is left alone.
     */
    public void animate(View View) {

        Drawable mAvdDrawable = ((ImageView) View).getDrawable();

        if (mAvdDrawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) mAvdDrawable;
            // Clearing first stops a rebind of the same view from stacking restart callbacks.
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable mDrawable) {
                    avd.start();
                    super.onAnimationEnd(mDrawable);
                }

            });
            avd.start();

        } else if (mAvdDrawable instanceof AnimatedVectorDrawableCompat) {
            // Same loop for the compat drawable used where the platform class is not present.
            AnimatedVectorDrawableCompat avd = (AnimatedVectorDrawableCompat) mAvdDrawable;
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable mDrawable) {
                    avd.start();
                    super.onAnimationEnd(mDrawable);
                }

            });
            avd.start();
        }
    }


    /**
     * Implemented by the screen that hosts the chat; each method is called from delayed handlers
     * posted during binding.
     */
    public interface ChatVideoAdapterEvents {
        void messageAnimated(int position);

        void onRecordCompleted();

        void onVideoCompleted();
    }

}
