package e.memeimessage.app.constants;

public class GooglePlay {
    public static final String MEMI_CREDITS_100_PRODUCT_ID = "credits_100";
}
