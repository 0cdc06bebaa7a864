/*
 * Lists a user's friends as rows with a display name and either a remote avatar or a default icon
 * with an initial letter. The owner passes in a context for inflation and a listener. setFriends
 * swaps in a new list and refreshes all rows. Each bind fills the row through the holder's
 * bindProfile and sets a click handler that reports the row's user to the listener.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiUser;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ProfileViewHolder> {

    private ArrayList<MemeiUser> profiles;

    private final Context context;
    private ProfileAdapterEvents events;

    public interface ProfileAdapterEvents {
        void onFriendPress(MemeiUser user);
    }

    public FriendsAdapter(Context pContext, ProfileAdapterEvents pEvents) {
        profiles = new ArrayList<>();
        context = pContext;
        events = pEvents;
    }

    //METHODS
    public void setFriends(ArrayList<MemeiUser> pProfiles) {
        // Keeps the caller's list itself rather than a copy. Later edits to it show on screen only
        // after another notify.
        profiles = pProfiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_profile_gallery, viewGroup, false);
        return new ProfileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
        MemeiUser profile = profiles.get(position);

        holder.bindProfile(profile);
        // Set again on every bind, so a recycled row reports the user it now shows, not the one it
        // showed before.
        holder.itemView.setOnClickListener(v -> events.onFriendPress(profile));
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView name, initial;
        ImageView avatar;

        public ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_profile_gallery_name);
            initial = itemView.findViewById(R.id.item_profile_gallery_initial);
            avatar = itemView.findViewById(R.id.item_profile_gallery_image);
        }

        public void bindProfile(MemeiUser friendModel)
        {
            String nameEvaluation = friendModel.getName();

            // The name shown falls back to the username when the display name is null or empty.
            if(TextUtils.isEmpty(nameEvaluation))
                nameEvaluation = friendModel.getUsername();

            name.setText(nameEvaluation);

            // With an image URL, the initial is hidden and Picasso loads the remote avatar into
            // the image view.
            if (!TextUtils.isEmpty(friendModel.getProfileImage())) {
                initial.setVisibility(View.GONE);
                Picasso.get().load(friendModel.getProfileImage()).into(avatar);
            }
            else {
                // With no URL, a bundled placeholder icon is loaded instead, and the first
                // character of the shown name is laid over it; for example "Alex" shows "A".
                Glide.with(avatar.getContext()).load(R.drawable.ic_user).into(avatar);
                initial.setVisibility(View.VISIBLE);
                initial.setText(String.valueOf(nameEvaluation.charAt(0)));
            }
        }
    }
}
