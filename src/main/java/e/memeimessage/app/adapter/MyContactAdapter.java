/*
 * Lists contacts by name and passes a tapped contact to the MemeiContactEvents callback. The list
 * starts empty, and updateData fills it and refreshes the rows.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiContact;

import java.util.ArrayList;

public class MyContactAdapter extends RecyclerView.Adapter<MyContactAdapter.MemeiContactHolder> {

    private final Context context;
    private MemeiContactEvents memeiContactEvents;
    private ArrayList<MemeiContact> memeiContacts;
    public MyContactAdapter(Context context, MemeiContactEvents memeiContactEvents) {
        this.context = context;
        this.memeiContactEvents = memeiContactEvents;
        memeiContacts = new ArrayList<>();
    }

    /**
     * Copies the contacts into the adapter's own list but does not notify the adapter. Once the
     * adapter is attached, rows stay stale until a notify call; updateData makes that call.
     */
    public void setData(ArrayList<MemeiContact> contacts) {
        memeiContacts.clear();
        memeiContacts.addAll(contacts);
    }

    /**
     * Use this rather than setData when the list is already on screen, so every row is rebound.
     */
    public void updateData(ArrayList<MemeiContact> contacts) {
        setData(contacts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MemeiContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        return new MemeiContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemeiContactHolder holder, int position) {
        MemeiContact contact = memeiContacts.get(position);
        holder.name.setText(contact.getName());
        // The listener captures this row's contact. Rebinding a recycled row replaces it, so a tap
        // reports the contact shown.
        holder.itemView.setOnClickListener((View view) -> memeiContactEvents.onContactSelect(contact));
    }

    @Override
    public int getItemCount() {
        return memeiContacts.size();
    }

    /**
     * Implemented by the host screen to react when a contact is picked.
     */
    public interface MemeiContactEvents {
        void onContactSelect(MemeiContact contact);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. It only looks
     * up the name view.
     */
    class MemeiContactHolder extends RecyclerView.ViewHolder {

        TextView name;

        public MemeiContactHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
