/*
 * Lists recorded video files and wires each row's play, delete, edit, share and upload controls.
 * On every bind, the row asks the local database whether the file was already uploaded for the
 * current user, and hides the upload control if it was or if the name marks a bug file. An upload
 * runs through handleFileUpload: it reads the whole file into memory, sends it through the drive
 * service with the token given to the constructor, records it in the database on success, and
 * rebinds the row so the upload control disappears. The uploadLock flag and the one blocking
 * dialog are shared by all rows, so only one upload runs at a time.
 */
package e.memeimessage.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.gms.common.util.IOUtils;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.RecordVideoViewHolder;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.model.VideoModel;
import e.memeimessage.app.screens.chat.record.Playback;
import e.memeimessage.app.screens.chat.record.VideoEdit;
import e.memeimessage.app.services.GoogleDriveService;
import e.memeimessage.app.util.db.MemeiDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each row is a RecordVideoViewHolder. The context must be an Activity, because the upload
 * confirmation casts it to Activity.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VideoModel> videoList;

    /**
     * Keys each row's swipe-reveal state by the file's absolute path, so a recycled view does not
     * show another file's open or closed state.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private String googleDriveAccessToken;

    private Context mContext;
    private ProgressDialog loader;
    private MemeiDB dbHelper;
    private AuthController authController;

    private GoogleDriveService googleDriveService;

    /**
     * True while an upload is in flight. It is set before the upload starts and cleared in both
     * the success and the failure callbacks.
     */
    private boolean uploadLock;

    public VideoListAdapter(Context context, ArrayList<VideoModel> list, String accessToken) {
        this.videoList = list;
        this.mContext = context;
        this.googleDriveAccessToken = accessToken;
        this.dbHelper = MemeiDB.getInstance();

        this.googleDriveService = GoogleDriveService.getInstance(context);
        this.authController = AuthController.getInstance();

        // One non-cancelable dialog is shared by all rows, so the user cannot dismiss it while an
        // upload is running.
        loader = new ProgressDialog(context);
        loader.setMessage("Please wait");
        loader.setTitle("Uploading...");
        loader.setCancelable(false);

        // Opening one row's swipe layout closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);
    }

    /**
     * Reads the file named by videoModel, then uploads it unless another upload is still running.
     * position is the adapter row that is rebound once the upload is recorded.
     */
    public void handleFileUpload(VideoModel videoModel, int position) {
        final Uri fileUri = Uri.fromFile(
                new File(videoModel.getAbsolutePath())
        );
        final ContentResolver contentResolver = mContext.getContentResolver();
        // The upload name is the current time in milliseconds plus ".mp4", so two uploads started
        // in the same millisecond would get the same name.
        final String fileName = (new Date().getTime()) + ".mp4";

        byte[] inputData = null;

        // If opening or reading the file fails, the exception is printed, inputData stays null,
        // and it is still handed to the upload below.
        try (InputStream inputStream = contentResolver.openInputStream(fileUri)) {
            inputData = IOUtils.toByteArray(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file is read before this check, so a click that arrives during an upload still reads
        // the file but returns here without sending it.
        if(uploadLock) {
            return;
        }

        uploadLock = true;
        loader.show();

        googleDriveService.uploadFile(inputData, fileName, googleDriveAccessToken, new GoogleDriveService.FileUploadCallback() {
            @Override
            public void onSuccess(String videoId) {
                loader.hide();

                // Records the upload under the file name and the current user's id. This is the
                // record that isUploaded and getUploadId read in onBindViewHolder.
                long res = dbHelper.insertUploadRecord(
                        videoModel.getName(),
                        authController.getUID()
                );

                // A result of -1 is treated as a failed insert. The row is then not rebound, so
                // its upload control stays visible until the next bind.
                if(res != -1){
                    notifyItemChanged(position);
                }

                uploadLock = false;
                Toast.makeText(mContext, "Uploaded Successfully", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                loader.hide();
                uploadLock = false;
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.item_video_playback, parent, false);
        return new RecordVideoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordVideoViewHolder viewHolder = (RecordVideoViewHolder) holder;
        VideoModel videoModel = videoList.get(position);
        viewHolder.bind(videoModel);

        // Binds the swipe layout under the file's path, the same key the helper uses to remember
        // open or closed state.
        viewBinderHelper.bind(viewHolder.swipeRevealLayout, videoModel.getAbsolutePath());

        // The name counts as a bug file when it contains the marker. For example,
        // "BugFile_1_clip.mp4" splits into "" and "clip.mp4", which gives length 2, while
        // "rec.mp4" gives length 1.
        boolean isBugFile = videoModel.getName().split("BugFile_1_").length > 1;
        boolean isUploaded = dbHelper.isUploaded(videoModel.getName(), authController.getUID());
        // This may be null when no upload record exists. It is passed on to the delete and edit
        // actions as it is.
        String uploadedId = dbHelper.getUploadId(videoModel.getName(), authController.getUID());

        // The upload control shows only for files that are neither uploaded nor bug files.
        viewHolder.uploadDrive.setVisibility(isUploaded || isBugFile ? View.GONE : View.VISIBLE);

        viewHolder.playVideo.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, Playback.class);
            intent.putExtra("data", videoList.get(position).getAbsolutePath());
            mContext.startActivity(intent);
        });

        // Deletes the file if it still exists and its upload record, then removes the row. The
        // range update after the removal rebinds every later row, so that their click lambdas
        // capture the new positions. For example, with 5 rows, deleting row 1 leaves 4 rows and
        // rebinds rows 1 to 3.
        viewHolder.videoDelete.setOnClickListener(v -> {
            File file = new File(videoModel.getAbsolutePath());
            if (file.exists()) {
                file.delete();
                dbHelper.deleteUploadRecord(uploadedId);
                videoList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videoList.size() - position);
            } else {
                videoList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videoList.size() - position);
            }
        });

        // Opens the editor in update mode with this file's path and upload id. NEW_TASK lets it
        // start from a non-Activity context.
        viewHolder.videoEdit.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, VideoEdit.class);
            intent.putExtra("videopath", videoList.get(position).getAbsolutePath());
            intent.putExtra("origin", "update");
            intent.putExtra("uploadId", uploadedId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });

        viewHolder.videoShare.setOnClickListener(v -> {
            Uri uri;
            if (Build.VERSION.SDK_INT <= 23) {
                uri = Uri.fromFile(new File(videoList.get(position).getAbsolutePath()));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MemeiMessage Video");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                mContext.startActivity(Intent.createChooser(shareIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Intent shareVideo = new Intent(Intent.ACTION_SEND);
                // The provider authority is the package name plus ".provider", which must match a
                // provider declared by the app.
                Uri shareVideoUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getPackageName() + ".provider",
                        new File(videoList.get(position).getAbsolutePath())
                );
                shareVideo.addCategory(Intent.CATEGORY_DEFAULT);
                shareVideo.setType("video/*");
                shareVideo.putExtra(Intent.EXTRA_SUBJECT, "MemeiMessage Video");
                shareVideo.putExtra(Intent.EXTRA_TEXT, "");
                shareVideo.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
                shareVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(shareVideo, "Share via"));
            }
        });

        // Asks for confirmation first. The positive button uploads this row's video, and the
        // negative button only closes the dialog.
        viewHolder.uploadDrive.setOnClickListener(v -> {
            new TTFancyGifDialog.Builder((Activity) mContext)
                    .setTitle("")
                    .setMessage("Are you sure you want to upload to Youtube?")
                    .setPositiveBtnText("Ok")
                    .setPositiveBtnBackground("#22b573")
                    .setNegativeBtnBackground("#E53935")
                    .setNegativeBtnText("Cancel")
                    .OnPositiveClicked(() -> handleFileUpload(videoModel, position))
                    .OnNegativeClicked(() -> { })
                    .setGifResource(R.drawable.upload_confirm)
                    .isCancellable(true)
                    .build();
        });


    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
