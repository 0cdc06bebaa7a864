/*
 * Plays the video file whose path arrives in the "videoPath" extra, with a seek bar and a
 * play/pause button. When preparation completes, playback starts and the seek bar's maximum is set
 * to the duration. While the video plays, a Timer copies the current position into the seek bar
 * every 500 ms. Dragging the bar pauses playback, seeks on each user change and resumes on
 * release. The button switches between the same playVideo and pauseVideo pair, which also swap its
 * icon. The timer is cancelled on pause, back and destroy.
 */
package e.memeimessage.app.screens.chat.local;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yqritc.scalablevideoview.ScalableVideoView;

import e.memeimessage.app.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LocalChatVideoPlayer extends AppCompatActivity {

    /**
     * This is the single live progress timer. playVideo replaces it, and pause, back and destroy
     * cancel it. A cancelled Timer cannot be scheduled again, so each play creates a new one.
     */
    private Timer progressTimer;

    @BindView(R.id.video_preview_playback)
    ScalableVideoView videoView;
    @BindView(R.id.video_preview_seek)
    SeekBar seekBar;
    @BindView(R.id.video_preview_play_pause)
    ImageView controlBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        ButterKnife.bind(this);
        String path = getIntent().getStringExtra("videoPath");

        try {
            videoView.setDataSource(path);
            // The callback runs once the source is ready, which is the first point at which the
            // duration is known, so setMax waits for it.
            videoView.prepare((mp) -> {
                playVideo();

                // The seek bar uses the player's millisecond units, so its progress passes
                // straight to seekTo. For example, a 90-second clip gives a maximum of 90000.
                seekBar.setMax(mp.getDuration());
            });
        } catch(IllegalStateException | IOException exception){ }

        // Only the icon is reset here, so the next tap sees isPlaying as false and goes through
        // playVideo.
        videoView.setOnCompletionListener(mp -> controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The timer's setProgress calls also fire this callback, and the fromUser check
                // stops those updates from seeking the video.
                if (fromUser) {
                    videoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing also cancels the timer, so its ticks do not pull the thumb away while
                // the user drags.
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb always resumes playback, even if the video was paused before
                // the drag.
                playVideo();
            }
        });
    }

    private void videoProgressCheck() {
        // Playing again after the video completed starts a new timer, so the old one is stopped.
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer();

        // The first tick runs immediately (delay 0), then one runs every 500 ms on the Timer's own
        // thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
        }, 0, 500);
    }

    private void playVideo() {
        videoView.start();
        videoProgressCheck();
        controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_pause_24));
    }

    private void pauseVideo() {
        videoView.pause();
        // The check covers a pause before any timer has been created, for example a drag started
        // before preparation finished.
        if (progressTimer != null) progressTimer.cancel();
        controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // The timer is stopped before release so that no tick reads the position of a released
        // player.
        if (progressTimer != null) progressTimer.cancel();
        videoView.release();
        ActivityCompat.finishAfterTransition(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (progressTimer != null) progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * This View-taking overload allows a layout click handler to trigger the same teardown as the
     * system back action.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    /**
     * isPlaying decides the direction of the toggle, so the icon set by playVideo or pauseVideo
     * stays in step with the player.
     */
    public void onVideoPlayPause(View view) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }
}
