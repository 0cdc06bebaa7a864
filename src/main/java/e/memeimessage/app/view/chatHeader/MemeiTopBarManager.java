/*
 * Builds the chat header that matches the stored chat view style and then passes every header
 * action through to it. The style string is read from preferences once, in the constructor, and
 * each public method switches on that same value, so one instance always works with one kind of
 * bar; the default value and any unlisted string select AppleTopBar. setTopBar must run first,
 * because it is the only place a bar is created and stored; the other methods call through the
 * field for the current style, and that field is null until then. Conversation data is reshaped
 * here before it reaches the bar: setConversation filters users by the conversation's viewpoint,
 * and setSMSConversation converts an SMS thread into a conversation.
 */
package e.memeimessage.app.view.chatHeader;

import android.content.Context;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiSMSConversation;
import e.memeimessage.app.util.ConversationUtils;

import java.util.ArrayList;

public class MemeiTopBarManager {

    /**
     * setTopBar assigns only the field for the current style; the other fields stay null for the
     * life of this manager.
     */
    private StoryTopBar storyTopBar;
    private TwitterTopBar twitterTopBar;
    private MessengerTopBar messengerTopBar;
    private InstagramTopBar instagramTopBar;
    private WhatsappTopBar whatsappTopBar;
    private WhatsappIOSTopBar whatsappIOSTopBar;
    private AppleTopBar memeiTopBar;

    /**
     * Read once in the constructor, so later changes to the CHAT_VIEW_TYPE preference do not
     * affect an existing manager; a new manager is needed to pick up a different style.
     */
    private String currentTheme;
    private Context runningContext;

    public MemeiTopBarManager(Context context){
        this.runningContext = context;
        this.currentTheme = Prefs.getString(SharedPreferences.CHAT_VIEW_TYPE, "CONVERSATION_IPHONE_STYLE");
    }

