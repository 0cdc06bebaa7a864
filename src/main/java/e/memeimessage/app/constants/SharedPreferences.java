package e.memeimessage.app.constants;

/**
 * Keys of the app's Prefs store.
 */
public class SharedPreferences {
    public static final String ADD_CONTACT_TOUR = "add_contact_tour";
    public static final String AI_CHAT_GUIDE_MESSAGE = "ai_chat_guide_message";
    public static final String AUDIO_BUBBLE_ENABLED = "audio_bubble_enabled";
    public static final String CHAT_APP_BAR = "chat_app_bar";
    public static final String CHAT_BUBBLE_TYPE = "chat_bubble_type";
    public static final String CHAT_LOCAL_ENABLED = "chat_local_enabled";
    public static final String CHAT_POSTING_USER = "chat_posting_user";
    public static final String CHAT_REMOTE_ENABLED = "chat_remote_enabled";
    public static final String CHAT_SMS_ENABLED = "chat_sms_enabled";
    public static final String CHAT_VIEW_TYPE = "chat_view_type";
    public static final String CONVERSATIONS_TOUR = "conversations_tour";
    public static final String CONVERSATION_BATTERY = "conversation_battery";
    public static final String CONVERSATION_BATTERY_AUTO = "conversation_battery_auto";
    public static final String CONVERSATION_NOTIFICATIONS = "conversation_notifications";
    public static final String CONVERSATION_TIME = "conversation_time";
    public static final String CONVERSATION_TIME_AUTO = "conversation_time_auto";
    public static final String DARK_MODE = "dark_mode";
    public static final String LAST_ACTIVE_MESSAGES_TAB = "last_active_messages_tab";
    public static final String LAST_PREMIUM_UPGRADE_NOTICE = "last_premium_upgrade_notice";
    public static final String LOCAL_GROUPCHAT_TOUR = "local_groupchat_tour";
    public static final String LOCAL_SINGLECHAT_TOUR = "local_singlechat_tour";
    public static final String MMS_SELF_PHONE_NUMBER = "mms_self_phone_number";
    public static final String NEW_CONVERSATION_TOUR = "new_conversation_tour";
    public static final String NEW_CONVERSATION_TOUR_2 = "new_conversation_tour_2";
    public static final String READ_TAG_TIME = "read_tag_time";
    public static final String READ_TAG_TIME_MODE = "read_tag_time_mode";
    public static final String RECORD_VIDEO_BOTTOM_TRANSPARENCY = "record_video_bottom_transparency";
    public static final String RECORD_VIDEO_BUBBLE_TRANSPARENCY = "record_video_bubble_transparency";
    public static final String RECORD_VIDEO_HEADER_TRANSPARENCY = "record_video_header_transparency";
    public static final String REMOTE_CHAT_TOUR = "remote_chat_tour";
    public static final String REMOTE_PROFILE_AVATAR_URL = "remote_profile_avatar_url";
    public static final String REMOTE_PROFILE_EMAIL = "remote_profile_email";
    public static final String REMOTE_PROFILE_NAME = "remote_profile_name";
    public static final String REMOTE_PROFILE_UID = "remote_profile_uid";
    public static final String REMOTE_PROFILE_USERNAME = "remote_profile_username";
    public static final String SIGN_IN_MESSAGE = "sign_in_message";
    public static final String SINGLE_CHAT_TYPE_MODE = "single_chat_type_mode";
    public static final String STATUS_BAR_TYPE = "status_bar_type";
    public static final String VIDEO_AUDIO_ENABLED = "video_audio_enabled";
    public static final String VIDEO_AUDIO_SOURCE = "video_audio_source";
    public static final String VIDEO_BIT_RATE = "video_bit_rate";
    public static final String VIDEO_ENCODER = "video_encoder";
    public static final String VIDEO_FORMAT = "video_format";
    public static final String VIDEO_FRAME_RATE = "video_frame_rate";
    public static final String VIDEO_RESOLUTION = "video_resolution";
}
