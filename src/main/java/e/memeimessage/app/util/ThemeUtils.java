/*
 * Reads the chat bubble style saved under SharedPreferences.CHAT_BUBBLE_TYPE and turns it into the
 * decisions chat screens need: which style is active, whether to fade a view in, which chat menu
 * items to hide, and which layout resource to inflate for a message view type. The three
 * predicates each read the preference again on every call, so a saved style change takes effect on
 * the next call and there is no cached state to reset. The two layout lookups are plain switch
 * tables keyed by an int view type and never read the preference themselves, so the caller must
 * pass a view type that fits the active style. The single-chat and group-chat tables share most
 * entries and differ where one returns a layout without group in its name and the other one with
 * it, for example 1021, 1040, 1060 and 1110.
 */
package e.memeimessage.app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.PopupMenu;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

/**
 * Has only static methods and no fields, so it holds no state between calls; all it knows about
 * the active style comes from the preference store.
 */
public class ThemeUtils {
    /**
     * True only for the exact, case-sensitive string BUBBLE_STORY_STYLE; an unset preference falls
     * back to BUBBLE_IPHONE_STYLE, so this reads false until a story style is saved.
     */
    public static boolean isStoryTheme() {
        // The fallback must stay the same string in all three predicates, or an unset preference
        // could count as two styles at once or as none.
        String themePref = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        return themePref.equals("BUBBLE_STORY_STYLE");
    }

    /**
     * Also true when nothing has been saved yet, because the fallback is exactly the string it
     * tests for, which makes this the default style.
     */
    public static boolean isAppleTheme() {
        String themePref = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        return themePref.equals("BUBBLE_IPHONE_STYLE");
    }