    /**
     * Creates a new bar on each call and replaces any earlier bar in the field. It wires the given
     * callbacks through initComponents and returns the bar for the caller to add to its own
     * layout, since the bar is not attached here.
     */
    public View setTopBar(AppleTopBar.TopBarEvents topBarEvents){
        View view = null;
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                // Each bar is constructed with a null AttributeSet, so it takes no XML attributes
                // and relies only on its inflated layout.
                twitterTopBar = new TwitterTopBar(runningContext, null);
                twitterTopBar.initComponents(topBarEvents);
                view = twitterTopBar;
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar = new MessengerTopBar(runningContext, null);
                messengerTopBar.initComponents(topBarEvents);
                view = messengerTopBar;
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar = new StoryTopBar(runningContext, null);
                storyTopBar.initComponents(topBarEvents);
                view = storyTopBar;
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar = new InstagramTopBar(runningContext, null);
                instagramTopBar.initComponents(topBarEvents);
                view = instagramTopBar;
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar = new WhatsappTopBar(runningContext, null);
                whatsappTopBar.initComponents(topBarEvents);
                view = whatsappTopBar;
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar = new WhatsappIOSTopBar(runningContext, null);
                whatsappIOSTopBar.initComponents(topBarEvents);
                view = whatsappIOSTopBar;
                break;
            default:
                // Reached both for the stored default value and for any style string not listed
                // above.
                memeiTopBar = new AppleTopBar(runningContext, null);
                memeiTopBar.initComponents(topBarEvents);
                view = memeiTopBar;
                break;
        }
        return view;
    }

    /**
     * Switches the current bar between its normal header and its selection mode. Each bar keeps
     * that state itself, so this manager tracks nothing between calls.
     */
    public void toggleTopBar(){
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.toggleMode();
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.toggleMode();
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.toggleMode();
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.toggleMode();
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.toggleMode();
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.toggleMode();
                break;
            default:
                memeiTopBar.toggleMode();
                break;
        }
    }

    /**
     * Exposes the bar's badge view so callers can work with it directly, for example to animate or
     * position it.
     */
    public View getNotificationCountView(){
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                return twitterTopBar.getNotificationCountView();
            case "CONVERSATION_MESSENGER_STYLE":
                return messengerTopBar.getNotificationCountView();
            case "CONVERSATION_STORY_STYLE":
                return storyTopBar.getNotificationCountView();
            case "CONVERSATION_INSTAGRAM_STYLE":
                return instagramTopBar.getNotificationCountView();
            case "CONVERSATION_WHATSAPP_STYLE":
                return whatsappTopBar.getNotificationCountView();
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                return whatsappIOSTopBar.getNotificationCountView();
            default:
                return memeiTopBar.getNotificationCountView();
        }
    }

    /**
     * The count is passed through unchanged. MessengerTopBar, for one, treats null as a request to
     * show the count stored in preferences.
     */
    public void setNotificationCount(Integer count){
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.setNotification(count);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.setNotification(count);
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.setNotification(count);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.setNotification(count);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.setNotification(count);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.setNotification(count);
                break;
            default:
                memeiTopBar.setNotification(count);
                break;
        }
    }

    /**
     * The float is cast to int, which truncates toward zero (127.9 becomes 127). The bar then maps
     * that int to its own alpha values.
     */
    public void setAlpha(float alphaSet){
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.setViewAlpha((int) alphaSet);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.setViewAlpha((int) alphaSet);
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.setViewAlpha((int) alphaSet);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.setViewAlpha((int) alphaSet);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.setViewAlpha((int) alphaSet);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.setViewAlpha((int) alphaSet);
                break;
            default:
                memeiTopBar.setViewAlpha((int) alphaSet);
                break;
        }
    }

    /**
     * Decides whose avatars the header shows, then hands the conversation and that list to the
     * bar. conversation.getViewPointUserId() must not be null, because equals is called on it.
     */
    public void setConversation(final MemeiConversation conversation, final ArrayList<MemeiConvUser> users, Boolean localAvatar, final ConversationUtils.TopBarAvatarNavEvents avatarNavEvents){
        String viewpointUserId = conversation.getViewPointUserId();
        ArrayList<MemeiConvUser> usersToAvatar = new ArrayList<MemeiConvUser>();

        // When the conversation is viewed as another participant, that participant is dropped and
        // the session user is appended. Example: users A, B, C with viewpoint B produce avatars A,
        // C, me.
        if(!viewpointUserId.equals("me")){
            for(MemeiConvUser user: users){
                if(!user.getId().equals(viewpointUserId)){
                    usersToAvatar.add(user);
                }
            }
            // The session user is built from preferences, falling back to the default name when
            // none is stored; the avatar URL may be null, and the bars then use their name-or-icon
            // fallbacks.
            MemeiConvUser sessionUser = new MemeiConvUser("me",Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, "My User"));
            sessionUser.setProfileURL(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            usersToAvatar.add(sessionUser);
        }else {
            // The viewpoint is "me", so every user passed in is shown, in the given order.
            usersToAvatar.addAll(users);
        }

        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                twitterTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                messengerTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
            // The story bar takes no avatar callbacks and has no separate avatar call, so
            // localAvatar has no effect for this style.
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.setConversation(conversation, usersToAvatar);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                instagramTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                whatsappTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                whatsappIOSTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
            default:
                memeiTopBar.setConversation(conversation, usersToAvatar, avatarNavEvents);
                memeiTopBar.setAvatar(usersToAvatar, this.runningContext, localAvatar);
                break;
        }
    }

    /**
     * Adapts an SMS thread to the MemeiConversation shape the bars expect. Only the title, group
     * flag and SMS type are set on the new conversation.
     */
    public void setSMSConversation(final MemeiSMSConversation sms, final ArrayList<MemeiConvUser> users, final ArrayList<MemeiConvUser> smsUsers, final ConversationUtils.TopBarAvatarNavEvents avatarNavEvents){
        MemeiConversation conversation = new MemeiConversation();
        conversation.setName(sms.getTitle());
        conversation.setGrouped(sms.isGroupSMS());
        conversation.setType(Conversation.CONVERSATION_TYPE_SMS);
        // SMS-specific users are used when there is at least one; otherwise the general list is
        // used. smsUsers must be non-null, and this path does no viewpoint filtering.
        ArrayList<MemeiConvUser> finalUsers = smsUsers.size() > 0? smsUsers: users;

        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                // SMS avatars always go through the local-picture path, whereas in setConversation
                // the caller chooses.
                twitterTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                messengerTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.setConversation(conversation, finalUsers);
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                instagramTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                whatsappTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                whatsappIOSTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
            default:
                memeiTopBar.setConversation(conversation, finalUsers, avatarNavEvents);
                memeiTopBar.setAvatar(finalUsers, this.runningContext, true);
                break;
        }
    }

    /**
     * Asks the current bar to hide the controls that do not apply in help mode; each bar decides
     * which controls those are.
     */
    public void setHelpMode(){
        switch (this.currentTheme){
            case "CONVERSATION_TWITTER_STYLE":
                twitterTopBar.setHelpMode();
                break;
            case "CONVERSATION_MESSENGER_STYLE":
                messengerTopBar.setHelpMode();
                break;
            case "CONVERSATION_STORY_STYLE":
                storyTopBar.setHelpMode();
                break;
            case "CONVERSATION_INSTAGRAM_STYLE":
                instagramTopBar.setHelpMode();
                break;
            case "CONVERSATION_WHATSAPP_STYLE":
                whatsappTopBar.setHelpMode();
                break;
            case "CONVERSATION_WHATSAPP_IOS_STYLE":
                whatsappIOSTopBar.setHelpMode();
                break;
            default:
                memeiTopBar.setHelpMode();
                break;
        }
    }
}
