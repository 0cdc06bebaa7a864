/*
 * Holds the shared constants for the chat screens: conversation kinds, message type strings,
 * numeric view-type codes for each visual style, chat-completion role names, sticker and keyboard
 * drawable tables, and media size limits. There is no logic beyond static initialisation; the
 * arrays and the two keyboard maps are built once, when the class is first loaded. All the numeric
 * view-type codes follow one scheme: a style base in thousands, plus a content code in tens, plus
 * a bubble position digit of 1, 2 or 3 for text and audio. There are seven styles, and each has a
 * conversation key, a bubble key and a view-type block.
 */
package e.memeimessage.app.constants;

import e.memeimessage.app.R;

import java.util.HashMap;

/**
 * Every member is static, so callers use the class by name and never need an instance of it.
 */
public class Conversation {
    /**
     * Unlike most fields below, this group and the status, character and page-limit fields are not
     * final. They are therefore not compile-time constants and cannot be used as switch case
     * labels, while the final String and int fields can.
     */
    public static String CONVERSATION_TYPE_LOCAL = "LOCAL";
    public static String CONVERSATION_TYPE_AI_LOCAL_CHAT = "AI_LOCAL";
    public static String CONVERSATION_TYPE_DUAL = "DUAL";
    public static String CONVERSATION_TYPE_SMS = "SMS";
    public static String CONVERSATION_TYPE_DIRECT = "DIRECT";
    public static String CONVERSATION_TYPE_MATCH = "MATCH";

    /**
     * These values are capitalised, but MESSAGE_TYPE_PENDING is lowercase "pending". Because
     * String.equals is case-sensitive, a user status never matches a message type.
     */
    public static String CONVERSATION_USER_STATUS_PENDING = "Pending";
    public static String CONVERSATION_USER_STATUS_ACTIVE = "Active";

    /**
     * Character kinds are plain ints rather than an enum, so any int can be stored where one of
     * these is expected; only 0 and 1 are defined here.
     */
    public static int CHARACTER_TYPE_GENERAL = 0;
    public static int CHARACTER_TYPE_AI = 1;

    public static int CONVERSATION_MAX_PAGE_LIMIT = 30;

    /**
     * The sender marker "me" is lowercase, while CHAT_GPT_USER and CHAT_GPT_OWN_MESSAGE_IDENTIFIER
     * are "Me". A case-sensitive comparison between the two groups does not match.
     */
    public static final String MESSAGE_SENDER_ME = "me";
    public static final String MESSAGE_SENDER_BOT = "bot";

    /**
     * Stored message kinds are strings. The image kind is spelled "attachment", which lines up
     * with the per-style ATTACHMENT view types: their content codes 30 and 40 are the same as
     * VIEW_TYPE_MESSAGE_IMAGE_OWN and VIEW_TYPE_MESSAGE_IMAGE.
     */
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_CENTERED_TEXT = "centered";
    public static final String MESSAGE_TYPE_IMAGE = "attachment";
    public static final String MESSAGE_TYPE_CENTERED_IMAGE = "centered_attachment";
    public static final String MESSAGE_TYPE_VIDEO = "video";
    public static final String MESSAGE_TYPE_CENTERED_VIDEO = "centered_video";
    public static final String MESSAGE_TYPE_STICKER = "sticker";
    public static final String MESSAGE_TYPE_PENDING = "pending";
    public static final String MESSAGE_TYPE_AUDIO = "audio";

    /**
     * Bubble position codes. In the per-style blocks they become the last digit of text and audio
     * codes; for example, iPhone text from the user at the bottom of a run is 1000 + 10 + 3 =
     * 1013.
     */
    public static final int VIEW_TYPE_MESSAGE_TOP = 1;
    public static final int VIEW_TYPE_MESSAGE_MIDDLE = 2;
    public static final int VIEW_TYPE_MESSAGE_BOTTOM = 3;

