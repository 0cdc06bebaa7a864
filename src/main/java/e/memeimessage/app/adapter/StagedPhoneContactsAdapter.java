/*
 * Lists contacts staged by the host, showing each name with a delete icon that reports the contact
 * and its row to StagedPhoneContactEvents. The list is the caller's own instance, not a copy, so
 * any change the caller makes to it appears once the adapter is notified. Nothing in the adapter
 * modifies the list.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiContact;

import java.util.ArrayList;

public class StagedPhoneContactsAdapter extends RecyclerView.Adapter<StagedPhoneContactsAdapter.StagedMemeiContactHolder> {

    private ArrayList<MemeiContact> memeiContacts;
    private Context mContext;
    private StagedPhoneContactEvents stagedPhoneContactEvents;

    /**
     * Keeps a reference to the caller's list; getItemCount and onBindViewHolder read it directly.
     */
    public StagedPhoneContactsAdapter(Context context, ArrayList<MemeiContact> memeiContacts, StagedPhoneContactEvents events) {
        this.memeiContacts = memeiContacts;
        this.mContext = context;
        this.stagedPhoneContactEvents = events;
    }

    @NonNull
    @Override
    public StagedMemeiContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contact, parent, false);
        return new StagedMemeiContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StagedMemeiContactHolder holder, int position) {
        MemeiContact memeiContact = memeiContacts.get(position);
        holder.name.setText(memeiContact.getName());
        // Passes the bind-time position together with the contact object, so the handler receives
        // the contact itself as well as the index.
        holder.delete.setOnClickListener(v -> stagedPhoneContactEvents.onRemovePhoneContact(position, memeiContact));
    }

    @Override
    public int getItemCount() {
        return memeiContacts.size();
    }

    public interface StagedPhoneContactEvents {
        void onRemovePhoneContact(int position, MemeiContact contact);
    }

    class StagedMemeiContactHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView delete;

        public StagedMemeiContactHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_contact_name);
            delete = itemView.findViewById(R.id.item_contact_delete);
        }
    }

}
