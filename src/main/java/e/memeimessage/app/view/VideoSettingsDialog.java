/*
 * A dialog for screen-recording options. It fills seven controls from resource arrays, restores
 * their saved positions from Prefs, and writes them back when Save is pressed. Listeners on frame
 * rate, format, encoder and bit rate check each non-zero choice against what HBRecorderCodecInfo
 * reports for this device. If a choice is not supported, the spinner is reset to the position it
 * had when its listener was attached, and a toast is shown. Prefs store spinner positions, not
 * values, so readers must map them through the same arrays.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderCodecInfo;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.VideoSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSettingsDialog extends Dialog {

    private SwitchCompat mAudioEnabled;
    private Spinner mAudioSource;
    private Spinner videoResolution;
    private Spinner mFrameRate;
    private Spinner mBitRate;
    private Spinner mEncoder;
    private Spinner mFormat;
    private LinearLayout mAudioSourceLayout;

    /**
     * Source of the device's codec limits used by every validation listener below.
     */
    private HBRecorderCodecInfo hbRecorderCodecInfo = new HBRecorderCodecInfo();
    /**
     * Read once at construction, so the format check uses this snapshot.
     */
    private ArrayList<String> supportedVideoFormats;

    private Button save;
    private HBRecorder hbRecorder ;

    public VideoSettingsDialog(Context context){
        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_make_video_options ,null, false);
        setContentView(view);

        // Only used for its default width and height in the frame rate check.
        hbRecorder = new HBRecorder(context, null);
        supportedVideoFormats = hbRecorderCodecInfo.getSupportedVideoFormats();

        mAudioEnabled = view.findViewById(R.id.dialog_video_options_audio);
        mAudioSourceLayout = view.findViewById(R.id.dialog_video_options_audio_source_section);
        mAudioSource = view.findViewById(R.id.dialog_video_options_audio_source);
        videoResolution = view.findViewById(R.id.dialog_video_options_resolution);
        mFrameRate = view.findViewById(R.id.dialog_video_options_frameRate);
        mBitRate = view.findViewById(R.id.dialog_video_options_bitRate);
        mEncoder = view.findViewById(R.id.dialog_video_options_encoder);
        mFormat = view.findViewById(R.id.dialog_video_options_format);
        save = view.findViewById(R.id.dialog_video_options_save);

        // Each spinner's position is later used as an index into a matching VideoSettings table,
        // so the resource arrays and those tables must line up entry for entry.
        ArrayAdapter<CharSequence> adptr = ArrayAdapter.createFromResource(context, R.array.pref_audio_source, android.R.layout.simple_spinner_item);
        adptr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAudioSource.setAdapter(adptr);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(context, R.array.pref_video_resolution, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoResolution.setAdapter(adapter1);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context, R.array.pref_video_framerate, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFrameRate.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(context, R.array.pref_video_bitrate, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBitRate.setAdapter(adapter3);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(context, R.array.pref_video_encoder, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEncoder.setAdapter(adapter4);

        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(context, R.array.pref_video_format, android.R.layout.simple_spinner_item);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFormat.setAdapter(adapter5);

        mAudioEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> mAudioSourceLayout.setVisibility(isChecked? View.VISIBLE:View.GONE));

        // Saving stores positions only, and Save is the only path that writes these preferences;
        // dismissing in any other way discards the changes.
        save.setOnClickListener(v -> {
            Prefs.putBoolean(SharedPreferences.VIDEO_AUDIO_ENABLED, mAudioEnabled.isChecked());
            Prefs.putInt(SharedPreferences.VIDEO_AUDIO_SOURCE, mAudioSource.getSelectedItemPosition());
            Prefs.putInt(SharedPreferences.VIDEO_RESOLUTION, videoResolution.getSelectedItemPosition());
            Prefs.putInt(SharedPreferences.VIDEO_FRAME_RATE, mFrameRate.getSelectedItemPosition());
            Prefs.putInt(SharedPreferences.VIDEO_BIT_RATE, mBitRate.getSelectedItemPosition());
            Prefs.putInt(SharedPreferences.VIDEO_ENCODER, mEncoder.getSelectedItemPosition());
            Prefs.putInt(SharedPreferences.VIDEO_FORMAT, mFormat.getSelectedItemPosition());

            dismiss();
        });

        // With no saved values, the encoder and format spinners start at index 1 and the rest
        // start at index 0.
        boolean audioEnabled = Prefs.getBoolean(SharedPreferences.VIDEO_AUDIO_ENABLED, false);
        int audioSourceValue = Prefs.getInt(SharedPreferences.VIDEO_AUDIO_SOURCE, 0);
        int resolutionValue = Prefs.getInt(SharedPreferences.VIDEO_RESOLUTION, 0);
        int frameRateValue = Prefs.getInt(SharedPreferences.VIDEO_FRAME_RATE, 0);
        int biteRateValue = Prefs.getInt(SharedPreferences.VIDEO_BIT_RATE, 0);
        int encoderValue = Prefs.getInt(SharedPreferences.VIDEO_ENCODER, 1);
        int formatValue = Prefs.getInt(SharedPreferences.VIDEO_FORMAT, 1);

        // Saved values are restored before the validating listeners are attached. Each listener's
        // fallback position is therefore the restored one.
        mAudioEnabled.setChecked(audioEnabled);
        mAudioSourceLayout.setVisibility(audioEnabled? View.VISIBLE: View.GONE);
        mAudioSource.setSelection(audioSourceValue);
        videoResolution.setSelection(resolutionValue);
        mBitRate.setSelection(biteRateValue);
        mFrameRate.setSelection(frameRateValue);
        mEncoder.setSelection(encoderValue);
        mFormat.setSelection(formatValue);

        mFrameRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The fallback position, taken once when the listener is created.
            int prev = mFrameRate.getSelectedItemPosition();
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int sizeW = hbRecorder.getDefaultWidth();
                int sizeH = hbRecorder.getDefaultHeight();
                // position indexes VIDEO_FRAME_RATES directly, so that table needs at least as
                // many entries as the spinner, including index 0.
                int frameRate = VideoSettings.VIDEO_FRAME_RATES[position];
                // The check is made for AVC at the recorder's default size, across all codecs, not
                // for the chosen resolution or encoder.
                boolean ok = hbRecorderCodecInfo.isSizeAndFramerateSupported(sizeW, sizeH, frameRate, MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecList.ALL_CODECS);
                // Position 0 is never checked. Any other position whose frame rate fails the size
                // check is reverted.
                if(position!=0 && !ok){
                    mFrameRate.setSelection(prev);
                    Toast.makeText(context, "Selected frame rate not supported", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int keeper = mFormat.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The lookup happens before the position test, so VIDEO_FORMATS needs an entry at
                // index 0 even though that entry is never checked.
                String format = VideoSettings.VIDEO_FORMATS[position];
                if (position!=0){
                    boolean isMatch = false;
                    // Exact string equality against the supported list. The loop stops at the
                    // first match, so isMatch stays true; an empty list leaves it false and
                    // reverts the choice.
                    for (int i=0; i<supportedVideoFormats.size(); i++) {
                        isMatch = format.equals(supportedVideoFormats.get(i));
                        if (isMatch)
                            break;
                    }
                    if (!isMatch) {
                        mFormat.setSelection(keeper);
                        Toast.makeText(context, "Selected output format not supported", Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEncoder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int prev = VideoSettingsDialog.this.mEncoder.getSelectedItemPosition();
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Queried again on each selection. Only the keys are used.
                HashMap<String,String> videoCodecs = hbRecorderCodecInfo.getSupportedVideoMimeTypes();
                String encoder = VideoSettings.VIDEO_ENCODERS[position].toLowerCase();
                if (position!=0) {
                    boolean isMatch = false;
                    for (String key : videoCodecs.keySet()) {
                        // A case-insensitive substring match. For example, an entry that
                        // lowercases to "avc" matches a key such as "video/avc".
                        isMatch = key.toLowerCase().contains(encoder);
                        if (isMatch)
                            break;
                    }
                    if (!isMatch) {
                        VideoSettingsDialog.this.mEncoder.setSelection(prev);
                        Toast.makeText(context, "Selected encoder not supported", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int prev = mBitRate.getSelectedItemPosition();
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The maximum is for AVC, whichever encoder is selected.
                int maxSupportedBitrate = hbRecorderCodecInfo.getMaxSupportedBitrate(MediaFormat.MIMETYPE_VIDEO_AVC);
                int selectedBitRate = VideoSettings.VIDEO_BIT_RATES[position];
                // For example, a device maximum of 8000000 and a selected 10000000 reverts the
                // spinner. An equal value is allowed, and position 0 is never checked.
                if(position!=0 && maxSupportedBitrate<selectedBitRate){
                    mBitRate.setSelection(prev);
                    Toast.makeText(context, "Selected bit rate not supported", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        show();
    }
}
