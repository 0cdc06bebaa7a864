package e.memeimessage.app.view.menus;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import e.memeimessage.app.R;
import e.memeimessage.app.screens.chat.record.VideoList;
import e.memeimessage.app.screens.profile.OwnProfile;
import e.memeimessage.app.util.UIUtils;
import e.memeimessage.app.view.BackupOptionsPopup;
import e.memeimessage.app.view.ChatsVisibilityPopup;
import e.memeimessage.app.view.MemeiChatTheme;
import e.memeimessage.app.view.MemeiStatusBar;
import e.memeimessage.app.view.MemeiStatusBarTheme;

/**
 * The home screen's menu: chat types shown, status bar and chat styles, export of every local
 * chat, import of a backup file, the recorded videos and one's own profile.
 */
public class HomeMenuPopup extends PopupMenu {

    public HomeMenuPopup(Activity activity, ImageView anchor, MemeiStatusBar statusBar, HomeMenuPopupEvents events) {
        super(activity, anchor);
        getMenuInflater().inflate(R.menu.home_menu_options, getMenu());
        UIUtils.injectMenuIcons(this, activity);
        setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.home_chats_visibility:
                    new ChatsVisibilityPopup(activity, events::onInitScreen);
                    break;
                case R.id.home_status_bar_theme:
                    new MemeiStatusBarTheme(activity, () -> statusBar.init(activity, false));
                    break;
                case R.id.home_chat_theme:
                    new MemeiChatTheme(activity);
                    break;
                case R.id.home_export_all:
                    // No ids: the export takes every local and AI chat.
                    new BackupOptionsPopup(activity, withMedia -> events.exportAllConversation(new String[0], withMedia));
                    break;
                case R.id.home_import:
                    events.openImportFilePicker();
                    break;
                case R.id.home_videos:
                    activity.startActivity(new Intent(activity, VideoList.class));
                    break;
                case R.id.home_profile:
                    activity.startActivity(new Intent(activity, OwnProfile.class));
                    break;
            }
            return true;
        });
    }

    public interface HomeMenuPopupEvents {
        void exportAllConversation(String[] selectedIDs, boolean exportMedia);

        void openImportFilePicker();

        void onInitScreen();
    }
}
