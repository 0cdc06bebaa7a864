/*
 * Bottom-anchored dialog offering two ways to get a replacement image: the gallery picker or the
 * camera. Each option starts an activity for result on the hosting activity and then closes the
 * dialog. The constructor shows the dialog.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import e.memeimessage.app.R;

public class ReplaceImagePopup extends Dialog {

    public final int RESULT_REPLACE_IMAGE = 1;
    private static final int CAMERA_REQUEST_CODE = 3;

    private LinearLayout camera, gallery;

    public ReplaceImagePopup(Context context) {
        super(context);

        getWindow().setGravity(Gravity.BOTTOM);

        View v = getLayoutInflater().inflate(R.layout.dialog_image_replace, null, false);
        setContentView(v);

        camera = v.findViewById(R.id.dialog_replace_image_camera);
        gallery = v.findViewById(R.id.dialog_replace_image_gallery);

        gallery.setOnClickListener( c -> {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            ((Activity)context).startActivityForResult(intent, RESULT_REPLACE_IMAGE);

            dismiss();
        });

        camera.setOnClickListener( c-> {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity)context).startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);

            dismiss();
        });

        show();
    }
}
