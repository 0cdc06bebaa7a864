/*
 * Helpers for popup menus and premium gating. injectMenuIcons rewrites every item title, and the
 * titles of direct submenu items, so icons show inline beside the text. checkMemberShip runs the
 * caller's callback at once for premium users and otherwise shows an upgrade popup that can open
 * the Subscription screen. promptDailyPremiumUpgrade compares a date string kept in preferences
 * with today's date, so it creates its reminder popup at most once per calendar day.
 */
package e.memeimessage.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.widget.PopupMenu;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.screens.Subscription;
import e.memeimessage.app.view.DailyPremiumReminderPopup;
import e.memeimessage.app.view.PremiumFeaturePopup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIUtils {

    /**
     * Call it once per menu: a second pass finds no icons, since they were cleared, and would
     * prefix five more spaces with transparent spans.
     */
    public static void injectMenuIcons(PopupMenu popupMenu, Context context) {
        // Inject icons into the popup menu item titles
        Menu menu = popupMenu.getMenu();
        for (int a = 0; a < menu.size(); a++) {
            MenuItem item = menu.getItem(a);
            //get menu item drawable
            Drawable icon = item.getIcon();
            // Items without an icon get a transparent placeholder of the same size, so their text
            // lines up with items that have one.
            if (icon == null)
                icon = new ColorDrawable(Color.TRANSPARENT);

            int size = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);

            //set bounds to the menu icon size
            icon.setBounds(0, 0, size, size);
            //draw image to left
            ImageSpan imageSpan = new ImageSpan(icon);

            // With five leading spaces and the span over index 1 to 2, the icon replaces the
            // second space, leaving one space before it and three between it and the title text.
            SpannableStringBuilder builder = new SpannableStringBuilder("     " + item.getTitle());

            builder.setSpan(imageSpan, 1, 2, 0);
            item.setTitle(builder);
            // Cleared because the icon is now drawn from the title span; keeping it would let the
            // menu draw it a second time where icons are shown.
            item.setIcon(null);

            SubMenu subMenu = item.getSubMenu();

            // Only the direct items of each submenu are rewritten, with the same spacing and size
            // as the top level.
            if (subMenu != null) {
                for (int b = 0; b < subMenu.size(); b++) {
                    MenuItem itemChild = subMenu.getItem(b);
                    //get menu item drawable
                    Drawable iconChild = itemChild.getIcon();
                    if (iconChild == null)
                        iconChild = new ColorDrawable(Color.TRANSPARENT);


                    //set bounds to the menu icon size
                    iconChild.setBounds(0, 0, size, size);
                    //draw image to left
                    ImageSpan imageSpan1 = new ImageSpan(iconChild);

                    SpannableStringBuilder builder1 = new SpannableStringBuilder("     " + itemChild.getTitle());

                    builder1.setSpan(imageSpan1, 1, 2, 0);
                    itemChild.setTitle(builder1);
                    itemChild.setIcon(null);
                }
            }
        }
    }

    public static void checkMemberShip(Context context, CheckMembershipCallback checkMembershipCallback) {
        // isPremium runs only for premium users; others get a PremiumFeaturePopup, and the
        // callback is never run for them, even after they choose to upgrade from it.
        if (MemeiApplication.getInstance().isPremiumUserState())
            checkMembershipCallback.isPremium();
        else
            new PremiumFeaturePopup(context, new PremiumFeaturePopup.PremiumFeaturePopupEvents() {
                @Override
                public void upgrade() {
                    context.startActivity(new Intent(context, Subscription.class));
                }

                @Override
                public void cancel() {

                }
            }).show();
    }

    public static void promptDailyPremiumUpgrade(Activity activity) {
        // An empty stored value means no notice date is recorded yet, so the first call only
        // records today; a popup is created on a later call whose date string differs from the
        // stored one.
        String lastUpgradeNotice = Prefs.getString(SharedPreferences.LAST_PREMIUM_UPGRADE_NOTICE, "");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String todayString = df.format(new Date());

        if(!lastUpgradeNotice.equals("") && !lastUpgradeNotice.equals(todayString)) {
            new DailyPremiumReminderPopup(activity, () -> {
                activity.startActivity(new Intent(activity, Subscription.class));
                // Finishing the activity after starting Subscription removes it from the back
                // stack.
                activity.finish();
            });
        }

        // Written on every call, whether or not a popup was created, so further calls on the same
        // day find today's date and skip the popup.
        Prefs.putString(SharedPreferences.LAST_PREMIUM_UPGRADE_NOTICE, df.format(new Date()));

    }

    public interface CheckMembershipCallback {
        void isPremium();
    }
}
