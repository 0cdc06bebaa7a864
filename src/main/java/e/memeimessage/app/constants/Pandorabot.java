package e.memeimessage.app.constants;

public class Pandorabot {
    public static final String BOT_BASE_URL = "http://127.0.0.1:8804/pandorabot";
    public static final String BOT_KEY = "local-bot-key";
}
