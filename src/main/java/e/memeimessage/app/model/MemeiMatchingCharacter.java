/*
 * Profile of a character offered for matching: id, bio, name, image, gender, language,
 * discoverability, avatar gallery and matching preferences. The discoverable, gender and language
 * setters each rebuild characterIndex. remainingMatchedTime is marked with Firebase's @Exclude, so
 * the database mapper neither writes nor reads it.
 */
package e.memeimessage.app.model;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemeiMatchingCharacter{
    private String uid, bio, name, profileImage, characterIndex;
    /**
     * Boxed Boolean, but initialized and set only from primitives, so isDiscoverable never unboxes
     * a null.
     */
    private Boolean discoverable = false;
    private long gender = 0l, language = 0l;
    private List<CharacterAvatar> avatarGallery = new ArrayList<>();
    private Long remainingMatchedTime = 0l;
    private Map<String, Long> matchingPreferences;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
        // characterIndex is kept in step with discoverable, gender and language. setUid does not
        // rebuild it, so uid must be set before these setters, or generateCharacterIndex must be
        // called afterwards, or the index ends in "_null".
        generateCharacterIndex();
    }

    public long getGender() {
        return gender;
    }

    /**
     * Takes an int but stores it widened to long.
     */
    public void setGender(int gender) {
        this.gender = Long.valueOf(gender);
        generateCharacterIndex();
    }

    public long getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = Long.valueOf(language);
        generateCharacterIndex();
    }

    public String getCharacterIndex() {
        return characterIndex;
    }

    public void setCharacterIndex(String characterIndex) {
        this.characterIndex = characterIndex;
    }

    public List<CharacterAvatar> getAvatarGallery() {
        return avatarGallery;
    }

    public void setAvatarGallery(List<CharacterAvatar> avatarGallery) {
        this.avatarGallery = avatarGallery;
    }

    public Map<String, Long> getMatchingPreferences() {
        return matchingPreferences;
    }

    public void setMatchingPreferences(Map<String, Long> matchingPreferences) {
        this.matchingPreferences = matchingPreferences;
    }

    @Exclude
    public Long getRemainingMatchedTime() {
        return remainingMatchedTime;
    }

    @Exclude
    public void setRemainingMatchedTime(Long remainingMatchedTime) {
        this.remainingMatchedTime = remainingMatchedTime;
    }

    /**
     * The new avatar's id is the current time in milliseconds. Two avatars created in the same
     * millisecond share an id, and removeAvatar would then drop both.
     */
    public void createAvatar(String newAvatarDrawableName){
        CharacterAvatar characterAvatar = new CharacterAvatar();
        characterAvatar.setId(System.currentTimeMillis()+"");
        characterAvatar.setImageData(newAvatarDrawableName);
        avatarGallery.add(characterAvatar);
    }

    /**
     * Builds a new list without every avatar whose id equals selectedAvatarId and swaps it in. An
     * unknown id leaves the contents unchanged but still replaces the list reference.
     */
    public void removeAvatar(String selectedAvatarId){
        List<CharacterAvatar> newGallery = new ArrayList<>();
        for (CharacterAvatar avatar: this.avatarGallery) {
            if(!avatar.getId().equals(selectedAvatarId)){
                newGallery.add(avatar);
            }
        }
        setAvatarGallery(newGallery);
    }

    /**
     * Joins the discoverable flag, gender and language with no separator, then appends "_" and
     * uid. For example, true, 2, 5 and "abc" give "125_abc".
     */
    public void generateCharacterIndex(){
        this.characterIndex = String.format("%s%d%d_%s",
                discoverable?"1":"0",
                this.gender,
                this.language,
                this.uid);
    }
}
