// Stand-in for the IBM Watson Assistant v2 server and its IAM token service (not to be had here): sessions and the
// message call of the help bot, answered from a short help script, for IAM bearer tokens issued for the API key.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import e.memeimessage.app.constants.Watson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WatsonServer {
    private static final String[][] SCRIPT = {
            {"video", "To make a video of a chat, open the chat, tap its menu and pick Make video."},
            {"character", "Characters are made on the Characters screen: tap Add, give a name and a picture."},
            {"premium", "Premium is on the Subscription screen, reached from the home menu."}};

    private final Set<String> tokens = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();

    private WatsonServer() {
    }

    /** Starts the server afresh at the address the app's settings name (Watson endpoint and IAM URL). */
    public static void start() throws IOException {
        WatsonServer watson = new WatsonServer();
        HttpServer server = LocalServer.serve(Watson.WATSON_ENDPOINT);
        server.createContext(LocalServer.path(Watson.WATSON_IAM_URL) + "/identity/token", watson::token);
        server.createContext(LocalServer.path(Watson.WATSON_ENDPOINT) + "/v2/assistants/", watson::assistant);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        String apikey = LocalServer.fields(new String(LocalServer.body(exchange), StandardCharsets.UTF_8)).get("apikey");
        if (!Watson.WATSON_API_KEY.equals(apikey)) {
            LocalServer.reply(exchange, 400, "{\"errorCode\":\"BXNIM0415E\",\"errorMessage\":\"Provided API key could not be found.\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        long now = System.currentTimeMillis() / 1000;
        LocalServer.reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"not_supported\","
                + "\"token_type\":\"Bearer\",\"expires_in\":3600,\"expiration\":" + (now + 3600) + "}");
    }

    /** /v2/assistants/{assistant}/sessions (POST), .../sessions/{session} (DELETE), .../sessions/{session}/message (POST). */
    private synchronized void assistant(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/v2/assistants/", 2)[1].split("/");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            LocalServer.reply(exchange, 401, "{\"code\":401,\"error\":\"Unauthorized\"}");
        } else if (!parts[0].equals(Watson.WATSON_ASSISTANT_ID) || parts.length < 2 || !parts[1].equals("sessions")) {
            LocalServer.reply(exchange, 404, "{\"code\":404,\"error\":\"Resource not found\"}");
        } else if (parts.length == 2 && exchange.getRequestMethod().equals("POST")) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            LocalServer.reply(exchange, 201, "{\"session_id\":\"" + session + "\"}");
        } else if (parts.length < 3 || !sessions.contains(parts[2])) {
            LocalServer.reply(exchange, 404, "{\"code\":404,\"error\":\"Invalid Session\"}");
        } else if (parts.length == 3 && exchange.getRequestMethod().equals("DELETE")) {
            sessions.remove(parts[2]);
            LocalServer.reply(exchange, 200, "{}");
        } else if (parts.length == 4 && parts[3].equals("message") && exchange.getRequestMethod().equals("POST")) {
            try {
                String text = new JSONObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8))
                        .getJSONObject("input").optString("text");
                JSONObject generic = new JSONObject().put("response_type", "text").put("text", answer(text));
                JSONObject output = new JSONObject().put("generic", new JSONArray().put(generic))
                        .put("intents", new JSONArray()).put("entities", new JSONArray());
                LocalServer.reply(exchange, 200, new JSONObject().put("output", output).toString());
            } catch (JSONException e) {
                LocalServer.reply(exchange, 400, "{\"code\":400,\"error\":\"Invalid request body\"}");
            }
        } else {
            LocalServer.reply(exchange, 404, "{\"code\":404,\"error\":\"Resource not found\"}");
        }
    }

    private static String answer(String text) {
        String asked = text.toLowerCase(Locale.ROOT);
        for (String[] topic : SCRIPT) {
            if (asked.contains(topic[0])) {
                return topic[1];
            }
        }
        return "Thanks for your message. I can help with videos, characters and premium: what would you like to know?";
    }
}