    /**
     * Content codes are multiples of ten, and each "own" code sits next to the code for the other
     * side: text 10/20, image 30/40, sticker 50/60, video 90/110, audio 150/140. Pending (70) and
     * the centred kinds have no own variant.
     */
    public static final int VIEW_TYPE_MESSAGE_TEXT_OWN = 10;
    public static final int VIEW_TYPE_MESSAGE_TEXT = 20;
    public static final int VIEW_TYPE_MESSAGE_IMAGE_OWN = 30;
    public static final int VIEW_TYPE_MESSAGE_IMAGE = 40;
    public static final int VIEW_TYPE_MESSAGE_STICKER_OWN = 50;
    public static final int VIEW_TYPE_MESSAGE_STICKER = 60;
    public static final int VIEW_TYPE_MESSAGE_PENDING = 70;
    public static final int VIEW_TYPE_MESSAGE_CENTERED = 80;
    public static final int VIEW_TYPE_MESSAGE_VIDEO_OWN = 90;
    public static final int VIEW_TYPE_MESSAGE_VIDEO = 110;
    public static final int VIEW_TYPE_MESSAGE_CENTERED_IMAGE = 120;
    public static final int VIEW_TYPE_MESSAGE_CENTERED_VIDEO = 130;
    public static final int VIEW_TYPE_MESSAGE_AUDIO = 140;
    public static final int VIEW_TYPE_MESSAGE_AUDIO_OWN = 150;


    /**
     * When the own-message identifier is joined with the separator, the result is the prefix
     * "Me:".
     */
    public static final String CHAT_GPT_USER = "Me";
    public static final String CHAT_GPT_MESSAGE_SEPARATOR = ":";
    public static final String CHAT_GPT_OWN_MESSAGE_IDENTIFIER = "Me";
    /**
     * These strings equal the values held by CHAT_GPT_MESSAGE_ROLE.USER and ASSISTANT, so the
     * constant and the enum produce the same role text.
     */
    public static final String CHAT_GPT_ROLE_USER = "user";
    public static final String CHAT_GPT_ROLE_ASSISTANT = "assistant";
    public static final int CHAT_GPT_MAX_RESPONSE_LENGTH = 30;
    @Deprecated
    public static final int CONVERSATION_ID_AI_CHAT = 1000;
    public static final int CONVERSATION_ID_HELP_CHAT = 1500;

    /**
     * Selects which side a new message is sent from: the user's own side, the other side, or
     * centred. Each choice mirrors the own, other and centred view-type groups.
     */
    public enum MESSAGE_SEND_ACTION {
        MY_MESSAGE,
        OTHER_MESSAGE,
        CENTER_MESSAGE
    }

    /**
     * Each role carries the lowercase text used for the role field of a chat-completion message.
     * Calling name() would give "USER" instead, so code that builds the request text should use
     * getValue().
     */
    public enum CHAT_GPT_MESSAGE_ROLE {
        USER("user"),
        ASSISTANT("assistant"),
        SYSTEM("system");

        /**
         * Set once by the constructor and never changed, so every constant always returns the same
         * text.
         */
        private final String value;

        CHAT_GPT_MESSAGE_ROLE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Media kinds as an enum. The string message types separate image, video and audio in the same
     * way, but also have centred variants that this enum does not have.
     */
    public enum MEDIA_TYPE {
        IMAGE,
        VIDEO,
        AUDIO
    }

    /**
     * NONE is ordinal 0. Adding a reaction anywhere except the end changes the ordinal() of every
     * later value, which matters if ordinals are stored or compared.
     */
    public enum MESSAGE_REACTIONS {
        NONE, LOVE, LIKE, DISLIKE, LAUGH, QUESTION, EXCLAMATION
    }

    /**
     * Conversation style keys. Each string equals its own field name, so a stored value reads the
     * same as the constant that produced it.
     */
    public static final String CONVERSATION_IPHONE_STYLE = "CONVERSATION_IPHONE_STYLE";
    public static final String CONVERSATION_MESSENGER_STYLE = "CONVERSATION_MESSENGER_STYLE";
    public static final String CONVERSATION_WHATSAPP_STYLE = "CONVERSATION_WHATSAPP_STYLE";
    public static final String CONVERSATION_TWITTER_STYLE = "CONVERSATION_TWITTER_STYLE";
    public static final String CONVERSATION_INSTAGRAM_STYLE = "CONVERSATION_INSTAGRAM_STYLE";
    public static final String CONVERSATION_STORY_STYLE = "CONVERSATION_STORY_STYLE";
    public static final String CONVERSATION_WHATSAPP_IOS_STYLE = "CONVERSATION_WHATSAPP_IOS_STYLE";

