/*
 * Lists message pins by title and forwards a tap on a pin, or on its delete icon, to the
 * MessagePinsEvents callback.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.MessagePinHolder;
import e.memeimessage.app.model.MemeiMessagePin;

import java.util.ArrayList;

public class MessagePinsAdapter extends RecyclerView.Adapter<MessagePinHolder> {

    private ArrayList<MemeiMessagePin> pins;
    private Context mContext;
    private MessagePinsEvents messagePinsEvents;

    public MessagePinsAdapter(Context context, ArrayList<MemeiMessagePin> pins, MessagePinsEvents messagePinsEvents) {
        mContext = context;
        // The caller's list is kept as the same object. Whoever changes it must tell the adapter,
        // or the displayed rows will not match the list.
        this.pins = pins;
        this.messagePinsEvents = messagePinsEvents;
    }

    @NonNull
    @Override
    public MessagePinHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_pin, viewGroup, false);
        return new MessagePinHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessagePinHolder messagePinHolder, int i) {
        final MemeiMessagePin pin = pins.get(i);
        messagePinHolder.bindPin(pin.getTitle());
        messagePinHolder.pinLayout.setOnClickListener((View view) -> messagePinsEvents.onPress(pin));
        // Passes the index the row had when bound. The adapter itself removes nothing, so changing
        // the list and notifying the adapter are left to the onDelete handler.
        messagePinHolder.deleteIcon.setOnClickListener((View view) -> messagePinsEvents.onDelete(pin, i));
    }

    @Override
    public int getItemCount() {
        return pins.size();
    }

    /**
     * Implemented by the host screen: onPress handles opening a pin, and onDelete receives the pin
     * and its index.
     */
    public interface MessagePinsEvents {
        void onPress(MemeiMessagePin pin);

        void onDelete(MemeiMessagePin pin, int pos);
    }
}
