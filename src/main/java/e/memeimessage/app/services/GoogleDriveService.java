/*
 * Calls Google's OAuth token endpoint and the Drive upload and files endpoints, using one lazily
 * built Volley queue held by a process-wide singleton. authorization trades the stored refresh
 * token for an access token, which the caller then passes to uploadFile. uploadFile posts raw
 * bytes, reads the new file id and chains into changeFileName, which renames the file with a PATCH
 * and reports through the same FileUploadCallback. Each chain ends in exactly one onSuccess or
 * onFailure call.
 */
package e.memeimessage.app.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import e.memeimessage.app.constants.Google;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveService {

    /**
     * Only one instance of this class will be created
     */
    private static GoogleDriveService restInstance;

    /**
     * The context from the first getInstance call; contexts passed on later calls are ignored.
     * Volley uses it to build the queue.
     */
    private Context context;

    private RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first uses build only one queue.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }


    //GoogleDriveService is a singleton class
    private GoogleDriveService(Context context) {

        // Refuses a second construction even if getInstance is bypassed; the null check in
        // getInstance normally makes this branch unreachable.
        if (restInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            this.context = context;
        }
    }

    /**
     * All constructors are private so you need to use this method to get the single instance of the singleton class
     *
     * @param context
     * @return Returns the singleton class instance
     */
    public static synchronized GoogleDriveService getInstance(Context context) {
        if (restInstance == null) {
            restInstance = new GoogleDriveService(context);
        }

        return restInstance;
    }

    /**
     * Sends a refresh_token grant as a JSON body and passes the response's access_token to
     * onSuccess; a network error or a response without that key calls onFailure instead.
     */
    public void authorization(AuthorizationCallback authorizationCallback) {

        String url = Google.OAUTH_TOKEN_URL;
        StringRequest getAuthTokenRequest = new StringRequest(Request.Method.POST, url,


                response -> {

                    try {
                        JSONObject responseObj = new JSONObject(response);
                        String token = responseObj.getString("access_token");
                        authorizationCallback.onSuccess(token);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        authorizationCallback.onFailure();
                    }


                }, (error) -> {
            authorizationCallback.onFailure();

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("grant_type", "refresh_token");
                    parameters.put("client_id", Google.client_id);
                    parameters.put("client_secret", Google.client_secret);
                    parameters.put("refresh_token", Google.refresh_token);
                    // On Android, getBytes() encodes the JSON as UTF-8.
                    return parameters.toString().getBytes();
                } catch (JSONException e) {
                    // If building the JSON fails, the request falls back to Volley's default body.
                    return super.getBody();

                }
            }
        };

        // Every call shares one request queue for the life of the instance.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(getAuthTokenRequest);
    }

    /**
     * token must be an access token from authorization; it is sent as a Bearer header on both the
     * upload and the rename request.
     */
    public void uploadFile(byte[] mediaData, String fileName, String token, FileUploadCallback fileUploadCallback) {

        StringRequest request = new StringRequest(Request.Method.POST, Google.DRIVE_UPLOAD_URL,

                response -> {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The upload response only supplies the file id; the file name is applied
                        // by a second request in changeFileName.
                        String fileId = responseObj.getString("id");
                        changeFileName(fileId, fileName, token, fileUploadCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fileUploadCallback.onFailure();
                    }
                }, error -> {

            fileUploadCallback.onFailure();
        }
        ) {

            @Override
            public byte[] getBody() {
                // The bytes are sent unchanged as the whole body, matching the octet-stream
                // header.
                return mediaData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/octet-stream");
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(request);

    }

    public void changeFileName(String fileId, String fileName, String token, FileUploadCallback fileUploadCallback) {

        // fileId is appended directly to DRIVE_FILES_URL, and alt=json asks for the JSON response
        // that the listener parses.
        StringRequest changeFileNameRequest = new StringRequest(Request.Method.PATCH, Google.DRIVE_FILES_URL + fileId + "?alt=json",
                response -> {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The response's id field is what reaches onSuccess.
                        String downloadUrl = responseObj.getString("id");

                        fileUploadCallback.onSuccess(downloadUrl);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        fileUploadCallback.onFailure();
                    }
                }, error -> {

            fileUploadCallback.onFailure();
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("name", fileName);
                    return parameters.toString().getBytes();
                } catch (JSONException e) {
                    return super.getBody();

                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(changeFileNameRequest);
    }


    /**
     * Shared by uploadFile and changeFileName, so a caller of uploadFile receives the final result
     * of the rename.
     */
    public interface FileUploadCallback {
        void onSuccess(String fileId);

        void onFailure();

    }

    public interface AuthorizationCallback {
        void onSuccess(String authToken);

        void onFailure();

    }
}
