/*
 * Dialog with two grids of colors, four per row: one for incoming and one for outgoing message
 * bubbles. Each ColorPickerAdapter reports the tapped color to a lambda that stores it in a field.
 * OK passes both colors to MemeiColorChangeListener only when both are nonzero; otherwise it shows
 * a toast and stays open. Cancel closes without calling the listener.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ColorPickerAdapter;

public class ConversationColorPicker extends Dialog {
    /**
     * Zero marks a color as not chosen yet, and OK treats any zero value as unselected.
     */
    private int outGoingColor = 0, incomingColor = 0;
    private RecyclerView incomingRecycler, outGoingRecycler;
    private TextView cancel, ok;
    private MemeiColorChangeListener listener;
    private ColorPickerAdapter incomingAdapter, outGoingAdapter;

    public ConversationColorPicker(Context context, MemeiColorChangeListener memeiColorChangeListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null, false);
        incomingRecycler = view.findViewById(R.id.incomingColorRecylcer);
        outGoingRecycler = view.findViewById(R.id.outgoingColorRecylcer);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);
        setContentView(view);
        // Creating the picker displays it at once; the grids are filled when the adapters are
        // attached below.
        show();
        listener = memeiColorChangeListener;
        incomingAdapter = new ColorPickerAdapter(context, selectedColor -> incomingColor = selectedColor);
        outGoingAdapter = new ColorPickerAdapter(context, selectedColor -> outGoingColor = selectedColor);
        incomingRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        outGoingRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it can
        // skip some layout passes.
        incomingRecycler.setHasFixedSize(true);
        outGoingRecycler.setHasFixedSize(true);
        incomingRecycler.setAdapter(incomingAdapter);
        outGoingRecycler.setAdapter(outGoingAdapter);

        cancel.setOnClickListener(v -> cancel());

        ok.setOnClickListener(v -> {
            if (outGoingColor == 0 || incomingColor == 0) {
                Toast.makeText(context, "Select send and receive colors", Toast.LENGTH_LONG).show();
            } else {
                // The outgoing color is passed first and the incoming color second, matching the
                // interface order.
                listener.onSave(outGoingColor, incomingColor);
                dismiss();
            }
        });


    }

    /**
     * Called only from a successful OK, with both colors nonzero.
     */
    public interface MemeiColorChangeListener {
        void onSave(int outGoingColor, int incomingColor);
    }
}
