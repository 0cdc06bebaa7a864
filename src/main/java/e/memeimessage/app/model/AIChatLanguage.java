package e.memeimessage.app.model;

public class AIChatLanguage {
    private String name, localeCode;
    private int flagResId;

    public AIChatLanguage(String name, int flagResId, String localeCode) {
        this.name = name;
        this.flagResId = flagResId;
        this.localeCode = localeCode;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getLocaleCode() {
        return localeCode;
    }
}
