/*
 * Builds and immediately shows an invitation dialog that names the creator, sends Accept or
 * Decline taps to the caller's InvitePopupEvents and then closes itself.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiUser;

public class InvitationPopup extends Dialog {

    private TextView creatorEmail, accept, decline;
    private InvitePopupEvents listener;

    public interface InvitePopupEvents{
        void onAccept();
        void onDecline();
    }

    public InvitationPopup(@NonNull Context context, MemeiUser creator, int position, InvitePopupEvents listener) {
        super(context);
        this.listener = listener;
        // The int passed as position is inflated as the layout resource, so that layout must
        // contain the three ids looked up below.
        View dialogView = LayoutInflater.from(context).inflate(position, null,false);
        creatorEmail = dialogView.findViewById(R.id.dialog_conv_invitation_email);
        accept = dialogView.findViewById(R.id.dialog_conv_invitation_accept);
        decline = dialogView.findViewById(R.id.dialog_conv_invitation_decline);
        setContentView(dialogView);
        // A null creator shows the fallback text instead of a username.
        if(creator != null){
            creatorEmail.setText(creator.getUsername());
        } else {
            creatorEmail.setText("Not Found");
        }
        // The listener is called before dismiss on each tap, so a null listener would throw here.
        accept.setOnClickListener(v -> {
            listener.onAccept();
            dismiss();
        });

        decline.setOnClickListener(v -> {
            listener.onDecline();
            dismiss();
        });
        // Constructing the dialog is enough to display it; callers need not call show.
        show();
    }
}
