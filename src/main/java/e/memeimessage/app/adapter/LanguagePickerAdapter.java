/*
 * Lets the user pick a language from a list built from MatchingCharacters. Each row shows a flag,
 * a name and a check mark on the selected entry. setLanguage sets the selected value from outside
 * and refreshes. A tap stores the row index as the selection, refreshes all rows and passes the
 * language to the listener. The check mark appears on the row whose language enum ordinal equals
 * the stored value.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.model.MemeiLanguage;

import java.util.ArrayList;

public class LanguagePickerAdapter extends RecyclerView.Adapter<LanguagePickerAdapter.ViewHolder>  {

    private MemeiLanguagePickerListener listener;
    private ArrayList<MemeiLanguage> languages;
    /**
     * Holds an enum ordinal for comparing in onBindViewHolder. Until setLanguage runs, the
     * language with ordinal 0 shows as selected.
     */
    private long selectedCode = 0;

    public LanguagePickerAdapter(Context mContext, MemeiLanguagePickerListener pListener) {
        listener = pListener;
        languages = MatchingCharacters.getLanguages(mContext);
    }

    //METHODS
    public void setLanguage(long pSelectedCode)
    {
        selectedCode = pSelectedCode;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup pViewGroup, int i) {
        View itemView = LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.item_language_pick, pViewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder pHolder, int position) {
        int currentPosition = pHolder.getAdapterPosition();
        MemeiLanguage language = languages.get(currentPosition);

        // The check mark is decided by ordinal, not by row index. For example, a stored value of 3
        // marks the row whose language has ordinal 3, wherever that row sits.
        pHolder.bindLanguage(language, language.getLanguage().ordinal() == selectedCode);

        pHolder.itemView.setOnClickListener(v -> {
            // A tap stores the row index. It marks the tapped row only when that index equals the
            // language's ordinal, which holds if the list follows enum order.
            selectedCode = currentPosition;
            notifyDataSetChanged();

            listener.languagePick(language);
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView languageName;
        public ImageView image;
        public ImageView selected;

        public ViewHolder(View pItemView) {
            super(pItemView);
            image = pItemView.findViewById(R.id.item_language_pick_flag);
            languageName = pItemView.findViewById(R.id.item_language_pick_name);
            selected = pItemView.findViewById(R.id.item_language_pick_selected);
        }

        public void bindLanguage(MemeiLanguage pLanguage, boolean pIsSelected)
        {
            languageName.setText(pLanguage.getName());
            image.setImageDrawable(pLanguage.getImage());

            // Hidden with GONE rather than INVISIBLE, so unselected rows leave no space for the
            // check mark.
            selected.setVisibility(pIsSelected ? View.VISIBLE : View.GONE);
        }
    }

    //CALLBACKS
    public interface MemeiLanguagePickerListener {
        void languagePick(MemeiLanguage pLanguage);
    }
}
