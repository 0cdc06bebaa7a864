/*
 * Reads text from a chosen image and offers it as chat messages to import into a conversation. The
 * constructor loads the image into the preview and runs the Play services text recognizer on its
 * bitmap. Each detected text block becomes a text message, whose sender
 * ChatImageImportUtils.DetectSenderByPoints picks from the block's corner points. The messages are
 * listed through a ChatAdapter, and the dialog shows itself only when the recognizer is
 * operational. OK saves every message to MemeiDB, stores each returned id as the message id, and
 * passes the list to the caller. The ChatAdapterEventListener callbacks are left empty.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ChatAdapter;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ChatImageImportUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class ImageImportDialog extends Dialog implements ChatAdapter.ChatAdapterEventListener {


    /**
     * Backing list for chatAdapter: filled during construction, then saved and handed to the
     * caller on OK.
     */
    private ArrayList<MemeiMessage> importedMessages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private RecyclerView recyclerView;
    private ImageView preview;
    private TextView cancel,ok;

    public interface ImageImportDialogEvents{
        void onImported(ArrayList<MemeiMessage> importedMessages);
    }

    public ImageImportDialog(Context context, String conversationId, Uri imageUri, FragmentManager fragmentManager, ImageImportDialogEvents events) {
        super(context);

        // Built on the same list instance, so notifyDataSetChanged after detection displays the
        // new messages.
        chatAdapter = new ChatAdapter(conversationId,
                importedMessages,
                "me",
                null,
                true,
                fragmentManager);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_chat_import,null,false);

        preview = (ImageView)view.findViewById(R.id.dialog_image_import_preview);
        ok = (TextView)view.findViewById(R.id.dialog_image_import_ok);
        cancel = (TextView)view.findViewById(R.id.dialog_image_import_cancel);

        recyclerView = (RecyclerView)view.findViewById(R.id.dialog_image_import_recycler);

        setContentView(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(chatAdapter);

        // setImageURI loads the image synchronously, so the drawable is available on the next
        // line. The cast requires that drawable to be a BitmapDrawable.
        preview.setImageURI(imageUri);

        Bitmap bitmap = ((BitmapDrawable)preview.getDrawable()).getBitmap();

        TextRecognizer txtRecognizer = new TextRecognizer.Builder(context).build();

        // The recognizer can report not operational, for instance while its on-device dependencies
        // are unavailable. In that case a toast appears and the dialog is dismissed without ever
        // being shown.
        if (!txtRecognizer.isOperational())
        {
            Toast.makeText(context,"Image Import Error",Toast.LENGTH_SHORT).show();
            this.dismiss();
        }
        else
        {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            // Blocks are kept in a SparseArray and read by position with valueAt, so they come out
            // in key order.
            SparseArray<TextBlock> items = txtRecognizer.detect(frame);

            for (int i=0;i<items.size(); ++i)
            {
                TextBlock item = items.valueAt(i);
                String result = item.getValue();
                Point[] points = item.getCornerPoints();

                // The sender is decided only from the block's corner points, and the type is fixed
                // as "text".
                importedMessages.add(new MemeiMessage(item.getValue(), ChatImageImportUtils.DetectSenderByPoints(points),"text"));
            }

            chatAdapter.notifyDataSetChanged();
            this.show();
        }

        // Released on both branches once detection has finished; the button listeners below no
        // longer need it.
        txtRecognizer.release();

        cancel.setOnClickListener(v -> this.dismiss());
        ok.setOnClickListener(v -> {

            // With no detected messages, OK closes the dialog without writing to the database or
            // calling the caller back.
            if (importedMessages.size() > 0)
            {
                MemeiDB memeiDB = MemeiDB.getInstance();
                for (MemeiMessage m : importedMessages)
                    m.setId(String.valueOf(memeiDB.createConversationMessage(conversationId,m,false)));

                events.onImported(importedMessages);
                Toast.makeText(context,"Image Imported Successfully!!",Toast.LENGTH_LONG).show();
            }

            this.dismiss();
        });
    }

    /**
     * This and the following listener callbacks are deliberately empty, so the adapter's edit,
     * delete, swap and notification events have no effect inside this import preview.
     */
    @Override
    public void onMakeNotification(long memeiNotificationTime, int index) {

    }

    @Override
    public void onMessageSelectMode() {

    }

    @Override
    public void onMessageColorChange(MemeiMessage message, int index) {

    }

    @Override
    public void onMessageEdit(MemeiMessage message, int index) {

    }

    @Override
    public void onMessageDelete(int index) {

    }

    @Override
    public void onMessagesSwap(int idx1, int idx2) {

    }

    @Override
    public void onMessageUpdate(MemeiMessage message, int index) {

    }
}
