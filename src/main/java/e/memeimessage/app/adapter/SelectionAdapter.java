/*
 * Shows the contacts picked so far as a list of names, each followed by a comma and a space.
 * setDatas copies the given contacts into the adapter's own list and redraws every row.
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

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.MyHolder> {

    private Context context;
    private ArrayList<MemeiContact> selectedList;

    public SelectionAdapter(Context context) {
        this.context = context;
        this.selectedList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selection, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // Every name, including the last, gets the trailing separator; for example, Ann and Bo
        // read "Ann, " and "Bo, ".
        holder.tname.setText(selectedList.get(position).getName() + ", ");
    }

    @Override
    public int getItemCount() {
        return selectedList.size();
    }

    public void setDatas(ArrayList<MemeiContact> datas) {
        // Copies rather than keeps the caller's list, so later changes to that list show only
        // after setDatas is called again.
        selectedList.clear();
        selectedList.addAll(datas);
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tname;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tname = itemView.findViewById(R.id.tname);
        }
    }
}
