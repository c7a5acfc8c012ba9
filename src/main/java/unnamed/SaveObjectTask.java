/*
 * Sends a save or add-message request for one LASObject and, on success, merges the reply's fields
 * into that object before telling the callback. The steps run in a fixed order: the reply is
 * checked, then merged, then success is delivered with no result.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves an object, or a message on it, and takes the fields of the reply into the object.
 */
class SaveObjectTask extends ListRequestTask {

    private final LASObject object;
    private final HelpRequest request;
    private final LASCallback<?> callback;

    /**
     * All three are held until the reply arrives on the main thread.
     */
    SaveObjectTask(LASObject object, HelpRequest request, LASCallback<?> callback) {
        this.object = object;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        sendRequest(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is checked before merging, so an error reply never reaches the
                    // object's fields.
                    request.setResponse(response);
                    object.mergeFromJson(response);
                    // Success carries no result; the caller reads the updated fields from the
                    // object itself.
                    deliver(callback, null, null, request);
                } catch (LASException e) {
                    deliver(callback, null, e, request);
                } catch (JSONException e) {
                    // A JSON failure while merging is reported as INVALID_JSON.
                    deliver(callback, null, LASExceptionHandler.parseJsonError(e), request);
                }
            }
        }, callback);
    }
}
