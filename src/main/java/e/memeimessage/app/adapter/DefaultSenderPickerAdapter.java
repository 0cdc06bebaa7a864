/*
 * Shows a row of conversation users for choosing the default sender, and marks the chosen one with
 * an icon and a 1.3x scale animation. The adapter tracks the selected id plus two indexes:
 * currentSelectedIndex for the row now shown enlarged, and nextSelectedIndex for the row just
 * tapped. nextAnimationType reads and updates these on each bind to choose an animation. A tap on
 * an unselected row reports it through PostingUserSenderPickEvents, changes the id and rebinds
 * both the old and the new row, which drives the scale-down and scale-up.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

public class DefaultSenderPickerAdapter extends RecyclerView.Adapter<DefaultSenderPickerAdapter.PostingUserHolder> {

    private ArrayList<MemeiConvUser> postingUsers;
    private Context context;
    private PostingUserSenderPickEvents events;
    private String selectedUserId;
    /**
     * Index of the row most recently tapped; -1 until the first tap.
     */
    private int nextSelectedIndex = -1;
    /**
     * Index of the row currently scaled up; -1 until the selected row is first bound.
     */
    private int currentSelectedIndex = -1;

    public DefaultSenderPickerAdapter(Context context, ArrayList<MemeiConvUser> postingUsers, PostingUserSenderPickEvents events) {
        this.context = context;
        this.postingUsers = postingUsers;
        this.events = events;
        // Stable ids come from getItemId below.
        setHasStableIds(true);
    }

    public interface PostingUserSenderPickEvents {
        void onSelected(MemeiConvUser user);
    }

    /**
     * Does not notify the adapter, so rows show the new selection only on their next bind.
     */
    public void setSelected(String id) {
        this.selectedUserId = id;
    }

    /**
     * Holds one user's avatar, two initial labels and the selected icon, and runs the scale
     * animations on the whole item view.
     */
    public static class PostingUserHolder extends RecyclerView.ViewHolder {
        TextView postingUserInitial;
        TextView postingUserInitial2;
        RoundedImageView postingAvatar;
        ImageView selectedIcon;

        final float scalingFactor = 1.3f;
        final int animationDuration = 500;

        public PostingUserHolder(View view) {
            super(view);

            this.postingUserInitial = view.findViewById(R.id.item_posting_user_initial);
            this.postingUserInitial2 = view.findViewById(R.id.item_posting_user_initial2);
            this.postingAvatar = view.findViewById(R.id.item_posting_user_image);
            this.selectedIcon = view.findViewById(R.id.item_posting_user_selected);
        }

        /**
         * With a profile URL the avatar image is shown and both initials hidden. Otherwise a
         * placeholder drawable is loaded and the name's first letter, uppercased, goes into both
         * labels: postingUserInitial shows when unselected and postingUserInitial2 when selected.
         * A selected row given NONE still gets an instant scale-up, while an unselected one has
         * any kept scale cleared.
         */
        public void bindData(MemeiConvUser convUser, Context context, boolean isSelectedUser, ANIMATE_TYPE animType) {
            if (!TextUtils.isEmpty(convUser.getProfileURL())) {
                postingUserInitial.setVisibility(View.GONE);
                postingUserInitial2.setVisibility(View.GONE);

                ConversationUtils.setLocalProfileAvatar(postingAvatar, convUser.getProfileURL(), context);
            } else {
                postingUserInitial.setText(("" + convUser.getName().charAt(0)).toUpperCase());
                postingUserInitial2.setText(("" + convUser.getName().charAt(0)).toUpperCase());
                Glide.with(context).load(R.drawable.ic_user2_21).into(postingAvatar);
                postingUserInitial.setVisibility(isSelectedUser ? View.GONE : View.VISIBLE);
                postingUserInitial2.setVisibility(isSelectedUser ? View.VISIBLE: View.GONE);

            }

            selectedIcon.setVisibility(isSelectedUser ? View.VISIBLE : View.INVISIBLE);

            if (animType == ANIMATE_TYPE.INITIAL) {
                this.animationScaleUp(true);
            } else if (animType == ANIMATE_TYPE.SCALE_UP) {
                this.animationScaleUp(false);
            } else if (animType == ANIMATE_TYPE.SCALE_DOWN) {
                this.animationScaleDown();
            } else if (isSelectedUser) {
                this.animationScaleUp(true);
            } else {
                itemView.clearAnimation();
            }
        }

        /**
         * Scales from 1 to 1.3 about the bottom centre (pivot 0.5, 1.0 of its own size), so the
         * item grows upward. Fill-after keeps the enlarged size, and instantScale makes the
         * duration 0.
         */
        private void animationScaleUp(boolean instantScale) {
            Animation animation = new ScaleAnimation(1f, scalingFactor, 1f, scalingFactor,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1f);
            animation.setFillAfter(true);
            animation.setDuration(instantScale ? 0 : animationDuration);

            itemView.startAnimation(animation);
        }

        /**
         * Reverses the scale-up over the full 500 ms, ending at normal size.
         */
        private void animationScaleDown() {
            Animation animation = new ScaleAnimation(scalingFactor, 1f, scalingFactor, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1f);
            animation.setFillAfter(true);
            animation.setDuration(animationDuration);

            itemView.startAnimation(animation);
        }
    }

    @NonNull
    @Override
    public PostingUserHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layoutView = layoutInflater.inflate(R.layout.item_posting_user, viewGroup, false);
        return new PostingUserHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull PostingUserHolder holder, int i) {

        // Captured both for the click listener and for nextAnimationType.
        int currentIndex = holder.getAdapterPosition();
        MemeiConvUser convUser = this.postingUsers.get(holder.getAdapterPosition());
        boolean isSelectedUser = false;
        if (this.selectedUserId != null && this.selectedUserId.equals(convUser.getId())) {
            isSelectedUser = true;
        }

        ANIMATE_TYPE animationType = this.nextAnimationType(isSelectedUser, currentIndex);
        holder.bindData(convUser, context, isSelectedUser, animationType);
        boolean finalIsSelectedUser = isSelectedUser;

        // Tapping the already selected row does nothing. Otherwise the previously enlarged row
        // (currentSelectedIndex) and the tapped row are both rebound, and nextSelectedIndex marks
        // the tapped one for SCALE_UP.
        holder.itemView.setOnClickListener(view -> {
            if (!finalIsSelectedUser) {
                this.events.onSelected(convUser);
                this.selectedUserId = convUser.getId();
                this.notifyItemChanged(this.currentSelectedIndex);
                this.notifyItemChanged(currentIndex);
                this.nextSelectedIndex = currentIndex;

            }
        });


    }


    /**
     * Trace: with row 2 selected and nothing bound yet, binding row 2 gives INITIAL and sets
     * currentSelectedIndex to 2. Tapping row 5 sets nextSelectedIndex to 5. Rebinding row 2, now
     * unselected and equal to current, gives SCALE_DOWN. Rebinding row 5, selected and equal to
     * next, then gives SCALE_UP and moves current to 5. If row 5 is rebound first, current moves
     * to 5 and row 2 gets NONE.
     */
    private ANIMATE_TYPE nextAnimationType(boolean isSelectedUser, int newIndex) {
        boolean canInitialAnim = this.currentSelectedIndex == -1 && isSelectedUser;
        boolean canScaleUp = (this.currentSelectedIndex != -1 && isSelectedUser) && this.nextSelectedIndex == newIndex;
        boolean canScaleDown = this.currentSelectedIndex != -1 && !isSelectedUser && this.currentSelectedIndex == newIndex;

        ANIMATE_TYPE type = ANIMATE_TYPE.NONE;

        if (canInitialAnim) {
            type = ANIMATE_TYPE.INITIAL;
            this.currentSelectedIndex = newIndex;
        } else if (canScaleUp) {
            type = ANIMATE_TYPE.SCALE_UP;
            this.currentSelectedIndex = newIndex;
        } else if (canScaleDown) {
            type = ANIMATE_TYPE.SCALE_DOWN;
            this.currentSelectedIndex = newIndex;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return this.postingUsers.size();
    }

    @Override
    public long getItemId(int position) {
        // Numeric ids parse directly, e.g. "42" gives 42, and "me" becomes 0. A non-numeric or
        // null id throws inside the try and falls back to the position, e.g. 3.
        String id = this.postingUsers.get(position).getId();
        /*In case id is ME*/
        try {
            id = id.equals("me") ? "0" : id;
            return Long.parseLong(id);
        } catch (Exception e) {
            return Long.parseLong("" + position);
        }
    }

    /**
     * INITIAL and SCALE_UP both enlarge, INITIAL instantly; SCALE_DOWN shrinks; NONE leaves the
     * outcome to bindData's selected check.
     */
    enum ANIMATE_TYPE {
        INITIAL,
        SCALE_UP,
        SCALE_DOWN,
        NONE
    }


}
