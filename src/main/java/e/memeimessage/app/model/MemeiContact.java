package e.memeimessage.app.model;

import java.io.Serializable;

/**
 * A character or phone contact. Also the cloud shape of users/{uid}/characters/{id}.
 */
public class MemeiContact implements Serializable {
    private String id, name, image, bio, phone;
    private int characterType;

    public MemeiContact() {
    }

    public MemeiContact(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCharacterType() {
        return characterType;
    }

    public void setCharacterType(int characterType) {
        this.characterType = characterType;
    }
}
