/*
 * Edits one conversation's background audio file and the app-wide audio bubble preference. The
 * constructor binds views and gives the caller a callback through filePick.onInit, so the host
 * activity can report a picked File back. It then loads the initial values and shows itself. The
 * file button asks for audio permission and starts a picker for a result on the host activity. On
 * OK with audio enabled, the chosen file is copied into the external audio directory, and the
 * copy's path is stored in MemeiDB and reported to filePick. With audio disabled, null is stored
 * and reported instead. The bubble switch is saved to preferences in both cases.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;

public class AudioBGSettingsPopup extends Dialog {

    @BindView(R.id.dialog_bg_audio_status)
    SwitchCompat mAudioBgStatus;

    @BindView(R.id.dialog_bg_audio_bubble_status)
    SwitchCompat mAudioBubbleStatus;

    @BindView(R.id.dialog_bg_audio_ok)
    TextView mOk;

    @BindView(R.id.dialog_bg_audio_cancel)
    TextView mCancel;

    @BindView(R.id.dialog_bg_audio_file_select)
    Button mFileSelect;

    @BindView(R.id.dialog_bg_audio_file_layout)
    LinearLayout mOptionsLayout;

    /**
     * Request code the host activity sees in onActivityResult for the picker started below; it is
     * public so that activity can match on it.
     */
    public static final int AUDIO_BACKGROUND_FILE_REQUEST = 4501;
    /**
     * It starts empty and is replaced by populateInitialValues and by onFilePicked. After a
     * successful OK it points at the copy in the audio directory.
     */
    private String selectedAudioFilePath = "";

    public AudioBGSettingsPopup(@NonNull Context context, String contactLocalId, String bgAudioFile, AudioBGSettingsFilePick filePick) {

        super(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_bg_audio_settings, null, false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(contentView);
        ButterKnife.bind(this);

        // The file row is visible only while background audio is switched on.
        mAudioBgStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mOptionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // The caller keeps this callback. Each picked File overwrites the path and the button
        // label, and nothing is checked until OK.
        filePick.onInit(new AudioBGSettingReverseResults() {
            @Override
            public void onFilePicked(File file) {
                selectedAudioFilePath = file.getAbsolutePath();
                mFileSelect.setText(file.getName());
            }
        });

        mFileSelect.setOnClickListener(view -> {
            // The context is cast to FragmentActivity here and to Activity below, so the dialog
            // must be built with a FragmentActivity or this click throws ClassCastException.
            PermissionUtils.checkReadMediaAudios((FragmentActivity) context, () -> {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select an audio file"),
                        AUDIO_BACKGROUND_FILE_REQUEST);
            });

        });

        mOk.setOnClickListener(v -> {
            boolean audioBG = mAudioBgStatus.isChecked();
            boolean audioBubbleBG = mAudioBubbleStatus.isChecked();

            // The checks run in order: empty path, missing source file, failed copy. Each one
            // shows a toast and returns, leaving the dialog open with nothing written to the
            // database or preferences.
            if(audioBG) {
                if(TextUtils.isEmpty(selectedAudioFilePath)) {
                    Toast.makeText(context, "Select Video File", Toast.LENGTH_LONG).show();
                    return;
                }

                File selectedFile = new File(selectedAudioFilePath);
                if(!selectedFile.exists()) {
                    Toast.makeText(context, "Selected File Not Exist", Toast.LENGTH_LONG).show();
                    return;
                }

                String backgroundAudioPath = FileUtils.getOrCreateExternalDirectory(FilePaths.EXTERNAL_AUDIO_DIRECTORY);
                FileUtils.copyFile(selectedAudioFilePath, backgroundAudioPath, selectedFile.getName());
                // The directory string and the file name are joined directly: "/x/audio/" plus
                // "song.mp3" gives "/x/audio/song.mp3". The existence check below confirms the
                // copy is at that path.
                selectedAudioFilePath = backgroundAudioPath + selectedFile.getName();

                File copiedFile = new File(selectedAudioFilePath);
                if(!copiedFile.exists()) {
                    Toast.makeText(context, "Failed to save the audio file", Toast.LENGTH_LONG).show();
                    return;
                }
                // The database gets the copied path, not the picked original, and the caller is
                // told the same path right after.
                MemeiDB.getInstance().updateConversationAudioSettings(selectedAudioFilePath, contactLocalId);
                filePick.onNewAudioSetting(audioBubbleBG, selectedAudioFilePath);
            }
            else {
                // With background audio off, null is written as this conversation's audio path and
                // reported to the caller.
                MemeiDB.getInstance().updateConversationAudioSettings(null, contactLocalId);
                filePick.onNewAudioSetting(audioBubbleBG, null);
            }

            // Reached only when validation passed, so a failed OK leaves the saved bubble
            // preference unchanged.
            Prefs.putBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, audioBubbleBG);
            dismiss();
        });

        mCancel.setOnClickListener(v -> {
            dismiss();
        });

        populateInitialValues(bgAudioFile);

        show();
    }

    /**
     * A null or empty path leaves the switch off and the file row hidden. Otherwise the button
     * shows the file's name. setChecked may trigger the switch listener, which sets the same
     * visibility as the last line. The bubble switch defaults to on when no preference has been
     * saved.
     */
    public void populateInitialValues(String path) {
        boolean isPathAvailable = !TextUtils.isEmpty(path);
        selectedAudioFilePath = path;

        if(!TextUtils.isEmpty(selectedAudioFilePath)) {
            File audioFile = new File(selectedAudioFilePath);
            mFileSelect.setText(audioFile.getName());
        }
        mAudioBgStatus.setChecked(isPathAvailable);

        boolean audioBubbleStatus = Prefs.getBoolean(SharedPreferences.AUDIO_BUBBLE_ENABLED, true);
        mAudioBubbleStatus.setChecked(audioBubbleStatus);
        mOptionsLayout.setVisibility(isPathAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * onInit runs once in the constructor. onNewAudioSetting runs after a successful OK, with a
     * null file when audio is off.
     */
    public interface AudioBGSettingsFilePick {
        void onInit(AudioBGSettingReverseResults results);
        void onNewAudioSetting(boolean audioBubbleEnabled, String audioFile);
    }

    public interface AudioBGSettingReverseResults {
        void onFilePicked(File file);
    }
}
