/*
 * Shows attachments staged for sending, each drawn by StagedAttachmentHolder, and reports taps
 * back to the host through StagedAttachmentEvents. setNewData replaces the contents with a copy of
 * the given list and redraws every row. Tapping anywhere on a row asks for an image, and tapping
 * its remove icon reports which one to drop.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.StagedAttachmentHolder;
import e.memeimessage.app.model.MemeiAttachment;

import java.util.ArrayList;

public class StagedAttachmentsAdapter extends RecyclerView.Adapter<StagedAttachmentHolder> {

    private ArrayList<MemeiAttachment> stagedAttachments;
    private Context context;
    private StagedAttachmentEvents eventEmitter;

    public StagedAttachmentsAdapter(Context context, StagedAttachmentEvents eventEmitter) {
        this.context = context;
        stagedAttachments = new ArrayList<>();
        this.eventEmitter = eventEmitter;
    }

    /**
     * Copies the given attachments, so later changes to the caller's list show only after
     * setNewData is called again.
     */
    public void setNewData(ArrayList<MemeiAttachment> attachments) {
        stagedAttachments.clear();
        stagedAttachments.addAll(attachments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StagedAttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_attachment, parent, false);
        return new StagedAttachmentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StagedAttachmentHolder holder, int position) {
        MemeiAttachment attachment = stagedAttachments.get(position);
        holder.bindHolder(attachment, context);
        holder.itemView.setOnClickListener(v -> eventEmitter.onImageSelect());
        // Reports both the row index captured at bind time and the position stored in the
        // attachment itself, since the two can differ.
        holder.removeIcon.setOnClickListener(v -> eventEmitter.onRemoveLoadedImage(position, attachment.getPosition()));
    }

    @Override
    public int getItemCount() {
        return stagedAttachments.size();
    }

    public interface StagedAttachmentEvents {
        void onImageSelect();

        /**
         * i is the row index in this adapter and position is the value from
         * MemeiAttachment.getPosition().
         */
        void onRemoveLoadedImage(int i, int position);
    }
}
