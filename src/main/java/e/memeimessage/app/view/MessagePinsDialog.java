/*
 * A dialog listing the pins of one conversation, loaded from MemeiDB. Tapping a pin dismisses the
 * dialog and reports the pin's message id. Deleting a pin removes it from the database, the list
 * and the adapter, then reports its message id. The constructor binds the views, fills the list
 * and shows the dialog.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.MessagePinsAdapter;
import e.memeimessage.app.model.MemeiMessagePin;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class MessagePinsDialog extends Dialog {


    @BindView(R.id.dialog_chat_pins_cancel)
    TextView cancel;
    @BindView(R.id.dialog_chat_pins_recycler)
    RecyclerView pinsRecycler;
    @BindView(R.id.dialog_chat_pins_empty_layout)
    LinearLayout emptyLayout;
    private ArrayList<MemeiMessagePin> pins;
    private MemeiDB db;
    private MessagePinsAdapter messagePinsAdapter;

    public MessagePinsDialog(Context context, String conversationId, MessagePinDialogEvents events) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_conversation_pins, null, false);
        this.setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ButterKnife.bind(this, view);
        // This empty list is replaced two lines later by the database result.
        this.pins = new ArrayList<>();
        this.db = MemeiDB.getInstance();
        this.pins = db.getConversationPins(conversationId);
        // Runs before the adapter is attached. It only switches to the empty layout and never
        // switches back.
        this.populateViews();
        this.messagePinsAdapter = new MessagePinsAdapter(context, pins, new MessagePinsAdapter.MessagePinsEvents() {
            @Override
            public void onPress(MemeiMessagePin pin) {
                dismiss();
                events.pinPressed(pin.getMsgId());
            }

            @Override
            public void onDelete(MemeiMessagePin pin, int position) {
                // The list entry must be removed before the adapter is notified. The range notice
                // makes the rows after the deleted one rebind with their new positions; deleting
                // index 1 of 4 rebinds from index 1 across the 3 that are left.
                db.deleteMessagePin(pin.getId(), pin.getMsgId());
                pins.remove(position);
                messagePinsAdapter.notifyItemRemoved(position);
                messagePinsAdapter.notifyItemRangeChanged(position, pins.size());
                events.pinDeleted(pin.getMsgId());
                // Shows the empty layout once the last pin is deleted.
                populateViews();
            }
        });
        this.pinsRecycler.setLayoutManager(new LinearLayoutManager(context));
        this.pinsRecycler.setAdapter(this.messagePinsAdapter);
        this.cancel.setOnClickListener(v -> {
            dismiss();
        });
        this.show();
    }

    private void populateViews() {
        if (pins.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            pinsRecycler.setVisibility(View.GONE);
        }
    }

    public interface MessagePinDialogEvents {
        void pinPressed(String messageId);

        void pinDeleted(String messageId);
    }
}
