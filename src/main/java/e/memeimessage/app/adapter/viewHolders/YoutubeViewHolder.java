package e.memeimessage.app.adapter.viewHolders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import e.memeimessage.app.R;
import e.memeimessage.app.model.YoutubeVideo;

/**
 * One uploaded video: thumbnail, title and description. A tap opens the video on YouTube.
 */
public class YoutubeViewHolder extends RecyclerView.ViewHolder {
    private final ImageView thumbnail;
    private final TextView title;
    private final TextView desc;

    public YoutubeViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.item_youtube_video_thumbnail);
        title = itemView.findViewById(R.id.item_youtube_video_title);
        desc = itemView.findViewById(R.id.item_youtube_video_desc);
    }

    public void bindYoutubeVideo(YoutubeVideo video) {
        title.setText(video.getTitle());
        desc.setText(video.getDesc());
        Glide.with(thumbnail.getContext()).load(video.getThumbUrl()).placeholder(R.drawable.placeholder_video).into(thumbnail);
        itemView.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + video.getVideoId()))));
    }
}
