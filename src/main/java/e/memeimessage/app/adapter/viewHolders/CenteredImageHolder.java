/*
 * Binds a centered image message. The message content is read as JSON for a path and a size, with
 * missing sizes falling back to the minimum media constants. A placeholder bitmap is scaled to
 * that size, and the image is loaded by Picasso for Firebase Storage URLs or an empty path, or by
 * Glide for anything else, before the selection marker is set.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CenteredImageHolder extends RecyclerView.ViewHolder {

    private ImageView messageSelect;
    private View itemView;
    private ImageView imageView;
    private CardView imageCardView;

    public CenteredImageHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        imageView = itemView.findViewById(R.id.message_item_image);
        imageCardView = itemView.findViewById(R.id.message_item_image_card);
        messageSelect = itemView.findViewById(R.id.message_item_select);
    }


    public void bindAttachment(MemeiMessage m, boolean isSelected) {

        Context c = itemView.getContext();

        try {

            JSONObject json = new JSONObject(m.getContent());
            int height = json.optInt("height", Conversation.MIN_MEDIA_HEIGHT);
            int width = json.optInt("width", Conversation.MIN_MEDIA_WIDTH);
            Drawable placeholderImage = c.getResources().getDrawable(R.drawable.placeholder_image);
            // The placeholder resource must be a bitmap drawable for this cast. Only JSONException
            // is caught below.
            Bitmap placeholderBitmap = ((BitmapDrawable) placeholderImage).getBitmap();
            // A width of 200 and a height of 150 give a 200×150 placeholder, so the row keeps its
            // final size while loading.
            Drawable finalDrawable = new BitmapDrawable(c.getResources(), Bitmap.createScaledBitmap(placeholderBitmap, width, height, true));
            String path = json.getString("path");
            // Detected by the Firebase Storage host appearing anywhere in the path.
            Boolean isFirebase = path.contains("firebasestorage.googleapis.com");
            Boolean isFileNotExists = path.equals("");
            if(isFirebase){
                Picasso.get().load(path).placeholder(finalDrawable).resize(width, height).into(imageView);
            }
            else if(isFileNotExists) Picasso.get().load("not_found").placeholder(finalDrawable).resize(width, height).centerCrop().into(imageView);
            else {
                // Local paths go through Glide. It uses the unscaled placeholder resource, with
                // override fixing the decoded size.
                Glide.with(imageView.getContext())
                        .asBitmap().load(path)
                        .placeholder(R.drawable.placeholder_image)
                        .override(width, height)
                        .into(imageView);
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing path skips the image entirely, but the selection marker
            // below is still set.
            e.printStackTrace();
        }

        messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);
    }
}
