package e.memeimessage.app.constants;

public class AppConstants {
    public static final int IN_APP_GALLERY_MAX_ITEMS = 30;
    public static final int PROFILE_GALLERY_MAX_ITEMS = 6;
    public static final int REMOTE_CHARACTERS_MAX_LIMIT = 10;
}
