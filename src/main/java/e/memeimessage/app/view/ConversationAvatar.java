/*
 * Draws a conversation avatar in one of two shapes: a single main frame with an image and an
 * initial letter, or two user frames for groups. setConversation and setSMSConversation first hide
 * every frame and then show only the ones they fill, so earlier content does not stay visible.
 * setUser fills each shown slot with a profile image, a letter over a default image, or a plain
 * user icon. SMS avatars come from contacts by phone number, or from the local database for the
 * app's own MMS groups.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.util.sms.ContactUtils;

import java.util.ArrayList;

public class ConversationAvatar extends FrameLayout {
    public RoundedImageView userimage, userimage1, userimage2;
    private FrameLayout mainframe, frameuser1, frameuser2;
    public TextView userletter1, userletter2, avatarLetter;

    /**
     * This is the constructor used by layout inflation; it inflates the component layout into this
     * frame and then looks up its children.
     */
    public ConversationAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_conversation_avatar, this);
        initComponents();
    }

    private void initComponents() {
        userimage = findViewById(R.id.userimage);
        mainframe = findViewById(R.id.mainframe);
        userimage1 = findViewById(R.id.userimage1);
        userimage2 = findViewById(R.id.userimage2);
        frameuser1 = findViewById(R.id.frameuser1);
        frameuser2 = findViewById(R.id.frameuser2);
        userletter1 = findViewById(R.id.userletter1);
        userletter2 = findViewById(R.id.userletter2);
        avatarLetter = findViewById(R.id.initial_letter);
    }

    /**
     * With no profile URL, the first character of the name decides: a letter is shown uppercased
     * over the default image (for example "anna" gives "A"), while a digit or a space hides the
     * letter and shows the plain user icon. The name must therefore be non-empty. With a URL, the
     * letter is hidden and the image loads through ConversationUtils when isLocalAvatar is true,
     * or through Picasso with a placeholder otherwise.
     */
    private void setUser(MemeiConvUser user, ImageView ivimage, TextView tvletter, boolean isLocalAvatar) {
        if (TextUtils.isEmpty(user.getProfileURL())) {
            char c = user.getName().charAt(0);
            if (!Character.isLetter(c)) {
                tvletter.setVisibility(GONE);
                ivimage.setImageDrawable(userimage.getContext().getDrawable(R.drawable.ic_user_21));
            } else {
                tvletter.setVisibility(View.VISIBLE);
                tvletter.setText(String.valueOf(c).toUpperCase());
                Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(ivimage);
            }
        } else {
            tvletter.setVisibility(GONE);
            if (isLocalAvatar) {
                ConversationUtils.setLocalProfileAvatar(ivimage, user.getProfileURL(), getContext());
            } else {
                Picasso.get().load(user.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(ivimage);
            }
        }
    }

    /**
     * Null or empty names leave the letter blank. The two group frames are left as they are.
     */
    public void setName(String user_name) {
        mainframe.setVisibility(View.VISIBLE);
        avatarLetter.setVisibility(VISIBLE);
        if (user_name != null && user_name.length() > 0) {
            char c = user_name.charAt(0);
            avatarLetter.setText(String.valueOf(c).toUpperCase());
        } else {
            avatarLetter.setText("");
        }
        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(userimage);
    }

    public void setSMSConversation(MemeiSMSConversation memeiSMSConversation) {
        mainframe.setVisibility(GONE);
        frameuser1.setVisibility(GONE);
        frameuser2.setVisibility(GONE);

        // The cases are checked in order: the app's MMS group uses users from the database, group
        // SMS uses the first two numbers, and anything else uses the first number alone. An MMS
        // group wins if both flags are set.
        ArrayList<String> numbers = memeiSMSConversation.getPhoneNumbers();
        if (memeiSMSConversation.isMemiMMSGroup()) {
            ArrayList<MemeiConvUser> memiConvUsers = MemeiDB.getInstance().getConversationUsers(memeiSMSConversation.getDBId());
            // Two or more stored users fill the two group frames with the first two, exactly one
            // fills the main frame, and zero leaves everything hidden.
            if (memiConvUsers.size() > 1) {
                if (memiConvUsers.size() > 0) {
                    frameuser1.setVisibility(View.VISIBLE);
                    setUser(memiConvUsers.get(0), userimage1, userletter1, true);
                }
                if (memiConvUsers.size() > 1) {
                    frameuser2.setVisibility(View.VISIBLE);
                    setUser(memiConvUsers.get(1), userimage2, userletter2, true);
                }
            } else if (memiConvUsers.size() == 1) {
                mainframe.setVisibility(View.VISIBLE);
                setUser(memiConvUsers.get(0), userimage, avatarLetter, true);
            }
        } else if (memeiSMSConversation.isGroupSMS()) {
            // Only the first two recipients are drawn; with three numbers, those at index 0 and 1
            // are shown.
            if (numbers.size() > 0) {
                String first_name = ContactUtils.getNameFromPhoneNumber(numbers.get(0));
                String photoUri = ContactUtils.getPhotoUriFromPhoneNumber(numbers.get(0));
                MemeiConvUser user = new MemeiConvUser(first_name);
                user.setProfileURL(photoUri);
                frameuser1.setVisibility(View.VISIBLE);
                setUser(user, userimage1, userletter1, true);
            }
            if (numbers.size() > 1) {
                String second_name = ContactUtils.getNameFromPhoneNumber(numbers.get(1));
                String photoUri = ContactUtils.getPhotoUriFromPhoneNumber(numbers.get(1));
                MemeiConvUser user1 = new MemeiConvUser(second_name);
                user1.setProfileURL(photoUri);
                frameuser2.setVisibility(View.VISIBLE);
                setUser(user1, userimage2, userletter2, true);
            }

        } else {
            // An empty number list leaves all three frames hidden.
            if (numbers.size() > 0) {
                // get name and image from contact list
                String first_name = ContactUtils.getNameFromPhoneNumber(numbers.get(0));
                String photoUri = ContactUtils.getPhotoUriFromPhoneNumber(numbers.get(0));
                MemeiConvUser user = new MemeiConvUser(first_name);
                user.setProfileURL(photoUri);
                // SMS avatars always go through the local-avatar path in setUser.
                setUser(user, userimage, avatarLetter, true);
                mainframe.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * For a one-to-one conversation the first user fills the main frame; an empty list uses a
     * placeholder named " ", whose space is not a letter, so the plain user icon appears. A group
     * fills up to two frames and shows nothing when the list is empty.
     */
    public void setConversation(boolean isGroup, ArrayList<MemeiConvUser> users, boolean isLocalAvatar) {
        mainframe.setVisibility(GONE);
        frameuser1.setVisibility(GONE);
        frameuser2.setVisibility(GONE);
        if (!isGroup) {
            if (users.size() > 0) {
                setUser(users.get(0), userimage, avatarLetter, isLocalAvatar);
                mainframe.setVisibility(View.VISIBLE);
            } else {
                MemeiConvUser user_unknown = new MemeiConvUser(" ");
                mainframe.setVisibility(View.VISIBLE);
                setUser(user_unknown, userimage, avatarLetter, isLocalAvatar);
            }

        } else {
            if (users.size() > 0) {
                MemeiConvUser convUser1 = users.get(0);
                frameuser1.setVisibility(View.VISIBLE);
                setUser(convUser1, userimage1, userletter1, isLocalAvatar);
            }
            if (users.size() > 1) {
                MemeiConvUser convUser2 = users.get(1);
                frameuser2.setVisibility(View.VISIBLE);
                setUser(convUser2, userimage2, userletter2, isLocalAvatar);
            }


        }


    }
}
