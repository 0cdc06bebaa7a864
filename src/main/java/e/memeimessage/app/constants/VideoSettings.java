package e.memeimessage.app.constants;

/**
 * Recorder options, index for index with the R.array.pref_* spinners. Index 0 of resolution,
 * bit rate, encoder and format means "keep the recorder's default"; frame rate and audio source
 * are always applied.
 */
public class VideoSettings {
    public static final String[] AUDIO_SOURCES = new String[]{
            "DEFAULT", "MIC", "CAMCODER", "VOICE_COMMUNICATION", "VOICE_RECOGNITION"};

    public static final VideoResolution[] VIDEO_RESOLUTIONS = new VideoResolution[]{
            new VideoResolution(0, 0),
            new VideoResolution(1080, 1920),
            new VideoResolution(720, 1280),
            new VideoResolution(480, 854),
            new VideoResolution(360, 640)};

    public static final int[] VIDEO_FRAME_RATES = new int[]{30, 60, 50, 25, 24, 15};

    public static final int[] VIDEO_BIT_RATES = new int[]{0, 12000000, 8000000, 5000000, 2500000, 1000000};

    public static final String[] VIDEO_FORMATS = new String[]{"DEFAULT", "MPEG_4", "THREE_GPP", "WEBM"};

    public static final String[] VIDEO_ENCODERS = new String[]{"DEFAULT", "H264", "HEVC", "H263", "VP8"};

    public static class VideoResolution {
        public int width;
        public int height;

        public VideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
