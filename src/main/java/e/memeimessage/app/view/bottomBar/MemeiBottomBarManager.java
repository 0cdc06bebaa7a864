/*
 * Builds one chat-input bottom bar out of seven themed bar classes, chosen by the chat view style
 * read from preferences when the manager is made, and then acts as a single front for that bar.
 * Callers first construct the manager and call setBottomBar, which creates the bar and returns the
 * view to attach. They then call componentLinking, which copies the bar's child views into this
 * manager's fields and sets up the horizontal app bar. After that, the staging, lock and
 * visibility methods work on those shared fields. Send-button, alpha and posting-user changes go
 * back to the active bar through the same theme switch.
 */
package e.memeimessage.app.view.bottomBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;
import com.vanniktech.emoji.EmojiEditText;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.AppBarAdapter;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.ThemeUtils;
import e.memeimessage.app.view.MemeiAudioPreview;
import e.memeimessage.app.view.MessagePostingUserPick;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;

public class MemeiBottomBarManager {
    private final Context runningContext;
    private final ViewGroup rootView;
    /**
     * Only the field that matches currentTheme is ever assigned, by setBottomBar; the other six
     * stay null. Every switch below must therefore pick the same case that setBottomBar picked.
     */
    private AppleChatBottomBar memeiChatBottomBar;
    private MessegerChatBottomBar messegerChatBottomBar;
    private WhatsappIOSChatBottomBar whatsappIOSChatBottomBar;
    private WhatsappChatBottomBar whatsappChatBottomBar;
    private InstagramChatBottomBar instagramChatBottomBar;
    private TwitterChatBottomBar twitterChatBottomBar;
    private StoryChatBottomBar storyChatBottomBar;
    /**
     * componentLinking fills these fields from the active bar. They are references to that bar's
     * own child views, so changing their visibility or state changes the attached bar directly.
     */
    private LinearLayout bottomMsgActionLayout;
    private FrameLayout bottomBulkActionLayout;
    private BlurView bottomBlurView;
    private RecyclerView stagedPhotosRecycler;
    private ImageView sendStickerBtn;
    private View lengthyMsgBtn;
    private MemeiAudioPreview selectedSound;
    private EmojiEditText messageText;
    private View viewLine;
    private ImageView selectedSticker;
    private View sendMessageBtn;
    private TextView startVideo;
    private RecyclerView mAppBar;
    private View mPostingUser;
    private AppBarAdapter appBarAdapter;
    /**
     * Starts true and only disabledPostingUser changes it. Nothing in this class sets it back, so
     * once it is disabled, populatePostingUser always hides the posting-user button.
     */
    private boolean isPostingUserEnabled = true;
    /**
     * Only the messenger case of componentLinking fills dummyIcon2 and dummyIcon3, with the bar's
     * gallery and mic views. Every other theme leaves them null after the reset at the start of
     * componentLinking. Only setImageStagedMode reads them, and only under the same messenger
     * check.
     */
    private ImageView dummyIcon2;
    private ImageView dummyIcon3;
    private MessagePostingUserPick messagePostingUserPick;
    /**
     * Read once in the constructor, so a later change to the chat view style preference does not
     * affect an existing manager. A new manager is needed to switch bar styles.
     */
    private final String currentTheme;

    /**
     * The context must be an Activity, because it is cast to one here and again in
     * setUpBottomBlurView; any other context throws ClassCastException. rootView is the activity's
     * R.id.root view, which setUpBottomBlurView later uses as the blur source.
     */
    public MemeiBottomBarManager(Context runningContext) {
        this.runningContext = runningContext;
        // Any stored value other than the six exact strings in the switches falls to the default
        // case and gets AppleChatBottomBar. That includes this default,
        // "CONVERSATION_IPHONE_STYLE".
        currentTheme = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
        rootView = ((Activity) runningContext).findViewById(R.id.root);
    }

    /**
     * Re-runs initComponent on the bar that setBottomBar already made, without creating a new one.
     * It must come after setBottomBar, or this theme's bar field is still null.
     */
    public void reInitialize(String chatThreadName, String chatGroupName, AppleChatBottomBar.BottomBarEvents bottomBarEvents) {
        switch (currentTheme) {
            case "CONVERSATION_TWITTER_STYLE":
                twitterChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messegerChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            case "CONVERSATION_STORY_STYLE":
                storyChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                break;
            default:
                memeiChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
        }
    }