    /**
     * Bubble style keys cover the same seven styles as the conversation keys, but are listed in a
     * different order. Conversation and bubble keys are separate strings, so they cannot be
     * swapped for each other.
     */
    public static final String BUBBLE_IPHONE_STYLE = "BUBBLE_IPHONE_STYLE";
    public static final String BUBBLE_MESSENGER_STYLE = "BUBBLE_MESSENGER_STYLE";
    public static final String BUBBLE_WHATSAPP_STYLE = "BUBBLE_WHATSAPP_STYLE";
    public static final String BUBBLE_STORY_STYLE = "BUBBLE_STORY_STYLE";
    public static final String BUBBLE_TWITTER_STYLE = "BUBBLE_TWITTER_STYLE";
    public static final String BUBBLE_WHATSAPP_IOS_STYLE = "BUBBLE_WHATSAPP_IOS_STYLE";
    public static final String BUBBLE_INSTAGRAM_STYLE = "BUBBLE_INSTAGRAM_STYLE";

    /**
     * Only two status bar styles are defined, and each value again equals its field name.
     */
    public static final String STATUS_BAR_IOS_8_STYLE = "STATUS_BAR_IOS_8_STYLE";
    public static final String STATUS_BAR_IOS_X_STYLE = "STATUS_BAR_IOS_X_STYLE";

    /**
     * Instagram block, base 4000. Received text at the top is 4000 + 20 + 1 = 4021, and the user's
     * own text at the top is 4000 + 10 + 1 = 4011.
     */
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM = 4000;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_TOP = 4021;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_MIDDLE = 4022;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_BOTTOM = 4023;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_OWN_TOP = 4011;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_OWN_MIDDLE = 4012;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_TEXT_OWN_BOTTOM = 4013;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_CENTERED = 4080;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_PENDING = 4070;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_STICKER = 4060;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_STICKER_OWN = 4050;
    /**
     * Attachment codes have no position digit and end in 0: 4040 is received and 4030 is own,
     * matching the base image codes 40 and 30.
     */
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_ATTACHMENT = 4040;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_ATTACHMENT_OWN = 4030;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_VIDEO_OWN = 4090;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_VIDEO = 4110;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_CENTERED_IMAGE = 4120;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_CENTERED_VIDEO = 4130;
    /**
     * Audio is the other kind with positions. Received audio uses 140 + 1..3 and own audio uses
     * 150 + 1..3; for example, own audio in the middle is 4000 + 150 + 2 = 4152.
     */
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_TOP = 4141;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_MIDDLE = 4142;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_BOTTOM = 4143;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_OWN_TOP = 4151;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_OWN_MIDDLE = 4152;
    public static final int VIEW_TYPE_MESSAGE_INSTAGRAM_AUDIO_OWN_BOTTOM = 4153;

    /**
     * WhatsApp block, base 2000. Each code is the matching Instagram code minus 2000; for example,
     * received centred video is 2000 + 130 = 2130.
     */
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP = 2000;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_TOP = 2021;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_MIDDLE = 2022;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_BOTTOM = 2023;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_OWN_TOP = 2011;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_OWN_MIDDLE = 2012;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_TEXT_OWN_BOTTOM = 2013;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_CENTERED = 2080;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_PENDING = 2070;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_STICKER = 2060;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_STICKER_OWN = 2050;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_ATTACHMENT = 2040;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_ATTACHMENT_OWN = 2030;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_VIDEO_OWN = 2090;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_VIDEO = 2110;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_CENTERED_IMAGE = 2120;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_CENTERED_VIDEO = 2130;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_TOP = 2141;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_MIDDLE = 2142;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_BOTTOM = 2143;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_OWN_TOP = 2151;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_OWN_MIDDLE = 2152;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_AUDIO_OWN_BOTTOM = 2153;

