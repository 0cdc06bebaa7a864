/*
 * Messenger-styled chat header: a FrameLayout that inflates its layout, binds its child views with
 * ButterKnife and provides the methods MemeiTopBarManager calls. initComponents must be called
 * after construction to attach the click handlers, and setConversation and setAvatar then fill the
 * title and the avatar area from the user list the manager prepares. The header has two visual
 * states, normal and bulk selection. toggleMode switches between them and uses the options
 * button's visibility as its only record of which state is active. The notification badge shows
 * either a value from the caller or the stored conversation notification count.
 */
package e.memeimessage.app.view.chatHeader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.List;

public class MessengerTopBar extends FrameLayout {

    @BindView(R.id.chat_header_layout)
    Toolbar toolbarLayout;

    @BindView(R.id.component_chat_header_name)
    EmojiTextView convName;

    @BindView(R.id.component_chat_header_back)
    ImageView back;

    @BindView(R.id.chat_header_messenger_call)
    ImageView call;

    @BindView(R.id.chat_header_messenger_video)
    LinearLayout video;

    @BindView(R.id.component_chat_header_options)
    ImageView info;

    @BindView(R.id.component_chat_header_notification)
    TextView notification;

    @BindView(R.id.component_chat_header_avatar_layout)
    FrameLayout profileImages;

    /**
     * Visible only in selection mode, together with chatSelectAll; toggleMode always switches
     * these two together.
     */
    @BindView(R.id.component_chat_header_cancel)
    TextView exitBulkMode;

    @BindView(R.id.component_chat_header_select_all)
    TextView chatSelectAll;

    @BindView(R.id.chat_header_messenger_last_active)
    EmojiTextView lastActive;

    public MessengerTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * Binding must come after inflation, because ButterKnife looks up the bound ids among the
     * views just inflated into this layout.
     */
    private void init(Context context, AttributeSet attrs){
        inflate(context, R.layout.component_chat_header_messenger, this);
        ButterKnife.bind(this);
    }

    /**
     * Attaches click handlers that pass events to the caller's callbacks. Calling it again
     * replaces the earlier listeners. The video button gets no handler here.
     */
    public void initComponents(final AppleTopBar.TopBarEvents topBarEvents){

        back.setOnClickListener(event -> topBarEvents.onGoBack());

        info.setOnClickListener(event -> topBarEvents.onActionMenu(event));

        // Cancelling notifies the caller first and then returns the header to its normal state, so
        // the caller does not need to call toggleMode on cancel.
        exitBulkMode.setOnClickListener(event ->{
            topBarEvents.onCancel();
            toggleMode();
        });

        chatSelectAll.setOnClickListener(event -> topBarEvents.onSelectAll());

        // The call callback fires only when the external calling app is reported as installed. It
        // passes the title currently shown and the current time in milliseconds; when the app is
        // not installed, this class does nothing.
        call.setOnClickListener(event -> ExternalCommunicationUtils.verifyTransmission("com.memicall.app", "MemiCall", new ExternalCommunicationUtils.ExAppTransportListener() {
            @Override
            public void appInstalled() {
                topBarEvents.onCall(convName.getText().toString(), System.currentTimeMillis());
            }

            @Override
            public void notInstalled() {

            }
        }));

    }

    /**
     * Sets the title in up to two steps: first the raw conversation name, then an override where
     * the group or user data gives a better value.
     */
    public void setConversation(MemeiConversation conversation,ArrayList<MemeiConvUser> convUsers, ConversationUtils.TopBarAvatarNavEvents avatarNavEvents){
        convName.setText(conversation.getName());
        // Null refreshes the badge from the stored count instead of showing a value from the
        // caller.
        setNotification(null);

        // Groups keep their own name, or use a name generated from the users when their own name
        // is empty.
        if(conversation.isGrouped()){
            String cName = TextUtils.isEmpty(conversation.getName())? ConversationUtils.generateConversationName(convUsers): conversation.getName();
            convName.setText(cName);
        } else if(convUsers.size() > 0) {
            MemeiConvUser singleUser = convUsers.get(0);
            convName.setText(TextUtils.isEmpty(singleUser.getName())? singleUser.getPhoneNumber(): singleUser.getName());
        }

        // Tapping the avatar area navigates using the same conversation and user list the title
        // was built from.
        profileImages.setOnClickListener(v -> ConversationUtils.navigateToFromTopBarAvatar(this.getContext(), conversation, convUsers, avatarNavEvents));
    }

