/*
 * Shows a matched character with a picture or an initial, the character's name, and a circular bar
 * showing how much of a 24-hour window remains.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiMatchingCharacter;

public class MatchedProfileViewHolder extends RecyclerView.ViewHolder {

    RoundedImageView profileImage;
    TextView initial;
    TextView name;
    CircularProgressBar circularProgressBar;

    public MatchedProfileViewHolder(View itemView) {
        super(itemView);

        initial = itemView.findViewById(R.id.item_matched_character_initial);
        profileImage = itemView.findViewById(R.id.item_matched_character_image);
        name = itemView.findViewById(R.id.item_matched_character_name);
        circularProgressBar = itemView.findViewById(R.id.item_matched_character_remaining_progress);
    }

    public void bindProfile(MemeiMatchingCharacter matchedCharacter) {
        setUserImage(matchedCharacter);

        name.setText(matchedCharacter.getName());

        // 86400000 is the number of milliseconds in 24 hours, so progress is the remaining share
        // of a day as a percentage: 43,200,000 ms remaining gives 50, and anything over a day is
        // capped at 100.
        float maxMillis = 86400000f;
        Long remainingMillis = matchedCharacter.getRemainingMatchedTime();
        float progress = (remainingMillis / maxMillis) * 100;
        progress = progress >= 100 ? 100 : progress;

        circularProgressBar.setProgress(progress);
    }

    private void setUserImage(MemeiMatchingCharacter item) {
        if (item.getProfileImage() != null) {
            initial.setVisibility(View.GONE);

            // Glide is tied to the application instance rather than to the view, so the request
            // follows the application's lifecycle instead of an activity's.
            Glide.with(MemeiApplication.getInstance())
                    .asBitmap()
                    .load(item.getProfileImage())
                    .into(profileImage);
        } else {
            // Without an image, the initial shows the first character as stored, without
            // uppercasing, which requires a non-empty name.
            initial.setVisibility(View.VISIBLE);

            char nameInitial = item.getName().charAt(0);
            initial.setText(String.valueOf(nameInitial));
        }
    }
}