    /**
     * Twitter block, base 5000. Own text at the bottom is 5000 + 10 + 3 = 5013.
     */
    public static final int VIEW_TYPE_MESSAGE_TWITTER = 5000;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_TOP = 5021;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_MIDDLE = 5022;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_BOTTOM = 5023;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_OWN_TOP = 5011;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_OWN_MIDDLE = 5012;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_TEXT_OWN_BOTTOM = 5013;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_CENTERED = 5080;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_PENDING = 5070;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_STICKER = 5060;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_STICKER_OWN = 5050;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_ATTACHMENT = 5040;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_ATTACHMENT_OWN = 5030;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_VIDEO_OWN = 5090;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_VIDEO = 5110;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_CENTERED_IMAGE = 5120;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_CENTERED_VIDEO = 5130;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_TOP = 5141;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_MIDDLE = 5142;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_BOTTOM = 5143;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_OWN_TOP = 5151;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_OWN_MIDDLE = 5152;
    public static final int VIEW_TYPE_MESSAGE_TWITTER_AUDIO_OWN_BOTTOM = 5153;

    /**
     * Story block, base 6000. The own sticker is 6000 + 50 = 6050, and the received sticker is
     * 6060.
     */
    public static final int VIEW_TYPE_MESSAGE_STORY = 6000;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_TOP = 6021;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_MIDDLE = 6022;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_BOTTOM = 6023;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_OWN_TOP = 6011;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_OWN_MIDDLE = 6012;
    public static final int VIEW_TYPE_MESSAGE_STORY_TEXT_OWN_BOTTOM = 6013;
    public static final int VIEW_TYPE_MESSAGE_STORY_CENTERED = 6080;
    public static final int VIEW_TYPE_MESSAGE_STORY_PENDING = 6070;
    public static final int VIEW_TYPE_MESSAGE_STORY_STICKER = 6060;
    public static final int VIEW_TYPE_MESSAGE_STORY_STICKER_OWN = 6050;
    public static final int VIEW_TYPE_MESSAGE_STORY_ATTACHMENT = 6040;
    public static final int VIEW_TYPE_MESSAGE_STORY_ATTACHMENT_OWN = 6030;
    public static final int VIEW_TYPE_MESSAGE_STORY_VIDEO_OWN = 6090;
    public static final int VIEW_TYPE_MESSAGE_STORY_VIDEO = 6110;
    public static final int VIEW_TYPE_MESSAGE_STORY_CENTERED_IMAGE = 6120;
    public static final int VIEW_TYPE_MESSAGE_STORY_CENTERED_VIDEO = 6130;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_TOP = 6141;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_MIDDLE = 6142;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_BOTTOM = 6143;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_OWN_TOP = 6151;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_OWN_MIDDLE = 6152;
    public static final int VIEW_TYPE_MESSAGE_STORY_AUDIO_OWN_BOTTOM = 6153;

    /**
     * Messenger block, base 3000. Pending is 3000 + 70 = 3070, and centred text is 3080.
     */
    public static final int VIEW_TYPE_MESSAGE_MESSENGER = 3000;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_TOP = 3021;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_MIDDLE = 3022;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_BOTTOM = 3023;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_OWN_TOP = 3011;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_OWN_MIDDLE = 3012;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_TEXT_OWN_BOTTOM = 3013;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_CENTERED = 3080;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_PENDING = 3070;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_STICKER = 3060;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_STICKER_OWN = 3050;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_ATTACHMENT = 3040;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_ATTACHMENT_OWN = 3030;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_VIDEO_OWN = 3090;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_VIDEO = 3110;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_CENTERED_IMAGE = 3120;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_CENTERED_VIDEO = 3130;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_TOP = 3141;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_MIDDLE = 3142;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_BOTTOM = 3143;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_OWN_TOP = 3151;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_OWN_MIDDLE = 3152;
    public static final int VIEW_TYPE_MESSAGE_MESSENGER_AUDIO_OWN_BOTTOM = 3153;

