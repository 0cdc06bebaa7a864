// Stand-in for WaveformSeekBar's AmplitudaNotFoundException (masoudss, not served): no samples could be read from the audio file.
package com.masoudss.lib.exception;

public class AmplitudaNotFoundException extends Exception {

    public AmplitudaNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
