package e.memeimessage.app.constants;

/**
 * OAuth client used to refresh the Drive upload token, and the token and Drive addresses; placeholder values.
 */
public class Google {
    public static final String client_id = "local-client-id";
    public static final String client_secret = "local-client-secret";
    public static final String refresh_token = "local-refresh-token";
    public static final String OAUTH_TOKEN_URL = "http://127.0.0.1:8801/o/oauth2/token";
    public static final String DRIVE_UPLOAD_URL = "http://127.0.0.1:8801/upload/drive/v3/files";
    public static final String DRIVE_FILES_URL = "http://127.0.0.1:8801/drive/v3/files/";
}
