package as.leap.exception;

import as.leap.utils.Validator;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class LASExceptionHandler {

    private LASExceptionHandler() {
    }

    public static LASException notFound() {
        return new LASException(LASException.OBJECT_NOT_FOUND, "Object not found.");
    }

    public static LASException notFound(String what) {
        // The name is put in as given: notFound("Section") gives "Section not found.".
        return new LASException(LASException.OBJECT_NOT_FOUND, what + " not found.");
    }

    public static LASException parseJsonError(JSONException e) {
        return new LASException(LASException.INVALID_JSON, "Cannot parse the response.", e);
    }

    /**
     * A request body that cannot be encoded is a fault of the caller, so it is unchecked.
     */
    public static IllegalArgumentException encodeJsonError(String key, JSONException e) {
        return new IllegalArgumentException("Cannot encode " + key + ".", e);
    }

    /**
     * The server's error reply when there is one, else a connection failure.
     */
    public static LASException requestFailed(VolleyError error) {
        // Volley has a reply body only when the server answered; a timeout or lost connection has
        // none.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // A body that is not JSON, or JSON without errorCode, falls through to the
                // connection failure below.
                LASException e = Validator.validate(new JSONObject(new String(error.networkResponse.data, "UTF-8")));
                if (e != null) return e;
            } catch (Exception ignored) {
                // not an error reply of the server
            }
        }
        // The Volley error is kept as the cause.
        return new LASException(LASException.CONNECTION_FAILED, String.valueOf(error), error);
    }
}
