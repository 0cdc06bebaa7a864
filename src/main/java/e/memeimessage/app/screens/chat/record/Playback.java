package e.memeimessage.app.screens.chat.record;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import e.memeimessage.app.R;

import java.io.File;

/**
 * Plays the video file whose path comes in the "data" extra, full screen, and closes when playback
 * ends.
 */
public class Playback extends AppCompatActivity {
    private Intent intent;
    private VideoView videoShow;
    private ImageView startVideo;
    private Uri uri;
    private String path;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        intent = getIntent();
        path = intent.getStringExtra("data");

        videoShow = (VideoView) findViewById(R.id.videoshow);
        startVideo = findViewById(R.id.startvideo);

        uri = Uri.fromFile(new File(path));

        videoShow.setVideoURI(uri);
        videoShow.requestFocus();

        // Shows the frame at one second as a still until the start button is tapped.
        videoShow.seekTo(1000);
        startVideo.setOnClickListener(v -> {
            // Rewinds so playback begins from zero, not from the preview frame.
            videoShow.seekTo(0);
            startVideo.setVisibility(View.GONE);
            videoShow.start();

        });

        // The activity finishes as soon as the video completes.
        videoShow.setOnCompletionListener(mp -> {
            mp.stop();
            finish();
        });
    }


}
