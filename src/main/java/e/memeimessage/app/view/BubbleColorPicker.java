/*
 * Shows a four-column grid of colours from ColorPickerAdapter. The adapter's callback stores each
 * tapped colour in selectedColor, and OK passes the latest value to listener.onSave before
 * dismissing. Cancel closes without calling the listener. The dialog shows itself from the
 * constructor.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ColorPickerAdapter;

public class BubbleColorPicker extends Dialog {

    private RecyclerView colorRecycler;
    private ColorPickerAdapter colorPickerAdapter;
    private TextView cancel;
    private TextView ok;
    private MemeiColorChangeListener listener;
    /**
     * Starts at 0, so pressing OK before tapping any colour calls onSave(0).
     */
    private int selectedColor = 0;

    public interface MemeiColorChangeListener {
        void onSave(int color);
    }

    public BubbleColorPicker(@NonNull Context context, MemeiColorChangeListener listener) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_bubble_color_picker, null, false);
        colorRecycler = contentView.findViewById(R.id.outgoingColorRecylcer);
        cancel = contentView.findViewById(R.id.cancel);
        ok = contentView.findViewById(R.id.ok);

        setContentView(contentView);

        show();

        this.listener = listener;

        // The lambda parameter shadows the field, so BubbleColorPicker.this is needed to write the
        // field and not the parameter.
        colorPickerAdapter = new ColorPickerAdapter(context, selectedColor -> BubbleColorPicker.this.selectedColor = selectedColor);
        colorRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorPickerAdapter);

        cancel.setOnClickListener(v -> {
            // cancel() also runs any OnCancelListener the caller set, then dismisses. onSave is
            // not called.
            cancel();
        });

        ok.setOnClickListener(v -> {
            listener.onSave(selectedColor);
            dismiss();
        });

    }
}
