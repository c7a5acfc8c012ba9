/*
 * Uploads bytes to the API server in one POST and keeps the address the server replies with.
 * saveInBackground queues a Volley request on LASConfig's queue, so LASConfig.initialize must have
 * run first. getUrl stays null until a reply arrives.
 */
package as.leap;

import android.net.Uri;

import as.leap.callback.SaveCallback;
import as.leap.exception.LASExceptionHandler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A file uploaded to the API server, which then serves it at {@link #getUrl()}.
 */
public class LASFile {

    private final String name;
    private final byte[] data;
    private String url;

    public LASFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                LASConfig.getApiUrl() + "files/" + Uri.encode(name), (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString with a null fallback leaves url null, not empty, when the
                        // reply has no url field.
                        url = response.optString("url", null);
                        // Success and failure both end in internalDone, with null as the exception
                        // on success.
                        callback.internalDone(null, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.internalDone(null, LASExceptionHandler.requestFailed(error));
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // The request body is sent as raw bytes with this type, while the reply is still
                // parsed as JSON.
                return "application/octet-stream";
            }

            @Override
            public byte[] getBody() {
                return data;
            }
        };
        LASConfig.getRequestQueue().add(request);
    }
}
