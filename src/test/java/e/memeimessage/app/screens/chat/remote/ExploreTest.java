package e.memeimessage.app.screens.chat.remote;

import com.android.vending.billing.PlayStore;

import e.memeimessage.app.Host;
import e.memeimessage.app.constants.Subscriptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
    void show(Host host, String step) {
        System.out.println("=== " + step + " -> " + host.top().getClass().getSimpleName() + " " + host.texts());
    }

    static void shot(Host host, String name) throws Exception {
        android.view.View decor = host.roots().get(0);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bmp));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void dump(String what) throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "firebase-database.json");
        System.out.println("DB " + what + ": " + new String(java.nio.file.Files.readAllBytes(f.toPath())));
    }

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        host.signIn("bob@example.com", "bobby");
        show(host, "bob signed in");
        host.otherPhone();
        PlayStore.setPaid(Subscriptions.MONTHLY_SUBSCRIPTION, "subs");
        host.signIn("ann@example.com", "annie");
        show(host, "ann signed in");
        host.click("messages_remote_tab_head");
        show(host, "cloud");
        host.click("messages_fab_new_chat");
        show(host, "newchat");
        host.click("new_chat_contacts");
        show(host, "characters");
        host.click("Maya Chen");
        show(host, "picked");
        host.click("new_chat_invite");
        show(host, "invite");
        host.click("Upgrade");
        show(host, "upgrade");
        host.click("Restore Purchases");
        show(host, "restored");
        host.click("Back");
        show(host, "back from subs");
        host.click("new_chat_invite");
        show(host, "invite2");
        host.type("invite_user_email", "bobby");
        show(host, "search");
        host.click("item_search_invite_layout");
        show(host, "staged");
        host.click("invite_done");
        show(host, "back");
        host.click("group_settings_done");
        show(host, "chat");
        host.type("message_edit_text", "Hello Bob");
        host.click("send");
        show(host, "sent");
        host.type("message_edit_text", "Hi from Maya");
        host.find("send").performLongClick();
        host.settle();
        show(host, "sent other");
        host.longClick("Hello Bob");
        show(host, "popup");
        host.click("message_action_edit");
        show(host, "editing");
        host.type("message_edit_text", "Hello Bob, again");
        host.click("send");
        show(host, "edited");
        host.longClick("Hi from Maya");
        host.click("message_action_bubble_color");
        show(host, "colour picker");
        host.click("color");
        host.click("OK");
        show(host, "coloured");
        shot(host, "colour");
        host.longClick("Hello Bob, again");
        host.click("message_action_more");
        show(host, "select mode");
        host.click("message_item_select");
        host.click("delete_button");
        show(host, "deleted");
        host.otherPhone();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.click("Google");
        host.type("Email", "bob@example.com");
        host.click("Next");
        show(host, "bob back");
        host.click("messages_remote_tab_head");
        show(host, "bob cloud");
        host.click("Maya Chen");
        show(host, "bob popup");
        host.click("dialog_conv_invitation_accept");
        show(host, "bob accepted");
        host.click("Hi from Maya");
        show(host, "bob chat");
        shot(host, "bobchat");
    }
}
