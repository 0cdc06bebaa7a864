package e.memeimessage.app.screens.chat.local;

import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.chatMenu;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.file;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.newChat;
import static e.memeimessage.app.screens.chat.local.LocalSingleChatTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayStore;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.Host;
import e.memeimessage.app.PhoneMedia;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat menu's dialogs and a member's card in a local chat (J10, J11, J12's video settings). */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogsTest {

    @Test
    public void chatMenuDialogsKeepTheChoicesMade() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera");
        chatMenu(host, "Bubble style");
        host.tap("dialog_bubble_design_whatsapp");
        host.tap("dialog_bubble_design_ok");
        assertEquals("BUBBLE_WHATSAPP_STYLE", Prefs.getString(SharedPreferences.CHAT_BUBBLE_TYPE, ""));
        chatMenu(host, "Transparency");
        ((SeekBar) host.find("dialog_transparency_header")).setProgress(30);
        host.tap("dialog_transparency_ok");
        assertEquals(30, Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0));
        chatMenu(host, "Read receipts");
        host.tap("dialog_read_tag_time_format");
        host.tap("dialog_read_tag_ok");
        assertTrue(Prefs.getBoolean(SharedPreferences.READ_TAG_TIME_MODE, false));
        chatMenu(host, "Background video");
        assertTrue(host.find("dialog_bg_video_status").isShown());
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        chatMenu(host, "Status bar", "Notification count");
        host.click("Upgrade");                        // the subscription held on Play is restored
        host.click("Restore Purchases");
        host.click("Back");
        chatMenu(host, "Status bar", "Notification count");
        host.type("dialog_notification_count_text", "99999999999"); // more than a count holds: the dialog stays
        host.tap("dialog_notification_count_ok");
        host.type("dialog_notification_count_text", "7");
        host.tap("dialog_notification_count_ok");
        assertEquals(7, Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0));
    }

    @Test
    public void videoSettingsRefuseAnEncoderThePhoneLacksAndKeepOneItHas() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera");
        chatMenu(host, "Video settings");
        Spinner encoder = (Spinner) host.find("dialog_video_options_encoder");
        encoder.setSelection(2);                      // HEVC: this phone has no such encoder
        host.settle();
        assertEquals("Selected encoder not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(1, encoder.getSelectedItemPosition());
        encoder.setSelection(3);                      // H.263
        host.settle();
        host.tap("dialog_video_options_save");
        assertEquals(3, Prefs.getInt(SharedPreferences.VIDEO_ENCODER, 1));
    }

    @Test
    public void anEditedPhotoIsReplacedFromTheGallery() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera");
        host.tap("Camera");
        host.tap("photos_option");
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", file("p1.png"))));
        send(host, "me");
        host.longClick("message_item_image");
        host.tap("Edit");
        ((RecyclerView) host.find("photo_chat_recycler")).getChildAt(0).performClick();
        host.settle();
        host.tap("dialog_replace_image_gallery");     // a tall photo from the gallery replaces the wide one
        File tall = new File(host.top().getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(tall)) {
            Bitmap.createBitmap(20, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(PhoneMedia.add("images", tall)));
        send(host, "me");
        String id = host.top().getIntent().getStringExtra("conversationID");
        List<MemeiMessage> messages = MemeiDB.getInstance().getMessagesWithDirection(id, null, false, false);
        JSONObject image = new JSONObject(messages.get(0).getContent());
        assertEquals(1, messages.size());
        assertTrue(image.getInt("height") > image.getInt("width"));
    }

    @Test
    public void aMembersAvatarShowsTheirCard() throws Exception {
        Host host = new Host();
        newChat(host, "Alex Rivera", "Sam Okafor");
        host.type("message_edit_text", "hey");
        host.longClick("send");
        ((RecyclerView) host.find("component_posting_user_recycler")).getChildAt(1).performClick();
        host.settle();
        host.tap("item_group_message_avatar");
        assertEquals("Sam Okafor", ((TextView) host.find("dialog_conversation_user_name")).getText().toString());
    }
}
