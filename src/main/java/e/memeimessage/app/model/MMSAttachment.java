/*
 * Describes one MMS part by its id, owning message id, MIME type, file name and content URI
 * string. It can also read an image's pixel size through the app's content resolver without
 * decoding the pixels.
 */
package e.memeimessage.app.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class MMSAttachment {
    private long id;
    private long messageId;
    private String mimetype;
    private String fileName;
    private String uri_string;

    public MMSAttachment(long id, long messageId, String uri_string, String mimetype, String fileName) {
        this.id = id;
        this.messageId = messageId;
        this.mimetype = mimetype;
        this.fileName = fileName;
        this.uri_string = uri_string;
    }

    public String getUriString(){
        return uri_string;
    }

    public String getMimetype() {
        return  mimetype;
    }

    public int[] getImageSize(Context context){
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight but builds no bitmap. If the data
            // is not a decodable image, BitmapFactory sets both fields to -1 instead of throwing,
            // so {-1, -1} can come back.
            o.inJustDecodeBounds = true;
            InputStream istream = context.getContentResolver().openInputStream(Uri.parse(uri_string));
            BitmapFactory.decodeStream(istream, null, o);
            istream.close();
            // The order is width first, then height; MemeiAttachment's metrics methods use the
            // opposite order.
            return new int[]{o.outWidth, o.outHeight};
        }catch (Exception e){
            // Any exception, such as a bad URI or an unreadable stream, is reduced to {0, 0}.
            return new int[]{0, 0};
        }
    }
}
