package e.memeimessage.app.constants;

public class IntentData {
    public static final String EXTRA_AI_CHARACTER_SELECTED = "extra_ai_character_selected";
    public static final String EXTRA_AI_CHAT_GROUP_SETTINGS = "extra_ai_chat_group_settings";
    public static final String EXTRA_AI_CHAT_LANGUAGE_SELECTED = "extra_ai_chat_language_selected";
    public static final String EXTRA_CHARACTER_ID = "extra_character_id";
    public static final String EXTRA_CHARACTER_TYPE = "extra_character_type";
    public static final String EXTRA_CONVUSER_ID = "extra_convuser_id";
    public static final String EXTRA_FILTERED_FOLLOWERS_LIST = "extra_filtered_followers_list";
    public static final String EXTRA_IS_MATCHING_CHARACTER = "extra_is_matching_character";
    public static final String EXTRA_LIST_MATCHED_CHARACTER_ID = "extra_list_matched_character_id";
    public static final String EXTRA_MATCHING_CHARACTER_ID = "extra_matching_character_id";
    public static final String EXTRA_MATCHING_CHARACTER_POSITION = "extra_matching_character_position";
    public static final String EXTRA_NAVIGATE_TO_REMOTE_CHATS = "extra_navigate_to_remote_chats";
    public static final String EXTRA_NEW_CHAT_CONTACTS_TYPE = "extra_new_chat_contacts_type";
    public static final String EXTRA_NEW_CHAT_TYPE = "extra_new_chat_type";
    public static final String EXTRA_NEW_CONTACT_TYPE = "extra_new_contact_type";
    public static final String EXTRA_REMOTE_CHARACTER_ID = "extra_remote_character_id";
    public static final String EXTRA_REMOTE_CONVERSATION_ID = "extra_remote_conversation_id";
    public static final String EXTRA_REMOTE_PROFILE_ID = "extra_remote_profile_id";
    public static final String EXTRA_SELECTED_CHARACTER = "extra_selected_character";
    public static final String EXTRA_SELECTED_FOLLOWERS_LIST = "extra_selected_followers_list";
    public static final String EXTRA_SUBSCRIPTION_PURCHASE_TYPE = "extra_subscription_purchase_type";
    public static final String EXTRA_VIEW_MODE = "extra_view_mode";
}