    /**
     * Creates a fresh bar for currentTheme and gives it full-width, content-height FrameLayout
     * params. It then initialises the bar with the thread name, group name and event callbacks,
     * and returns it for the caller to attach. The stored bar field is replaced, so
     * componentLinking must run again afterwards to point the shared fields at the new bar's
     * views.
     */
    public View setBottomBar(String chatThreadName, String chatGroupName, AppleChatBottomBar.BottomBarEvents bottomBarEvents) {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (currentTheme) {
            case "CONVERSATION_MESSENGER_STYLE": {
                messegerChatBottomBar = new MessegerChatBottomBar(runningContext, null);
                messegerChatBottomBar.setLayoutParams(frameParams);
                messegerChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return messegerChatBottomBar;
            }
            case "CONVERSATION_WHATSAPP_IOS_STYLE": {
                whatsappIOSChatBottomBar = new WhatsappIOSChatBottomBar(runningContext, null);
                whatsappIOSChatBottomBar.setLayoutParams(frameParams);
                whatsappIOSChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return whatsappIOSChatBottomBar;
            }
            case "CONVERSATION_WHATSAPP_STYLE": {
                whatsappChatBottomBar = new WhatsappChatBottomBar(runningContext, null);
                whatsappChatBottomBar.setLayoutParams(frameParams);
                whatsappChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return whatsappChatBottomBar;
            }
            case "CONVERSATION_INSTAGRAM_STYLE": {
                instagramChatBottomBar = new InstagramChatBottomBar(runningContext, null);
                instagramChatBottomBar.setLayoutParams(frameParams);
                instagramChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return instagramChatBottomBar;
            }
            case "CONVERSATION_TWITTER_STYLE": {
                twitterChatBottomBar = new TwitterChatBottomBar(runningContext, null);
                twitterChatBottomBar.setLayoutParams(frameParams);
                twitterChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return twitterChatBottomBar;
            }
            case "CONVERSATION_STORY_STYLE": {
                storyChatBottomBar = new StoryChatBottomBar(runningContext, null);
                storyChatBottomBar.setLayoutParams(frameParams);
                storyChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return storyChatBottomBar;
            }
            default: {
                memeiChatBottomBar = new AppleChatBottomBar(runningContext, null);
                memeiChatBottomBar.setLayoutParams(frameParams);
                memeiChatBottomBar.initComponent(chatThreadName, chatGroupName, bottomBarEvents);
                return memeiChatBottomBar;
            }
        }
    }

