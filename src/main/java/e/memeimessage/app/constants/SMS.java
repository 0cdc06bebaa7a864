package e.memeimessage.app.constants;

public class SMS {
    public static final String ACTION_MARK_AS_READ = "e.memeimessage.app.ACTION_MARK_AS_READ";
    public static final String REMOTE_INPUT_MARK_AS_REPLY = "remote_input_reply";
    public static final String SMS_INCOMING_CHANNEL_ID = "sms_incoming";
    public static final String SMS_INCOMING_CHANNEL_TITLE = "Incoming messages";
    public static final String SMS_INCOMING_CHANNEL_DESC = "Notifications for received SMS and MMS";
}
