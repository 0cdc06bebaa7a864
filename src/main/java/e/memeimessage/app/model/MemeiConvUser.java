package e.memeimessage.app.model;

/**
 * A participant of a conversation. id is the participant record's own id; uId is set only for
 * cloud accounts (conversation managers and viewers).
 */
public class MemeiConvUser {
    private String id, uId, name, profileURL, bio, groupMMSId, originId, phoneNumber, email, status;

    public MemeiConvUser() {
    }

    public MemeiConvUser(String name) {
        this.name = name;
    }

    public MemeiConvUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getGroupMMSId() {
        return groupMMSId;
    }

    public void setGroupMMSId(String groupMMSId) {
        this.groupMMSId = groupMMSId;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A cloud account: it carries a Firebase uid.
     */
    public boolean isRemote() {
        return !isEmpty(uId);
    }

    /**
     * A saved phone contact: id, name and phone number are all present.
     */
    public boolean isValid() {
        return !isEmpty(id) && !isEmpty(name) && !isEmpty(phoneNumber);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
