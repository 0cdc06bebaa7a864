/*
 * A bottom-anchored popup listing the actions for one chat message. Most rows call their
 * MessageActionListener method and then dismiss. Copy puts the message text on the clipboard
 * itself. Notification first checks a companion app, then opens a date-time picker and passes the
 * chosen epoch millis to the listener. Callers adjust the rows with the hide and show methods,
 * then show the popup themselves.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ExternalCommunicationUtils;

import java.util.Calendar;
import java.util.Date;

public class MessageActionPopup extends Dialog {
    private TextView move;
    private View moveSeparator;
    private TextView notification;
    private View notificationSeparator;
    private TextView delete;
    private View editSeparator;
    private View changeColorSeparator;
    private View copySeparator;
    private TextView title;
    private TextView edit;
    private TextView pin;
    private View pinSeparator;
    private TextView copy;
    private TextView more;
    private TextView changeColor;
    private TextView toggleMoment;
    private TextView toggleRead;
    private View readSeparator;
    private View timeToggleSeparator;

    public MessageActionPopup(Context context, MemeiMessage message, MessageActionListener listener) {
        // The same style serves as the dialog theme and, below, as the window animation.
        super(context, R.style.CustomDialogAnimation);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // This full-size layout is replaced further down by a bottom-aligned window 40% of the
        // screen high; on a 2000 px tall screen that is 800 px.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setContentView(R.layout.popup_message_actions);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        this.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        // Copies the current attributes, including the animation set just above, so only width,
        // height and gravity change.
        wmlp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = (int) (metrics.heightPixels * .4);
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = height;
        wmlp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(wmlp);
        // Back or a touch outside dismisses the popup without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.edit = findViewById(R.id.message_action_edit);
        this.pin = findViewById(R.id.message_action_pin);
        this.copy = findViewById(R.id.message_action_copy);
        this.more = findViewById(R.id.message_action_more);
        this.delete = findViewById(R.id.message_action_delete);
        this.changeColor = findViewById(R.id.message_action_bubble_color);
        this.toggleMoment = findViewById(R.id.message_action_toggle_time);
        this.toggleRead = findViewById(R.id.message_action_toggle_read);
        this.readSeparator = findViewById(R.id.message_action_read_separator);
        this.timeToggleSeparator = findViewById(R.id.message_action_toggle_time_line);
        this.notificationSeparator = findViewById(R.id.message_action_notification_separator);
        this.editSeparator = findViewById(R.id.message_action_edit_separator);
        this.pinSeparator = findViewById(R.id.message_action_pin_separator);
        this.changeColorSeparator = findViewById(R.id.message_action_bubble_color_separator);
        this.copySeparator = findViewById(R.id.message_action_copy_separator);
        this.notification = findViewById(R.id.message_action_notification);
        this.move = findViewById(R.id.message_action_move);
        this.moveSeparator = findViewById(R.id.message_action_move_separator);
        this.title = findViewById(R.id.message_action_title);
        this.changeColor.setOnClickListener(view -> {
            listener.changeColor();
            this.dismiss();
        });
        this.copy.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The message content goes to the clipboard as plain text; "label" is only the clip's
            // description.
            ClipData clip = ClipData.newPlainText("label", message.getContent());
            clipboard.setPrimaryClip(clip);
            this.dismiss();
        });
        // verifyTransmission is given a package id and a display name, and it answers through
        // appInstalled or notInstalled.
        this.notification.setOnClickListener(view -> ExternalCommunicationUtils.verifyTransmission("com.meminotify.app", "MemiNotify", new ExternalCommunicationUtils.ExAppTransportListener() {
            @Override
            public void appInstalled() {
                // The picker is shown through the support fragment manager, so the context must be
                // a FragmentActivity or the cast throws ClassCastException. It opens on the
                // calendar view in 12-hour mode, preset to now.
                SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Select Notification Date/Time",
                        "Ok",
                        "Cancel"
                );
                dateTimeFragment.startAtCalendarView();
                dateTimeFragment.set24HoursMode(false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(new Date().getTime());
                dateTimeFragment.setDefaultDateTime(calendar.getTime());
                dateTimeFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        Calendar calendar = Calendar.getInstance();
                        // The Calendar round trip returns the same value as date.getTime(), so the
                        // listener receives epoch milliseconds.
                        calendar.setTimeInMillis(date.getTime());
                        listener.makeNotification(calendar.getTimeInMillis());
                    }

                    @Override
                    public void onNegativeButtonClick(Date date) {
                    }
                });
                // The popup closes right after the picker appears, so the picker's callback fires
                // once this dialog is gone. It still reaches the captured listener.
                MessageActionPopup.this.dismiss();
            }

            @Override
            public void notInstalled() {
                // Without the app, the popup only closes and no notification is scheduled.
                MessageActionPopup.this.dismiss();
            }
        }));
        this.edit.setOnClickListener(view -> {
            listener.edit();
            this.dismiss();
        });
        this.pin.setOnClickListener(view -> {
            listener.pin();
            this.dismiss();
        });
        this.more.setOnClickListener(view -> {
            listener.more();
            this.dismiss();
        });
        this.toggleMoment.setOnClickListener(view -> {
            listener.toggleMoment();
            this.dismiss();
        });
        this.toggleRead.setOnClickListener(view -> {
            listener.toggleRead();
            this.dismiss();
        });
        this.move.setOnClickListener(view -> {
            listener.move();
            this.dismiss();
        });
        this.delete.setOnClickListener(view -> {
            listener.more();
            this.dismiss();
        });

        // A message that already has a pin is labelled Unpin. The same listener.pin() call is made
        // in both cases, so the listener decides whether to pin or unpin.
        if (!TextUtils.isEmpty(message.getPinId())) {
            pin.setText("Unpin");
        }
    }

    /**
     * Writes to the layout's own title text, not to the window title. A String argument selects
     * this overload over Dialog's CharSequence one.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }


    /**
     * Each hide method removes a row together with its separator so that no stray divider is left
     * behind.
     */
    public void hideToggleTime() {
        this.toggleMoment.setVisibility(View.GONE);
        this.timeToggleSeparator.setVisibility(View.GONE);
    }

    public void hideEdit() {
        this.editSeparator.setVisibility(View.GONE);
        this.edit.setVisibility(View.GONE);
    }

    public void hideCopy() {
        this.copy.setVisibility(View.GONE);
        this.copySeparator.setVisibility(View.GONE);
    }

    public void hideRead() {
        this.toggleRead.setVisibility(View.GONE);
        this.readSeparator.setVisibility(View.GONE);
    }

    public void hideMove() {
        this.move.setVisibility(View.GONE);
        this.moveSeparator.setVisibility(View.GONE);
    }

    public void hidePin() {
        this.pinSeparator.setVisibility(View.GONE);
        this.pin.setVisibility(View.GONE);
    }

    public void hideChangeColor() {
        this.changeColor.setVisibility(View.GONE);
        this.changeColorSeparator.setVisibility(View.GONE);
    }

    /**
     * Hides the three rows that only make sense for text: edit, bubble color and copy.
     */
    public void hideTextOptions() {
        this.hideEdit();
        this.hideChangeColor();
        this.hideCopy();
    }

    /**
     * Shows the Delete row and hides the More row.
     */
    public void showDelete() {
        this.delete.setVisibility(View.VISIBLE);
        this.more.setVisibility(View.GONE);
    }

    /**
     * The only method in this class that makes the notification row and its separator visible.
     */
    public void enableMakeNotification() {
        this.notification.setVisibility(View.VISIBLE);
        this.notificationSeparator.setVisibility(View.VISIBLE);
    }


    /**
     * Each row calls its method at most once per click, just before the popup dismisses.
     * makeNotification receives epoch milliseconds.
     */
    public interface MessageActionListener {
        void edit();

        void pin();

        void toggleMoment();

        void toggleRead();

        void makeNotification(long timestamp);

        void move();

        void more();

        void changeColor();
    }

}
