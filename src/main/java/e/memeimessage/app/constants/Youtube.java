package e.memeimessage.app.constants;

public class Youtube {
    public static final String BASE_URL = "http://127.0.0.1:8801/youtube/v3";
    public static final String API_KEY = "local-youtube-key";
    public static final String CHANNEL_ID = "local-channel";
    public static final String SORT_ORDER = "date";
    public static final int MAX_RESULTS_PER_PAGE = 10;
}
