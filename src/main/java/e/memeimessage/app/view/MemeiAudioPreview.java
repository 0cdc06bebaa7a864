/*
 * Compound view that previews a staged audio file as a waveform. It exposes its remove button so
 * the host can attach its own click handling.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.masoudss.lib.WaveformSeekBar;
import com.masoudss.lib.exception.AmplitudaNotFoundException;

import e.memeimessage.app.R;

import java.io.File;

public class MemeiAudioPreview extends FrameLayout {

    private WaveformSeekBar waveformSeekBar;
    public LinearLayout remove;

    /**
     * Set only by setAudio, and null until the first call.
     */
    private File stagedFile;

    public MemeiAudioPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.component_audio_preview, this);
        initComponents();
    }

    private void initComponents() {
        waveformSeekBar = findViewById(R.id.staged_audio_preview);
        remove = findViewById(R.id.remove_staged_audio);
    }

    public File getFile(){
        return stagedFile;
    }

    public void setAudio(File audioFile){
        stagedFile = audioFile;
        // If the waveform library throws AmplitudaNotFoundException, the trace is printed and the
        // file stays staged, so getFile still returns it even though no waveform is drawn.
        try {
            waveformSeekBar.setSampleFrom(audioFile);
        } catch (AmplitudaNotFoundException e) {
            e.printStackTrace();
        }
    }
}
