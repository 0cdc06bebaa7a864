/*
 * Fills one chat row from a MemeiMessage: the text, the times in the theme-specific time views,
 * the bubble tint, the emoji sizing, bubble-style spacing, links, the selection checkbox and the
 * reaction badge, and separately the sender avatar for group rows. The theme is detected by which
 * views exist in the inflated row, so one holder class serves several row layouts. RecyclerView
 * reuses holders across messages, so bindMessage resets text, emoji size, background, checkbox and
 * reaction on every call. bindAvatar is independent of bindMessage and can be called alongside it.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ThemeUtils;

import java.util.HashMap;
import java.util.Objects;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    // Message View Holder
    private final View itemView;
    private final View messageReactionPadding;
    private final EmojiTextView messageText;
    private final LinearLayout messageLayout;
    /**
     * Background drawable as inflated, kept so that a recycled row which once showed an emoji-only
     * message (background removed) can get its bubble back; null when the layout has no
     * message_item_layout.
     */
    private final Drawable messageLayoutBackground;

    private final ImageView messageReaction;
    private final ImageView messageSelect;

    private final TextView messageTime;

    public MessageViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        this.messageReactionPadding = itemView.findViewById(R.id.message_reaction_padding_top);
        this.messageText = itemView.findViewById(R.id.message_text);
        this.messageLayout = itemView.findViewById(R.id.message_item_layout);
        this.messageLayoutBackground = messageLayout != null ? messageLayout.getBackground() : null;

        this.messageReaction = itemView.findViewById(R.id.message_item_reaction);
        this.messageSelect = itemView.findViewById(R.id.message_item_select);
        this.messageTime = itemView.findViewById(R.id.message_item_time);
    }

    /**
     * Check if current activity layout is WhatsApp theme
     * @return true if WhatsApp theme
     */
    protected boolean isWhatsappTheme() {
        // The theme is inferred from whether the inflated row contains this view, not from
        // preferences, so the answer holds per row.
        return itemView.findViewById(R.id.whatsapp_message_time) != null;
    }

    /**
     * Check if current activity layout is Twitter theme
     * @return true if Twitter theme
     */
    protected boolean isTwitterTheme() {
        // Same layout-based detection as isWhatsappTheme, keyed on the Twitter time container.
        return itemView.findViewById(R.id.twitter_message_time_layout) != null;
    }

    /**
     * MESSAGE VIEW HOLDER
     * @param message MemeiMessage item
     * @param isSentByUser true if me
     * @param isSelected true if this bubble was selected
     */
    public void bindMessage(MemeiMessage message,boolean isSentByUser ,boolean isSelected, HashMap<String, Integer> conversationBackgroundColors) {

        Context context = this.itemView.getContext();

        String messageString = message.getContent();
        this.messageText.setText(messageString);
        // The generic time view is formatted using the app-wide theme from ThemeUtils, while the
        // theme-specific views below depend on which layout this row uses.
        this.messageTime.setText(message.getFormattedMoment(ThemeUtils.isWhatsAppTheme()));

        if(isWhatsappTheme()) {
            // Looked up on each bind rather than cached in a field, since only rows with this view
            // can provide it.
            TextView whatsappTime = itemView.findViewById(R.id.whatsapp_message_time);
            whatsappTime.setText(message.getWhatsAppTimeFormat());
            if(messageString.length() > 50) {
            }
        }

        /**
         * BIND TWITTER DATE TO MESSAGE
         */
        if(isTwitterTheme()) {
            LinearLayout twitterTimeLayout = itemView.findViewById(R.id.twitter_message_time_layout);
            TextView twitterTime = twitterTimeLayout.findViewById(R.id.twitter_message_time);

            twitterTime.setText(message.getTwitterTimeFormat());
        }

        Prefs.getBoolean(SharedPreferences.DARK_MODE, false);

        // FETCH THE CONVERSATION BUBBLE BACKGROUND
        int bubbleBackgroundColor = conversationBackgroundColors.get(isSentByUser ? "OUTGOING" : "INCOMING");
        if(bubbleBackgroundColor != 0) {
            try {
                messageLayout.setBackgroundTintList(context.getResources().getColorStateList(bubbleBackgroundColor));
            } catch (Resources.NotFoundException ignored) { }
        }

        // Runs after the conversation color so that a per-message bubble color wins; an id that
        // does not resolve throws NotFoundException, which is swallowed and leaves the earlier
        // tint in place.
        if(message.getBubbleColor() != 0) {
            try {
                messageLayout.setBackgroundTintList(context.getResources().getColorStateList(message.getBubbleColor()));
            } catch (Resources.NotFoundException ignored) { }
        }

        EmojiManager emojiManager = EmojiManager.INSTANCE;
        // Both tests use the trimmed text: a message of two emojis and a trailing space trims to
        // two emojis, matches the repeat pattern and counts 2, while "hi" followed by one emoji
        // fails the pattern.
        boolean isOnlyEmojis = Objects.requireNonNull(emojiManager.getEmojiRepetitivePattern$emoji_release()).matches(messageString.trim());
        int totalMessageEmojis = emojiManager.findAllEmojis$emoji_release(messageString.trim()).size();

        // One to three emojis and nothing else render large with no bubble; four or more emojis,
        // or any other text, keep the normal size and the saved background. Both branches set size
        // and background, so a recycled holder never carries the previous message's look.
        if(isOnlyEmojis && totalMessageEmojis > 0 && totalMessageEmojis <= 3) {
            this.messageText.setEmojiSizeRes(R.dimen._30sdp);
            this.messageText.setText(messageString);
            messageLayout.setBackground(null);
        } else {
            this.messageText.setEmojiSizeRes(R.dimen._15sdp);
            this.messageText.setText(messageString);
            messageLayout.setBackground(messageLayoutBackground);
        }

        /**
         * BUBBLE STYLING CONDITION ENGINE
         */
        String bubbleType = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        // For the WhatsApp bubble styles, space characters are appended after the text: five for
        // sent messages and four for received ones. This replaces the text set above, so it must
        // stay after the emoji branch.
        if(bubbleType.equals("BUBBLE_WHATSAPP_STYLE") || bubbleType.equals("BUBBLE_WHATSAPP_IOS_STYLE")) {
            String spacer = isSentByUser ? Character.toString('\u2003') + Character.toString('\u2003')  + Character.toString('\u2003') + Character.toString('\u2000') + Character.toString('\u2003') : Character.toString('\u2003') + Character.toString('\u2003')  + Character.toString('\u2003') + Character.toString('\u2000');
            this.messageText.setText(messageString + spacer);
        }

        /**
         * SETS THE ANDROIDS LINK FILTER TO PICK UP CLICKABLE
         */
        Linkify.addLinks(this.messageText,Linkify.WEB_URLS);

        /**
         * SELECT MESSAGE
         * SETS THE ICON FOR THE SELECT CHECKBOX DEFAULT IS CIRCLE BORDER
         * SUCCESS IF SELECTED
         */
        this.messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);

        /**
         * MESSAGE REACTION HANDLER TO CHECK IF CURRENT MESSAGE HAS A REACTION
         * BY DEFAULT THERE IS A NONE REACTION SET TO AVOID CLUTTER
         */
        if(message.getReaction().equals(Conversation.MESSAGE_REACTIONS.NONE)) {
            // With no reaction, both the badge and the spacer view above the bubble are GONE, so
            // neither takes up layout space.
            this.messageReaction.setVisibility(View.GONE);
            this.messageReactionPadding.setVisibility(View.GONE);
        } else {
            // Reactions not matched by any case fall back to the love drawable.
            int reaction = R.drawable.message_reaction_love;

            switch (message.getReaction()) {
                case EXCLAMATION:
                    reaction = R.drawable.message_reaction_exclamation;
                    break;
                case DISLIKE:
                    reaction = R.drawable.message_reaction_dislike;
                    break;
                case LIKE:
                    reaction = R.drawable.message_reaction_like;
                    break;
                case LAUGH:
                    reaction = R.drawable.message_reaction_laugh;
                    break;
                case QUESTION:
                    reaction = R.drawable.message_reaction_question;
                    break;
                default:
                    reaction = R.drawable.message_reaction_love;
            }
            // Set padding
            this.messageReactionPadding.setVisibility(View.VISIBLE);
            // Set reaction
            this.messageReaction.setVisibility(View.VISIBLE);
            this.messageReaction.setImageDrawable(context.getDrawable(reaction));
        }
    }

    /**
     * AVATAR VIEW HOLDER
     */
    public void bindAvatar(MemeiConvUser conversationUser, boolean showAvatar) {

        // Views are looked up on each call; layouts without the avatar frame skip avatar binding
        // entirely.
        TextView initialTextView = itemView.findViewById(R.id.item_group_message_initial);
        RoundedImageView avatarImage = itemView.findViewById(R.id.item_group_message_avatar);
        FrameLayout avatarFrame = itemView.findViewById(R.id.item_group_message_avatar_frame);

        if(avatarFrame == null) return;

        if(!showAvatar) {
            // INVISIBLE rather than GONE keeps the avatar's space, so rows without an avatar keep
            // the same indent as rows that show one.
            avatarFrame.setVisibility(View.INVISIBLE);
            return;
        } else {
            avatarFrame.setVisibility(View.VISIBLE);
        }

        // The popup is attached before the image source is chosen, so it is there whichever of the
        // three image cases below applies.
        ConversationUtils.attachAvatarPopup(avatarImage, conversationUser);


        // Three cases: a profile URL loads the stored avatar and hides the initial; no URL but a
        // name shows a placeholder with the name's first letter upper-cased, so "anna" shows "A";
        // neither shows the generic user icon with no initial.
        if(conversationUser.getProfileURL() == null || conversationUser.getProfileURL().isEmpty()) {
            if(conversationUser.getName() == null || conversationUser.getName().isEmpty()) {
                Glide.with(avatarImage.getContext()).load(R.drawable.ic_user).into(avatarImage);
                initialTextView.setVisibility(View.GONE);
            } else {
                Glide.with(avatarImage.getContext()).load(R.drawable.ic_user2_21).into(avatarImage);
                initialTextView.setVisibility(View.VISIBLE);
                initialTextView.setText(String.valueOf(conversationUser.getName().charAt(0)).toUpperCase());
            }
        } else {
            initialTextView.setVisibility(View.GONE);
            ConversationUtils.setLocalProfileAvatar(avatarImage, conversationUser.getProfileURL(), avatarImage.getContext());
        }
    }

}
