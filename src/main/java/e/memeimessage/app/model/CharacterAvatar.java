package e.memeimessage.app.model;

/**
 * One image of a matching character's avatarGallery: a drawable name or an image URL.
 */
public class CharacterAvatar {
    private String id, imageData;

    public CharacterAvatar() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
