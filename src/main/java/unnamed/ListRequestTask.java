/*
 * Base for tasks that send a HelpRequest through the Volley queue held by LASConfig. sendRequest
 * maps the request type to an HTTP method and routes network errors to deliver. start adds reply
 * checking and passes the reply's "results" array on to a listener. deliver logs any error and
 * hands the result to the callback's internalDone; subclasses begin work in execute.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.LASLog;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a {@link HelpRequest} through the SDK's request queue; replies and errors arrive on the
 * main thread.
 */
abstract class ListRequestTask {

    /**
     * Indexed by requestType, so 0 is GET, 1 is POST and 2 is PUT; any other value throws
     * ArrayIndexOutOfBoundsException when sending.
     */
    private static final int[] METHODS = {Request.Method.GET, Request.Method.POST, Request.Method.PUT};

    public abstract void execute();

    /**
     * Hands the reply's checked "results" array to the listener.
     */
    void start(final HelpRequest request, final Response.Listener<JSONArray> listener, final LASCallback<?> callback) {
        sendRequest(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // parseResponse runs first and can throw for an error reply, so the listener
                    // sees only replies that passed the check.
                    request.setResponse(response);
                    // optJSONArray gives null when the reply has no "results" array, so the
                    // listener must handle a null array.
                    listener.onResponse(response.optJSONArray("results"));
                } catch (LASException e) {
                    deliver(callback, null, e, request);
                }
            }
        }, callback);
    }

    void sendRequest(final HelpRequest request, Response.Listener<JSONObject> listener, final LASCallback<?> callback) {
        LASConfig.getRequestQueue().add(new JsonObjectRequest(METHODS[request.requestType()], request.url(),
                request.buildBody(), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // requestFailed turns the server's error body into its code and message, or falls
                // back to CONNECTION_FAILED.
                deliver(callback, null, LASExceptionHandler.requestFailed(error), request);
            }
        }));
    }

    /**
     * Raw types let one method serve callbacks of any result type; the list goes in as the result,
     * so a SaveCallback just gets null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void deliver(LASCallback callback, List list, LASException e, HelpRequest request) {
        // Errors are logged with the request class and URL before the callback runs.
        if (e != null) LASLog.e(request.getClass().getName(), request.url() + ": " + e.getMessage());
        callback.internalDone(list, e);
    }
}