    /**
     * iPhone block, base 1000. Received audio at the bottom is 1000 + 140 + 3 = 1143.
     */
    public static final int VIEW_TYPE_MESSAGE_IPHONE = 1000;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_TOP = 1021;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_MIDDLE = 1022;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_BOTTOM = 1023;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_OWN_TOP = 1011;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_OWN_MIDDLE = 1012;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_TEXT_OWN_BOTTOM = 1013;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_CENTERED = 1080;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_PENDING = 1070;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_STICKER = 1060;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_STICKER_OWN = 1050;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_ATTACHMENT = 1040;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_ATTACHMENT_OWN = 1030;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_VIDEO_OWN = 1090;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_VIDEO = 1110;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_CENTERED_IMAGE = 1120;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_CENTERED_VIDEO = 1130;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_TOP = 1141;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_MIDDLE = 1142;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_BOTTOM = 1143;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_OWN_TOP = 1151;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_OWN_MIDDLE = 1152;
    public static final int VIEW_TYPE_MESSAGE_IPHONE_AUDIO_OWN_BOTTOM = 1153;

    /**
     * WhatsApp iOS block, base 7000. It is a separate style from the WhatsApp block at 2000, so
     * the two never share a code; the centred image is 7120 here and 2120 there.
     */
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS = 7000;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_TOP = 7021;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_MIDDLE = 7022;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_BOTTOM = 7023;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_OWN_TOP = 7011;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_OWN_MIDDLE = 7012;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_TEXT_OWN_BOTTOM = 7013;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_CENTERED = 7080;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_PENDING = 7070;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_STICKER = 7060;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_STICKER_OWN = 7050;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_ATTACHMENT = 7040;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_ATTACHMENT_OWN = 7030;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_VIDEO_OWN = 7090;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_VIDEO = 7110;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_CENTERED_IMAGE = 7120;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_CENTERED_VIDEO = 7130;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_TOP = 7141;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_MIDDLE = 7142;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_BOTTOM = 7143;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_OWN_TOP = 7151;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_OWN_MIDDLE = 7152;
    public static final int VIEW_TYPE_MESSAGE_WHATSAPP_IOS_AUDIO_OWN_BOTTOM = 7153;

    /**
     * Sticker drawables in order, thirty-three of them: index 0 holds imoji1 and index 32 holds
     * imoji33. Valid indices are therefore 0 to 32.
     */
    public static final Integer[] MESSAGE_STICKERS = new Integer[]{
            R.drawable.imoji1,
            R.drawable.imoji2,
            R.drawable.imoji3,
            R.drawable.imoji4,
            R.drawable.imoji5,
            R.drawable.imoji6,
            R.drawable.imoji7,
            R.drawable.imoji8,
            R.drawable.imoji9,
            R.drawable.imoji10,
            R.drawable.imoji11,
            R.drawable.imoji12,
            R.drawable.imoji13,
            R.drawable.imoji14,
            R.drawable.imoji15,
            R.drawable.imoji16,
            R.drawable.imoji17,
            R.drawable.imoji18,
            R.drawable.imoji19,
            R.drawable.imoji20,
            R.drawable.imoji21,
            R.drawable.imoji22,
            R.drawable.imoji23,
            R.drawable.imoji24,
            R.drawable.imoji25,
            R.drawable.imoji26,
            R.drawable.imoji27,
            R.drawable.imoji28,
            R.drawable.imoji29,
            R.drawable.imoji30,
            R.drawable.imoji31,
            R.drawable.imoji32,
            R.drawable.imoji33};