    /**
     * Matches two stored values, so both WhatsApp variants get the same treatment wherever this is
     * checked; a stored value matching none of the four strings in these predicates makes all
     * three return false.
     */
    public static boolean isWhatsAppTheme() {
        String themePref = Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, "BUBBLE_IPHONE_STYLE");
        return themePref.equals("BUBBLE_WHATSAPP_STYLE") || themePref.equals("BUBBLE_WHATSAPP_IOS_STYLE");
    }

    /**
     * Fades the view from fully transparent to fully opaque over 1000 ms, and only under the story
     * style; under any other style the view is left as it is and no animation starts.
     */
    public static void attachStoryFadeInAnimation(View view) {
        if (isStoryTheme()) {
            // An AlphaAnimation changes alpha only while it runs, so once the second is over the
            // view draws with its own alpha again.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Returns the same PopupMenu it was given, not a copy, with three items hidden under the story
     * style; under other styles the menu comes back unchanged.
     */
    public static PopupMenu getThemedChatMenu(PopupMenu chatMenu) {
        // Items are only hidden here, never shown again, so a PopupMenu reused after the style
        // leaves story mode keeps those items hidden.
        if (isStoryTheme()) {
            // findItem returns null for an id the menu does not hold, so the menu must already
            // contain set_header, bubbleStyle and app_bar_option, or these calls throw
            // NullPointerException.
            chatMenu.getMenu().findItem(R.id.set_header).setVisible(false);
            chatMenu.getMenu().findItem(R.id.bubbleStyle).setVisible(false);
            chatMenu.getMenu().findItem(R.id.app_bar_option).setVisible(false);
        }
        return chatMenu;
    }

    // Maps a message view type to its layout resource for one-to-one chats; 0 if unknown
    public static int getThemedSingleChatMessageLayout(int messageType) {
        // Each case returns at once, so groups never fall through into each other; stacked labels
        // share one layout. Example: 1011 and 1012 both give layout_iphone_message_text_own while
        // 1013 gives the _b variant, and the same split of the first two codes against the third
        // repeats at 1021-1023, 1141-1143 and 1151-1153.
        switch (messageType) {
            case 1011:
            case 1012:
                return R.layout.layout_iphone_message_text_own;
            case 1013:
                return R.layout.layout_iphone_message_text_own_b;
            case 1021:
            case 1022:
                return R.layout.layout_iphone_message_text;
            case 1023:
                return R.layout.layout_iphone_message_text_b;
            // 3030 and 4030 share this layout with 1030 rather than having blocks of their own, so
            // changing it here affects all three codes; 1050 and 1090 below are grouped the same
            // way with their 3000 and 4000 codes.
            case 1030:
            case 3030:
            case 4030:
                return R.layout.layout_generic_message_image_own;
            // Here 1040 alone maps to layout_generic_message_image, while 3040 and 4040 further
            // down return layout_generic_group_message_image even in this one-to-one table; the
            // group table returns that group layout for all three.
            case 1040:
                return R.layout.layout_generic_message_image;
            case 1050:
            case 3050:
            case 4050:
                return R.layout.layout_generic_message_sticker_own;
            case 1060:
                return R.layout.layout_generic_message_sticker;
            // Every code ending in 70 resolves to the same typing layout.
            case 1070:
            case 2070:
            case 3070:
            case 4070:
            case 5070:
            case 6070:
            case 7070:
                return R.layout.item_message_typing;
            // 6080 is not in this list; it returns layout_story_message_centered_text further down
            // in both tables.
            case 1080:
            case 2080:
            case 3080:
            case 4080:
            case 5080:
            case 7080:
                return R.layout.layout_generic_message_centered;
            case 1090:
            case 3090:
            case 4090:
                return R.layout.layout_generic_message_video_own;
            case 1110:
                return R.layout.layout_generic_message_video;
            // Four codes share the generic centered image layout; 2120 and 7120 return a WhatsApp
            // one and 6120 a story one further down, and the 1130 block below is split the same
            // way.
            case 1120:
            case 3120:
            case 4120:
            case 5120:
                return R.layout.layout_generic_image_centered;
            case 1130:
            case 3130:
            case 4130:
            case 5130:
                return R.layout.layout_generic_video_centered;
            case 1141:
            case 1142:
                return R.layout.layout_iphone_message_audio;
            case 1143:
                return R.layout.layout_iphone_message_audio_b;
            case 1151:
            case 1152:
                return R.layout.layout_iphone_message_audio_own;
            case 1153:
                return R.layout.layout_iphone_message_audio_own_b;
            // From here several 2000 and 7000 codes share layouts: 2012 and 2013 go with 7011 and
            // 7012, while 2011 has its own layout and 7013 is handled near the end of the switch.
            case 2011:
                return R.layout.layout_whatsapp_message_text_own_t;
            case 2012:
            case 2013:
            case 7011:
            case 7012:
                return R.layout.layout_whatsapp_message_text_own;
            case 2021:
                return R.layout.layout_whatsapp_message_text_t;
            case 2022:
            case 2023:
            case 7021:
            case 7022:
                return R.layout.layout_whatsapp_message_text;
            // 2030 and 2040 have no 7000 code beside them; 7030 and 7040 return layouts of their
            // own near the end of the switch.
            case 2030:
                return R.layout.layout_whatsapp_message_image_own;
            case 2040:
                return R.layout.layout_whatsapp_message_image;
            case 2050:
            case 7050:
                return R.layout.layout_whatsapp_message_sticker_own;
            case 2060:
            case 7060:
                return R.layout.layout_whatsapp_message_sticker;
            case 2090:
            case 7090:
                return R.layout.layout_whatsapp_message_video_own;
            case 2110:
            case 7110:
                return R.layout.layout_whatsapp_message_video;
            case 2120:
            case 7120:
                return R.layout.layout_whatsapp_image_centered;
            case 2130:
            case 7130:
                return R.layout.layout_whatsapp_video_centered;
            case 2141:
                return R.layout.layout_whatsapp_message_audio_t;
            case 2142:
            case 2143:
            case 7141:
            case 7142:
                return R.layout.layout_whatsapp_message_audio;
            case 2151:
                return R.layout.layout_whatsapp_message_audio_own_t;
            case 2152:
            case 2153:
            case 7151:
            case 7152:
                return R.layout.layout_whatsapp_message_audio_own;
            // Each of 3011, 3012 and 3013 returns a different layout, unlike the 1000 text codes
            // where two of the three share one; the same holds for 3021-3023, 3141-3143 and
            // 3151-3153.
            case 3011:
                return R.layout.layout_messenger_message_text_own_t;
            case 3012:
                return R.layout.layout_messenger_message_text_own_m;
            case 3013:
                return R.layout.layout_messenger_message_text_own_b;
            // 3021-3023 return layouts named layout_messenger_group_ even in this one-to-one
            // table, and the group table returns the same three; 4021-4023 and 4141-4143 behave
            // alike with their Instagram group layouts.
            case 3021:
                return R.layout.layout_messenger_group_message_text_t;
            case 3022:
                return R.layout.layout_messenger_group_message_text_m;
            case 3023:
                return R.layout.layout_messenger_group_message_text_b;
            // 3040, 4040, 3060, 4060, 3110 and 4110 resolve to group layouts here too, so for
            // these codes both tables agree.
            case 3040:
            case 4040:
                return R.layout.layout_generic_group_message_image;
            case 3060:
            case 4060:
                return R.layout.layout_generic_group_message_sticker;
            case 3110:
            case 4110:
                return R.layout.layout_generic_group_message_video;
            case 3141:
                return R.layout.layout_messenger_group_message_audio_t;
            case 3142:
                return R.layout.layout_messenger_group_message_audio_m;
            case 3143:
                return R.layout.layout_messenger_group_message_audio_b;
            case 3151:
                return R.layout.layout_messenger_message_audio_own_t;
            case 3152:
                return R.layout.layout_messenger_message_audio_own_m;
            case 3153:
                return R.layout.layout_messenger_message_audio_own_b;
            // In each block from 4011 to 4153 all three codes share one layout, so no variation
            // among the three codes shows for these.
            case 4011:
            case 4012:
            case 4013:
                return R.layout.layout_instagram_message_text_own;
            case 4021:
            case 4022:
            case 4023:
                return R.layout.layout_instagram_group_message_text;
            case 4141:
            case 4142:
            case 4143:
                return R.layout.layout_instagram_group_message_audio;
            case 4151:
            case 4152:
            case 4153:
                return R.layout.layout_instagram_message_audio_own;
            // 5011 has its own layout and 5012 and 5013 share the next one, the same one-plus-two
            // split used for 5021-5023, 5141-5143 and 5151-5153.
            case 5011:
                return R.layout.layout_twitter_message_text_own_t;
            case 5012:
            case 5013:
                return R.layout.layout_twitter_message_text_own_m;
            case 5021:
                return R.layout.layout_twitter_message_text_t;
            case 5022:
            case 5023:
                return R.layout.layout_twitter_message_text_m;
            case 5030:
                return R.layout.layout_twitter_message_image_own;
            case 5040:
                return R.layout.layout_twitter_message_image;
            case 5050:
                return R.layout.layout_twitter_message_sticker_own;
            case 5060:
                return R.layout.layout_twitter_message_sticker;
            case 5090:
                return R.layout.layout_twitter_message_video_own;
            case 5110:
                return R.layout.layout_twitter_message_video;
            case 5141:
                return R.layout.layout_twitter_message_audio_t;
            case 5142:
            case 5143:
                return R.layout.layout_twitter_message_audio_m;
            case 5151:
                return R.layout.layout_twitter_message_audio_own_t;
            case 5152:
            case 5153:
                return R.layout.layout_twitter_message_audio_own_m;
            // Every code from 6011 to 6153 listed here returns a layout named layout_story_, and
            // 6070 above returns the shared typing layout, so outside the typing layout no story
            // code shares a layout with another block.
            case 6011:
            case 6012:
            case 6013:
                return R.layout.layout_story_message_text_own;
            case 6021:
            case 6022:
            case 6023:
                return R.layout.layout_story_message_text;
            case 6030:
                return R.layout.layout_story_message_image_own;
            case 6040:
                return R.layout.layout_story_message_image;
            case 6050:
                return R.layout.layout_story_message_sticker_own;
            case 6060:
                return R.layout.layout_story_message_sticker;
            case 6080:
                return R.layout.layout_story_message_centered_text;
            case 6090:
                return R.layout.layout_story_message_video_own;
            case 6110:
                return R.layout.layout_story_message_video;
            case 6120:
                return R.layout.layout_story_message_image_centered;
            case 6130:
                return R.layout.layout_story_message_video_centered;
            case 6141:
            case 6142:
            case 6143:
                return R.layout.layout_story_message_audio;
            case 6151:
            case 6152:
            case 6153:
                return R.layout.layout_story_message_audio_own;
            // These six 7000 codes are the only ones in this table that return layouts named
            // layout_whatsapp_ios_; every other 7000 code listed shares its layout with some 2000
            // code.
            case 7013:
                return R.layout.layout_whatsapp_ios_message_text_own_b;
            case 7023:
                return R.layout.layout_whatsapp_ios_message_text_b;
            case 7030:
                return R.layout.layout_whatsapp_ios_message_image_own;
            case 7040:
                return R.layout.layout_whatsapp_ios_message_image;
            case 7143:
                return R.layout.layout_whatsapp_ios_message_audio_b;
            case 7153:
                return R.layout.layout_whatsapp_ios_message_audio_own_b;
        }
        // Reached for any value without a case, such as 1100, 2000 or a negative number; 0 is not
        // a valid Android resource id, so callers must check for it before inflating.
        return 0;
    }

    // Maps a message view type to its layout resource for group chats; 0 if unknown
    public static int getThemedGroupChatMessageLayout(int messageType) {
        // Same direct-return rules and same 0 result for unknown values as the one-to-one table;
        // only some layouts change. Example: 1021 gives layout_iphone_group_message_text here but
        // layout_iphone_message_text there, while 1011 gives layout_iphone_message_text_own in
        // both.
        switch (messageType) {
            case 1011:
            case 1012:
                return R.layout.layout_iphone_message_text_own;
            case 1013:
                return R.layout.layout_iphone_message_text_own_b;
            case 1021:
            case 1022:
                return R.layout.layout_iphone_group_message_text;
            case 1023:
                return R.layout.layout_iphone_group_message_text_b;
            case 1030:
            case 3030:
            case 4030:
                return R.layout.layout_generic_message_image_own;
            // 1040, 3040 and 4040 all share the group image layout here, whereas in the one-to-one
            // table 1040 alone splits off to a non-group image layout.
            case 1040:
            case 3040:
            case 4040:
                return R.layout.layout_generic_group_message_image;
            case 1050:
            case 3050:
            case 4050:
                return R.layout.layout_generic_message_sticker_own;
            case 1060:
            case 3060:
            case 4060:
                return R.layout.layout_generic_group_message_sticker;
            case 1070:
            case 2070:
            case 3070:
            case 4070:
            case 5070:
            case 6070:
            case 7070:
                return R.layout.item_message_typing;
            case 1080:
            case 2080:
            case 3080:
            case 4080:
            case 5080:
            case 7080:
                return R.layout.layout_generic_message_centered;
            case 1090:
            case 3090:
            case 4090:
                return R.layout.layout_generic_message_video_own;
            case 1110:
            case 3110:
            case 4110:
                return R.layout.layout_generic_group_message_video;
            case 1120:
            case 3120:
            case 4120:
            case 5120:
                return R.layout.layout_generic_image_centered;
            case 1130:
            case 3130:
            case 4130:
            case 5130:
                return R.layout.layout_generic_video_centered;
            case 1141:
            case 1142:
                return R.layout.layout_iphone_group_message_audio;
            case 1143:
                return R.layout.layout_iphone_group_message_audio_b;
            case 1151:
            case 1152:
                return R.layout.layout_iphone_message_audio_own;
            case 1153:
                return R.layout.layout_iphone_message_audio_own_b;
            case 2011:
                return R.layout.layout_whatsapp_message_text_own_t;
            case 2012:
            case 2013:
            case 7011:
            case 7012:
                return R.layout.layout_whatsapp_message_text_own;
            // 2021-2023 and 2141-2143 switch to group layouts here, while 2011-2013 and 2151-2153
            // return the same layouts as in the one-to-one table.
            case 2021:
                return R.layout.layout_whatsapp_group_message_text_t;
            case 2022:
            case 2023:
            case 7021:
            case 7022:
                return R.layout.layout_whatsapp_group_message_text;
            case 2030:
                return R.layout.layout_whatsapp_message_image_own;
            case 2040:
                return R.layout.layout_whatsapp_group_message_image;
            case 2050:
            case 7050:
                return R.layout.layout_whatsapp_message_sticker_own;
            case 2060:
            case 7060:
                return R.layout.layout_whatsapp_group_message_sticker;
            case 2090:
            case 7090:
                return R.layout.layout_whatsapp_message_video_own;
            case 2110:
            case 7110:
                return R.layout.layout_whatsapp_group_message_video;
            case 2120:
            case 7120:
                return R.layout.layout_whatsapp_image_centered;
            case 2130:
            case 7130:
                return R.layout.layout_whatsapp_video_centered;
            case 2141:
                return R.layout.layout_whatsapp_group_message_audio_t;
            case 2142:
            case 2143:
            case 7141:
            case 7142:
                return R.layout.layout_whatsapp_group_message_audio;
            case 2151:
                return R.layout.layout_whatsapp_message_audio_own_t;
            case 2152:
            case 2153:
            case 7151:
            case 7152:
                return R.layout.layout_whatsapp_message_audio_own;
            case 3011:
                return R.layout.layout_messenger_message_text_own_t;
            case 3012:
                return R.layout.layout_messenger_message_text_own_m;
            case 3013:
                return R.layout.layout_messenger_message_text_own_b;
            case 3021:
                return R.layout.layout_messenger_group_message_text_t;
            case 3022:
                return R.layout.layout_messenger_group_message_text_m;
            case 3023:
                return R.layout.layout_messenger_group_message_text_b;
            case 3141:
                return R.layout.layout_messenger_group_message_audio_t;
            case 3142:
                return R.layout.layout_messenger_group_message_audio_m;
            case 3143:
                return R.layout.layout_messenger_group_message_audio_b;
            case 3151:
                return R.layout.layout_messenger_message_audio_own_t;
            case 3152:
                return R.layout.layout_messenger_message_audio_own_m;
            case 3153:
                return R.layout.layout_messenger_message_audio_own_b;
            case 4011:
            case 4012:
            case 4013:
                return R.layout.layout_instagram_message_text_own;
            case 4021:
            case 4022:
            case 4023:
                return R.layout.layout_instagram_group_message_text;
            case 4141:
            case 4142:
            case 4143:
                return R.layout.layout_instagram_group_message_audio;
            case 4151:
            case 4152:
            case 4153:
                return R.layout.layout_instagram_message_audio_own;
            case 5011:
                return R.layout.layout_twitter_message_text_own_t;
            case 5012:
            case 5013:
                return R.layout.layout_twitter_message_text_own_m;
            case 5021:
                // 5021-5023, 5040, 5060, 5110 and 5141-5143 return layouts named
                // layout_twitter_group_ here instead of the one-to-one ones, while 5011-5013,
                // 5030, 5050, 5090 and 5151-5153 are unchanged.
                return R.layout.layout_twitter_group_message_text_t;
            case 5022:
            case 5023:
                return R.layout.layout_twitter_group_message_text_m;
            case 5030:
                return R.layout.layout_twitter_message_image_own;
            case 5040:
                return R.layout.layout_twitter_group_message_image;
            case 5050:
                return R.layout.layout_twitter_message_sticker_own;
            case 5060:
                return R.layout.layout_twitter_group_message_sticker;
            case 5090:
                return R.layout.layout_twitter_message_video_own;
            case 5110:
                return R.layout.layout_twitter_group_message_video;
            case 5141:
                return R.layout.layout_twitter_group_message_audio_t;
            case 5142:
            case 5143:
                return R.layout.layout_twitter_group_message_audio_m;
            case 5151:
                return R.layout.layout_twitter_message_audio_own_t;
            case 5152:
            case 5153:
                return R.layout.layout_twitter_message_audio_own_m;
            // Every story code returns exactly the same layout as in the one-to-one table, so
            // changing one story mapping needs the same edit in both switches to keep them
            // aligned.
            case 6011:
            case 6012:
            case 6013:
                return R.layout.layout_story_message_text_own;
            case 6021:
            case 6022:
            case 6023:
                return R.layout.layout_story_message_text;
            case 6030:
                return R.layout.layout_story_message_image_own;
            case 6040:
                return R.layout.layout_story_message_image;
            case 6050:
                return R.layout.layout_story_message_sticker_own;
            case 6060:
                return R.layout.layout_story_message_sticker;
            case 6080:
                return R.layout.layout_story_message_centered_text;
            case 6090:
                return R.layout.layout_story_message_video_own;
            case 6110:
                return R.layout.layout_story_message_video;
            case 6120:
                return R.layout.layout_story_message_image_centered;
            case 6130:
                return R.layout.layout_story_message_video_centered;
            case 6141:
            case 6142:
            case 6143:
                return R.layout.layout_story_message_audio;
            case 6151:
            case 6152:
            case 6153:
                return R.layout.layout_story_message_audio_own;
            // 7023, 7040 and 7143 switch to layouts named layout_whatsapp_ios_group_ here; 7013,
            // 7030 and 7153 stay as in the one-to-one table.
            case 7013:
                return R.layout.layout_whatsapp_ios_message_text_own_b;
            case 7023:
                return R.layout.layout_whatsapp_ios_group_message_text_b;
            case 7030:
                return R.layout.layout_whatsapp_ios_message_image_own;
            case 7040:
                return R.layout.layout_whatsapp_ios_group_message_image;
            case 7143:
                return R.layout.layout_whatsapp_ios_group_message_audio_b;
            case 7153:
                return R.layout.layout_whatsapp_ios_message_audio_own_b;
        }

        // Unlisted codes such as 1100 or 6000 give 0 here as well.
        return 0;
    }
}
