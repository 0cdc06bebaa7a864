/*
 * Binds a video message, whose content is JSON with a file path and an optional width and height.
 * bindAttachment fills in the path, size and file-exists flag; playVideo and pauseVideo rely on
 * these, so it must run first. The thumbnail comes from a frame read out of the file. It is cached
 * together with the path and size, so rebinding the same path does no new work. Tapping the
 * thumbnail opens the full player with a shared-element transition. The owner calls playVideo to
 * play the clip muted and looping in place of the thumbnail, and pauseVideo to stop it and show
 * the thumbnail again.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.screens.chat.local.LocalChatVideoPlayer;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ThemeUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private ImageView thumbnail;
    private TextView messageTime;
    private ScalableVideoView videoView;
    private CardView imageCardView;
    private ImageView messageReaction;
    private ImageView messageSelect;
    /**
     * Set again on every bind. When false, playVideo and pauseVideo do nothing.
     */
    private boolean isFileExist = true;
    /**
     * Holds width then height. A zero width means not yet set for the current path.
     */
    private int[] videoMetrics = {0, 0};
    private Bitmap thumbnailBitmap;
    private String videoPath;
    /**
     * Holds the pending delayed start, so that pauseVideo can cancel it.
     */
    private Handler autoPlayHandler;

    public VideoViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        thumbnail = itemView.findViewById(R.id.message_item_image);
        imageCardView = itemView.findViewById(R.id.message_item_image_card);
        messageReaction = itemView.findViewById(R.id.message_item_reaction);
        messageSelect = itemView.findViewById(R.id.message_item_select);
        messageTime = itemView.findViewById(R.id.message_item_time);
        videoView = itemView.findViewById(R.id.message_item_video);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * Reads a representative frame from the file at videoPath and releases the retriever even if
     * reading fails. Glide then draws the frame at the cached size. Any error leaves the thumbnail
     * as it was, but the click listener is attached either way.
     */
    private void generateThumbnail(Context context) {

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));

                thumbnailBitmap = retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }

            Glide.with(context)
                    .load(thumbnailBitmap)
                    .placeholder(R.drawable.placeholder_video)
                    .override(videoMetrics[0], videoMetrics[1])
                    .centerCrop()
                    .into(thumbnail);
        } catch (Exception e) {
        }

        thumbnail.setOnClickListener(view -> {
            Intent intent = new Intent(context, LocalChatVideoPlayer.class);
            intent.putExtra("videoPath", videoPath);

            // The context must be an Activity for this cast. "videoPreview" is the shared-element
            // name given to the tapped thumbnail.
            ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, "videoPreview").toBundle());
        });
    }

    public void playVideo() {
        if (!isFileExist) return;
        try {
            // The video view takes the thumbnail's layout params so it covers the same area.
            videoView.setLayoutParams(thumbnail.getLayoutParams());
            videoView.setDataSource(videoPath);
            // Once prepared, the player is muted and set to loop. Starting is put off 500 ms.
            // Hiding the thumbnail with alpha 0 instead of GONE keeps its size in the layout.
            videoView.prepare(mp -> {
                mp.setVolume(0.0F, 0.0F);
                mp.setLooping(true);
                autoPlayHandler = new Handler();
                autoPlayHandler.postDelayed(() -> {
                    mp.start();
                    videoView.setScalableType(ScalableType.CENTER_CROP);
                    videoView.invalidate();
                    videoView.setVisibility(View.VISIBLE);
                    thumbnail.setAlpha(0F);
                }, 500);
            });
        } catch (IllegalStateException | IOException e) {
        }
    }

    /**
     * Removing the pending start means a pause within the 500 ms delay stops the video from
     * starting later. Releasing the player gives up its resources until playVideo prepares it
     * again.
     */
    public void pauseVideo() {
        if (!isFileExist) return;
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacksAndMessages(null);
            autoPlayHandler = null;
        }

        videoView.release();
        videoView.setVisibility(View.GONE);
        thumbnail.setAlpha(1F);
    }

    public void bindAttachment(MemeiMessage message, boolean select, boolean hasText) {

        Context context = itemView.getContext();

        TextView _textView = itemView.findViewById(R.id.whatsapp_message_time);
        LinearLayout twitterLayout = itemView.findViewById(R.id.twitter_message_time_layout);
        if (_textView != null) {
            _textView.setText(message.getWhatsAppTimeFormat());
        }
        if (twitterLayout != null) {
            TextView _tw = twitterLayout.findViewById(R.id.twitter_message_time);
            _tw.setText(message.getTwitterTimeFormat());
        }

        try {
            // Example content: {"path":"/v.mp4","width":320,"height":240}. A missing width or
            // height falls back to the minimum constants. A missing path throws, and then the
            // earlier path, size and thumbnail are kept.
            JSONObject json = new JSONObject(message.getContent());
            int height = json.optInt("height", Conversation.MIN_MEDIA_HEIGHT);
            int width = json.optInt("width", Conversation.MIN_MEDIA_WIDTH);
            String path = json.getString("path");
            File file = new File(path);
            // An empty path or a file that is not on disk shows the placeholder at the given size
            // and clears the cached thumbnail.
            isFileExist = !path.equals("") && file.exists();

            if (!isFileExist) {
                thumbnailBitmap = null;
                Glide.with(context).load(R.drawable.placeholder_video).override(width, height).centerCrop().into(thumbnail);
            } else {
                // Path, size and thumbnail are set when the path changes. Later binds of the same
                // path keep the earlier values.
                if (videoPath == null || !videoPath.equals(path)) {
                    setVideoPath(path);
                    videoMetrics = new int[]{0, 0};
                    thumbnailBitmap = null;
                }
                // The size is only taken when none is cached. After a path change it is reset to 0
                // just above, so the new path's size applies.
                if (videoMetrics[0] == 0) {
                    videoMetrics = new int[]{width, height};
                }
                if (thumbnailBitmap == null) {
                    generateThumbnail(context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        messageTime.setText(message.getFormattedMoment(_textView != null));
        messageSelect.setImageResource(select ? R.drawable.ic_success : R.drawable.circle_border);

        // Outside the story theme, the card is placed 50 px lower when the message also has text,
        // so the media sits below it.
        if (!ThemeUtils.isStoryTheme() && imageCardView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, hasText ? 50 : 0, 0, 0);
            imageCardView.setLayoutParams(params);
        }
        if (message.getReaction().equals(Conversation.MESSAGE_REACTIONS.NONE)) {
            messageReaction.setVisibility(View.GONE);
        } else {
            // Any reaction other than NONE that is not listed below shows the love drawable.
            int reaction = R.drawable.message_reaction_love;
            switch (message.getReaction()) {
                case LIKE:
                    reaction = R.drawable.message_reaction_like;
                    break;
                case DISLIKE:
                    reaction = R.drawable.message_reaction_dislike;
                    break;
                case QUESTION:
                    reaction = R.drawable.message_reaction_question;
                    break;
                case LAUGH:
                    reaction = R.drawable.message_reaction_laugh;
                    break;
                case EXCLAMATION:
                    reaction = R.drawable.message_reaction_exclamation;
                    break;
                default:
                    break;
            }
            messageReaction.setVisibility(View.VISIBLE);
            messageReaction.setImageDrawable(context.getDrawable(reaction));
        }

    }

    /**
     * Uses the same avatar rules as the sticker holder. A missing frame returns early, a hidden
     * avatar keeps its space, and a URL, a bare name or neither choose the image and the initial.
     */
    public void bindAvatar(MemeiConvUser user, boolean showAvatar) {
        TextView textView = itemView.findViewById(R.id.item_group_message_initial);
        RoundedImageView isFrom = itemView.findViewById(R.id.item_group_message_avatar);
        FrameLayout avatarFrame = itemView.findViewById(R.id.item_group_message_avatar_frame);

        if (avatarFrame == null) {
            return;
        }

        if (!showAvatar) {
            avatarFrame.setVisibility(View.INVISIBLE);
            return;
        }
        avatarFrame.setVisibility(View.VISIBLE);

        ConversationUtils.attachAvatarPopup(isFrom, user);

        if (user.getProfileURL() != null && !user.getProfileURL().isEmpty()) {

            ConversationUtils.setLocalProfileAvatar(isFrom, user.getProfileURL(), isFrom.getContext());

            textView.setVisibility(View.GONE);
        } else if (user.getName() != null && !user.getName().isEmpty()) {

            Glide.with(isFrom.getContext())
                    .load(R.drawable.ic_user2_21)
                    .into(isFrom);

            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(user.getName().charAt(0)).toUpperCase());
        } else {
            Glide.with(isFrom.getContext())
                    .load(R.drawable.ic_user)
                    .into(isFrom);
            textView.setVisibility(View.GONE);
        }
    }
}
