/*
 * Shows the users who can post a message in a conversation, each as an avatar or an initial
 * letter. A tap reports the chosen user through MessagePosterPickerPickEvents. Stable ids come
 * from getItemId, which turns each user id into a long.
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
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.util.ConversationUtils;

import java.util.ArrayList;

public class MessagePosterPickerAdapter extends RecyclerView.Adapter<MessagePosterPickerAdapter.PostingUserHolder> {

    private ArrayList<MemeiConvUser> postingUsers;
    private Context context;
    private MessagePosterPickerPickEvents events;

    public MessagePosterPickerAdapter(Context context, ArrayList<MemeiConvUser> postingUsers, MessagePosterPickerPickEvents events) {
        this.context = context;
        this.postingUsers = postingUsers;
        this.events = events;
        // Turns on stable ids, which makes getItemId part of how RecyclerView matches rows across
        // changes.
        this.setHasStableIds(true);
    }

    @NonNull
    @Override
    public PostingUserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_posting_user, parent, false);
        return new PostingUserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostingUserHolder holder, int position) {
        // Reads the user at the holder's adapter position rather than at the position argument.
        final MemeiConvUser currentUser = postingUsers.get(holder.getAdapterPosition());
        holder.bindData(currentUser, context);
        holder.itemView.setOnClickListener((View view) -> {
            events.onSelected(currentUser);
        });
    }

    @Override
    public int getItemCount() {
        return postingUsers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id "me" maps to 0, and a numeric id maps to its own value. Any other id falls back
        // to the row's position; for example, "abc" at position 3 gives 3.
        final String id = postingUsers.get(position).getId();
        long finalID;
        try {
            finalID = Long.parseLong(id.equals("me") ? "0" : id);
        } catch (Exception e) {
            finalID = Long.parseLong("" + position);
        }
        return finalID;
    }

    enum ANIMATE_TYPE {INITIAL, SCALE_UP, SCALE_DOWN, NONE}

    /**
     * Holds the views of one posting-user bubble: an avatar image, an initial letter and a
     * selection mark.
     */
    public static class PostingUserHolder extends RecyclerView.ViewHolder {
        TextView postingUserInitial;
        TextView postingUserInitial2;
        ImageView selectedIcon;
        RoundedImageView postingAvatar;

        public PostingUserHolder(@NonNull View itemView) {
            super(itemView);
            postingUserInitial = itemView.findViewById(R.id.item_posting_user_initial);
            postingUserInitial2 = itemView.findViewById(R.id.item_posting_user_initial2);
            postingAvatar = itemView.findViewById(R.id.item_posting_user_image);
            selectedIcon = itemView.findViewById(R.id.item_posting_user_selected);
        }

        public void bindData(MemeiConvUser user, Context context) {
            // An empty or null profile URL counts as having no picture, so the initial and the
            // placeholder drawable are shown instead.
            boolean showImage = !TextUtils.isEmpty(user.getProfileURL());
            if (showImage) {
                postingUserInitial.setVisibility(View.GONE);
                ConversationUtils.setLocalProfileAvatar(postingAvatar, user.getProfileURL(), context);
            } else {
                // For example, "bob" shows "B". An empty name shows no letter.
                postingUserInitial.setVisibility(View.VISIBLE);
                postingUserInitial.setText(TextUtils.isEmpty(user.getName()) ? "" : ("" + user.getName().charAt(0)).toUpperCase());
                Glide.with(context).load(R.drawable.ic_user2_21).into(postingAvatar);
            }
            // The selection mark is hidden on every bind. Nothing in this adapter makes it visible
            // again.
            selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host to receive the user who was tapped.
     */
    public interface MessagePosterPickerPickEvents {
        void onSelected(MemeiConvUser user);
    }
}