    /**
     * Maps a single-character string to a light keyboard key drawable. It is built with an
     * anonymous HashMap subclass and an instance initialiser that runs once, when the class is
     * loaded. There are 53 keys: a–z, A–Z and a space. Keys are case-sensitive, so get("q") and
     * get("Q") return different drawables, and any other string, such as "1", "?" or "ab", gives
     * null from HashMap.get.
     */
    public static final HashMap<String, Integer> fakeKeyMap = new HashMap<String, Integer>() {
        {
            put("a", R.drawable.keyboard_a);
            put("b", R.drawable.keyboard_b);
            put("c", R.drawable.keyboard_c);
            put("d", R.drawable.keyboard_d);
            put("e", R.drawable.keyboard_e);
            put("f", R.drawable.keyboard_f);
            put("g", R.drawable.keyboard_g);
            put("h", R.drawable.keyboard_h);
            put("i", R.drawable.keyboard_i);
            put("j", R.drawable.keyboard_j);
            put("k", R.drawable.keyboard_k);
            put("l", R.drawable.keyboard_l);
            put("m", R.drawable.keyboard_m);
            put("n", R.drawable.keyboard_n);
            put("o", R.drawable.keyboard_o);
            put("p", R.drawable.keyboard_p);
            put("q", R.drawable.keyboard_q);
            put("r", R.drawable.keyboard_r);
            put("s", R.drawable.keyboard_s);
            put("t", R.drawable.keyboard_t);
            put("u", R.drawable.keyboard_u);
            put("v", R.drawable.keyboard_v);
            put("w", R.drawable.keyboard_w);
            put("x", R.drawable.keyboard_x);
            put("y", R.drawable.keyboard_y);
            put("z", R.drawable.keyboard_z);
            put("A", R.drawable.keyboard_cap_a);
            put("B", R.drawable.keyboard_cap_b);
            put("C", R.drawable.keyboard_cap_c);
            put("D", R.drawable.keyboard_cap_d);
            put("E", R.drawable.keyboard_cap_e);
            put("F", R.drawable.keyboard_cap_f);
            put("G", R.drawable.keyboard_cap_g);
            put("H", R.drawable.keyboard_cap_h);
            put("I", R.drawable.keyboard_cap_i);
            put("J", R.drawable.keyboard_cap_j);
            put("K", R.drawable.keyboard_cap_k);
            put("L", R.drawable.keyboard_cap_l);
            put("M", R.drawable.keyboard_cap_m);
            put("N", R.drawable.keyboard_cap_n);
            put("O", R.drawable.keyboard_cap_o);
            put("P", R.drawable.keyboard_cap_p);
            put("Q", R.drawable.keyboard_cap_q);
            put("R", R.drawable.keyboard_cap_r);
            put("S", R.drawable.keyboard_cap_s);
            put("T", R.drawable.keyboard_cap_t);
            put("U", R.drawable.keyboard_cap_u);
            put("V", R.drawable.keyboard_cap_v);
            put("W", R.drawable.keyboard_cap_w);
            put("X", R.drawable.keyboard_cap_x);
            put("Y", R.drawable.keyboard_cap_y);
            put("Z", R.drawable.keyboard_cap_z);
            // Space is the only non-letter key, so digits and punctuation have no entry here.
            put(" ", R.drawable.keyboard_space);
        }
    };

