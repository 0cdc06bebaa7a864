/*
 * Binds a matching-character card with a name, a bio and an optional profile image, and makes a
 * tap on the card open the MatchingCharacter screen for that character. The click listener is set
 * again on every bind, so it always refers to the most recently bound character.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.screens.matchingCharacter.MatchingCharacter;

public class ProfileCardStackViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView bio;
    ImageView profileImage;

    CardView cardView;

    public ProfileCardStackViewHolder(@NonNull View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.item_matching_profile_card_username);
        bio = itemView.findViewById(R.id.item_matching_profile_card_bio);
        profileImage = itemView.findViewById(R.id.item_matching_profile_card_image);
        cardView = itemView.findViewById(R.id.item_matching_profile_card);
    }

    /**
     * imageId is not used for display; it is passed through unchanged as the position extra of the
     * screen opened on tap.
     */
    public void bindProfile(MemeiMatchingCharacter character , int imageId) {

        this.name.setText(character.getName());
        this.bio.setText(character.getBio());

        setUserImage(character);

        // Setting a new listener replaces the previous one, so a recycled card never opens the
        // character it showed before.
        this.cardView.setOnClickListener(v -> {
            Context context = profileImage.getContext();

            Intent matchCharacter = new Intent(context , MatchingCharacter.class);
            matchCharacter.putExtra(IntentData.EXTRA_MATCHING_CHARACTER_ID, character.getUid());
            matchCharacter.putExtra(IntentData.EXTRA_MATCHING_CHARACTER_POSITION, imageId);

            context.startActivity(matchCharacter);
        });
    }

    /**
     * A null image hides the view entirely rather than showing a placeholder; Glide is given the
     * application instance, so the load follows the application lifecycle rather than the
     * screen's.
     */
    private void setUserImage(MemeiMatchingCharacter character) {
        if(character.getProfileImage() != null) {
            this.profileImage.setVisibility(View.VISIBLE);
            Glide.with(MemeiApplication.getInstance()).asBitmap().load(character.getProfileImage()).into(this.profileImage);
        } else {
            this.profileImage.setVisibility(View.GONE);
        }
    }

}
