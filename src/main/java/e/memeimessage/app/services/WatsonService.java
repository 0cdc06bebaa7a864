/*
 * Talks to a Watson Assistant v2 assistant through the IBM SDK. The constructor authenticates with
 * an IAM key and opens a session. sendMessage sends text within that session and returns the first
 * generic output's text, and closeSession deletes the session. Every service call uses execute(),
 * so it blocks until the service answers.
 */
package e.memeimessage.app.services;

import com.ibm.cloud.sdk.core.security.IamAuthenticator;
import com.ibm.watson.assistant.v2.Assistant;
import com.ibm.watson.assistant.v2.model.CreateSessionOptions;
import com.ibm.watson.assistant.v2.model.DeleteSessionOptions;
import com.ibm.watson.assistant.v2.model.MessageInput;
import com.ibm.watson.assistant.v2.model.MessageOptions;
import com.ibm.watson.assistant.v2.model.MessageResponse;
import com.ibm.watson.assistant.v2.model.SessionResponse;

import e.memeimessage.app.constants.Watson;

import org.json.JSONException;
import org.json.JSONObject;

public class WatsonService {
    private Assistant service;
    /**
     * Stays null if session creation fails, and becomes "" after closeSession.
     */
    private String sessionId;
    /**
     * Set to true only after a session id is received, and back to false by closeSession.
     */
    private boolean initiated = false;
    public WatsonService() {

        // Setting up the assistant service
        IamAuthenticator authenticator = new IamAuthenticator.Builder().apikey(Watson.WATSON_API_KEY).url(Watson.WATSON_IAM_URL).build();
        service = new Assistant("2020-04-01", authenticator);
        service.setServiceUrl(Watson.WATSON_ENDPOINT);

        // Creating Session
        try {
            CreateSessionOptions options = new CreateSessionOptions.Builder(Watson.WATSON_ASSISTANT_ID).build();
            // If this throws, the error is only logged and the object is left with initiated
            // false.
            SessionResponse response = service.createSession(options).execute().getResult();
            sessionId = response.getSessionId();
            initiated = true;
            System.out.println("SESSSION!!!"+ sessionId);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public String sendMessage(String userText) {
        if (initiated || sessionId != "") {
            MessageInput input = new MessageInput.Builder()
                    .text(userText)
                    .build();
            MessageOptions messageOptions = new MessageOptions.Builder(Watson.WATSON_ASSISTANT_ID, sessionId)
                    .input(input)
                    .build();

            // Blocks on the service. Only the first entry of the generic output list is read.
            MessageResponse response = service.message(messageOptions).execute().getResult();
            if(response.getOutput().getGeneric().size() > 0){
                System.out.println("MESSAGE!!!"+ response.getOutput().getGeneric().get(0));
                try {
                    // The entry's string form is parsed as JSON to read its "text" field; a parse
                    // error returns a fixed apology instead. An empty output list gives "...".
                    JSONObject json = new JSONObject(String.valueOf(response.getOutput().getGeneric().get(0)));
                    return json.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Sorry, our helper can not reply right now. Try back Later.";
                }
            }
            else{
                return "...";
            }
        }else{
            return "Chat Session Closed";
        }

    }

    public void closeSession(){
        // Deletes the session on the service, then resets the local session state.
        DeleteSessionOptions deleteSessionOptions = new DeleteSessionOptions.Builder(Watson.WATSON_ASSISTANT_ID, sessionId).build();
        service.deleteSession(deleteSessionOptions).execute();
        sessionId = "";
        initiated = false;
    }
}
