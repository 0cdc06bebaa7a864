/*
 * Shows a full-screen celebration dialog when two matching characters like each other: it loads
 * both avatars, writes a subtitle with the matched character's name and fires heart-shaped
 * confetti. The constructor shows the dialog itself, then fetches the current user and the matched
 * user one after the other, and creates the match conversation only after both lookups succeed. On
 * success it links the matched profile, maps the remote conversation id to a local one and arms
 * the message button to open that chat; a failure at any step shows its error as a toast. Keep
 * swiping closes this dialog and the hosting activity, then opens discovery.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.screens.chat.remote.RemoteChat;
import e.memeimessage.app.screens.matchingCharacter.MatchingDiscovery;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.xml.KonfettiView;

public class CharactersMatchedDialog extends Dialog {

    /**
     * The seven view fields are filled by ButterKnife.bind in the constructor and are null until
     * that call.
     */
    @BindView(R.id.dialog_characters_matched_avatar_left)
    RoundedImageView leftAvatar;

    @BindView(R.id.dialog_characters_matched_avatar_right)
    RoundedImageView rightAvatar;

    @BindView(R.id.dialog_characters_matched_message_btn)
    Button messageNow;

    @BindView(R.id.dialog_characters_matched_message_keep_swiping)
    Button keepSwiping;

    @BindView(R.id.dialog_characters_matched_subtitle)
    TextView subTitle;

    @BindView(R.id.dialog_characters_matched_close)
    ImageView close;

    @BindView(R.id.dialog_characters_matched_konfetti)
    KonfettiView konfettiView;

    private UserController userController;
    private ConversationController conversationController;

    /**
     * matchedCharacter supplies the right avatar, the name, the gender and the uid; ownCharacter
     * supplies the left avatar. The keep swiping handler casts context to Activity, so it must be
     * one.
     */
    public CharactersMatchedDialog(Context context, MemeiMatchingCharacter matchedCharacter, MemeiMatchingCharacter ownCharacter) {
        super(context, R.style.AppTheme_FullScreenDialog);
        // Inflated with a null parent, so the root's layout params are not applied; onStart sizes
        // the window to match the parent instead.
        View view = getLayoutInflater().inflate(R.layout.dialog_characters_matched, null, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(view);
        setCanceledOnTouchOutside(false);
        // Binding has to come after setContentView, because the binding looks the views up in the
        // window's decor view.
        ButterKnife.bind(this);

        userController = UserController.getInstance();
        conversationController = ConversationController.getInstance();

        // populateAvatar skips null URIs, so a character without a profile image keeps whatever
        // the layout shows.
        populateAvatar(rightAvatar, matchedCharacter.getProfileImage());
        populateAvatar(leftAvatar, ownCharacter.getProfileImage());

        subTitle.setText(String.format("You and %s liked each other!", matchedCharacter.getName()));

        // The emitter runs for 5 seconds at 100 particles per second, about 500 hearts in all.
        // They spread over 360 degrees with speeds between 0 and 15, starting anywhere along the
        // top edge from relative position (0,0) to (1,0).
        Drawable drawable = ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ic_heart);
        // Celebration particles
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS).perSecond(100);
        konfettiView.start(
                new PartyFactory(emitterConfig)
                        .angle(90)
                        .spread(360)
                        .shapes(Arrays.asList(new Shape.DrawableShape(drawable, true)))
                        .colors(Arrays.asList(0xfce18a, 0xff726d, 0xf4306d, 0xb48def))
                        .setSpeedBetween(0f, 15f)
                        .position(new Position.Relative(0.0, 0.0).between(new Position.Relative(1.0, 0.0)))
                        .build()
        );

        // Constructing the dialog displays it, so the user lookups below may finish while it is
        // already on screen.
        show();

        // Finishing the current activity before starting discovery replaces the screen rather than
        // stacking a new one on top.
        keepSwiping.setOnClickListener(view1 -> {
            dismiss();
            ((Activity) context).finish();
            context.startActivity(new Intent(context, MatchingDiscovery.class));
        });

        // Get current user object
        userController.getUserById(AuthController.getInstance().getUID(), new UserController.UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser ownUser) {
                // Get matched user object
                userController.getUserById(matchedCharacter.getUid(), new UserController.UserDataCallBack() {
                    @Override
                    public void onSuccess(MemeiUser matchedUser) {
                        // Create match conversation
                        conversationController.createMatchedConversation(
                                ownUser, matchedUser, ownCharacter, matchedCharacter,
                                new ConversationController.RemoteConversationCreateCallBack() {
                                    @Override
                                    public void onSuccess(String remoteId) {
                                        // Reached only after both user lookups and the
                                        // conversation creation succeed. The remote id is turned
                                        // into the local id that the chat screen receives.
                                        userController.connectMatchedProfile(matchedCharacter.getUid());
                                        long localId = MemeiDB.getInstance().createOrGetRemoteConversation(remoteId);
                                        // Modify message button text
                                        int gender = (int) matchedCharacter.getGender();
                                        if (gender == MatchingCharacters.GENDER.MALE.ordinal())
                                            messageNow.setText("Message him");
                                        else if (gender == MatchingCharacters.GENDER.FEMALE.ordinal())
                                            messageNow.setText("Message her");
                                        else
                                            messageNow.setText("Message now");
                                        // The button is enabled and given its handler only here,
                                        // so if any step in the chain fails, this class never
                                        // makes it open a chat.
                                        messageNow.setEnabled(true);
                                        // Intent to the conversation when message button is clicked
                                        messageNow.setOnClickListener(view -> {
                                            Intent intent = new Intent(context, RemoteChat.class);
                                            // RemoteChat receives the local conversation id as a
                                            // String extra under "conversationID".
                                            intent.putExtra("conversationID", String.valueOf(localId));
                                            context.startActivity(intent);
                                            // Unlike keep swiping, this path leaves the hosting
                                            // activity running underneath the chat.
                                            dismiss();
                                        });
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        // The dialog stays open with the message button unarmed;
                                        // only close or keep swiping can leave it.
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });

        // Close only dismisses. Back presses and outside touches are blocked in
        // onAttachedToWindow, so this button and the two actions are the ways out.
        close.setOnClickListener(view1 -> dismiss());
    }

    /**
     * Glide is given the application instance, so the load is not tied to this dialog's lifecycle.
     */
    private void populateAvatar(RoundedImageView imageView, String uri) {
        if (uri != null) {
            Glide.with(MemeiApplication.getInstance())
                    .load(uri)
                    .into(imageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window over the whole screen each time the dialog starts, because the
        // inflated root carries no size of its own.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repeats the outside-touch rule once attached and also turns off cancelling with the back
        // button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
