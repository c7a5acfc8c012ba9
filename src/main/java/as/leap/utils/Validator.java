package as.leap.utils;

import as.leap.exception.LASException;

import org.json.JSONObject;

/**
 * Reads the server's error replies, {"errorCode": 101, "errorMessage": "..."}.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * @return the error the reply carries, or null for a reply without one
     */
    public static LASException validate(JSONObject json) {
        if (json == null || !json.has("errorCode")) return null;
        // A missing errorMessage gives an empty string, and a non-numeric errorCode gives 0.
        return new LASException(json.optInt("errorCode"), json.optString("errorMessage"));
    }
}
