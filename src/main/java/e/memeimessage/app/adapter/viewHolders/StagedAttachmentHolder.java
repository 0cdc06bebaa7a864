/*
 * Shows the preview of one attachment that is staged in a list before it is sent. Images load from
 * a file path through Glide, or from Base64 text that is decoded into a bitmap, or, when that text
 * is empty, through Picasso with the placeholder drawable. Videos show the thumbnail the
 * attachment supplies. The remove icon is only looked up here and is left public so the code that
 * owns the list can attach its own handling.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiAttachment;

public class StagedAttachmentHolder extends RecyclerView.ViewHolder {

    public ImageView photo;
    public LinearLayout removeIcon;

    public StagedAttachmentHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.photo);
        removeIcon = itemView.findViewById(R.id.remove_chat_image);
    }

    public void bindHolder(MemeiAttachment o, Context context) {


        if (o.isImage()) {
            String content = o.getFilePath();
            // When the attachment is not a path, the file-path field holds the image data itself
            // as Base64 text.
            if (o.isImagePath()) {
                Glide.with(context).load(content).into(photo);

            } else {
                if (Boolean.valueOf(content.equals(""))) {
                    Picasso.get()
                            .load("not_found")
                            .placeholder(R.drawable.placeholder_image)
                            .into(photo);
                } else {
                    byte[] decodedString = Base64.decode(content, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, and
                    // setImageBitmap(null) then leaves the view empty.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    photo.setImageBitmap(decodedByte);
                }
            }
        } else {
            //  video
            Glide.with(context).load(o.getVideoThumbnail(context)).centerCrop().into(photo);
        }
    }
}
