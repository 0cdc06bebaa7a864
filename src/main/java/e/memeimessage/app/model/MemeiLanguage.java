package e.memeimessage.app.model;

import android.graphics.drawable.Drawable;

import e.memeimessage.app.constants.MatchingCharacters;

public class MemeiLanguage {
    private String name;
    private Drawable image;
    private MatchingCharacters.LANGUAGE language;

    public MemeiLanguage(String name, Drawable image, MatchingCharacters.LANGUAGE language) {
        this.name = name;
        this.image = image;
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }

    public MatchingCharacters.LANGUAGE getLanguage() {
        return language;
    }
}