    /**
     * Null reads the stored CONVERSATION_NOTIFICATIONS count and shows the badge only when it is
     * above zero; the text is still set, to 0 when nothing is stored. An explicit count always
     * shows the badge, even for 0.
     */
    public void setNotification(Integer count){
        if(count == null){
            int cCount = Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0);
            notification.setVisibility(cCount > 0? View.VISIBLE: View.GONE);
            notification.setText(cCount+"");
        } else {
            notification.setVisibility(View.VISIBLE);
            notification.setText(count+"");
        }
    }

    public View getNotificationCountView(){
        return this.notification;
    }

    public void setHelpMode(){
        info.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the avatar area from scratch. A single user gets one large avatar and a group gets
     * at most two overlapping small ones, each showing a picture, an initial letter or a default
     * icon.
     */
    public void setAvatar(ArrayList<MemeiConvUser> convUsers, Context context, boolean localPic ){
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(5000);
        List<ViewMode> viewModes = new ArrayList<>();
        profileImages.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An empty list gets one placeholder user so the single-avatar branch always has an
        // element to read. This adds to the caller's list itself.
        if(convUsers.size() == 0){
            convUsers.add(new MemeiConvUser(" "));
        }

        if(convUsers.size()>1) {
            int count=0;
            for(int i=0;i<convUsers.size();i++){
                final MemeiConvUser convUser = convUsers.get(i);
                count++;
                int scale=i;
                // The offsets stagger the two avatars diagonally. If dpToPx returns 40 px: i=0
                // gets left 40*1/2=20 and top 0, and i=1 gets left 0 and top 40*1/2=20. The int
                // cast applies to dpToPx before the multiplication and the integer division.
                int left =(int) ConversationUtils.dpToPx(context,20)*(2-scale-1)/2;
                int top =(int) ConversationUtils.dpToPx(context,20)*(scale)/2;
                @SuppressLint("ResourceType") View view = layoutInflater.inflate(R.layout.profile_layout_group, null, false);
                RoundedImageView imageView = view.findViewById(R.id.user_pic);
                imageView.setBackground(context.getDrawable(R.drawable.ic_user2));
                TextView initial = view.findViewById(R.id.initial);
                ViewMode viewMode = new ViewMode();
                viewMode.setImageid(String.valueOf(count));
                viewMode.setTextid(String.valueOf(count));

                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.setMargins(left, top, 0, 0);
                view.setLayoutParams(imageLayoutParams);

                // A picture URL takes priority over an initial. localPic selects the local-file
                // loader instead of a fetch through Picasso with a placeholder.
                if(!TextUtils.isEmpty(convUser.getProfileURL())){
                    if(localPic){
                        ConversationUtils.setLocalProfileAvatar(imageView, convUser.getProfileURL(), context.getApplicationContext());
                    } else {
                        Picasso.get().load(convUser.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(imageView);
                    }
                    initial.setVisibility(View.GONE);
                } else {
                    // With neither a name nor a phone number there is no character to take an
                    // initial from, so the default image is shown on its own.
                    if(TextUtils.isEmpty(convUser.getName()) && TextUtils.isEmpty(convUser.getPhoneNumber())){
                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                        initial.setVisibility(View.GONE);
                    } else {
                        String name = TextUtils.isEmpty(convUser.getName())? convUser.getPhoneNumber(): convUser.getName();
                        // The phone number is used when the name is empty. A first character that
                        // is not a letter, such as '+' or a digit, gets the plain user icon
                        // instead of an initial.
                        char singleChar = name.charAt(0);
                        if (Character.isLetter(singleChar)) {
                            Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                            initial.setVisibility(View.VISIBLE);
                            initial.setText(String.valueOf(singleChar));
                        } else {
                            initial.setVisibility(View.GONE);
                            imageView.setImageDrawable(imageView.getContext().getDrawable(R.drawable.ic_user_21));
                        }
                    }
                }
                viewModes.add(viewMode);
                layout.addView(view);
                // Stops after the second user, so a group of any size shows only the first two
                // avatars.
                if(i == 1){
                    break;
                }
            }
        } else {
            // Unlike the group branch, only the name is checked for an initial here; a user with a
            // phone number but no name gets the default image without an initial.
            MemeiConvUser convUser = convUsers.get(0);
            @SuppressLint("ResourceType") View view = layoutInflater.inflate(R.layout.profile_layout_messenger, null, false);
            RoundedImageView imageView = view.findViewById(R.id.user_pic);
            imageView.setBorderColor(Color.parseColor("#000000"));
            imageView.setBorderWidth(R.dimen.dimens_zero);
            TextView initial = view.findViewById(R.id.initial);
            ViewMode viewMode = new ViewMode();
            viewMode.setImageid(String.valueOf(0));
            viewMode.setTextid(String.valueOf(0));

            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(imageLayoutParams);

            if(!TextUtils.isEmpty(convUser.getProfileURL())){
                if(localPic){
                    ConversationUtils.setLocalProfileAvatar(imageView, convUser.getProfileURL(), context.getApplicationContext());
                } else {
                    Picasso.get().load(convUser.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(imageView);
                }
                initial.setVisibility(View.GONE);
            } else {
                if(!TextUtils.isEmpty(convUser.getName())){
                    char singleChar = convUser.getName().charAt(0);
                    if (Character.isLetter(singleChar)) {
                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                        initial.setVisibility(View.VISIBLE);
                        initial.setText(String.valueOf(singleChar));
                    } else {
                        initial.setVisibility(View.GONE);
                        imageView.setImageDrawable(imageView.getContext().getDrawable(R.drawable.ic_user_21));
                    }
                } else {
                    Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(imageView);
                    initial.setVisibility(View.GONE);
                }
            }
            viewModes.add(viewMode);
            layout.addView(view);
        }
        profileImages.addView(layout);
    }

    /**
     * The options button's visibility serves as the mode flag. GONE means selection mode is active
     * and this call restores the normal header; otherwise it enters selection mode. After
     * setHelpMode hides the options button, the next call therefore takes the restore path and
     * shows the button again.
     */
    public void toggleMode(){
        boolean showOptionsButton = info.getVisibility() == GONE;
        info.setVisibility(showOptionsButton? VISIBLE: GONE);
        back.setVisibility(showOptionsButton? VISIBLE: GONE);
        // The badge comes back only when the stored count is positive; a count passed earlier to
        // setNotification is not restored.
        notification.setVisibility(showOptionsButton && Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0) > 0 ? VISIBLE: GONE);
        convName.setVisibility(showOptionsButton? VISIBLE: GONE);
        profileImages.setVisibility(showOptionsButton? VISIBLE: GONE);
        video.setVisibility(showOptionsButton? VISIBLE: GONE);
        call.setVisibility(showOptionsButton? VISIBLE: GONE);
        lastActive.setVisibility(showOptionsButton? VISIBLE: GONE);
        chatSelectAll.setVisibility(showOptionsButton? GONE: VISIBLE);
        exitBulkMode.setVisibility(showOptionsButton? GONE: VISIBLE);
    }

    /**
     * The two avatar containers and the call and video buttons fade through one alpha mapping,
     * while the toolbar's background drawable uses a separate mapping from ConversationUtils.
     */
    public void setViewAlpha(int alphaSet){
        findViewById(R.id.component_chat_header_avatar_container).setAlpha(ConversationUtils.generateAlpha(alphaSet));
        findViewById(R.id.component_chat_header_avatar_left).setAlpha(ConversationUtils.generateAlpha(alphaSet));
        call.setAlpha(ConversationUtils.generateAlpha(alphaSet));
        video.setAlpha(ConversationUtils.generateAlpha(alphaSet));
        toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(alphaSet));
    }
}
