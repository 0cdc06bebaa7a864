/*
 * Selectable card that shows one interest's name and icon. It is blue with white content when
 * selected and white with black content otherwise. initBlock fills it and reports taps to the
 * caller's InterestBlockEvents with the block's row and column. Changing the selection is left to
 * the caller.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class MemeiInterestBlock extends RelativeLayout {

    private CardView card;
    private TextView name;
    private ImageView icon;

    private Context context;
    private boolean selected;

    public MemeiInterestBlock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // setSelection reads this field, so it only works once the constructor has returned.
        this.context = context;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_interest_block, this);

        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        card = findViewById(R.id.component_interest_block_card);
        name = findViewById(R.id.component_interest_block_name);
        icon = findViewById(R.id.component_interest_block_icon);
    }

    /**
     * row and column do not affect layout; they are only passed back through onInterestPressed so
     * the listener can tell which block was pressed.
     */
    public void initBlock(String nameString, Drawable iconDrawable, boolean initialSelection, int row, int column, InterestBlockEvents listener){
        name.setText(nameString);
        icon.setImageDrawable(iconDrawable);

        selected = initialSelection;
        setSelection();

        card.setOnClickListener(view -> {
            listener.onInterestPressed(row, column);
        });
    }

    /**
     * Applies the current selected flag to the card, text and icon; SRC_IN tints the icon's opaque
     * pixels with the chosen color.
     */
    public void setSelection(){
        card.setCardBackgroundColor(context.getColor(selected ? R.color.speech_bubble_blue : R.color.white));
        name.setTextColor(context.getColor(selected ? R.color.white : R.color.black));
        icon.setColorFilter(context.getColor(selected ? R.color.white : R.color.black), PorterDuff.Mode.SRC_IN);
    }

    public interface InterestBlockEvents{
        void onInterestPressed(int i, int j);
    }
}
