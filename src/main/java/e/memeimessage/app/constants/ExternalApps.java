package e.memeimessage.app.constants;

public class ExternalApps {
    /**
     * "gender_type" values sent to the avatar app; the male option is the literal "avatar_male".
     */
    public static final String MEMI_PROFILE_TRANSMIT_AVATAR_FEMALE = "avatar_female";
    public static final String MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE = "avatar_ai_image";

    public static final long ACKNOWLEDGE_WAIT_TIME = 3000;
}
