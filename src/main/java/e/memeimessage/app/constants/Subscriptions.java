package e.memeimessage.app.constants;

public class Subscriptions {
    public static final String WEEKLY_TRIAL_SUBSCRIPTION = "weekly_trial_subscription";
    public static final String WEEKLY_SUBSCRIPTION = "weekly_subscription";
    public static final String MONTHLY_SUBSCRIPTION = "monthly_subscription";
    public static final String YEARLY_SUBSCRIPTION = "yearly_subscription";

    public enum APP_USER_STATE {
        FREE,
        PREMIUM
    }

    public static final int CHARACTER_MAX_IN_APP_IMAGES = 6;
    public static final int CONVERSATION_GROUP_MMS_MAX_FAKE_USERS = 5;
    public static final int CONVERSATION_MAXIMUM_REAL_USERS = 5;
    public static final int MATCH_QUERYING_DAILY_LIMIT = 5;
    /**
     * Group members a free user may add; a chat with more participants needs premium.
     */
    public static final Integer FREE_GROUP_CHAT_MEMBER_LIMIT = 5;
}
