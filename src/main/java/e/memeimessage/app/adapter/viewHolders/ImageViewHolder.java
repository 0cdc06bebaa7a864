/*
 * Binds one image message row in a conversation list: bindAttachment fills the time labels,
 * picture, selection mark, top spacing and reaction badge, and bindAvatar fills the sender's
 * avatar frame in layouts that have one. The picture comes from one of two paths, previewMMS for
 * messages with MMS attachments and previewImage for messages whose content is a JSON object
 * holding the size and path. Views are looked up once in the constructor and reused on every bind,
 * so a bind has to set every view it touches, because the holder is recycled between messages.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MMSAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private ImageView messageReaction;
    private ImageView messageSelect;

    private CardView imageCardView;
    private TextView messageTime;

    /**
     * Kept so that views present only in some row layouts can be looked up at bind time.
     */
    private View itemView;

    public ImageViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;

        // Of these views, only imageCardView is null-checked before use, so the row layout must
        // contain the other four.
        imageView = itemView.findViewById(R.id.message_item_image);
        imageCardView = itemView.findViewById(R.id.message_item_image_card);
        messageReaction = itemView.findViewById(R.id.message_item_reaction);
        messageSelect = itemView.findViewById(R.id.message_item_select);
        messageTime = itemView.findViewById(R.id.message_item_time);

    }

    /**
     * showSpace asks for a 50 pixel top margin above the card, which applies only outside the
     * story theme; isSelected picks the filled or the empty selection icon.
     */
    public void bindAttachment(MemeiMessage message, boolean isSelected, boolean showSpace) {
        Context context = this.itemView.getContext();
        // These views exist only in some theme layouts, so findViewById may return null, and each
        // is filled only when present.
        TextView whatsAppMessageTime = itemView.findViewById(R.id.whatsapp_message_time);
        LinearLayout twitterMessageTimeContainer = itemView.findViewById(R.id.twitter_message_time_layout);

        if (whatsAppMessageTime != null) {
            whatsAppMessageTime.setText(message.getWhatsAppTimeFormat());
        }

        if (twitterMessageTimeContainer != null) {
            TextView twitterMessageTime = twitterMessageTimeContainer.findViewById(R.id.twitter_message_time);
            twitterMessageTime.setText(message.getTwitterTimeFormat());
        }

        // Attachment messages are drawn from their MMS parts; all other messages have their
        // content parsed as JSON.
        if (message.hasAttachments()) {
            previewMMS(context, message);
        } else {
            previewImage(context, message);
        }

        // Whether the WhatsApp time view exists is passed as the format flag, so the same message
        // shows a different time text depending on the layout.
        messageTime.setText(message.getFormattedMoment(whatsAppMessageTime != null));

        // setting the image selector.
        this.messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);

        // add top margin when extra space is requested
        if (!ThemeUtils.isStoryTheme()) {
            // New WRAP_CONTENT params replace whatever params the card had, and the margin is set
            // on every bind, including back to 0, so a recycled row never keeps an old gap.
            if (imageCardView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, showSpace ? 50 : 0, 0, 0);

                imageCardView.setLayoutParams(params);
            }
        }

        // NONE hides the badge; any other reaction shows it, and the love drawable is used for any
        // value not matched in the switch below.
        if (message.getReaction().equals(Conversation.MESSAGE_REACTIONS.NONE)) {
            this.messageReaction.setVisibility(View.GONE);
        } else {
            int imageRes = R.drawable.message_reaction_love;
            switch (message.getReaction()) {
                case LIKE:
                    imageRes = R.drawable.message_reaction_like;
                    break;
                case DISLIKE:
                    imageRes = R.drawable.message_reaction_dislike;
                    break;
                case LAUGH:
                    imageRes = R.drawable.message_reaction_laugh;
                    break;
                case QUESTION:
                    imageRes = R.drawable.message_reaction_question;
                    break;
                case EXCLAMATION:
                    imageRes = R.drawable.message_reaction_exclamation;
                    break;
                default:
                    break;
            }

            this.messageReaction.setVisibility(View.VISIBLE);
            this.messageReaction.setImageDrawable(context.getDrawable(imageRes));
        }
    }

    /**
     * Loads each attachment whose MIME type starts with image/ into the single imageView and skips
     * attachments of other types. With several images, each later Glide request on the same view
     * replaces the earlier one, so the last image is the one that shows.
     */
    private void previewMMS(Context context, MemeiMessage message) {
        for (MMSAttachment attachment : message.getMMSAttachment().attachments) {
            String mimetype = attachment.getMimetype();
            String url = attachment.getUriString();

            if (mimetype.startsWith("image/")) {

                // Element 0 is passed as the width and element 1 as the height, both to the scaled
                // placeholder and to override, so the slot has its final size before the picture
                // arrives.
                int heightWidth[] = attachment.getImageSize(context);
                BitmapDrawable placeholder = (BitmapDrawable) context.getResources().getDrawable(R.drawable.placeholder_image);
                Bitmap placeHolderBitmap = placeholder.getBitmap();
                Bitmap resizedPlaceHolder = Bitmap.createScaledBitmap(placeHolderBitmap, heightWidth[0], heightWidth[1], true);
                Drawable placeHolderDrawable = new BitmapDrawable(context.getResources(), resizedPlaceHolder);

                // Disk caching is off, so every bind fetches the URI again; the crossfade blends
                // from the placeholder into the loaded image.
                Glide.with(context)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(placeHolderDrawable)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .override(heightWidth[0], heightWidth[1])
                        .into(imageView);
            }
        }
    }

    /**
     * Reads height, width and path from the JSON content, and a missing size falls back to the
     * minimum media constants. For example, content without a width gets MIN_MEDIA_WIDTH.
     */
    private void previewImage(Context context, MemeiMessage message) {
        try {
            JSONObject data = new JSONObject(message.getContent());

            int height = data.optInt("height", Conversation.MIN_MEDIA_HEIGHT);
            int width = data.optInt("width", Conversation.MIN_MEDIA_WIDTH);

            // The placeholder is scaled to the exact target size, so the row keeps the same height
            // when the real image replaces it.
            BitmapDrawable placeholder = (BitmapDrawable) context.getResources().getDrawable(R.drawable.placeholder_image);
            Bitmap placeHolderBitmap = placeholder.getBitmap();
            Bitmap resizedPlaceHolder = Bitmap.createScaledBitmap(placeHolderBitmap, width, height, true);
            Drawable placeHolderDrawable = new BitmapDrawable(context.getResources(), resizedPlaceHolder);

            // getString throws JSONException when path is absent, which ends the method through
            // the catch below before any load starts.
            String path = data.getString("path");
            Boolean isPathFirebase = (path.contains("firebasestorage.googleapis.com"));
            Boolean isPathEmpty = path.equals("");
            // Cancels any Glide request still pending on this recycled view, so a load started for
            // an earlier message cannot finish later and overwrite the Picasso result.
            Glide.with(imageView.getContext()).clear(imageView);
            // Firebase Storage URLs go through Picasso, an empty path goes through Picasso with
            // the literal "not_found", and every other path goes through Glide as a bitmap.
            if (isPathFirebase) {
                Picasso.get().load(path)
                        .placeholder(placeHolderDrawable)
                        .resize(width, height)
                        .into(imageView);
            } else {
                if (isPathEmpty) {
                    Picasso.get().load("not_found")
                            .placeholder(placeHolderDrawable)
                            .resize(width, height)
                            .into(imageView);
                } else {
                    // Unlike the Picasso branches, this branch uses the unscaled placeholder
                    // resource.
                    Glide.with(imageView.getContext())
                            .asBitmap()
                            .load(path)
                            .placeholder(R.drawable.placeholder_image)
                            .override(width, height)
                            .into(imageView);
                }
            }
        } catch (JSONException e) {
            // Malformed content is only logged, and no image request is made for this bind.
            e.printStackTrace();
        }
    }

    /**
     * Returns early in layouts with no avatar frame. When showAvatar is false the frame is made
     * INVISIBLE rather than GONE, so it still takes its space in the layout.
     */
    public void bindAvatar(MemeiConvUser user, boolean showAvatar) {

        TextView userInitial = itemView.findViewById(R.id.item_group_message_initial);
        RoundedImageView userAvatar = itemView.findViewById(R.id.item_group_message_avatar);
        FrameLayout avatarLayout = itemView.findViewById(R.id.item_group_message_avatar_frame);

        if (avatarLayout == null) {
            return;
        }

        if (!showAvatar) {
            avatarLayout.setVisibility(View.INVISIBLE);

            return;
        } else {
            avatarLayout.setVisibility(View.VISIBLE);
        }

        // The popup is attached only when the avatar is shown.
        ConversationUtils.attachAvatarPopup(userAvatar, user);

        // A profile URL takes priority over the name. With only a name, a generic icon is shown
        // under the uppercase first letter, so "sam" shows "S". With neither, a different default
        // icon is shown and no letter.
        if (user.getProfileURL() != null && !user.getProfileURL().isEmpty()) {
            ConversationUtils.setLocalProfileAvatar(userAvatar, user.getProfileURL(), userAvatar.getContext());
            userInitial.setVisibility(View.GONE);
        } else if (user.getName() != null && !user.getName().isEmpty()) {
            Glide.with(userAvatar.getContext())
                    .load(R.drawable.ic_user2_21)
                    .into(userAvatar);

            userInitial.setVisibility(View.VISIBLE);
            String initial = String.valueOf(user.getName().charAt(0)).toUpperCase();

            userInitial.setText(initial);
        } else {
            Glide.with(userAvatar.getContext())
                    .load(R.drawable.ic_user)
                    .into(userAvatar);

            userInitial.setVisibility(View.GONE);
        }
    }
}