    /**
     * The dark counterpart of fakeKeyMap has exactly the same 53 keys, each mapped to the _dark
     * version of the drawable. A key added to one map needs the same key in the other, or a lookup
     * that works in one theme returns null in the other.
     */
    public static final HashMap<String, Integer> darkFakeKeyMap = new HashMap<String, Integer>() {
        {
            put("a", R.drawable.keyboard_a_dark);
            put("b", R.drawable.keyboard_b_dark);
            put("c", R.drawable.keyboard_c_dark);
            put("d", R.drawable.keyboard_d_dark);
            put("e", R.drawable.keyboard_e_dark);
            put("f", R.drawable.keyboard_f_dark);
            put("g", R.drawable.keyboard_g_dark);
            put("h", R.drawable.keyboard_h_dark);
            put("i", R.drawable.keyboard_i_dark);
            put("j", R.drawable.keyboard_j_dark);
            put("k", R.drawable.keyboard_k_dark);
            put("l", R.drawable.keyboard_l_dark);
            put("m", R.drawable.keyboard_m_dark);
            put("n", R.drawable.keyboard_n_dark);
            put("o", R.drawable.keyboard_o_dark);
            put("p", R.drawable.keyboard_p_dark);
            put("q", R.drawable.keyboard_q_dark);
            put("r", R.drawable.keyboard_r_dark);
            put("s", R.drawable.keyboard_s_dark);
            put("t", R.drawable.keyboard_t_dark);
            put("u", R.drawable.keyboard_u_dark);
            put("v", R.drawable.keyboard_v_dark);
            put("w", R.drawable.keyboard_w_dark);
            put("x", R.drawable.keyboard_x_dark);
            put("y", R.drawable.keyboard_y_dark);
            put("z", R.drawable.keyboard_z_dark);
            put("A", R.drawable.keyboard_cap_a_dark);
            put("B", R.drawable.keyboard_cap_b_dark);
            put("C", R.drawable.keyboard_cap_c_dark);
            put("D", R.drawable.keyboard_cap_d_dark);
            put("E", R.drawable.keyboard_cap_e_dark);
            put("F", R.drawable.keyboard_cap_f_dark);
            put("G", R.drawable.keyboard_cap_g_dark);
            put("H", R.drawable.keyboard_cap_h_dark);
            put("I", R.drawable.keyboard_cap_i_dark);
            put("J", R.drawable.keyboard_cap_j_dark);
            put("K", R.drawable.keyboard_cap_k_dark);
            put("L", R.drawable.keyboard_cap_l_dark);
            put("M", R.drawable.keyboard_cap_m_dark);
            put("N", R.drawable.keyboard_cap_n_dark);
            put("O", R.drawable.keyboard_cap_o_dark);
            put("P", R.drawable.keyboard_cap_p_dark);
            put("Q", R.drawable.keyboard_cap_q_dark);
            put("R", R.drawable.keyboard_cap_r_dark);
            put("S", R.drawable.keyboard_cap_s_dark);
            put("T", R.drawable.keyboard_cap_t_dark);
            put("U", R.drawable.keyboard_cap_u_dark);
            put("V", R.drawable.keyboard_cap_v_dark);
            put("W", R.drawable.keyboard_cap_w_dark);
            put("X", R.drawable.keyboard_cap_x_dark);
            put("Y", R.drawable.keyboard_cap_y_dark);
            put("Z", R.drawable.keyboard_cap_z_dark);
            put(" ", R.drawable.keyboard_space_dark);
        }
    };

    /**
     * Boxed Integer constants like this one should be compared with equals or after unboxing. Java
     * only guarantees a shared cached object for values from -128 to 127, and 200 is outside that
     * range.
     */
    public static final Integer VIDEO_MESSAGE_SCROLL_DELAY = 200;

    /**
     * Media dimension bounds: at most 5000 and at least 800 on each side. Because the width
     * constants are defined from the height constants, the bounds are always square.
     */
    public static final Integer MAX_MEDIA_HEIGHT = 5000;
    /**
     * The width is set to the height constant itself. Changing MAX_MEDIA_HEIGHT also changes this
     * value; to give width its own limit, replace the reference with a literal.
     */
    public static final Integer MAX_MEDIA_WIDTH = MAX_MEDIA_HEIGHT;
    public static final Integer MIN_MEDIA_HEIGHT = 800;
    public static final Integer MIN_MEDIA_WIDTH = MIN_MEDIA_HEIGHT;
    public static final Integer BITMAP_COMPRESSION = 50;
    /**
     * Caps the number of gallery images at twenty. As an Integer it unboxes automatically in
     * comparisons with int.
     */
    public static final Integer MAX_GALLERY_IMAGES = 20;

    /**
     * Colour resources for WhatsApp participants, ten in total. The order is whatsapp_user_1 to
     * whatsapp_user_9 and then whatsapp_user_0, so index 0 holds user_1 and index 9 holds user_0.
     * Valid indices are 0 to 9.
     */
    public static final Integer[] WHATSAPP_USER_COLOR = new Integer[]{
            R.color.whatsapp_user_1,
            R.color.whatsapp_user_2,
            R.color.whatsapp_user_3,
            R.color.whatsapp_user_4,
            R.color.whatsapp_user_5,
            R.color.whatsapp_user_6,
            R.color.whatsapp_user_7,
            R.color.whatsapp_user_8,
            R.color.whatsapp_user_9,
            R.color.whatsapp_user_0,
    };
}
