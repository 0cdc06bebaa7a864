/*
 * Shows a hard-coded set of seven drawable icons, one per item, and loads each into its ImageView
 * with Picasso. Because the list is fixed, the item count is always seven, and no click handling
 * is attached.
 */
package e.memeimessage.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;

import java.util.Arrays;
import java.util.List;

public class AppBarAdapter extends RecyclerView.Adapter<AppBarAdapter.AppViewHolder> {

    /**
     * Display order follows this list: position n shows the nth drawable.
     */
    private List<Integer> apps = Arrays.asList(
            R.drawable.app_bar_gallery,
            R.drawable.app_bar_store,
            R.drawable.app_bar_apple_pay,
            R.drawable.app_bar_monkey,
            R.drawable.app_bar_search,
            R.drawable.app_bar_music,
            R.drawable.app_bar_heart
    );

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_bar, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // The int passed to Picasso's load is a drawable resource id, so the image comes from app
        // resources.
        Picasso.get().load(apps.get(position)).into(holder.appImage);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView appImage;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);

            appImage = (ImageView) itemView.findViewById(R.id.item_app_bar_image);
        }
    }


}
