/*
 * A settings dialog for a conversation's recorded video background, shown as soon as it is built.
 * The switch shows or hides the options, and the source spinner picks between a video file and a
 * camera. The host Activity runs the file picker, so it must keep the callback handed to it
 * through onInit and call onFilePicked when a file comes back. On OK the choices are checked and
 * written through MemeiDB for the given cId; turning the switch off also resets three transparency
 * preferences.
 */
package e.memeimessage.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;

public class VideoBGSettingsPopup extends Dialog {
    /**
     * Request code for startActivityForResult, so the host Activity's result handler can tell this
     * video pick apart from its other requests.
     */
    public static final int VIDEO_BACKGROUND_FILE_REQUEST = 4502;
    @BindView(R.id.dialog_bg_video_status)
    SwitchCompat mVideoStatus;
    @BindView(R.id.dialog_bg_video_ok)
    TextView mOk;
    @BindView(R.id.dialog_bg_video_cancel)
    TextView mCancel;
    @BindView(R.id.dialog_bg_video_sources)
    Spinner mSources;
    @BindView(R.id.dialog_bg_video_camera_types)
    Spinner mCamTypes;
    @BindView(R.id.dialog_bg_video_file_select)
    Button mFileSelect;
    @BindView(R.id.dialog_bg_video_options_layout)
    LinearLayout mOptionsLayout;
    @BindView(R.id.dialog_bg_video_sources_layout)
    LinearLayout mSourcesLayout;
    @BindView(R.id.dialog_bg_video_camera_layout)
    LinearLayout mCameraLayout;
    @BindView(R.id.dialog_bg_video_file_layout)
    LinearLayout mFileLayout;

    /**
     * Starts empty and is then overwritten by populateInitialValues, so it may be null. It is set
     * by onFilePicked, cleared to null when a camera source is chosen, and stored as is when OK is
     * pressed.
     */
    private String selectedVideoFilePath= "";

    /**
     * onInit is called once, inside the constructor, with the callback that the Activity must use
     * to deliver a picked file.
     */
    public interface VideoBGSettingsFilePick{
        void onInit(VideoBGSettingReverseResults result);

    }
    public interface VideoBGSettingReverseResults{
        void onFilePicked(File file);
    }

    /**
     * The context is cast to Activity to start the picker, so it must be an Activity. cId is only
     * passed through to updateConversationVideoSettings.
     */
    public VideoBGSettingsPopup(Context context, String cId, boolean videoData, int vSourceSelectedIndex, String vSourceValue, final VideoBGSettingsFilePick filePick){
        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_record_bg_video_settings, null, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
        ButterKnife.bind(this);
        // The adapters have to be attached before populateInitialValues, or mSources.setSelection
        // would have no items to select.
        setCameraOptions(context);
        mVideoStatus.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mOptionsLayout.setVisibility(isChecked? View.VISIBLE: View.GONE);
            setCameraOptions(context);
        });

        mFileSelect.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            ((Activity)context).startActivityForResult(Intent.createChooser(intent, "Select an video file"), VIDEO_BACKGROUND_FILE_REQUEST);

        });

        filePick.onInit(new VideoBGSettingReverseResults(){
            @Override
            public void onFilePicked(File file) {
                selectedVideoFilePath = file.getAbsolutePath();
                mFileSelect.setText(file.getName());
            }
        });

        mOk.setOnClickListener(v -> {
            if (mVideoStatus.isChecked()){
                // A file is needed when the device has no camera feature, or when source index 0
                // (the file source) is selected. Camera sources skip both file checks.
                if (!isCameraAvailable(context) || mSources.getSelectedItemPosition()==0){
                    if (TextUtils.isEmpty(selectedVideoFilePath)){
                        Toast.makeText(context, "Select Video File", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!new File(selectedVideoFilePath).exists()){
                        Toast.makeText(context, "Selected File Not Exist", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Without a camera, source is forced to 0. camType is read from its spinner only
                // when a front camera feature exists. For example, with both cameras and source 1
                // selected, no file is needed, and (true, 1, camType, null, cId) is stored,
                // because the path was cleared when source 1 was selected.
                int source = isCameraAvailable(context)? mSources.getSelectedItemPosition():0;
                int camType = isFrontCamera(context)? mCamTypes.getSelectedItemPosition():0;

                MemeiDB.getInstance().updateConversationVideoSettings(true, source, camType, selectedVideoFilePath, cId);
            }else {
                // Disabling clears the stored settings and sets the header, bubble and bottom
                // transparency preferences back to 0.
                MemeiDB.getInstance().updateConversationVideoSettings(false, 0, 0, null, cId);
                Prefs.putInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
                Prefs.putInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
                Prefs.putInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);
            }
            Prefs.getPreferences();

            dismiss();
        });

        mCancel.setOnClickListener(v -> dismiss());

        // setChecked runs before setSelection. When it changes the switch state, the listener
        // rebuilds the adapters, and selecting the saved source afterwards keeps that index.
        populateInitialValues(videoData, vSourceSelectedIndex, vSourceValue);

        // Building the dialog shows it, so callers do not call show themselves.
        show();
    }

    public void populateInitialValues(boolean videoStatus, int vSourceSelectedIndex, String selectedVideoFile){
        mVideoStatus.setChecked(videoStatus);
        mOptionsLayout.setVisibility(videoStatus? View.VISIBLE: View.GONE);
        mSources.setSelection(vSourceSelectedIndex);
        this.selectedVideoFilePath = selectedVideoFile;
    }

    /**
     * True when either a back or a front camera feature is reported.
     */
    public boolean isCameraAvailable(Context context){
        return isBackCamera(context) || isFrontCamera(context);
    }

    public boolean isBackCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean isFrontCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Fills both spinners from resource arrays and attaches the source listener that switches
     * between the file and camera layouts. It runs again each time the switch changes.
     */
    public void setCameraOptions(Context context){
        if (isCameraAvailable(context)){
            ArrayAdapter<CharSequence> adptr = ArrayAdapter.
                    createFromResource(context, R.array.video_background_sources, android.R.layout.simple_spinner_item);
            adptr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSources.setAdapter(adptr);
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.
                    createFromResource(context, R.array.video_background_camera_types, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCamTypes.setAdapter(adapter2);
            mSources.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index 0 is the file source: the file row is shown, and the button gets the
                    // saved file's name, or "Select File" if that file no longer exists.
                    if (i==0){
                        mFileLayout.setVisibility(View.VISIBLE);
                        mCameraLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(selectedVideoFilePath)){
                            File file = new File(selectedVideoFilePath);
                            if (file.exists())
                                mFileSelect.setText(file.getName());
                            else
                                mFileSelect.setText("Select File");
                        }
                    }else {
                        mFileLayout.setVisibility(View.GONE);
                        mFileSelect.setText("Select File");
                        // Choosing a camera source drops any picked file, so switching back to
                        // index 0 needs a new pick before OK will pass.
                        selectedVideoFilePath = null;
                        mCameraLayout.setVisibility(View.VISIBLE);

                        // The camera-type row ends up visible only when the device reports both a
                        // front and a back camera, since only then is there a choice.
                        boolean isCamTypesVisible = isFrontCamera(context) && isBackCamera(context) ;
                        mCameraLayout.setVisibility( isCamTypesVisible? View.VISIBLE: View.GONE);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }else {
            // With no camera at all, only the file path remains, so the source and camera rows are
            // hidden.
            mSourcesLayout.setVisibility(View.GONE);
            mCameraLayout.setVisibility(View.GONE);
        }
    }
}
