/*
 * Shows a fixed grid or list of related apps as cards with an icon and a label, and opens each
 * app's store page when a card is tapped. The constructor fills the list once. onCreateViewHolder
 * inflates a card whose annotated fields are filled on construction. onBindViewHolder then looks
 * up the entry for that row, loads the icon resource through Glide and attaches a click handler
 * that builds a view intent from the entry's link. Nothing adds or removes entries later, so the
 * item count stays at the number set up in the constructor.
 */
package e.memeimessage.app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import e.memeimessage.app.R;
import e.memeimessage.app.model.ExternalApp;

import java.util.ArrayList;

public class ExternalAppAdapter extends RecyclerView.Adapter<ExternalAppAdapter.ExternalAppViewHolder> {

    /**
     * Filled only by the constructor; with eight entries added, getItemCount returns 8 for the
     * adapter's whole life.
     */
    ArrayList<ExternalApp> apps  = new ArrayList<ExternalApp>();


    public class ExternalAppViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_external_app_name) TextView appName;
        @BindView(R.id.item_external_app_icon) ImageView appIcon;
        @BindView(R.id.item_external_app_card) CardView appCard;

        public ExternalAppViewHolder(View itemView){
            super(itemView);
            // Fills the three annotated fields from the inflated row through the matching view
            // binding; using them before this call would fail.
            ButterKnife.bind(this, itemView);
        }
    }

    public ExternalAppAdapter(){
        // Order of these calls sets the on-screen order: each entry pairs a drawable resource, a
        // display label and a store link.
        apps.add(new ExternalApp(R.drawable.ic_memi_message, "Memi Message", "https://play.google.com/store/apps/details?id=e.memeimessage.app"));
        apps.add(new ExternalApp(R.drawable.ic_memi_draw, "Memi Draw", "https://play.google.com/store/apps/details?id=com.memidraw.app"));
        apps.add(new ExternalApp(R.drawable.ic_memi_profile, "Memi Profile", "https://play.google.com/store/apps/details?id=com.memiprofile.app"));
        // This label contains a line break, so its name shows on two lines in the card.
        apps.add(new ExternalApp(R.drawable.ic_memi_call, "Memi \nCall","https://play.google.com/store/apps/details?id=com.memicall.app"));
        apps.add(new ExternalApp(R.drawable.ic_memi_voice, "Memi Voice","https://play.google.com/store/apps/details?id=e.memivoice.app"));
        apps.add(new ExternalApp(R.drawable.ic_memi_notify, "Memi Notify","https://play.google.com/store/apps/details?id=com.meminotify.app"));
        apps.add(new ExternalApp(R.drawable.ic_memi_video, "Memi Video","https://play.google.com/store/apps/details?id=com.memivideo.audio4video"));
        apps.add(new ExternalApp(R.drawable.ic_memi_touch, "Memi Touch","https://play.google.com/store/apps/details?id=com.memitouch.app"));
    }

    @NonNull
    @Override
    public ExternalAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_external_app, parent, false);
        return new ExternalAppViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ExternalAppViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position parameter; with a
        // list that never changes, both give the same entry.
        ExternalApp app = apps.get(holder.getAdapterPosition());
        holder.appName.setText(app.getAppName());

        Glide.with(holder.appIcon.getContext()).asDrawable()
                .load(app.getAppIcon()).into(holder.appIcon);

        holder.appCard.setOnClickListener(v -> {
            // The click builds an ACTION_VIEW intent from the stored link, so the system picks an
            // app that handles that URI. It is started from the icon's context.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink()));
            holder.appIcon.getContext().startActivity(webIntent);
        });

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


}
