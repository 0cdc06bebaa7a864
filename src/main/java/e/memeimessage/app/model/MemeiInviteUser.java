package e.memeimessage.app.model;

import java.io.Serializable;

/**
 * A cloud account picked for an invitation. setName and getUserName share one field.
 */
public class MemeiInviteUser implements Serializable {
    private String uid, email, userName, profileImage;

    public MemeiInviteUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setName(String name) {
        this.userName = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
