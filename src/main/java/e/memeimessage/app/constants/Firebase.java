package e.memeimessage.app.constants;

public class Firebase {
    public static final String USERS_DB_REFERENCE = "users";
    public static final String CONTACTS_DB_REFERENCE = "contacts";
    public static final String FOLLOWERS_DB_REFERENCE = "followers";
    public static final String REMOTE_CONTACTS_BLOCKLIST_REFERENCE = "blocklist";
    public static final String PURCHASE_LOG_REFERENCE = "purchaseLog";
    public static final String MATCHING_CHARACTERS_DB_REFERENCE = "matchingCharacters";
    public static final String MATCHES_DB_REFERENCE = "matches";
    public static final String REPORTS_DB_REFERENCE = "reports";
    public static final String CONVERSATIONS_DB_REFERENCE = "conversations";
    public static final String CONV_USERS_DB_REFERENCE = "conversationUsers";
    public static final String MESSAGES_DB_REFERENCE = "messages";
    public static final String CONV_SETTINGS_DB_REFERENCE = "conversationSettings";
    public static final String CONV_MANAGER_DB_REFERENCE = "conversationManagers";
    public static final String CONV_VIEWER_DB_REFERENCE = "conversationViewers";

    public static final String STORAGE_CONVERSATIONS_REFERENCE = "conversations";
    public static final String STORAGE_FAKE_USERS_REFERENCE = "fakeUsers";
    public static final String STORAGE_MATCHING_CHARACTER_FILE_REFERENCE = "matchingCharacters";
    public static final String STORAGE_PROFILE_REFERENCE = "profiles";
}
