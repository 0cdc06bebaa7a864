/*
 * Drives a chat header inflated from the component_chat_header_whatsapp layout, with a normal
 * state (back, options, avatar, title, badge, call, attachments) and a bulk-selection state that
 * shows only select-all and cancel. After construction, which inflates and binds the children, the
 * host calls initComponents to hook clicks to AppleTopBar.TopBarEvents, then setConversation and
 * setAvatar to fill in the content. toggleMode treats the options icon's visibility as the current
 * mode and saves the badge's visibility in a field across the switch. setViewAlpha fades the bar
 * by scroll percentage.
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

public class WhatsappTopBar extends FrameLayout {

    @BindView(R.id.component_chat_header_cancel)
    TextView exitBulkMode;

    @BindView(R.id.component_chat_header_select_all)
    TextView chatSelectAll;

    /**
     * Options icon whose visibility is also the mode flag for toggleMode: GONE means bulk
     * selection is on screen.
     */
    @BindView(R.id.component_chat_header_options)
    ImageView info;

    @BindView(R.id.component_chat_header_back)
    ImageView back;

    @BindView(R.id.component_chat_header_avatar_layout)
    FrameLayout profileImages;

    /**
     * Unread badge, shown or hidden by setNotification and saved and restored by toggleMode around
     * bulk mode.
     */
    @BindView(R.id.component_chat_header_notification)
    TextView notification;

    // Badge visibility before bulk mode hid it, restored when bulk mode ends.
    private boolean notificationWasVisible = true;

    /**
     * Title view; the call click sends its current text as the name.
     */
    @BindView(R.id.component_chat_header_name)
    EmojiTextView convName;

    @BindView(R.id.chat_header_whatsapp_attachments)
    ImageView attachments;

    @BindView(R.id.chat_header_whatsapp_call)
    ImageView call;

    /**
     * setViewAlpha fades only this toolbar's background drawable, not the toolbar view itself.
     */
    @BindView(R.id.chat_header_layout)
    Toolbar toolbarLayout;

    public WhatsappTopBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // The layout is inflated into this view as parent; this has to happen before
        // ButterKnife.bind, or the ids to bind would not be found.
        inflate(context, R.layout.component_chat_header_whatsapp, this);
        ButterKnife.bind(this);
    }

    /**
     * Until this runs, no control reacts to clicks. Each setOnClickListener replaces the previous
     * listener, so calling this again routes clicks to the new callbacks only.
     */
    public void initComponents(AppleTopBar.TopBarEvents topBarEvents) {

        back.setOnClickListener(v -> topBarEvents.onGoBack());
        info.setOnClickListener(v -> topBarEvents.onActionMenu(info));

        // The host hears the cancel before the header returns to the normal state.
        exitBulkMode.setOnClickListener(v -> {
            topBarEvents.onCancel();
            this.toggleMode();
        });

        chatSelectAll.setOnClickListener(v -> topBarEvents.onSelectAll());

        call.setOnClickListener(v ->
        {
            // The host's onCall runs only when the external calling app is reported installed, and
            // it gets the title text and the click time in epoch milliseconds.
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
     * Sets the title and reloads the badge from stored preferences. A grouped chat shows its own
     * name, or a name built from the members when that name is empty. A one-to-one chat shows the
     * first user's name, or that user's phone number when the name is empty. A non-grouped chat
     * with no users keeps the conversation name set first.
     */
    public void setConversation(MemeiConversation conversation, ArrayList<MemeiConvUser> memeiConvUsers, ConversationUtils.TopBarAvatarNavEvents navEvents) {

        convName.setText(conversation.getName());
        // With null, setNotification falls back to the count kept in preferences.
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

        // Avatar taps navigate using the conversation and list captured here, until a later
        // setConversation replaces the listener.
        profileImages.setOnClickListener(v -> ConversationUtils.navigateToFromTopBarAvatar(getContext(), conversation, memeiConvUsers, navEvents));
    }

    /**
     * For null, the count comes from Prefs with default 0: 5 shows "5", while 0 or a missing entry
     * hides the badge and still sets its text to "0". A supplied value is always made visible,
     * including 0 or a negative number.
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
     * Exposes the badge view object, not its number.
     */
    public View getNotificationCountView() {
        return notification;
    }

    /**
     * Because toggleMode decides the mode from this icon's visibility, hiding it here makes the
     * next toggle take the branch that shows the normal controls.
     */
    public void setHelpMode() {
        info.setVisibility(GONE);
    }

    /**
     * Draws one picture, for the first user, into the emptied avatar area. When the list is empty
     * a placeholder user is added to the caller's own list before use.
     */
    public void setAvatar(ArrayList<MemeiConvUser> memeiConvUsers, Context mContext, boolean bitmapAvatar) {
        int containerId = 5000;
        RelativeLayout picContainer = new RelativeLayout(mContext);
        picContainer.setId(containerId);
        ArrayList<ViewMode> viewModes = new ArrayList<>();
        // Removing old children first means repeated calls leave exactly one picture.
        profileImages.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (memeiConvUsers.size() == 0) {
            memeiConvUsers.add(new MemeiConvUser(" "));
        }
        MemeiConvUser temp = memeiConvUsers.get(0);
        // No parent is passed to inflate, so the RelativeLayout params set below are the only ones
        // the view gets inside picContainer.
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

        // Order of choice: a profile URL (Picasso, or setLocalProfileAvatar when bitmapAvatar is
        // true); then, if both name and phone are empty, the default icon without an initial;
        // otherwise an initial is tried.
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
            // Name first, phone as fallback. For example, name "Ben" gives 'B', shown as an
            // initial over the default icon. An empty name with phone "0123" gives '0', not a
            // letter, so the initial is hidden and a plain icon is used.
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
     * Worked case: with info VISIBLE, active is false, so the badge state is recorded and only
     * select-all and cancel stay shown. With info GONE, active is true, so the normal controls
     * return and the badge reappears only if it was visible when bulk mode began.
     */
    public void toggleMode() {
        boolean active = info.getVisibility() == GONE;

        info.setVisibility(active ? VISIBLE : GONE);
        back.setVisibility(active ? VISIBLE : GONE);
        // The badge state is recorded only when entering bulk mode; on exit the badge is already
        // GONE and would erase the saved value.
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
     * One percentage drives everything faded: getBackgroundAlpha for the toolbar background, and
     * generateAlpha for back, badge, avatar, title, attachments and call. The options icon and the
     * bulk-mode controls are not faded.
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
