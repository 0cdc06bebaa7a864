package e.memeimessage.app.model;

/**
 * A cloud account, read from users/{uid}.
 */
public class MemeiUser {
    private String uid, email, referrer, name, username, profileImage, bio, pronouns;
    private long stat_followersCount, stat_localCharactersCount;

    public MemeiUser() {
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

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPronouns() {
        return pronouns;
    }

    public void setPronouns(String pronouns) {
        this.pronouns = pronouns;
    }

    public long getStat_followersCount() {
        return stat_followersCount;
    }

    public void setStat_followersCount(long stat_followersCount) {
        this.stat_followersCount = stat_followersCount;
    }

    public long getStat_localCharactersCount() {
        return stat_localCharactersCount;
    }

    public void setStat_localCharactersCount(long stat_localCharactersCount) {
        this.stat_localCharactersCount = stat_localCharactersCount;
    }

    /**
     * The username once chosen; before that the part of the email before "@", and the uid when
     * there is no email.
     */
    public String getGeneratedUserName() {
        if (!isEmpty(username)) {
            return username;
        }
        if (!isEmpty(email)) {
            int at = email.indexOf('@');
            return at > 0 ? email.substring(0, at) : email;
        }
        return uid;
    }

    /**
     * The name when set, otherwise the generated user name.
     */
    public String getNotNullName() {
        return isEmpty(name) ? getGeneratedUserName() : name;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
