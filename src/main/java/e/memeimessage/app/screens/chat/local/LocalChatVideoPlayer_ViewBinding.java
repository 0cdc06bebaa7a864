/*
 * Binds the video player's playback view, seek bar and play/pause icon into its activity's fields,
 * and nulls them again on unbind. Lookups search the window decor view unless a root is supplied,
 * and each one throws if its id is missing or holds another view type.
 */
package e.memeimessage.app.screens.chat.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yqritc.scalablevideoview.ScalableVideoView;

import e.memeimessage.app.R;

public class LocalChatVideoPlayer_ViewBinding implements Unbinder {
  private LocalChatVideoPlayer target;

  public LocalChatVideoPlayer_ViewBinding(LocalChatVideoPlayer target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalChatVideoPlayer_ViewBinding(LocalChatVideoPlayer target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_preview_playback, "field 'videoView'", ScalableVideoView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.video_preview_seek, "field 'seekBar'", SeekBar.class);
    target.controlBtn = Utils.findRequiredViewAsType(source, R.id.video_preview_play_pause, "field 'controlBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    LocalChatVideoPlayer target = this.target;
    // unbind works only once; a second call finds the target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.seekBar = null;
    target.controlBtn = null;
  }
}
