/*
 * Converts values recursively into forms org.json accepts. Maps become JSONObjects with
 * stringified keys, collections become JSONArrays, and dates become the server's UTC date strings.
 * null becomes JSONObject.NULL, and anything else is returned as it is. One shared instance serves
 * every caller because the class holds no state.
 */
package unnamed;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an object's field values into JSON: maps into objects, collections into arrays and dates
 * into the server's date strings.
 */
public final class ObjectEncoder {

    private static final ObjectEncoder INSTANCE = new ObjectEncoder();

    private ObjectEncoder() {
    }

    public static ObjectEncoder getInstance() {
        return INSTANCE;
    }

    public Object encode(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys go through String.valueOf, so key 1 becomes "1". Two keys with the same
                    // text form collapse, and the one iterated later wins.
                    json.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
                } catch (JSONException e) {
                    // JSONObject.put rejects non-finite doubles such as NaN; the error is rethrown
                    // unchecked and names the key.
                    throw LASExceptionHandler.encodeJsonError(String.valueOf(entry.getKey()), e);
                }
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                array.put(encode(o));
            }
            return array;
        } else if (value instanceof Date) {
            return LASUtils.dateToString((Date) value);
        }
        // Mapping null to JSONObject.NULL keeps the key as a JSON null, whereas putting a plain
        // null would remove the key.
        return value == null ? JSONObject.NULL : value;
    }
}
