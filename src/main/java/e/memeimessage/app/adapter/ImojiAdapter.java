/*
 * Shows a fixed set of sticker images and reports which one is tapped. The stickers come from a
 * constant resource-id array in the conversation constants. Each bind sets the image for its index
 * and a click handler that reports that index to the listener.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;

public class ImojiAdapter extends RecyclerView.Adapter<ImojiAdapter.MyImojiHodelr> {
    public final Context context;
    private final Integer[] imoji;

    //Callbacks
    private StickerSelections eventEmitter;

    public interface StickerSelections {
        void onStickerSelected(int stickerModelId);
    }

    public ImojiAdapter(Context context, StickerSelections pEvents) {
        this.context = context;
        // Holds the shared constant array directly, so the number of rows equals its length.
        imoji = Conversation.MESSAGE_STICKERS;
        eventEmitter = pEvents;
    }

    @NonNull
    @Override
    public MyImojiHodelr onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_imoji, parent, false);
        return new MyImojiHodelr(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyImojiHodelr holder, int position) {
        // Each array entry is a drawable resource id, set directly on the row's image.
        holder.imoji_image.setImageResource(imoji[position]);
        // Reports the row index, not the resource id. The receiver must look the sticker up in the
        // same array by that index.
        holder.imoji_image.setOnClickListener(v -> eventEmitter.onStickerSelected(position));
    }

    @Override
    public int getItemCount() {
        return imoji.length;
    }

    class MyImojiHodelr extends RecyclerView.ViewHolder {
        ImageView imoji_image;

        public MyImojiHodelr(@NonNull View itemView) {
            super(itemView);
            imoji_image = itemView.findViewById(R.id.image);
        }
    }

}
