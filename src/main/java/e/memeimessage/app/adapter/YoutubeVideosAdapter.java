/*
 * Binds a list of YoutubeVideo items into rows of a RecyclerView. Each row inflates the
 * item_youtube_video layout into a YoutubeViewHolder, and onBindViewHolder hands that holder the
 * item at its position. The list passed to the constructor is kept as it is, so changes to it only
 * show after the caller notifies the adapter.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.YoutubeViewHolder;
import e.memeimessage.app.model.YoutubeVideo;

import java.util.ArrayList;

public class YoutubeVideosAdapter extends RecyclerView.Adapter<YoutubeViewHolder> {
    private ArrayList<YoutubeVideo> youtubeVideos;
    private Context mContext;

    public YoutubeVideosAdapter(Context context, ArrayList<YoutubeVideo> youtubeVideosArray) {
         mContext = context;
         youtubeVideos = youtubeVideosArray;
    }

    /**
     * Builds an inflater from the stored context each time a view holder is created.
     */
    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public YoutubeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = getLayoutInflater().inflate(R.layout.item_youtube_video, parent, false);
        return new YoutubeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YoutubeViewHolder holder, int position) {
        // The holder fills its own views through bindYoutubeVideo.
        holder.bindYoutubeVideo(youtubeVideos.get(position));
    }

    @Override
    public int getItemCount() {
        return youtubeVideos.size();
    }
}
