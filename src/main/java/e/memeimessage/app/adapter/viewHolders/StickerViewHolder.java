/*
 * Binds a sticker message row: the drawable shown, the time labels, the selection mark and, in
 * group layouts, the sender's avatar. The same holder serves several layouts, so the optional
 * views are looked up on each bind and skipped where the layout lacks them. Sticker content is the
 * drawable's resource id stored as text. The avatar rules match those of the video holder.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ConversationUtils;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private ImageView imageView;
    private TextView messageTime;
    private ImageView messageSelect;

    public StickerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        imageView = itemView.findViewById(R.id.message_item_image);
        messageSelect = itemView.findViewById(R.id.message_item_select);
        messageTime = itemView.findViewById(R.id.message_item_time);
    }

    public void bindSticker(MemeiMessage message, boolean isSelect) {

        // Only some layouts contain the WhatsApp-style or Twitter-style time views, so either
        // lookup may return null and is then skipped.
        TextView _textView = itemView.findViewById(R.id.whatsapp_message_time);
        LinearLayout twitterLayout = itemView.findViewById(R.id.twitter_message_time_layout);
        if (_textView != null) {
            _textView.setText(message.getWhatsAppTimeFormat());
        }
        if (twitterLayout != null) {
            TextView _tw = twitterLayout.findViewById(R.id.twitter_message_time);
            _tw.setText(message.getTwitterTimeFormat());
        }
        // A resource id that no longer resolves is ignored. The view is then cleared, so no image
        // from a recycled row remains.
        try {
            // The message content must be a resource id written as a decimal integer. Only a
            // missing resource is caught here.
            this.imageView.setImageResource(Integer.valueOf(message.getContent()).intValue());
        } catch (Resources.NotFoundException e) {
            this.imageView.setImageDrawable(null);
        }

        // The format of the moment depends on whether this layout has the WhatsApp-style time
        // view.
        messageTime.setText(message.getFormattedMoment(_textView != null));
        messageSelect.setImageResource(isSelect ? R.drawable.ic_success : R.drawable.circle_border);
    }

    /**
     * Layouts without an avatar frame are left untouched. INVISIBLE, unlike GONE, keeps the
     * frame's space, so rows with and without an avatar stay aligned.
     */
    public void bindAvatar(MemeiConvUser user, boolean showAvatar) {

        TextView textView = itemView.findViewById(R.id.item_group_message_initial);
        RoundedImageView isFrom = itemView.findViewById(R.id.item_group_message_avatar);
        FrameLayout avatarFrame = itemView.findViewById(R.id.item_group_message_avatar_frame);
        if (avatarFrame == null) {
            return;
        }

        if (!showAvatar) {
            avatarFrame.setVisibility(View.INVISIBLE);
            return;
        }
        avatarFrame.setVisibility(View.VISIBLE);

        ConversationUtils.attachAvatarPopup(isFrom, user);

        // There are three cases. A profile URL loads the local avatar and hides the initial. A
        // name alone shows a generic image with its first letter in upper case, so "alice" shows
        // "A". With neither, a different icon is shown and no initial.
        if (user.getProfileURL() != null && !user.getProfileURL().isEmpty()) {

            ConversationUtils.setLocalProfileAvatar(isFrom, user.getProfileURL(), isFrom.getContext());

            textView.setVisibility(View.GONE);
        } else if (user.getName() != null && !user.getName().isEmpty()) {

            Glide.with(isFrom.getContext())
                    .load(R.drawable.ic_user2_21)
                    .into(isFrom);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(user.getName().charAt(0)).toUpperCase());
        } else {
            Glide.with(isFrom.getContext())
                    .load(R.drawable.ic_user)
                    .into(isFrom);
            textView.setVisibility(View.GONE);
        }
    }
}
