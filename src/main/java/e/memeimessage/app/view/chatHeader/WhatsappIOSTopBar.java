/*
 * Builds a chat header from the component_chat_header_whatsapp_ios layout. Its views have two
 * states: a normal state with back, options, avatar, name, badge, call and attachments, and a
 * bulk-selection state that shows only select-all and cancel. The constructor inflates and binds
 * the children. The host then calls initComponents to route clicks to AppleTopBar.TopBarEvents,
 * and setConversation and setAvatar to fill in the title, badge and picture. toggleMode switches
 * between the two states, using the options icon's visibility as its record of which state is
 * active. setViewAlpha fades the bar against a scroll percentage.
 */
package e.memeimessage.app.view.chatHeader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.ViewMode;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;

import java.util.ArrayList;

public class WhatsappIOSTopBar extends FrameLayout {

    @BindView(R.id.component_chat_header_cancel)
    TextView exitBulkMode;

    @BindView(R.id.component_chat_header_select_all)
    TextView chatSelectAll;

    /**
     * Options icon; toggleMode reads its visibility as the mode flag, with GONE meaning the
     * bulk-selection state is showing.
     */
    @BindView(R.id.component_chat_header_options)
    ImageView info;

    @BindView(R.id.component_chat_header_back)
    ImageView back;

    @BindView(R.id.component_chat_header_avatar_layout)
    FrameLayout profileImages;

    /**
     * Unread badge; setNotification decides its visibility, and toggleMode saves and restores that
     * visibility around bulk mode.
     */
    @BindView(R.id.component_chat_header_notification)
    TextView notification;

    // Badge visibility before bulk mode hid it, restored when bulk mode ends.
    private boolean notificationWasVisible = true;

    /**
     * Conversation title; the call button passes whatever text this view holds at the moment of
     * the click.
     */
    @BindView(R.id.component_chat_header_name)
    EmojiTextView convName;

    @BindView(R.id.chat_header_whatsapp_attachments)
    ImageView attachments;

    @BindView(R.id.chat_header_whatsapp_call)
    ImageView call;

    /**
     * Only this toolbar's background drawable is faded, in setViewAlpha; its own view alpha is
     * left alone.
     */
    @BindView(R.id.chat_header_layout)
    Toolbar toolbarLayout;


