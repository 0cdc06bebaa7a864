/*
 * Spinner adapter that shows each AIChatLanguage as a flag next to its name. The collapsed view
 * and the drop-down rows both go through initView, so they share one layout and look alike.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e.memeimessage.app.R;
import e.memeimessage.app.model.AIChatLanguage;

import java.util.List;

public class AIChatCountrySpinnerAdapter extends ArrayAdapter<AIChatLanguage> {

    public AIChatCountrySpinnerAdapter(@NonNull Context context, @NonNull List<AIChatLanguage> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    /**
     * Inflates a layout only when no recycled view is passed in, then rebinds both widgets on
     * every call. If getItem returns null, a recycled view keeps its old text and flag.
     */
    private View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ai_chat_language, parent, false);

        ImageView flag = convertView.findViewById(R.id.item_ai_chat_language_flag);
        TextView name = convertView.findViewById(R.id.item_ai_chat_language_name);
        AIChatLanguage currentItem = getItem(position);

        if (currentItem != null) {
            name.setText(currentItem.getName());
            flag.setImageResource(currentItem.getFlagResId());
        }
        return convertView;
    }
}
