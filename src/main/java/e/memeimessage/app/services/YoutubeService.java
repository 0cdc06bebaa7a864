/*
 * Fetches one page of YouTube Data API search results limited to one channel, turns each item into
 * a YoutubeVideo, and returns the list with the next page token and total result count through a
 * callback. Channel id, API key, page size and sort order come from constants.
 */
package e.memeimessage.app.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import e.memeimessage.app.constants.Youtube;
import e.memeimessage.app.model.YoutubeVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeService {
    /**
     * Created on the first getInstance call; later context arguments are ignored.
     */
    private static YoutubeService youtubeInstance;
    private Context context;
    /**
     * Null until the first getVideos call, then reused for every request.
     */
    private RequestQueue requestQueue;

    public YoutubeService(Context context) {
        this.context = context;
    }

    public static synchronized YoutubeService getInstance(Context context) {
        if (youtubeInstance == null) {
            youtubeInstance = new YoutubeService(context);
        }
        return youtubeInstance;
    }

    /**
     * nextPage and searchText are inserted into the query string as given. Passing back the token
     * a previous response returned fetches the next page.
     */
    public void getVideos(String nextPage, String searchText, YoutubeCallBack callBack) {
        String url = String.format(
                Youtube.BASE_URL + "/search?channelId=%s&key=%s&part=snippet&type=video&maxResults=%d&order=%s&pageToken=%s&q=%s",
                Youtube.CHANNEL_ID,
                Youtube.API_KEY,
                Youtube.MAX_RESULTS_PER_PAGE,
                Youtube.SORT_ORDER,
                nextPage,
                searchText

        );

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // When there is no further page, the token is "".
                        String nextPageToken = object.optString("nextPageToken", "");
                        JSONObject pageInfo = object.getJSONObject("pageInfo");
                        // Reads pageInfo.totalResults, the total match count, and passes it on
                        // under the name resultPerPage.
                        int resultPerPage = pageInfo.getInt("totalResults");
                        JSONArray items = object.getJSONArray("items");

                        List<YoutubeVideo> videos = new ArrayList<>();

                        // Each item must have id.videoId, snippet title and description, and
                        // thumbnails.default.url. A single missing field fails the whole page
                        // through onFailure, with no partial list.
                        for (int i = 0; i < items.length(); i++){
                            JSONObject item = items.getJSONObject(i);

                            JSONObject id = item.getJSONObject("id");
                            String vidId = id.getString("videoId");

                            JSONObject snippet = item.getJSONObject("snippet");
                            String title = snippet.getString("title");
                            String desc = snippet.getString("description");

                            JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                            JSONObject defaults = thumbnails.getJSONObject("default");
                            String thumbNail = defaults.getString("url");
                            videos.add(new YoutubeVideo(title, desc, vidId, thumbNail));
                        }

                        callBack.onResponse(videos, nextPageToken, resultPerPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }

                }, error -> callBack.onFailure(error.getMessage()));
        // One Volley request queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /**
     * onResponse receives the parsed videos, the next page token ("" on the last page) and the
     * total result count.
     */
    public interface YoutubeCallBack {
        void onFailure(String reason);

        void onResponse(List<YoutubeVideo> videos, String nextPage, int resultPerPage);
    }
}
