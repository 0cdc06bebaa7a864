// Stand-in for Google's servers that the video list reaches (not to be had here): the OAuth token endpoint (refresh
// grant), Drive v3 upload and rename, which keep the uploaded files, and the YouTube Data v3 search, which lists the
// channel's videos from the files Drive holds, newest first, a page at a time.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import e.memeimessage.app.constants.Google;
import e.memeimessage.app.constants.Youtube;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleServer {
    /** A file Drive holds. */
    private static final class DriveFile {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String createdTime = Instant.now().toString();
        final byte[] content;
        String name = "Untitled";

        DriveFile(byte[] content) {
            this.content = content;
        }
    }

    private final Set<String> tokens = new HashSet<>();
    private final Map<String, DriveFile> files = new LinkedHashMap<>();

    private GoogleServer() {
    }

    /** Starts the server afresh, holding no files, at the address the app's settings name (Google, Youtube). */
    public static void start() throws IOException {
        GoogleServer google = new GoogleServer();
        HttpServer server = LocalServer.serve(Google.OAUTH_TOKEN_URL);
        server.createContext(LocalServer.path(Google.OAUTH_TOKEN_URL), google::token);
        server.createContext(LocalServer.path(Google.DRIVE_UPLOAD_URL), google::upload);
        server.createContext(LocalServer.path(Google.DRIVE_FILES_URL), google::rename);
        server.createContext(LocalServer.path(Youtube.BASE_URL) + "/search", google::search);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        try {
            JSONObject grant = new JSONObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
            if (!"refresh_token".equals(grant.optString("grant_type")) || !Google.client_id.equals(grant.optString("client_id"))
                    || !Google.client_secret.equals(grant.optString("client_secret")) || !Google.refresh_token.equals(grant.optString("refresh_token"))) {
                LocalServer.reply(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
                return;
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        LocalServer.reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":3599,\"token_type\":\"Bearer\"}");
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return true;
        }
        LocalServer.reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
        return false;
    }

    /** POST: keeps the body as a new file, named "Untitled" until renamed. */
    private synchronized void upload(HttpExchange exchange) throws IOException {
        if (authorized(exchange)) {
            DriveFile file = new DriveFile(LocalServer.body(exchange));
            files.put(file.id, file);
            LocalServer.reply(exchange, 200, describe(file));
        }
    }

    /** PATCH {id}: sets the file's name from the body's "name". */
    private synchronized void rename(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        String id = exchange.getRequestURI().getPath().substring(LocalServer.path(Google.DRIVE_FILES_URL).length());
        DriveFile file = files.get(id);
        if (file == null || !exchange.getRequestMethod().equals("PATCH")) {
            LocalServer.reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + ".\"}}");
            return;
        }
        try {
            file.name = new JSONObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8)).optString("name", file.name);
            LocalServer.reply(exchange, 200, describe(file));
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid JSON payload received.\"}}");
        }
    }

    private static String describe(DriveFile file) {
        return "{\"kind\":\"drive#file\",\"id\":\"" + file.id + "\",\"name\":" + JSONObject.quote(file.name) + ",\"mimeType\":\"video/mp4\"}";
    }

    /** GET ?channelId&key&maxResults&pageToken&q: the channel's videos, newest first; the page token is an offset. */
    private synchronized void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.fields(exchange.getRequestURI().getRawQuery());
        if (!Youtube.API_KEY.equals(query.get("key"))) {
            LocalServer.reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\"}}");
            return;
        }
        List<DriveFile> videos = new ArrayList<>();
        String asked = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        if (Youtube.CHANNEL_ID.equals(query.get("channelId"))) {
            for (DriveFile file : files.values()) {
                if (file.name.toLowerCase(Locale.ROOT).contains(asked)) {
                    videos.add(0, file);
                }
            }
        }
        try {
            int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
            String pageToken = query.getOrDefault("pageToken", "");
            int from = pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
            JSONArray items = new JSONArray();
            for (DriveFile video : videos.subList(Math.min(from, videos.size()), Math.min(from + max, videos.size()))) {
                JSONObject thumbnail = new JSONObject().put("url", Youtube.BASE_URL + "/thumbnails/" + video.id + ".jpg").put("width", 120).put("height", 90);
                JSONObject snippet = new JSONObject().put("publishedAt", video.createdTime).put("channelId", Youtube.CHANNEL_ID)
                        .put("title", video.name).put("description", "Uploaded " + video.createdTime)
                        .put("thumbnails", new JSONObject().put("default", thumbnail));
                items.put(new JSONObject().put("kind", "youtube#searchResult")
                        .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.id)).put("snippet", snippet));
            }
            JSONObject page = new JSONObject().put("kind", "youtube#searchListResponse")
                    .put("pageInfo", new JSONObject().put("totalResults", videos.size()).put("resultsPerPage", max)).put("items", items);
            if (from + max < videos.size()) {
                page.put("nextPageToken", String.valueOf(from + max));
            }
            LocalServer.reply(exchange, 200, page.toString());
        } catch (NumberFormatException | JSONException e) {
            LocalServer.reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid value\"}}");
        }
    }
}
