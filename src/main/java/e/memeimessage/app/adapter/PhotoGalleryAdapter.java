/*
 * Shows every photo from ConversationUtils.getAllPhotos in a grid and lets the user toggle which
 * ones are selected. Each photo's selected state lives on its MemeiAttachment and is reported
 * through the PhotoSelections callback. The host can clear selections with deselectAll or
 * deselectImage, and can reload the photos with reloadPhotos.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.util.ConversationUtils;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.MemeiGalleryPhotoHolder> {
    private final Context context;
    private ArrayList<MemeiAttachment> attachmentsArrayList;
    private PhotoSelections eventEmitter;

    public PhotoGalleryAdapter(Context context, PhotoSelections photoSelections) {
        this.context = context;
        this.eventEmitter = photoSelections;
        // Photos are loaded once here and loaded again only by reloadPhotos.
        this.attachmentsArrayList = ConversationUtils.getAllPhotos();
    }

    @NonNull
    @Override
    public MemeiGalleryPhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false);
        return new MemeiGalleryPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemeiGalleryPhotoHolder holder, int position) {
        final MemeiAttachment attachment = attachmentsArrayList.get(position);
        // The selected flag is stored on the attachment rather than on the view, so a recycled
        // view shows the right overlay.
        holder.selectionView.setVisibility(attachment.isSelected() ? View.VISIBLE : View.INVISIBLE);
        final String imagePath = attachmentsArrayList.get(position).getFilePath();
        Glide.with(context).load(imagePath).into(holder.photo);
        holder.photo.setOnClickListener((View view) -> {
            // The overlay is flipped using the old flag, before the flag itself changes. A
            // selected photo is therefore hidden here, reported with onRemoveSelected, and only
            // then marked unselected.
            holder.selectionView.setVisibility(attachment.isSelected() ? View.INVISIBLE : View.VISIBLE);
            if (attachment.isSelected()) {
                // Both callbacks receive the position from bind time. This is the same index the
                // host later passes back to deselectImage.
                eventEmitter.onRemoveSelected(position);
            } else {
                eventEmitter.onImageSelected(attachment.getFilePath(), position);
            }
            attachment.setSelected(!attachment.isSelected());
        });
    }

    @Override
    public int getItemCount() {
        return attachmentsArrayList.size();
    }

    public void deselectAll() {
        for (int i = 0; i < attachmentsArrayList.size(); i++) {
            attachmentsArrayList.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void deselectImage(int pos) {
        // Indexes at or past the end are ignored. For example, with 5 photos, a pos of 5 does
        // nothing.
        if (attachmentsArrayList.size() > pos) {
            attachmentsArrayList.get(pos).setSelected(false);
            notifyItemChanged(pos);
        }
    }

    public void reloadPhotos() {
        // Empties the old list before the newly loaded list replaces it. Selection flags then come
        // from the new attachments.
        attachmentsArrayList.clear();
        attachmentsArrayList = ConversationUtils.getAllPhotos();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to keep its own record of the selected file paths and their
     * positions.
     */
    public interface PhotoSelections {
        void onImageSelected(String filePath, int pos);

        void onRemoveSelected(int pos);
    }

    /**
     * An inner class that holds the thumbnail view and the overlay shown when the photo is
     * selected.
     */
    class MemeiGalleryPhotoHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        LinearLayout selectionView;

        public MemeiGalleryPhotoHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            selectionView = itemView.findViewById(R.id.linear_selected);
        }
    }
}
