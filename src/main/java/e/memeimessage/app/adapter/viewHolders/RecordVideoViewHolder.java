/*
 * Shows a recorded video as a swipeable row. The title and description are cut out of the file's
 * name, and the preview comes from the model's bitmap. The action icons are public so the owning
 * adapter can attach their handlers.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import e.memeimessage.app.R;
import e.memeimessage.app.model.VideoModel;

import java.io.File;

public class RecordVideoViewHolder extends RecyclerView.ViewHolder {
  public SwipeRevealLayout swipeRevealLayout;
  public ImageView videoPreview;
  public ImageView uploadDrive;
  public ImageView playVideo;
  public ImageView videoDelete;
  public ImageView videoEdit;
  public ImageView videoShare;
  private TextView title;
  private TextView videoDesc;

  public RecordVideoViewHolder(View itemView) {
    super(itemView);
    title = itemView.findViewById(R.id.item_video_title);
    videoDesc = itemView.findViewById(R.id.item_video_desc);
    videoPreview = itemView.findViewById(R.id.item_video_preview);
    uploadDrive = itemView.findViewById(R.id.item_video_upload);
    playVideo = itemView.findViewById(R.id.item_video_play);
    videoDelete = itemView.findViewById(R.id.item_video_delete);
    videoEdit = itemView.findViewById(R.id.item_video_edit);
    videoShare = itemView.findViewById(R.id.item_video_share);
    swipeRevealLayout = itemView.findViewById(R.id.item_video_swipe_layout);
  }

  /**
   * Example: for "/dir/hello_world.mp4" the name is "hello_world.mp4". The description runs from
   * after the last underscore to the last dot, giving "World". The title is everything before the
   * first underscore, giving "Hello". A path with no slash, or a name with no underscore, makes
   * substring throw IndexOutOfBoundsException. For "clip.mp4", the description "Clip" is set
   * first, then substring(0, -1) throws and the catch blanks both labels.
   */
  public void bind(VideoModel videoModel) {
    String path = videoModel.getAbsolutePath();
    try {
      title.setSelected(true);
      String fileName = path.substring(path.lastIndexOf("/"), path.length())
          .substring(1);
      String desc = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
      videoDesc.setText(desc.substring(0, 1).toUpperCase() + desc.substring(1));
      fileName = fileName.substring(0, fileName.indexOf("_"));
      title.setText(fileName.substring(0, 1)
          .toUpperCase() + fileName.substring(1));
      // The preview is set in both the normal and the fallback branch, so a badly named file still
      // shows its thumbnail.
      videoPreview.setImageBitmap(videoModel.getImage());
    } catch (IndexOutOfBoundsException ioobe) {
      title.setText("");
      videoDesc.setText("");
      videoPreview.setImageBitmap(videoModel.getImage());
    }
  }
}
