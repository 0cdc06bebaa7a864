package e.memeimessage.app.constants;

public class Watson {
    public static final String WATSON_API_KEY = "local-watson-key";
    public static final String WATSON_ENDPOINT = "http://127.0.0.1:8802/watson";
    public static final String WATSON_IAM_URL = "http://127.0.0.1:8802/iam";
    public static final String WATSON_ASSISTANT_ID = "help-assistant";
}
