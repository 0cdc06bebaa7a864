/*
 * Chat header view, inflated from a layout, that forwards button taps to a TopBarEvents listener
 * and shows the conversation title, an unread badge and overlapping avatars. Callers create it
 * from XML, call initComponents to wire the listener, then call setConversation and setAvatar to
 * fill it in; setNotification, toggleMode, setHelpMode and setViewAlpha adjust it afterwards.
 * toggleMode switches between the normal controls and a bulk-selection pair (select all, cancel),
 * and reads the current mode from the info button's visibility rather than from a field. When no
 * number is passed, the badge count comes from the CONVERSATION_NOTIFICATIONS preference.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.shashank.sony.fancytoastlib.FancyToast;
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

public class AppleTopBar extends FrameLayout {

    /**
     * setAvatar empties and refills this container, and setConversation routes a tap on it to
     * avatar navigation.
     */
    @BindView(R.id.component_chat_header_avatar_layout)
    FrameLayout profileImages;

    @BindView(R.id.component_chat_header_back)
    ImageView back;

    /**
     * Action-menu button; toggleMode also reads its visibility as the mode flag.
     */
    @BindView(R.id.component_chat_header_options)
    ImageView info;

    @BindView(R.id.component_chat_header_name)
    EmojiTextView convName;

    @BindView(R.id.component_chat_header_notification)
    TextView notification;

    @BindView(R.id.component_chat_header_select_all)
    TextView chatSelectAll;

    @BindView(R.id.component_chat_header_cancel)
    TextView exitBulkMode;

    @BindView(R.id.chat_header_layout)
    Toolbar toolbarLayout;

    /**
     * Call button; a tap first checks that the companion calling app is installed.
     */
    @BindView(R.id.chat_header_call)
    ImageView call;


    /**
     * Only the two-argument inflation constructor is declared, so the view is created from layout
     * XML or with this signature.
     */
    public AppleTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation has to come before binding, because ButterKnife looks the bound ids up in the
        // tree this call adds.
        inflate(context, R.layout.component_chat_header, this);
        ButterKnife.bind(this);

    }


    /**
     * No button responds until this runs, since every click listener is set here, and each
     * listener keeps a reference to topBarEvents.
     */
    public void initComponents(TopBarEvents topBarEvents) {
        back.setOnClickListener(view -> topBarEvents.onGoBack());
        info.setOnClickListener(view -> topBarEvents.onActionMenu(view));
        // Cancel first reports to the listener, then flips the bar out of bulk mode through
        // toggleMode.
        exitBulkMode.setOnClickListener(view -> {
            topBarEvents.onCancel();
            toggleMode();
        });
        chatSelectAll.setOnClickListener(view -> {
            topBarEvents.onSelectAll();
        });
        // Asks ExternalCommunicationUtils whether the app with this package id is installed. Only
        // then does onCall get the displayed title and the tap time in epoch milliseconds;
        // otherwise a warning toast is shown.
        call.setOnClickListener(view -> ExternalCommunicationUtils.verifyTransmission(
                "com.memicall.app",
                "MemiCall",
                new ExternalCommunicationUtils.ExAppTransportListener() {
                    @Override
                    public void appInstalled() {
                        topBarEvents.onCall(convName.getText().toString(), System.currentTimeMillis());
                    }

                    @Override
                    public void notInstalled() {
                        FancyToast.makeText(getContext(), "MemiCall\nis needed for this action.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                    }
                }


        ));
    }


    /**
     * The title starts as the conversation name and is then replaced. A group with an empty name
     * gets a name built from its users, and a one-to-one chat shows the first user's name, or the
     * phone number when the name is empty. A one-to-one chat with no users keeps the conversation
     * name. The avatar tap listener captures these arguments.
     */
    public void setConversation(MemeiConversation conversation, ArrayList<MemeiConvUser> convUsers, ConversationUtils.TopBarAvatarNavEvents topBarAvatarNavEvents) {
        convName.setText(conversation.getName());
        setNotification(null);
        if (conversation.isGrouped()) {
            if (TextUtils.isEmpty(conversation.getName()))
                convName.setText(ConversationUtils.generateConversationName(convUsers));
            else convName.setText(conversation.getName());
        } else {
            if (convUsers.size() > 0) {
                MemeiConvUser user = convUsers.get(0);
                convName.setText(TextUtils.isEmpty(user.getName()) ? user.getPhoneNumber() : user.getName());
            }
        }


        profileImages.setOnClickListener((view) -> {
            ConversationUtils.navigateToFromTopBarAvatar(getContext(), conversation, convUsers, topBarAvatarNavEvents);
        });
    }

    /**
     * With null, the stored count is read: a stored 3 shows "3", while 0 or a missing key hides
     * the badge. A non-null number is always shown, even 0.
     */
    public void setNotification(Integer number){
        if(number == null){
            int notification = Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS,0);
            this.notification.setVisibility(notification > 0 ? VISIBLE : GONE);
            this.notification.setText(notification+"");
        }else{
            this.notification.setVisibility(VISIBLE);
            this.notification.setText(number+"");
        }
    }

    public View getNotificationCountView(){
        return notification;
    }


    /**
     * Rebuilds the avatar area from scratch: old children are removed, one profile_layout per user
     * goes into a new RelativeLayout, and that layout is added to profileImages.
     */
    public void setAvatar(ArrayList<MemeiConvUser> users, Context
            context, boolean isSentMedia) {
        RelativeLayout rl = new RelativeLayout(context);
        rl.setId(5000);

        ArrayList<ViewMode> viewIds = new ArrayList<>();

        profileImages.removeAllViews();
        final LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // An empty list gets one placeholder user added to the caller's own list, so one avatar is
        // still drawn and the size division below never divides by zero.
        if (users.size() == 0)
            users.add(new MemeiConvUser(" "));
        int counter=0;
        for (int i = 0; i < users.size(); i++) {
            MemeiConvUser apiConvUser = users.get(i);
            counter++;

            final View listViewLayout;
            RoundedImageView imageView;
            // Spreads 60dp of left margin across the avatars, with the first one furthest right.
            // For example, 3 users and 60dp = 180px give i=0: 2*180/3 = 120, i=1: 60, i=2: 0.
            // Integer math truncates, and a single user gets 0. Later RelativeLayout children draw
            // on top, so the leftmost avatar covers the others.
            int margin = (users.size() - i - 1) * (int) ConversationUtils.dpToPx(context, 60) / users.size();

            listViewLayout = layoutInflater.inflate(R.layout.profile_layout, null, false);
            imageView = listViewLayout.findViewById(R.id.user_pic);

            imageView.setBackground(context.getDrawable(R.drawable.ic_user2_21));

            if (users.size() == 1) {
                imageView.setBorderColor(Color.parseColor("#000000"));
                imageView.setBorderWidth(R.dimen.dimens_zero);
            }
            TextView initials = listViewLayout.findViewById(R.id.initial);
            ViewMode viewMode = new ViewMode();
            viewMode.setImageid(String.valueOf(counter));
            viewMode.setTextid(String.valueOf(counter));
            viewIds.add(viewMode);


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(margin, 0, 0, 0);
            listViewLayout.setLayoutParams(layoutParams);

                String e = apiConvUser.getProfileURL();
                // A non-empty profile URL wins: sent-media headers load it through
                // ConversationUtils.setLocalProfileAvatar, other headers through Picasso with the
                // default icon as placeholder, and the initial is hidden.
                if (!TextUtils.isEmpty(e)) {

                    if (isSentMedia)
                        ConversationUtils.setLocalProfileAvatar(imageView, e, context.getApplicationContext());
                    else {
                        Picasso.get().load(apiConvUser.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(imageView);
                    }
                    initials.setVisibility(GONE);

                } else {
                    if (TextUtils.isEmpty(apiConvUser.getName()) && TextUtils.isEmpty(apiConvUser.getPhoneNumber())) {
                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                        initials.setVisibility(GONE);
                    } else {
                        // The name is preferred over the phone number, and the check above means
                        // one of them is non-empty, so charAt(0) has a character. A letter, such
                        // as 'A' from "Ana", is shown over the default icon. A non-letter, such as
                        // '+' from "+44…", hides the initial and switches to the ic_user_21 icon.
                        String nameCharacter = TextUtils.isEmpty(apiConvUser.getName()) ? apiConvUser.getPhoneNumber() : apiConvUser.getName();
                        char firstCharacter = nameCharacter.charAt(0);
                        if (!Character.isLetter(firstCharacter)) {
                            initials.setVisibility(GONE);
                            imageView.setImageDrawable(imageView.getContext().getDrawable(R.drawable.ic_user_21));
                        } else {

                            Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                            initials.setVisibility(VISIBLE);
                            initials.setText(String.valueOf(firstCharacter));

                        }
                    }
                }
            rl.addView(listViewLayout);
        }

        profileImages.addView(rl);
    }

    /**
     * A hidden info button is read as bulk mode and switches the bar to normal, otherwise to bulk.
     * Normal shows back, info, title, call, and the badge only when the stored count is above 0;
     * bulk shows only select-all and cancel. After setHelpMode hides info, the next call takes the
     * normal-mode branch and shows info again.
     */
    public void toggleMode() {
        final boolean isNormalMode = info.getVisibility() == GONE;
        info.setVisibility(isNormalMode ? VISIBLE : GONE);
        back.setVisibility(isNormalMode ? VISIBLE : GONE);
        notification.setVisibility(isNormalMode && Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0) > 0 ? VISIBLE : GONE);
        convName.setVisibility(isNormalMode ? VISIBLE : GONE);
        call.setVisibility(isNormalMode ? VISIBLE : GONE);

        chatSelectAll.setVisibility(isNormalMode ? GONE : VISIBLE);
        exitBulkMode.setVisibility(isNormalMode ? GONE : VISIBLE);
    }

    public void setHelpMode(){
        info.setVisibility(GONE);
    }

    /**
     * One scroll offset sets the alpha of the avatar container, the left avatar and the call
     * button through generateAlpha, and of the toolbar background through getBackgroundAlpha.
     */
    public void setViewAlpha(int verticalOffset) {
        findViewById(R.id.component_chat_header_avatar_container).setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        findViewById(R.id.component_chat_header_avatar_left).setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(verticalOffset));
        call.setAlpha(ConversationUtils.generateAlpha(verticalOffset));
    }

    /**
     * Callbacks for the header buttons; InstagramTopBar takes this same interface.
     */
    public interface TopBarEvents {
        void onGoBack();
        void onCall(String convName, long callStartTime);

        void onActionMenu(View anchor);

        void onCancel();

        void onSelectAll();
    }
}
