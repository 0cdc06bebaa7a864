/*
 * Shows a video message as a thumbnail that opens a full-screen player when tapped, with an
 * optional muted, looping inline preview. bindAttachment reads the path and size from JSON; for an
 * existing file it stores them and draws a frame pulled with MediaMetadataRetriever. The host
 * calls playVideo and pauseVideo, which swap the ScalableVideoView in over the thumbnail after a
 * 500 ms delay and back again. The isFileExist flag set by bindAttachment gates both playback
 * methods.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.LocalChatVideoPlayer;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CenteredVideoHolder extends RecyclerView.ViewHolder {

    private View itemView;

    private String videoPath;
    /**
     * Holds the pending delayed start so that pauseVideo can cancel it before it runs.
     */
    private Handler autoPlayHandler;
    private boolean isFileExist = true;
    private ScalableVideoView videoView;
    private Bitmap thumbnailBitmap;
    /**
     * Width then height, used to size the thumbnail. Both are 0 until a bind finds an existing
     * file.
     */
    private int[] videoMetrics = { 0, 0 };
    private ImageView thumbnail, messageSelect;

    public CenteredVideoHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        thumbnail = itemView.findViewById(R.id.message_item_image);
        messageSelect = itemView.findViewById(R.id.message_item_select);
        videoView = itemView.findViewById(R.id.message_item_video);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * Any failure to read a frame is ignored and leaves the thumbnail as it was, and the retriever
     * is always released. The tap listener is attached even then; it passes the path as the
     * "videoPath" extra and needs an Activity context for the "videoPreview" shared-element
     * transition.
     */
    private void generateThumbnail(Context c){

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(c, Uri.fromFile(new File(videoPath)));
            // With no time argument, the retriever returns a frame of its own choosing.
            thumbnailBitmap = mediaMetadataRetriever.getFrameAtTime();
            Glide
                    .with(c)
                    .load(thumbnailBitmap)
                    .placeholder(R.drawable.placeholder_video)
                    .override(videoMetrics[0], videoMetrics[1])
                    .centerCrop()
                    .into(thumbnail);
        } catch (Exception ignored){
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {}
        }

        thumbnail.setOnClickListener(v -> {
            Intent videoPreviewIntent = new Intent(c, LocalChatVideoPlayer.class);
            videoPreviewIntent.putExtra("videoPath",videoPath);

            ActivityCompat.startActivity(c, videoPreviewIntent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)c, v, "videoPreview")
                            .toBundle());
        });
    }

    public void playVideo() {

        if(!isFileExist) return;

        try {
            // Copying the thumbnail's layout params makes the video occupy the same box as the
            // image it replaces.
            videoView.setLayoutParams(thumbnail.getLayoutParams());
            videoView.setDataSource(videoPath);
            videoView.prepare(mediaPlayer -> {
                // The preview is muted and looping. Its start is delayed 500 ms and only then is
                // the video revealed and the thumbnail faded to alpha 0, so the thumbnail covers
                // the time until the first frame.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setLooping(true);
                autoPlayHandler = new Handler();
                autoPlayHandler.postDelayed(() -> {
                    mediaPlayer.start();
                    videoView.setScalableType(ScalableType.CENTER_CROP);
                    videoView.invalidate();
                    videoView.setVisibility(View.VISIBLE);
                    thumbnail.setAlpha(0f);
                }, 500);
            });
        } catch (IllegalStateException | IOException ignored) {
        }
    }

    /**
     * Pending starts are removed first, so a row paused within the 500 ms window never starts
     * playing afterwards. The view is then released, hidden and replaced by the fully opaque
     * thumbnail.
     */
    public void pauseVideo() {

        if(!isFileExist) return;


        if(autoPlayHandler != null){
            autoPlayHandler.removeCallbacksAndMessages(null);
            autoPlayHandler = null;
        }

        videoView.release();
        videoView.setVisibility(View.GONE);
        thumbnail.setAlpha(1f);
    }
    
        /**
         * Path, size and thumbnail are stored on every bind where the file exists, replacing those
         * of any earlier bind. A missing or empty path shows the video placeholder at the stored
         * size.
         */
        public void bindAttachment(MemeiMessage m, boolean isSelected) {

        Context c = itemView.getContext();

        try {

            JSONObject json = new JSONObject(m.getContent());
            int height = json.optInt("height", Conversation.MIN_MEDIA_HEIGHT);
            int width = json.optInt("width", Conversation.MIN_MEDIA_WIDTH);

            String videoPath = json.getString("path");
            File f = new File(videoPath);

            // For example, an empty path or a path with no file on disk gives false, and an
            // existing file gives true.
            isFileExist = !((videoPath.equals("") || !f.exists()));

            if (isFileExist) {

                setVideoPath(videoPath);
                videoMetrics = new int[]{width, height};
                generateThumbnail(c);
            } else {
                Glide
                        .with(c)
                        .load(R.drawable.placeholder_video)
                        .override(width, height)
                        .centerCrop()
                        .into(thumbnail);
            }

        } catch (JSONException e) {
            // Invalid JSON or a missing path leaves the thumbnail and flag unchanged, but the
            // selection marker is still set.
            e.printStackTrace();
        }

        messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);
    }
}
