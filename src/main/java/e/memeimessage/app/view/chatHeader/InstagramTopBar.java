/*
 * Instagram-styled chat header with the same API as AppleTopBar: it takes AppleTopBar.TopBarEvents
 * and shares the title, badge, help-mode and bulk-mode behaviour, and it adds a last-active line
 * and a video button bound to the call field. setAvatar differs: with two or more users it
 * overlaps the first two on a diagonal, and with one user it draws a single messenger-style
 * avatar. toggleMode here also hides the avatar area and the last-active line in bulk mode. The
 * info button's visibility again serves as the mode flag.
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

public class InstagramTopBar extends FrameLayout {
    @BindView(R.id.component_chat_header_avatar_layout)
    FrameLayout profileImages;

    @BindView(R.id.component_chat_header_back)
    ImageView back;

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
     * The video button is bound to the call field, so the shared call handling applies to it.
     */
    @BindView(R.id.chat_header_instagram_video)
    ImageView call;

    /**
     * Last-active text; the only change made here is to its visibility, in toggleMode.
     */
    @BindView(R.id.chat_header_instagram_last_active)
    EmojiTextView lastActive;

    public InstagramTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Binding has to follow inflation so the bound ids exist in this view's tree.
        inflate(context, R.layout.component_chat_header_instagram, this);
        ButterKnife.bind(this);

    }


    /**
     * Wires the same buttons as AppleTopBar.initComponents, and cancel likewise calls toggleMode
     * after onCancel.
     */
    public void initComponents(AppleTopBar.TopBarEvents topBarEvents) {
        back.setOnClickListener(view -> topBarEvents.onGoBack());
        info.setOnClickListener(view -> topBarEvents.onActionMenu(view));
        exitBulkMode.setOnClickListener(view -> {
            topBarEvents.onCancel();
            toggleMode();
        });
        chatSelectAll.setOnClickListener(view -> {
            topBarEvents.onSelectAll();
        });
        // Calls onCall only when the calling app is installed; notInstalled is empty, so without
        // the app a tap has no visible effect.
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
                    }
                }


        ));
    }


    /**
     * A group with an empty name gets a name generated from its users, and a one-to-one chat shows
     * the first user's name or, failing that, the phone number. The badge is refreshed from the
     * stored count, and the avatar tap navigates with the captured conversation and users.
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
     * With null, the stored count is read and the badge is hidden when that count is 0 or less; a
     * given number is shown as-is, 0 included.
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
     * Hides only the info button; toggleMode then reads the bar as being in bulk mode.
     */
    public void setHelpMode(){
        info.setVisibility(GONE);
    }

    /**
     * Rebuilds the avatar area: old children are removed, new avatar views go into a fresh
     * RelativeLayout, and that layout is added to profileImages on both paths.
     */
    public void setAvatar(ArrayList<MemeiConvUser> users, Context context, boolean isSentMedia) {

        RelativeLayout rl = new RelativeLayout(context);
        rl.setId(5000);

        ArrayList<ViewMode> viewIds = new ArrayList<>();

        profileImages.removeAllViews();
        final LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // An empty list gets one placeholder user added to the caller's own list, so the
        // single-user path below still has a user to draw.
        if (users.size() == 0)
            users.add(new MemeiConvUser(" "));

        // Two or more users take the group path with the smaller profile_layout_group; a single
        // user takes the messenger path.
        if(users.size() > 1) {

            int counter=0;
            for (int i = 0; i < users.size(); i++) {
                MemeiConvUser apiConvUser = users.get(i);
                counter++;

                final View listViewLayout;
                RoundedImageView imageView;
                int margin = (2 - i - 1) * (int) ConversationUtils.dpToPx(context, 20) / 2;
                // Offsets the second avatar by half of 20dp, both left and top. With 20dp = 60px,
                // i=0 gets 0 and i=1 gets 30px, so the two overlap diagonally and the second,
                // added later, draws on top.
                int mb = i * (int) ConversationUtils.dpToPx(context, 20) / 2;

                listViewLayout = layoutInflater.inflate(R.layout.profile_layout_group, null, false);
                imageView = listViewLayout.findViewById(R.id.user_pic);

                imageView.setBackground(context.getDrawable(R.drawable.ic_user2));

                TextView initials = listViewLayout.findViewById(R.id.initial);
                ViewMode viewMode = new ViewMode();
                viewMode.setImageid(String.valueOf(counter));
                viewMode.setTextid(String.valueOf(counter));
                viewIds.add(viewMode);


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(mb, mb, 0, 0);
                listViewLayout.setLayoutParams(layoutParams);

                // A non-empty profile URL is loaded locally for sent media and through Picasso
                // otherwise, and the initial is hidden.
                if (!TextUtils.isEmpty(apiConvUser.getProfileURL())) {
                    if (isSentMedia)
                        ConversationUtils.setLocalProfileAvatar(imageView, apiConvUser.getProfileURL(), context.getApplicationContext());
                    else Picasso.get().load(apiConvUser.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(imageView);
                    initials.setVisibility(GONE);

                } else {
                    if (TextUtils.isEmpty(apiConvUser.getName()) && TextUtils.isEmpty(apiConvUser.getPhoneNumber())) {
                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                        initials.setVisibility(GONE);
                    } else {
                        // Name before phone number. A leading letter is shown as the initial over
                        // the default icon; any other first character, such as '+', hides the
                        // initial and uses ic_user_21.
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
                // Breaking at i == 1 keeps the group header to at most two avatars; further users
                // are ignored.
                rl.addView(listViewLayout);
                // group header shows at most two avatars
                if (i == 1)
                    break;

            }

        }else{

            // Single-user path: one messenger-style avatar with no margins.
            MemeiConvUser apiConvUser = users.get(0);

            int counter=0;
            final View listViewLayout;
            RoundedImageView imageView;

            listViewLayout = layoutInflater.inflate(R.layout.profile_layout_messenger, null, false);
            imageView = listViewLayout.findViewById(R.id.user_pic);

            imageView.setBorderColor(Color.parseColor("#000000"));
            imageView.setBorderWidth(R.dimen.dimens_zero);
            TextView initials = listViewLayout.findViewById(R.id.initial);
            ViewMode viewMode = new ViewMode();
            viewMode.setImageid(String.valueOf(counter));
            viewMode.setTextid(String.valueOf(counter));
            viewIds.add(viewMode);


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            listViewLayout.setLayoutParams(layoutParams);

            if (!TextUtils.isEmpty(apiConvUser.getProfileURL())) {
                if (isSentMedia)
                    ConversationUtils.setLocalProfileAvatar(imageView, apiConvUser.getProfileURL(), context.getApplicationContext());
                else Picasso.get().load(apiConvUser.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(imageView);
                initials.setVisibility(GONE);

            } else {
                // Only the name is checked here, unlike the group path: with an empty name the
                // default icon is shown even when a phone number exists.
                if (TextUtils.isEmpty(apiConvUser.getName())) {
                    Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                    initials.setVisibility(GONE);
                } else {
                        char firstCharacter = apiConvUser.getName().charAt(0);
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
     * Same flag logic as AppleTopBar.toggleMode, but bulk mode also hides the avatar area and the
     * last-active line, and normal mode shows them again.
     */
    public void toggleMode() {
        final boolean isNormalMode = info.getVisibility() == GONE;
        profileImages.setVisibility(isNormalMode ? VISIBLE : GONE);
        info.setVisibility(isNormalMode ? VISIBLE : GONE);
        back.setVisibility(isNormalMode ? VISIBLE : GONE);
        notification.setVisibility(isNormalMode && Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0) > 0 ? VISIBLE : GONE);
        convName.setVisibility(isNormalMode ? VISIBLE : GONE);
        call.setVisibility(isNormalMode ? VISIBLE : GONE);
        lastActive.setVisibility(isNormalMode ? VISIBLE : GONE);

        chatSelectAll.setVisibility(isNormalMode ? GONE : VISIBLE);
        exitBulkMode.setVisibility(isNormalMode ? GONE : VISIBLE);
    }

    /**
     * One scroll offset drives the alpha of the avatar views, the report view and the video button
     * through generateAlpha, and of the toolbar background through getBackgroundAlpha.
     */
    public void setViewAlpha(int verticalOffset) {
        findViewById(R.id.component_chat_header_avatar_container).setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        findViewById(R.id.component_chat_header_avatar_left).setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        findViewById(R.id.chat_header_instagram_report).setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        call.setAlpha(ConversationUtils.generateAlpha(verticalOffset));
        toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(verticalOffset));
    }


}
