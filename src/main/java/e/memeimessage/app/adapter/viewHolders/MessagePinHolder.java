/*
 * Shows one pin entry with its title and a delete icon. ButterKnife fills the three fields, so
 * pinName is package-private rather than private, and bindPin sets only the title text.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;

public class MessagePinHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_message_pin_layout)
    public LinearLayout pinLayout;

    @BindView(R.id.item_message_pin_delete)
    public ImageView deleteIcon;

    @BindView(R.id.item_message_pin_title)
    TextView pinName;

    public MessagePinHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void bindPin(String pin) {
        pinName.setText(pin);
    }
}
