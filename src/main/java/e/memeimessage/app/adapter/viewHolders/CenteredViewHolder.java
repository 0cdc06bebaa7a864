/*
 * Binds a centered text message. It sets the text, tints the bubble from the theme map by
 * direction and then by any per-message colour, makes web URLs clickable, and shows the selection
 * marker.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiMessage;

import java.util.HashMap;

public class CenteredViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private EmojiTextView messageText;
    private LinearLayout messageLayout;
    private ImageView messageSelect;

    public CenteredViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        messageText = itemView.findViewById(R.id.message_text);
        messageLayout = itemView.findViewById(R.id.message_item_layout);
        messageSelect = itemView.findViewById(R.id.message_item_select);
    }

    public void bindMessage(MemeiMessage m, boolean isOutgoing, boolean isSelected, HashMap<String, Integer> bubblesColors) {

        Context c = itemView.getContext();

        String content = m.getContent();

        messageText.setText(content);

        // The map must hold both direction keys, because a missing entry unboxes null into the
        // int.
        int colorRes;
        if(Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) {
            colorRes = bubblesColors.get(isOutgoing ? "OUTGOING" : "INCOMING");
        } else {
            colorRes = bubblesColors.get(isOutgoing ? "OUTGOING" : "INCOMING");
        }

        // Zero means no theme tint. A missing resource is ignored, which keeps whatever tint the
        // recycled layout already had.
        if(colorRes != 0) {
            try {
                ColorStateList colors = c.getResources().getColorStateList(colorRes);
                messageLayout.setBackgroundTintList(colors);
            }
            catch (Resources.NotFoundException ignored){}
        }

        // Applied second, so a non-zero per-message colour overrides the theme tint.
        if(m.getBubbleColor() != 0){
            try {
                ColorStateList colors = c.getResources().getColorStateList(m.getBubbleColor());
                messageLayout.setBackgroundTintList(colors);
            }
            catch (Resources.NotFoundException ignored){}
        }

        messageText.setText(content);
        // Linkify scans the text already in the view and adds clickable spans for web URLs. It
        // must follow setText, because a later setText would replace those spans.
        Linkify.addLinks(messageText, Linkify.WEB_URLS);
        messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);

    }
}
