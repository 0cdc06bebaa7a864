/*
 * Sends the user's text to the Pandorabots talk endpoint with a Volley POST and hands the first
 * reply, or a failure reason, to a callback. The bot key comes from constants, and the signed-in
 * Firebase user id serves as the client name.
 */
package e.memeimessage.app.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import e.memeimessage.app.constants.Pandorabot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to create chat bot
 *
 * @deprecated
 */
@Deprecated
public class PandorabotService {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static PandorabotService simsimiInstance;
    private Context context;
    private FirebaseAuth firebaseAuth;

    public PandorabotService(Context context) {
        this.context = context;
        firebaseAuth = FirebaseAuth.getInstance();
    }

    public static synchronized PandorabotService getInstance(Context context) {
        if (simsimiInstance == null) {
            simsimiInstance = new PandorabotService(context);
        }
        return simsimiInstance;
    }

    /**
     * Characters other than ASCII letters, digits and spaces are removed, e.g. "Hi, there!"
     * becomes "Hi there". getUid must be non-null, so a user has to be signed in.
     */
    public void conversationAPI(String request, ConversationCallBack callBack) {
        String url = String.format(
                Pandorabot.BOT_BASE_URL + "/talk?botkey=%s&input=%s&client_name=%s",
                Pandorabot.BOT_KEY,
                request.replaceAll("[^a-zA-Z0-9 ]", ""),
                firebaseAuth.getUid().toLowerCase()
        );
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        String msg = Jobject.getString("status");
                        // Any status other than "ok" gives a fixed failure message.
                        if (msg.equals("ok")) {
                            JSONArray replyJsonArray = Jobject.getJSONArray("responses");
                            if (response.length() > 0){
                                // Only the first entry of "responses" is passed on.
                                String reply = replyJsonArray.getString(0);
                                callBack.onBotReply(reply);
                            }
                        } else {
                            callBack.onFailure("Something went wrong");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }

                }, error -> callBack.onFailure(error.getMessage()));
        // Each call creates a new Volley request queue.
        Volley.newRequestQueue(context).add(stringRequest);
    }

    public interface ConversationCallBack {
        void onFailure(String reason);

        void onBotReply(String botReply);
    }
}