    /**
     * Copies the active bar's child views into the shared fields, with one case per theme that
     * mirrors setBottomBar, then calls setUpAppBar. It requires setBottomBar first, because each
     * case dereferences that theme's bar field.
     */
    public void componentLinking() {
        // Cleared first so a repeated call never keeps icon views from an earlier bar; only the
        // messenger case sets them again.
        dummyIcon2 = null;
        dummyIcon3 = null;
        switch (currentTheme) {
            case "CONVERSATION_MESSENGER_STYLE": {
                selectedSound = messegerChatBottomBar.selectedAudio;
                messageText = messegerChatBottomBar.messageText;
                sendStickerBtn = messegerChatBottomBar.sendStickerBtn;
                viewLine = messegerChatBottomBar.viewline;
                lengthyMsgBtn = messegerChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = messegerChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = messegerChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = messegerChatBottomBar.bottomBulkActionLayout;
                startVideo = messegerChatBottomBar.startVideo;
                bottomBlurView = messegerChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = messegerChatBottomBar.photo_chat_recycler;
                selectedSticker = messegerChatBottomBar.selectedSticker;
                dummyIcon2 = messegerChatBottomBar.gallery;
                dummyIcon3 = messegerChatBottomBar.mic;
                mAppBar = messegerChatBottomBar.mAppBar;
                mPostingUser = messegerChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = messegerChatBottomBar.postingUserPick;
                break;
            }
            case "CONVERSATION_WHATSAPP_IOS_STYLE": {
                selectedSound = whatsappIOSChatBottomBar.selectedAudio;
                messageText = whatsappIOSChatBottomBar.messageText;
                sendStickerBtn = whatsappIOSChatBottomBar.sendStickerBtn;
                viewLine = whatsappIOSChatBottomBar.viewline;
                lengthyMsgBtn = whatsappIOSChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = whatsappIOSChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = whatsappIOSChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = whatsappIOSChatBottomBar.bottomBulkActionLayout;
                startVideo = whatsappIOSChatBottomBar.startVideo;
                bottomBlurView = whatsappIOSChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = whatsappIOSChatBottomBar.photo_chat_recycler;
                selectedSticker = whatsappIOSChatBottomBar.selectedSticker;
                mAppBar = whatsappIOSChatBottomBar.mAppBar;
                mPostingUser = whatsappIOSChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = whatsappIOSChatBottomBar.postingUserPick;
                break;
            }
            case "CONVERSATION_WHATSAPP_STYLE": {
                selectedSound = whatsappChatBottomBar.selectedAudio;
                messageText = whatsappChatBottomBar.messageText;
                sendStickerBtn = whatsappChatBottomBar.sendStickerBtn;
                viewLine = whatsappChatBottomBar.viewline;
                lengthyMsgBtn = whatsappChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = whatsappChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = whatsappChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = whatsappChatBottomBar.bottomBulkActionLayout;
                startVideo = whatsappChatBottomBar.startVideo;
                bottomBlurView = whatsappChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = whatsappChatBottomBar.photo_chat_recycler;
                selectedSticker = whatsappChatBottomBar.selectedSticker;
                mAppBar = whatsappChatBottomBar.mAppBar;
                mPostingUser = whatsappChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = whatsappChatBottomBar.postingUserPick;
                break;
            }
            case "CONVERSATION_INSTAGRAM_STYLE": {
                selectedSound = instagramChatBottomBar.selectedAudio;
                messageText = instagramChatBottomBar.messageText;
                sendStickerBtn = instagramChatBottomBar.sendStickerBtn;
                viewLine = instagramChatBottomBar.viewline;
                lengthyMsgBtn = instagramChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = instagramChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = instagramChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = instagramChatBottomBar.bottomBulkActionLayout;
                startVideo = instagramChatBottomBar.startVideo;
                bottomBlurView = instagramChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = instagramChatBottomBar.photo_chat_recycler;
                selectedSticker = instagramChatBottomBar.selectedSticker;
                mAppBar = instagramChatBottomBar.mAppBar;
                mPostingUser = instagramChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = instagramChatBottomBar.postingUserPick;
                break;
            }
            case "CONVERSATION_TWITTER_STYLE": {
                selectedSound = twitterChatBottomBar.selectedAudio;
                messageText = twitterChatBottomBar.messageText;
                sendStickerBtn = twitterChatBottomBar.sendStickerBtn;
                viewLine = twitterChatBottomBar.viewline;
                lengthyMsgBtn = twitterChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = twitterChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = twitterChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = twitterChatBottomBar.bottomBulkActionLayout;
                startVideo = twitterChatBottomBar.startVideo;
                bottomBlurView = twitterChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = twitterChatBottomBar.photo_chat_recycler;
                selectedSticker = twitterChatBottomBar.selectedSticker;
                mAppBar = twitterChatBottomBar.mAppBar;
                mPostingUser = twitterChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = twitterChatBottomBar.postingUserPick;

                break;
            }
            // The story bar assigns neither sendStickerBtn nor mAppBar, so both keep whatever they
            // held before, which is null on a new manager. setStickerBtnVisibility, setUILock and
            // setAppBarVisibility check for null, and the app-bar setup returns early when
            // ThemeUtils.isStoryTheme() is true.
            case "CONVERSATION_STORY_STYLE": {
                selectedSound = storyChatBottomBar.selectedAudio;
                messageText = storyChatBottomBar.messageText;
                viewLine = storyChatBottomBar.viewline;
                lengthyMsgBtn = storyChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = storyChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = storyChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = storyChatBottomBar.bottomBulkActionLayout;
                startVideo = storyChatBottomBar.startVideo;
                bottomBlurView = storyChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = storyChatBottomBar.photo_chat_recycler;
                selectedSticker = storyChatBottomBar.selectedSticker;
                mPostingUser = storyChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = storyChatBottomBar.postingUserPick;
                break;
            }
            // Handles AppleChatBottomBar, which setBottomBar creates for any theme string that no
            // other case matches.
            default: {
                selectedSound = memeiChatBottomBar.selectedAudio;
                messageText = memeiChatBottomBar.messageText;
                sendStickerBtn = memeiChatBottomBar.sendStickerBtn;
                viewLine = memeiChatBottomBar.viewline;
                lengthyMsgBtn = memeiChatBottomBar.lengthyMsgBtn;
                sendMessageBtn = memeiChatBottomBar.sendMessageBtn;
                bottomMsgActionLayout = memeiChatBottomBar.bottomMsgActionLayout;
                bottomBulkActionLayout = memeiChatBottomBar.bottomBulkActionLayout;
                startVideo = memeiChatBottomBar.startVideo;
                bottomBlurView = memeiChatBottomBar.bottomBlurView;
                stagedPhotosRecycler = memeiChatBottomBar.photo_chat_recycler;
                selectedSticker = memeiChatBottomBar.selectedSticker;
                mAppBar = memeiChatBottomBar.mAppBar;
                mPostingUser = memeiChatBottomBar.defaultSenderPickBtn;
                messagePostingUserPick = memeiChatBottomBar.postingUserPick;
                break;
            }
        }
        // Runs on every componentLinking call, so each call gives mAppBar a new AppBarAdapter and
        // a new layout manager.
        setUpAppBar();
    }

