/*
 * Floating popup of six reaction buttons for a message. The popup itself is the shared
 * OnClickListener for all six buttons. Each tap is mapped from the button's id to a
 * MESSAGE_REACTIONS value and handed to the ReactListener, and the popup sizes itself to its
 * content.
 */
package e.memeimessage.app.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation.MESSAGE_REACTIONS;

public class ReactionPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Receives every reaction; it must not be null, because onClick calls it without a check.
     */
    private ReactListener listener;

    public ReactionPopup(View view, ReactListener l) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listener = l;

        view.findViewById(R.id.message_reaction_love).setOnClickListener(this);
        view.findViewById(R.id.message_reaction_like).setOnClickListener(this);
        view.findViewById(R.id.message_reaction_dislike).setOnClickListener(this);
        view.findViewById(R.id.message_reaction_haha).setOnClickListener(this);
        view.findViewById(R.id.message_reaction_exclamation).setOnClickListener(this);
        view.findViewById(R.id.message_reaction_question).setOnClickListener(this);

        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }


    @Override
    public void onClick(View view) {

        // The haha button maps to LAUGH, and ids not listed here are ignored. The popup stays open
        // after a reaction unless the listener closes it.
        switch (view.getId()) {

            case R.id.message_reaction_love:
                listener.onReacted(MESSAGE_REACTIONS.LOVE);
                break;

            case R.id.message_reaction_like:
                listener.onReacted(MESSAGE_REACTIONS.LIKE);
                break;

            case R.id.message_reaction_dislike:
                listener.onReacted(MESSAGE_REACTIONS.DISLIKE);
                break;

            case R.id.message_reaction_haha:
                listener.onReacted(MESSAGE_REACTIONS.LAUGH);
                break;

            case R.id.message_reaction_exclamation:
                listener.onReacted(MESSAGE_REACTIONS.EXCLAMATION);
                break;

            case R.id.message_reaction_question:
                listener.onReacted(MESSAGE_REACTIONS.QUESTION);
                break;
        }
    }

    public interface ReactListener {
        void onReacted(MESSAGE_REACTIONS reaction);
    }
}