    public WhatsappIOSTopBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Inflates with this FrameLayout as parent, and must run before ButterKnife.bind so that
        // the bound ids exist in the hierarchy.
        inflate(context, R.layout.component_chat_header_whatsapp_ios, this);
        ButterKnife.bind(this);
    }

    /**
     * Wires every control to the host's callbacks; until this runs the buttons have no listeners.
     * setOnClickListener replaces any earlier listener, so a second call swaps in the new
     * callbacks instead of adding to them.
     */
    public void initComponents(AppleTopBar.TopBarEvents topBarEvents) {

        back.setOnClickListener(v -> topBarEvents.onGoBack());
        info.setOnClickListener(v -> topBarEvents.onActionMenu(info));

        // Notify the host first, then flip back to the normal state so the cancel and select-all
        // controls hide again.
        exitBulkMode.setOnClickListener(v -> {
            topBarEvents.onCancel();
            this.toggleMode();
        });

        chatSelectAll.setOnClickListener(v -> topBarEvents.onSelectAll());

        call.setOnClickListener(v ->
        {
            // The call is forwarded only when the external calling app is reported installed; the
            // host then gets the displayed title and the click time in epoch milliseconds.
            ExternalCommunicationUtils.verifyTransmission("com.memicall.app", "MemiCall", new ExternalCommunicationUtils.ExAppTransportListener() {
                @Override
                public void appInstalled() {
                    topBarEvents.onCall(convName.getText().toString(), System.currentTimeMillis());
                }

                @Override
                public void notInstalled() {
                }
            });

        });

    }

    /**
     * Sets the title and reloads the badge from stored preferences. Grouped chats keep the
     * conversation name, or use a name built from the members when that name is empty. One-to-one
     * chats use the first user's name, or the phone number when the name is empty. A non-grouped
     * conversation with an empty user list keeps the name set on the first line.
     */
    public void setConversation(MemeiConversation conversation, ArrayList<MemeiConvUser> memeiConvUsers, ConversationUtils.TopBarAvatarNavEvents navEvents) {

        convName.setText(conversation.getName());
        // Null tells setNotification to read the stored count rather than take a supplied one.
        setNotification(null);

        if (conversation.isGrouped()) {
            if (TextUtils.isEmpty(conversation.getName())) {
                convName.setText(ConversationUtils.generateConversationName(memeiConvUsers));
            } else
                convName.setText(conversation.getName());
        } else if (memeiConvUsers.size() > 0) {

            MemeiConvUser temp = memeiConvUsers.get(0);
            convName.setText(TextUtils.isEmpty(temp.getName()) ? temp.getPhoneNumber() : temp.getName());
        }

        // The listener captures this conversation and list, so avatar taps keep going to this chat
        // until setConversation is called again.
        profileImages.setOnClickListener(v -> ConversationUtils.navigateToFromTopBarAvatar(getContext(), conversation, memeiConvUsers, navEvents));

    }

    /**
     * Null reads the stored count from Prefs with default 0: a stored 3 gives a visible "3", while
     * 0 or no entry hides the badge, though its text still becomes "0". A non-null value is always
     * shown, even 0 or a negative number.
     */
    public void setNotification(Integer newNotification) {

        if (newNotification == null) {
            int notificationsLocal = Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0);

            if (notificationsLocal > 0)
                this.notification.setVisibility(View.VISIBLE);
            else
                this.notification.setVisibility(View.GONE);

            this.notification.setText(notificationsLocal + "");
        } else {
            this.notification.setVisibility(VISIBLE);
            this.notification.setText(newNotification + "");
        }
    }

    /**
     * Hands out the badge view itself rather than its count, so callers act on the view directly.
     */
    public View getNotificationCountView() {
        return notification;
    }

    /**
     * Hiding the options icon also makes the next toggleMode call treat the header as being in
     * bulk mode, because toggleMode keys off this icon's visibility.
     */
    public void setHelpMode() {
        info.setVisibility(GONE);
    }

    /**
     * Replaces the avatar area with one picture for the first user. An empty list gets a
     * placeholder user appended, so the caller's list is changed and grows by one.
     */
    public void setAvatar(ArrayList<MemeiConvUser> memeiConvUsers, Context mContext, boolean bitmapAvatar) {
        int containerId = 5000;
        RelativeLayout picContainer = new RelativeLayout(mContext);
        picContainer.setId(containerId);
        ArrayList<ViewMode> viewModes = new ArrayList<>();
        // Clearing first keeps repeated calls from stacking pictures on top of each other.
        profileImages.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (memeiConvUsers.size() == 0) {
            memeiConvUsers.add(new MemeiConvUser(" "));
        }
        MemeiConvUser temp = memeiConvUsers.get(0);
        // Inflated with no parent, so layout params are set by hand below; they are RelativeLayout
        // params because the view goes into picContainer.
        View view = inflater.inflate(R.layout.profile_layout_messenger, null, false);
        RoundedImageView circularImageView = view.findViewById(R.id.user_pic);
        circularImageView.setBackground(mContext.getDrawable(R.drawable.ic_user2));
        circularImageView.setBorderColor(Color.parseColor("#000000"));
        circularImageView.setBorderWidth(R.dimen.dimens_zero);
        TextView initial = view.findViewById(R.id.initial);
        ViewMode viewMode = new ViewMode();
        viewMode.setImageid(String.valueOf(0));
        viewMode.setTextid(String.valueOf(0));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);

        // A profile URL wins: Picasso loads it remotely, or setLocalProfileAvatar loads it when
        // bitmapAvatar is true. With neither a name nor a phone number, the default icon is shown
        // with no initial.
        if (!TextUtils.isEmpty(temp.getProfileURL())) {
            if (!bitmapAvatar) {
                Picasso.get().load(temp.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(circularImageView);
            } else {
                ConversationUtils.setLocalProfileAvatar(circularImageView, temp.getProfileURL(), mContext.getApplicationContext());
            }
            initial.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(temp.getName()) && TextUtils.isEmpty(temp.getPhoneNumber())) {
            Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(circularImageView);
            initial.setVisibility(View.GONE);
        } else {
            // Takes the first character of the name, or of the phone number when the name is
            // empty. For example, name "Ana" gives 'A', drawn over the default icon. An empty name
            // with phone "5551234" gives '5', which is not a letter, so a plain icon is shown with
            // no initial.
            final char firstCharacter = (TextUtils.isEmpty(temp.getName()) ? temp.getPhoneNumber().charAt(0) : temp.getName().charAt(0));
            if (Character.isLetter(firstCharacter)) {
                Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(circularImageView);
                initial.setVisibility(View.VISIBLE);
                initial.setText(firstCharacter + "");
            } else {
                initial.setVisibility(View.GONE);
                circularImageView.setImageDrawable(circularImageView.getContext().getDrawable(R.drawable.ic_user_21));
            }
        }

        viewModes.add(viewMode);
        picContainer.addView(view);
        profileImages.addView(picContainer);
    }

    /**
     * Example: in the normal state info is VISIBLE, so active is false. The badge's visibility is
     * saved and everything except select-all and cancel is hidden. On the next call info is GONE,
     * so active is true and the views come back, with the badge shown only if it was visible
     * before.
     */
    public void toggleMode() {
        boolean active = info.getVisibility() == GONE;

        info.setVisibility(active ? VISIBLE : GONE);
        back.setVisibility(active ? VISIBLE : GONE);
        // Saving only on the way into bulk mode matters, because on the way out the badge is
        // already GONE and would overwrite the saved state.
        if (!active)
            notificationWasVisible = notification.getVisibility() == VISIBLE;
        notification.setVisibility(active && notificationWasVisible ? VISIBLE : GONE);
        call.setVisibility(active ? VISIBLE : GONE);
        attachments.setVisibility(active ? VISIBLE : GONE);
        profileImages.setVisibility(active ? VISIBLE : GONE);
        convName.setVisibility(active ? VISIBLE : GONE);

        chatSelectAll.setVisibility(active ? GONE : VISIBLE);
        exitBulkMode.setVisibility(active ? GONE : VISIBLE);
    }

    /**
     * Applies one scroll percentage to every faded part: the toolbar background gets
     * ConversationUtils.getBackgroundAlpha's value, and each listed child gets generateAlpha's.
     * The options icon and the bulk-mode controls are not faded.
     */
    public void setViewAlpha(int travelledPercentage) {

        toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(travelledPercentage));
        back.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));
        notification.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));
        profileImages.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));
        convName.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));
        attachments.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));
        call.setAlpha(ConversationUtils.generateAlpha(travelledPercentage));

    }
}