    /**
     * Passes the value as-is to the active bar's setAlpha; nothing here scales or clamps it. The
     * caller must supply whatever that bar's setAlpha expects.
     */
    public void setAlpha(float currentY) {
        switch (currentTheme) {
            case "CONVERSATION_MESSENGER_STYLE": {
                messegerChatBottomBar.setAlpha(currentY);
                break;
            }
            case "CONVERSATION_WHATSAPP_IOS_STYLE": {
                whatsappIOSChatBottomBar.setAlpha(currentY);
                break;
            }
            case "CONVERSATION_WHATSAPP_STYLE": {
                whatsappChatBottomBar.setAlpha(currentY);
                break;
            }
            case "CONVERSATION_INSTAGRAM_STYLE": {
                instagramChatBottomBar.setAlpha(currentY);
                break;
            }
            case "CONVERSATION_TWITTER_STYLE": {
                twitterChatBottomBar.setAlpha(currentY);

                break;
            }
            case "CONVERSATION_STORY_STYLE": {
                storyChatBottomBar.setAlpha(currentY);
                break;
            }
            default: {
                memeiChatBottomBar.setAlpha(currentY);
                break;
            }
        }
    }

    /**
     * Delegates to the active bar's own setSendButton, unlike setSendBtnEnabled, which only
     * touches the linked send view. The staging methods below call this with true when something
     * is staged and with false when it is cleared.
     */
    public void toggleSendButton(boolean isOpen) {
        switch (currentTheme) {
            case "CONVERSATION_MESSENGER_STYLE": {
                messegerChatBottomBar.setSendButton(isOpen);
                break;
            }
            case "CONVERSATION_WHATSAPP_IOS_STYLE": {
                whatsappIOSChatBottomBar.setSendButton(isOpen);
                break;
            }
            case "CONVERSATION_WHATSAPP_STYLE": {
                whatsappChatBottomBar.setSendButton(isOpen);
                break;
            }
            case "CONVERSATION_INSTAGRAM_STYLE": {
                instagramChatBottomBar.setSendButton(isOpen);
                break;
            }
            case "CONVERSATION_TWITTER_STYLE": {
                twitterChatBottomBar.setSendButton(isOpen);
                break;
            }
            case "CONVERSATION_STORY_STYLE": {
                storyChatBottomBar.setSendButton(isOpen);
                break;
            }
            default: {
                memeiChatBottomBar.setSendButton(isOpen);
                break;
            }
        }
    }

    /**
     * Only changes the enabled state of the linked send view. It needs componentLinking first, or
     * sendMessageBtn is null.
     */
    public void setSendBtnEnabled(boolean isOpen) {
        sendMessageBtn.setEnabled(isOpen);
    }


    /**
     * Locks or unlocks the text field, the sticker button and the send button together; toLock
     * true disables all three. In the story theme the sticker button is null and is skipped.
     */
    public void setUILock(boolean toLock) {
        messageText.setEnabled(!toLock);
        if (sendStickerBtn != null) {
            sendStickerBtn.setEnabled(!toLock);
        }
        sendMessageBtn.setEnabled(!toLock);
    }

    public void setUpBottomBlurView() {
        // The decor view's background is passed as the frame clear drawable, which BlurView draws
        // beneath rootView's content before blurring it.
        Drawable windowsBackground = ((Activity) runningContext).getWindow().getDecorView().getBackground();
        // Blurs rootView's content behind the bar using RenderScriptBlur at radius 10. It needs
        // componentLinking first so that bottomBlurView is set, and the cast again requires an
        // Activity context.
        bottomBlurView.setupWith(rootView)
                .setFrameClearDrawable(windowsBackground)
                .setBlurAlgorithm(new RenderScriptBlur(runningContext))
                .setBlurRadius(10f)
                .setHasFixedTransformationMatrix(true);
    }

