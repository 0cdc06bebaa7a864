package e.memeimessage.app.constants;

public class AIChat {
    /**
     * getValue() is the "message" text that the AI chat cloud function returns with error=true.
     */
    public enum OpenAICloudErrorCode {
        ClientError("client_error"),
        NotEnoughMemiCredits("not_enough_credits");

        private final String value;

        OpenAICloudErrorCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
