/*
 * Twelve-swatch colour picker for chat bubbles with a single selection. Each swatch is a button
 * filled with its colour, and the checked swatch shows a tick whose colour contrasts with the
 * background. On a tap, the previous swatch is unchecked, the new one is checked, and the listener
 * receives the colour resource id for the tapped position, not the resolved colour int.
 * colorPosition holds the checked index between taps.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiColor;

import java.util.ArrayList;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private ArrayList<MemeiColor> colors;
    /**
     * -1 until the first tap.
     */
    private int colorPosition = -1;
    /**
     * The resolved colour int of the last tapped button, read from its tag.
     */
    private int colorSelected;
    /**
     * Tick colour override; while it stays white, the contrast-based text colour is used instead.
     */
    private int tickColor = Color.WHITE;
    private MemeiColorPickerListener listener;

    public ColorPickerAdapter(Context context, MemeiColorPickerListener listener) {
        this.listener = listener;

        colors = new ArrayList<MemeiColor>();
        // Order matters: the switch in onClick maps positions back to these same resources by
        // index, so reordering this list means updating the switch too.
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_blue), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_black), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_purple), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_yellow), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_red), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_orange), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_greenlight), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_brown), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_grey), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_dark), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_white), false));
        colors.add(new MemeiColor(context.getResources().getColor(R.color.bubble_w_lightgreen), false));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_pick,
                        parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final int colorPick = colors.get(i).getColor();
        int textColor;
        // Dark backgrounds get a white tick and light backgrounds a black one, according to
        // isWhiteText.
        if (isWhiteText(colorPick)) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.BLACK;
        }

        if (colors.get(i).isCheck()) {
            viewHolder.colorItem.setText(Html.fromHtml("&#x2713;"));
        } else viewHolder.colorItem.setText("");

        viewHolder.colorItem.setBackgroundColor(colorPick);
        viewHolder.colorItem.setTextColor(tickColor != Color.WHITE ? tickColor : textColor);
        // The tag carries the colour int to onClick, where it is read back into colorSelected.
        viewHolder.colorItem.setTag(colorPick);
    }

    /**
     * Weights red, green and blue by 299, 587 and 114, then divides by 1000 with integer division.
     * Pure red gives 255*299/1000 = 76, which is below 192, so the text is white. Pure white gives
     * 255, so the text is black.
     */
    public static boolean isWhiteText(int color) {
        // perceived brightness of the background, 0..255
        int brightness = ((Color.red(color) * 299) + (Color.green(color)
                * 587) + (Color.blue(color) * 114)) / 1000;

        return brightness < 192;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatButton colorItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            colorItem = (AppCompatButton) itemView.findViewById(R.id.color);
            // An initial tick colour only; onBindViewHolder sets the text colour again on every
            // bind.
            colorItem.setTextColor(tickColor);
            colorItem.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The previous swatch is unchecked and redrawn only when a different swatch was
            // tapped, so tapping the same swatch again keeps it checked.
            if (colorPosition != -1) {
                if (colorPosition != getLayoutPosition()) {
                    colors.get(colorPosition).setCheck(false);
                    notifyItemChanged(colorPosition);

                }
            }

            colorPosition = getLayoutPosition();
            colorSelected = (int) v.getTag();
            colors.get(getLayoutPosition()).setCheck(true);
            notifyItemChanged(colorPosition);

            // Position 0 has no case and falls to default, which reports bubble_blue, matching the
            // first entry of the colours list.
            switch (colorPosition){
                case 1: listener.colorPick(R.color.bubble_black);
                break;

                case 2: listener.colorPick(R.color.bubble_purple);
                    break;

                case 3: listener.colorPick(R.color.bubble_yellow);
                    break;

                case 4: listener.colorPick(R.color.bubble_red);
                    break;

                case 5: listener.colorPick(R.color.bubble_orange);
                    break;

                case 6: listener.colorPick(R.color.bubble_greenlight);
                    break;

                case 7: listener.colorPick(R.color.bubble_brown);
                    break;

                case 8: listener.colorPick(R.color.bubble_grey);
                    break;

                case 9: listener.colorPick(R.color.bubble_dark);
                    break;

                case 10: listener.colorPick(R.color.bubble_white);
                    break;

                case 11: listener.colorPick(R.color.bubble_w_lightgreen);
                    break;

                default: listener.colorPick(R.color.bubble_blue);
            }

        }
    }

    public interface MemeiColorPickerListener {
        /**
         * Despite the parameter name, this receives a colour resource id such as
         * R.color.bubble_red, not a position.
         */
        void colorPick(int colorPosition);
    }
}