    public void setBlurViewVisibility(int visibility) {
        bottomBlurView.setVisibility(visibility);
    }

    /**
     * The cast throws ClassCastException if the blur view's layout params are not
     * FrameLayout.LayoutParams.
     */
    public FrameLayout.LayoutParams getBlurViewLayoutParams() {
        return (FrameLayout.LayoutParams) bottomBlurView.getLayoutParams();
    }

    public RecyclerView getStagedListRecycler() {
        return stagedPhotosRecycler;
    }

    /**
     * Shows or hides the staged-photo list and the divider line together. GONE takes both out of
     * the layout, not just out of sight.
     */
    public void setStagedListVisibility(boolean toOpen) {
        stagedPhotosRecycler.setVisibility(toOpen ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(toOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the posting-user button only while posting user is enabled and the CHAT_POSTING_USER
     * preference is true; the preference defaults to true when unset. For example, enabled with
     * the preference unset gives VISIBLE. After disabledPostingUser it gives GONE whatever the
     * preference says.
     */
    public void populatePostingUser() {
        if (isPostingUserEnabled) {
            boolean shouldShow = Prefs.getBoolean(SharedPreferences.CHAT_POSTING_USER, true);
            mPostingUser.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        } else {
            mPostingUser.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button at once and records the disabled state for later populatePostingUser calls.
     * It also passes setPostingUserEnabled(false) to the active bar, so the manager and the bar
     * agree.
     */
    public void disabledPostingUser() {
        isPostingUserEnabled = false;
        mPostingUser.setVisibility(View.GONE);
        switch (currentTheme) {
            case "CONVERSATION_MESSENGER_STYLE": {
                messegerChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            case "CONVERSATION_WHATSAPP_IOS_STYLE": {
                whatsappIOSChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            case "CONVERSATION_WHATSAPP_STYLE": {
                whatsappChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            case "CONVERSATION_INSTAGRAM_STYLE": {
                instagramChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            case "CONVERSATION_TWITTER_STYLE": {
                twitterChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            case "CONVERSATION_STORY_STYLE": {
                storyChatBottomBar.setPostingUserEnabled(false);
                break;
            }
            default: {
                memeiChatBottomBar.setPostingUserEnabled(false);
                break;
            }
        }
    }

    /**
     * Does nothing while mAppBar is unset, so setCreateVideoMode can call it under any theme.
     */
    public void setAppBarVisibility(boolean toShow) {
        if (mAppBar != null) {
            mAppBar.setVisibility(toShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the CHAT_APP_BAR preference, which defaults to false, to the app bar's visibility.
     * It also adjusts the message list's bottom margin to match. Story theme returns first, since
     * mAppBar is null there.
     */
    public void populateAppBar(RecyclerView list) {
        if (ThemeUtils.isStoryTheme()) {
            return;
        }
        boolean shouldShow = Prefs.getBoolean(SharedPreferences.CHAT_APP_BAR, false);
        mAppBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        try {
            // The cast expects the list's params to be RelativeLayout.LayoutParams. If it fails,
            // or anything else in the block throws, the empty catch skips the margin change and
            // the method still scrolls.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
            // When the app bar is shown, the bottom margin grows by 150 pixels from its current
            // value; for example, 20 becomes 170. When it is hidden, the margin is set to 0, not
            // restored to any earlier value.
            int bottomMargin = shouldShow ? params.bottomMargin + 150 : 0;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            list.setLayoutParams(params);
        } catch (Exception r) {

        }
        // Scrolls to the last item so the newest entry stays in view after the layout change. With
        // no adapter set, the scroll is skipped.
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter != null) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Gives mAppBar a horizontal, non-reversed LinearLayoutManager and a new AppBarAdapter.
     * componentLinking calls it once mAppBar has been linked.
     */
    public void setUpAppBar() {
        if (ThemeUtils.isStoryTheme()) {
            return;
        }
        appBarAdapter = new AppBarAdapter();
        mAppBar.setLayoutManager(new LinearLayoutManager(runningContext, LinearLayoutManager.HORIZONTAL, false));
        mAppBar.setAdapter(appBarAdapter);
    }

    /**
     * Swaps the normal message row for the bulk-action row. In bulk mode the message row is GONE
     * and the bulk row VISIBLE, and the reverse otherwise, so exactly one of the two is shown.
     */
    public void setBulkMessageActionVisibility(boolean inBulkActionMode) {
        bottomMsgActionLayout.setVisibility(inBulkActionMode ? View.GONE : View.VISIBLE);
        bottomBulkActionLayout.setVisibility(inBulkActionMode ? View.VISIBLE : View.GONE);
    }


    /**
     * Hides the message row and the app bar, and shows the start-video view. hideStartVideo only
     * hides that view again; setBulkMessageActionVisibility(false) makes the message row visible.
     */
    public void setCreateVideoMode() {
        bottomMsgActionLayout.setVisibility(View.GONE);
        startVideo.setVisibility(View.VISIBLE);
        setAppBarVisibility(false);
    }

    public void hideStartVideo() {
        startVideo.setVisibility(View.GONE);
    }


    public View getSendMessageBtn() {
        return sendMessageBtn;
    }

    public EmojiEditText getMessageTextView() {
        return messageText;
    }

    /**
     * Returns the current text as a String; messageText must already be linked by
     * componentLinking.
     */
    public String getMessageText() {
        return messageText.getText().toString();
    }

    public void setMessageText(String text) {
        messageText.setText(text);
    }

    /**
     * Enters photo-staging mode. It locks text entry, shows the divider, the send view and the
     * staged-photo list, and switches the bar's send button on. In the messenger theme it also
     * hides the sticker, gallery and mic icons, which are non-null only in that theme.
     */
    public void setImageStagedMode() {
        messageText.setEnabled(false);
        viewLine.setVisibility(View.VISIBLE);
        sendMessageBtn.setVisibility(View.VISIBLE);
        if (currentTheme.equals("CONVERSATION_MESSENGER_STYLE")) {
            setStickerBtnVisibility(View.GONE);
            dummyIcon2.setVisibility(View.GONE);
            dummyIcon3.setVisibility(View.GONE);
        }
        setStagedListVisibility(true);
        toggleSendButton(true);
    }

    /**
     * Leaves photo-staging mode. It re-enables and clears the text field, hides the divider and
     * the staged list, and shows the sticker button again where one exists. It then switches the
     * send button off and reapplies the posting-user rule.
     */
    public void revertImageStagedMode() {
        messageText.setEnabled(true);
        viewLine.setVisibility(View.GONE);
        getMessageTextView().setFocusable(true);
        // Clearing here drops any text that was left in the field while photos were staged.
        messageText.setText("");
        setStickerBtnVisibility(View.VISIBLE);
        toggleSendButton(false);
        setStagedListVisibility(false);
        populatePostingUser();
    }

    /**
     * drawable is a drawable resource id for setImageResource. The sticker preview, the divider
     * and the send state are all turned on together.
     */
    public void setStickerStagedMode(int drawable) {
        viewLine.setVisibility(View.VISIBLE);
        selectedSticker.setVisibility(View.VISIBLE);
        selectedSticker.setImageResource(drawable);
        toggleSendButton(true);
    }

    /**
     * Clearing the image matters because getStagedSticker reads it back; after this call, that
     * method returns null.
     */
    public void revertStickerStagedMode() {
        selectedSticker.setImageDrawable(null);
        selectedSticker.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        toggleSendButton(false);
    }

    /**
     * Returns whatever image the sticker preview holds, which is null once revertStickerStagedMode
     * has cleared it.
     */
    public Drawable getStagedSticker() {
        return selectedSticker.getDrawable();
    }

    /**
     * The file is handed to the audio preview before the preview is shown. getStagedAudio reads
     * the file back from that preview.
     */
    public void setAudioStageMode(File audio) {
        viewLine.setVisibility(View.VISIBLE);
        toggleSendButton(true);
        selectedSound.setAudio(audio);
        selectedSound.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the preview and the divider and turns the send button off. The preview's file is
     * not reset here.
     */
    public void revertAudioStagedMode() {
        selectedSound.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        toggleSendButton(false);
    }

    public File getStagedAudio() {
        return selectedSound.getFile();
    }

    // The story bottom bar has no sticker button
    private void setStickerBtnVisibility(int visibility) {
        if (sendStickerBtn != null) {
            sendStickerBtn.setVisibility(visibility);
        }
    }
}
