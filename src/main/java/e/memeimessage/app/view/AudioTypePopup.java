/*
 * Offers two audio sources. The file button calls listener.onFile and closes. The record button
 * asks ExternalCommunicationUtils to verify the MeMiVoice package. In the appInstalled callback,
 * it starts that app's RECORD action for a result on the host activity and closes. If that launch
 * throws, a toast is shown and the dialog stays open. The dialog shows itself at the end of the
 * constructor.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import e.memeimessage.app.R;
import e.memeimessage.app.util.ExternalCommunicationUtils;

public class AudioTypePopup extends Dialog {

    private Button file;
    private Button record;

    private AudioTypePopupCallbacks listener;

    public AudioTypePopup(Context context, AudioTypePopupCallbacks listener) {
        super(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_audio_type, null, false);
        setContentView(contentView);

        file = contentView.findViewById(R.id.dialog_audio_type_file);
        record = contentView.findViewById(R.id.dialog_audio_type_record);
        this.listener = listener;

        file.setOnClickListener(v -> {
            // listener is assigned just above, before any click can arrive.
            this.listener.onFile();
            dismiss();
        });

        record.setOnClickListener(v -> {
            ExternalCommunicationUtils.verifyTransmission("e.memivoice.app",
                    "MeMiVoice",
                    new ExternalCommunicationUtils.ExAppTransportListener() {
                        @Override
                        public void appInstalled() {
                            // Any exception lands in the catch, for example no activity handling
                            // the action, or a context that is not an Activity. In that case
                            // dismiss is skipped and only the toast appears.
                            try {
                                Intent intent = new Intent("e.memivoice.app.RECORD");
                                // The boolean extra is the flag the recording app receives with
                                // the request.
                                intent.putExtra("record_request", true);
                                // Request code the host activity's onActivityResult sees when the
                                // recording returns.
                                int AUDIO_RECORD_REQUEST = 7890;
                                ((Activity)context).startActivityForResult(intent, AUDIO_RECORD_REQUEST);
                                AudioTypePopup.this.dismiss();
                            }
                            catch (Exception e) {
                                Toast.makeText(context, "Please update MeMiVoice app", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void notInstalled() {

                        }
                    });
        });


        show();
    }

    public interface AudioTypePopupCallbacks {
        void onFile();
    }
}
