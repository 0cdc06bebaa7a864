package e.memeimessage.app.constants;

/**
 * OAuth client used to refresh the Drive upload token; placeholder values.
 */
public class Google {
    public static final String client_id = "local-client-id";
    public static final String client_secret = "local-client-secret";
    public static final String refresh_token = "local-refresh-token";
}
