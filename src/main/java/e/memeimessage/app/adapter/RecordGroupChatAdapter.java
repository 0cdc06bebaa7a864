/*
 * Feeds a RecyclerView that replays a group conversation for recording. Each message gets a view
 * type that encodes bubble style, message kind and its place in a sender's run. onCreateViewHolder
 * picks a holder from that code, and onBindViewHolder binds content, avatars, names, footers and
 * spacing. The caller appends to the shared messages list and calls notifyNewMessage. Binding the
 * newest incoming item shows a typing indicator, reveals the message after messageTypingTime,
 * plays a sound and reports messageAnimated. setUsers must be called before any bind, and
 * setTimers and setMessageCount before the final message is bound, or the delayed completion
 * callbacks use their defaults.
 */
package e.memeimessage.app.adapter;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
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
import e.memeimessage.app.screens.chat.record.RecordGroupChat;
import e.memeimessage.app.util.ThemeUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordGroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Delays in milliseconds for Handler.postDelayed: the typing indicator before the reveal, the
     * stop-recording callback and the playback-finished callback. All three stay 0 until setTimers
     * is called.
     */
    private int messageTypingTime;
    private int recordStopDelay;
    private int autoPlayFinishDelay;
    /**
     * Total messages the replay will contain; binding position messageCount - 1 as the last item
     * triggers the completion callbacks. At its default of 0 the check never matches.
     */
    private int messageCount;
    /**
     * Profile for the active user's own messages, built from stored preferences with id "me".
     */
    private MemeiConvUser myUser;
    /**
     * Must be set through setUsers before binding, because onBindViewHolder iterates it to find
     * each sender's profile.
     */
    private List<MemeiConvUser> userDetails;
    private final ArrayList<MemeiMessage> messages;
    /**
     * Sender id that marks a message as outgoing.
     */
    private final String activeUser;
    private final GroupChatVideoAdapterEvents eventListener;
    private final RecordGroupChat.RECORD_MODE usageMode;

    public RecordGroupChatAdapter(ArrayList<MemeiMessage> messages, String activeUser,
        RecordGroupChat.RECORD_MODE usageMode, GroupChatVideoAdapterEvents eventListener) {
        this.messages = messages;
        this.activeUser = activeUser;
        this.eventListener = eventListener;
        this.usageMode = usageMode;
        // Stable ids require getItemId to return the same value for a message across updates; here
        // it is derived from the message id.
        setHasStableIds(true);

        // Default bubble colors.
        bubbleColors.put("INCOMING", 0);
        bubbleColors.put("OUTGOING", 0);

        setMyUser();
    }

    private void setMyUser() {
        myUser = new MemeiConvUser();
        myUser.setId("me");
        myUser.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
        myUser.setName(Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
    }

    public List<MemeiMessage> getMessages(){
        return messages;
    }

    /**
     * Call after appending one message to the end of the list. The previous last item is rebound
     * too, because its view type, footer, bottom space and typing state depend on whether it is
     * last and on who sends next.
     */
    public void notifyNewMessage() {
        notifyItemInserted(messages.size() - 1);
        if (messages.size() > 1) {
            notifyItemChanged(messages.size() - 2);
        }
    }
    public void setTimers(int messageTypingTime, int recordStopDelay, int autoPlayFinishDelay) {
        this.messageTypingTime = messageTypingTime;
        this.recordStopDelay = recordStopDelay;
        this.autoPlayFinishDelay = autoPlayFinishDelay;
    }
    public void setUsers(ArrayList<MemeiConvUser> userDetails) {
        this.userDetails = userDetails;
        // Rebinds everything so avatars and names use the new profiles.
        notifyDataSetChanged();
    }
    /**
     * Keyed by "INCOMING" and "OUTGOING" and handed to the text, centered and audio holders. The
     * initializer runs before the constructor body, so the defaults put there land in this map;
     * setBubbleColors swaps in the caller's map instead.
     */
    private HashMap <String, Integer> bubbleColors = new HashMap<>();

    public void setBubbleColors(HashMap<String, Integer> bubbleColors) {
        this.bubbleColors = bubbleColors;
        notifyDataSetChanged();
    }

    public void populateIMessageHeader(RecyclerView.ViewHolder holder, boolean show){
        // The header's top margin is 120 dp for the X status bar style and 100 dp otherwise,
        // converted to pixels with the display density; for example, 100 dp at density 2.0 gives
        // 200 px.
        boolean iOSXComponents = Prefs.getString(SharedPreferences.STATUS_BAR_TYPE, "STATUS_BAR_IOS_8_STYLE").equals("STATUS_BAR_IOS_X_STYLE");

        TextView textView = holder.itemView.findViewById(R.id.message_item_imessage_label);
        if (textView != null) {
            textView.setVisibility(show ? View.VISIBLE : View.GONE);
            textView.setText(ThemeUtils.isAppleTheme()?"iMessage":"");
            // New params replace whatever the layout set, so only this top margin remains.
            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int marginTop = iOSXComponents ? 120: 100;
            fl.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop,
                    textView.getContext().getResources().getDisplayMetrics()), 0, 0);
            textView.setLayoutParams(fl);
        }
    }
    public void populateMessageOwner(boolean last, boolean first, TextView textView, MemeiConvUser user){
        String chatBubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitter = chatBubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isWhatsApp = chatBubbleType.equals("BUBBLE_WHATSAPP_STYLE") ||   chatBubbleType.equals("BUBBLE_WHATSAPP_IOS_STYLE");

        // One style labels a run at its last message and the others at its first; bind passes
        // nextSenderRun as last and newSenderRun as first.
        boolean lastChecked = isTwitter ? last : first;

        if (textView != null) {
            textView.setText(user.getName());
            textView.setVisibility(lastChecked || ThemeUtils.isStoryTheme() ? View.VISIBLE : View.GONE);
            if (isWhatsApp) {
                boolean isMe = user.getId()!=null?user.getId().equals("me"):false;
                // Own messages use color 0; others use the numeric sender id modulo 10, so id "23"
                // picks entry 3. A null id gives 0, and an id that is not an integer makes
                // parseInt throw NumberFormatException.
                int colorIndex = isMe ? 0: (user.getId()!=null?(Integer.parseInt(user.getId())):0) % 10;
                textView.setTextColor(MemeiApplication.getInstance().getColor(Conversation.WHATSAPP_USER_COLOR[colorIndex]));
            }
        }
    }
    public void setMessageCount(int count){
        messageCount = count;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The full view type, theme included, selects the inflated layout.
        int themedLayoutId  = ThemeUtils.getThemedGroupChatMessageLayout(viewType);

        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(themedLayoutId, parent, false);

        // Below the theme's thousands, the tens of the view type select the holder.
        switch ((viewType % 1000 )/ 10 * 10) {
            // For example, 1023 % 1000 = 23 and 23 / 10 * 10 = 20, so the run digit is dropped and
            // an incoming text bubble gets a GroupMessageViewHolder.
            case 10:
            case 20:
                return new GroupMessageViewHolder(v);
            case 30:
            case 40:
                return new GroupImageViewHolder(v);
            case 50:
            case 60:
                return new GroupStickerViewHolder(v);
            case 70:
                return new TypingViewHolder(v);
            case 80:
                return new CenteredViewHolder(v);
            case 90:
            case 110:
                return new GroupVideoViewHolder(v);
            case 120:
                return new CenteredImageHolder(v);
            case 130:
                return new CenteredVideoHolder(v);
            case 140:
            case 150:
                return new GroupAudioViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemeiMessage message = messages.get(position);
        String messageType = message.getMessageType();
        String fromId = message.getSenderId();
        boolean fromMe = fromId.equals(activeUser);
        boolean isSticker = messageType.equals("sticker");
        boolean isTouchMode = usageMode == RecordGroupChat.RECORD_MODE.TOUCH;

        String chatBubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitter = chatBubbleType.equals("BUBBLE_TWITTER_STYLE");
        boolean isStory = chatBubbleType.equals("BUBBLE_STORY_STYLE");
        boolean audioBubbleEnabled = Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true);

        boolean isFirst = position == 0;
        boolean isLast = position == messages.size() - 1;
        // newSenderRun is true at the start of a sender's run and nextSenderRun at its end, so a
        // lone message has both; the first and last items count as run boundaries.
        boolean newSenderRun = position > 0? !messages.get(position-1).getSenderId().equals(fromId):true;
        boolean nextSenderRun = position < messages.size() - 1? !messages.get(position+1).getSenderId().equals(fromId):true;
        MemeiConvUser user = new MemeiConvUser();
        // Each sender id is looked up linearly. A later match overrides an earlier one, and with
        // no match an empty profile is used.
        for (MemeiConvUser loopUser : userDetails) {
            if (loopUser.getId().equals(message.getSenderId())) user = loopUser;
        }

        // Handle type
        switch ((holder.getItemViewType() % 1000 )/ 10 * 10) {
            case 10:
            case 20:
                ((MessageViewHolder)holder).bindMessage(messages.get(position), fromMe, false, bubbleColors);
                // Avatars are bound for incoming messages, and in the story style also for own
                // ones using myUser. Incoming avatars show only at the end of a run.
                if (!fromMe || isStory) {
                    ((GroupMessageViewHolder)holder).bindAvatar(fromMe?myUser:user, fromMe ? true : nextSenderRun);
                }
                break;
            case 30:
            case 40:
                ((GroupImageViewHolder)holder).bindAttachment(messages.get(position), false, fromMe ? false : newSenderRun);
                if (!fromMe || isStory) {
                    ((GroupImageViewHolder)holder).bindAvatar(fromMe?myUser:user, fromMe ? true : nextSenderRun);
                }
                break;
            case 50:
            case 60:
                ((GroupStickerViewHolder)holder).bindSticker(messages.get(position), false);
                if (!fromMe || isStory) {
                    ((GroupStickerViewHolder)holder).bindAvatar(fromMe?myUser:user, fromMe ? true : nextSenderRun);
                }
                break;
            case 80:
                ((CenteredViewHolder)holder).bindMessage(messages.get(position), fromMe, false, bubbleColors);
                break;
            case 90:
            case 110:
                ((GroupVideoViewHolder)holder).bindAttachment(messages.get(position), false, false);
                if (!fromMe || isStory) {
                    ((GroupVideoViewHolder)holder).bindAvatar(fromMe?myUser:user, fromMe ? true : nextSenderRun);
                }
                break;
            case 120:
                ((CenteredImageHolder)holder).bindAttachment(messages.get(position), false);
                break;
            case 130:
                ((CenteredVideoHolder)holder).bindAttachment(messages.get(position), false);
                break;
            case 140:
            case 150:
                ((AudioViewHolder)holder).bindAudio(messages.get(position), false, fromMe, bubbleColors, null);
                if (!fromMe || isStory) {
                    ((GroupAudioViewHolder)holder).bindAvatar(fromMe?myUser:user, fromMe ? true : nextSenderRun);
                }
                break;
            default:
                break;
        }

        // For stickers the whole item layout is the part hidden while the typing indicator shows;
        // for other types it is the bubble container.
        View holderView = holder.itemView.findViewById(isSticker ? R.id.message_item_layout : R.id.message_item_container);
        View selectView = holder.itemView.findViewById(R.id.message_item_select);
        View timeField = holder.itemView.findViewById(R.id.message_item_time);
        EmojiTextView titleField = holder.itemView.findViewById(R.id.message_item_user_name);

        // The first message always shows its time. The flag is written to the message itself, so
        // it persists across rebinds.
        if(isFirst) {
            message.setTimeVisible(true);
        }

        populateIMessageHeader(holder, isFirst);

        // The own-message footer shows only on the last item, and never in the theme tested by
        // isWhatsAppTheme.
        if (fromMe) {
            View timeLayout = holder.itemView.findViewById(R.id.item_message_footer);
            if (timeLayout != null) {
                if (ThemeUtils.isWhatsAppTheme()) {
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(isLast? View.VISIBLE: View.GONE);
                }
            }
            if (isStory) {
                if (titleField != null) {
                    titleField.setText(myUser.getName());
                }
            }
        } else {
            // Incoming names are labelled at a run boundary through populateMessageOwner.
            populateMessageOwner(nextSenderRun, newSenderRun, titleField, user);
        }



        // The layout must contain the bottom-space view for the current mode; otherwise
        // findViewById returns null and this call throws.
        if (isTouchMode) {
            holder.itemView.findViewById(R.id.item_last_bottom_space).setVisibility(isLast ? View.VISIBLE : View.GONE);
        } else {
            holder.itemView.findViewById(R.id.item_last_bottom_space_video).setVisibility(isLast ? View.VISIBLE : View.GONE);
        }

        if (isTwitter) {
            View twitterLayout = holder.itemView.findViewById(R.id.twitter_message_time_layout);
            if (twitterLayout != null) {
                twitterLayout.setVisibility(nextSenderRun ? View.VISIBLE : View.GONE);
            }
        }

        if (timeField != null) {
            // The time is hidden in the story style whatever the flag says.
            timeField.setVisibility(message.isTimeVisible() && !isStory ? View.VISIBLE : View.GONE);
        }

        View itemHolder = holder.itemView.findViewById(R.id.item_message_holder);
        // Padding is in raw pixels: 30 below the end of a sender's run, 1 inside a run, and 60
        // below the last item in that one theme.
        itemHolder.setPadding(10, 1, 10, nextSenderRun ? 30 : 1);
        if (ThemeUtils.isWhatsAppTheme() && isLast) {
            itemHolder.setPadding(10, 1, 10, 60);
        }
        // Every layout must contain the select view and the item holder, since both are used
        // without null checks.
        selectView.setVisibility(View.GONE);

        if (!fromMe) {
            // Every incoming layout must provide the typing image, and its animation is restarted
            // on each bind.
            AppCompatImageView tv = holder.itemView.findViewById((R.id.message_item_typing));
            animate(tv);
            FrameLayout flp = holder.itemView.findViewById(R.id.item_group_message_avatar_frame);
            // The newest incoming item first shows only the typing indicator. A pending item stays
            // that way; any other type is revealed after messageTypingTime, or at once in touch
            // mode or the story theme.
            if (isLast) {
                holderView.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                if (flp != null) flp.setVisibility(View.GONE);
                if (!message.getMessageType().equals("pending")) {
                    new Handler().postDelayed(() -> {
                        holderView.setVisibility(View.VISIBLE);
                        if (flp != null) flp.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.GONE);
                        // After the reveal, the previous item is rebound so its run layout is
                        // refreshed.
                        if (messages.size() > 1) {
                            notifyItemChanged(messages.size() - 2);
                        }
                        if (audioBubbleEnabled) {
                            // Each sound gets its own player, which is released once playback
                            // completes.
                            MediaPlayer receivePlayer = MediaPlayer.create(((RecyclerView.ViewHolder) holder).itemView.getContext(), R.raw.imessagereceive);
                            receivePlayer.setOnCompletionListener(MediaPlayer::release);
                            receivePlayer.start();
                        }
                        // messageAnimated reports the position captured at bind time, after a
                        // further scroll delay.
                        new Handler().postDelayed(() -> eventListener.messageAnimated(position), Conversation.VIDEO_MESSAGE_SCROLL_DELAY);
                    }, isTouchMode ? 0 : ThemeUtils.isStoryTheme() ? 0 : messageTypingTime);

                }
            }
        } else {
            // The own last message plays the send sound with no delay, on every bind of that item.
            if (isLast && audioBubbleEnabled) {
                MediaPlayer sendPlayer = MediaPlayer.create(((RecyclerView.ViewHolder) holder).itemView.getContext(), R.raw.imessagesend);
                sendPlayer.setOnCompletionListener(MediaPlayer::release);
                sendPlayer.start();
            }
        }


        // Stop recording.

        if (isLast && position == messageCount -1 && !message.getMessageType().equals("pending")) {
            new Handler().postDelayed(() -> {
                eventListener.onRecordCompleted();
            }, recordStopDelay);
            new Handler().postDelayed(() -> {
                eventListener.onVideoCompleted();
            }, autoPlayFinishDelay);
        }
    }

    @Override
    public int getItemViewType(int position) {
        MemeiMessage message = messages.get(position);
        String messageType = message.getMessageType();
        String senderId = message.getSenderId();
        boolean fromMe = senderId.equals(activeUser);

        String chatBubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        boolean isTwitter = chatBubbleType.equals("BUBBLE_TWITTER_STYLE");
        int theme;

        // The thousands digit encodes the bubble style; the default case covers the iPhone style
        // and any unknown value.
        switch (chatBubbleType) {
            case "BUBBLE_INSTAGRAM_STYLE":
                theme = 4000;
                break;
            case "BUBBLE_WHATSAPP_IOS_STYLE":
                theme = 7000;
                break;
            case "BUBBLE_WHATSAPP_STYLE":
                theme = 2000;
                break;
            case "BUBBLE_TWITTER_STYLE":
                theme = 5000;
                break;
            case "BUBBLE_MESSENGER_STYLE":
                theme = 3000;
                break;
            case "BUBBLE_STORY_STYLE":
                theme = 6000;
                break;
            default:
                theme = 1000;
                break;
        }

        int messageKind;
        // The tens encode message kind and direction. Non-text types return at once with a units
        // digit of 0; only text and audio fall through to get a run digit.
        switch (messageType) {
            case "attachment":
                return theme + (fromMe ? 30 : 40);
            case "sticker":
                return theme + (fromMe ? 50 : 60);
            case "centered":
                return theme + 80;
            case "pending":
                return theme + 70;
            case "centered_attachment":
                return theme + 120;
            case "centered_video":
                return theme + 130;
            case "audio":
                messageKind = fromMe ? 150 : 140;
                break;
            case "video":
                return theme + (fromMe ? 90 : 110);
            default:
                messageKind = fromMe ? 10 : 20;
                break;
        }
        int viewType = theme + messageKind;

        // Text and audio bubbles also encode their place in a sender's run.
        boolean isLast = position == messages.size() -1;
        // True when the next message has another sender or there is none.
        boolean isNextSenderAnother = position < messages.size() - 1? !messages.get(position + 1).getSenderId().equals(senderId):true;
        boolean isPrevSenderAnother = position > 0? !messages.get(position - 1).getSenderId().equals(senderId):true;

        // In that theme, a run's first message gets +1 unless it is the last item, its end or the
        // last item gets +3, and the rest get +2. Otherwise a run end gets +3, a start +1 and the
        // middle +2, and one style turns a one-message run into +1. For example, in the default
        // theme an incoming text that starts a run with more to follow gives 1000 + 20 + 1 = 1021.
        if (ThemeUtils.isWhatsAppTheme()) {
            if (isPrevSenderAnother && !isLast) {
                return viewType + 1;
            }
            if (isNextSenderAnother || isLast) {
                return viewType + 3;
            }
        } else {
            if (isPrevSenderAnother && isNextSenderAnother && isTwitter) {
                return viewType + 1;
            }
            if (isNextSenderAnother) {
                return viewType + 3;
            }
            if (isPrevSenderAnother) {
                return viewType + 1;
            }
        }
        return viewType + 2;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public long getItemId(int position) {
        // The message id's bytes are read as a signed big-endian integer, and longValue keeps the
        // low 64 bits, so only the last eight bytes count. For "ab" (0x61, 0x62) the item id is
        // 24930.
        MemeiMessage message = messages.get(position);
        String messageId = message.getId();
        return new BigInteger(messageId.getBytes()).longValue();
    }
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder){
        // Videos start when their view is attached and pause when it is detached, so only attached
        // videos play. For those message types the holder must be a VideoViewHolder or a
        // CenteredVideoHolder.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            String messageType =  messages.get(position).getMessageType();
            boolean isVideo = messageType.equals("video");
            boolean isVideoCenter = messageType.equals("centered_video");
            // The story fade-in is applied to every attached item, not only to videos.
            ThemeUtils.attachStoryFadeInAnimation(holder.itemView);
            if (isVideo) {
                ((VideoViewHolder) holder).playVideo();
            } else if (isVideoCenter) {
                ((CenteredVideoHolder) holder).playVideo();
            }
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder){
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            String messageType =  messages.get(position).getMessageType();
            boolean isVideo = messageType.equals("video");
            boolean isVideoCenter = messageType.equals("centered_video");
            if (isVideo) {
                ((VideoViewHolder) holder).pauseVideo();
            } else if (isVideoCenter) {
                ((CenteredVideoHolder) holder).pauseVideo();
            }
        }
        super.onViewDetachedFromWindow(holder);
    }
    /**
     * v must be an ImageView. Animated vectors loop by restarting when they end; other drawables
     * stay static. Each call replaces the drawable's animation callbacks with one.
     */
    public void animate(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        if(d instanceof AnimatedVectorDrawableCompat){
            final AnimatedVectorDrawableCompat avd = (AnimatedVectorDrawableCompat) d;
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    avd.start();
                    super.onAnimationEnd(drawable);
                }
            });
            avd.start();
        } else if(d instanceof AnimatedVectorDrawable){
            final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) d;
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    avd.start();
                    super.onAnimationEnd(drawable);
                }
            });
            avd.start();
        }
    }

    /**
     * Events raised while the recorded chat plays back.
     */
    public interface GroupChatVideoAdapterEvents {

        /**
         * Called with the bound position once an incoming last message has been revealed and the
         * scroll delay has passed.
         */
        void messageAnimated(int position);
        /**
         * Called recordStopDelay after the final expected message is bound.
         */
        void onRecordCompleted();
        /**
         * Called autoPlayFinishDelay after the final expected message is bound.
         */
        void onVideoCompleted();

    }
}
