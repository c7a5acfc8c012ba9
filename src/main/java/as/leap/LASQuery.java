/*
 * Collects field equalities in insertion order, plus an optional row limit, and turns them into
 * the JSON body of a find, such as {"where":{"status":1},"limit":1}.
 */
package as.leap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conditions of a find: equalities on fields and an optional limit.
 */
public class LASQuery<T extends LASObject> {

    private final Map<String, Object> where = new LinkedHashMap<String, Object>();
    private int limit = -1;

    private LASQuery() {
    }

    /**
     * The class argument only fixes the type parameter; it is not stored.
     */
    public static <T extends LASObject> LASQuery<T> getQuery(Class<T> subclass) {
        return new LASQuery<T>();
    }

    public LASQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    /**
     * -1, the default, means no limit.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("where", new JSONObject(where));
        // Any negative limit is left out, while 0 is sent as a limit of zero.
        if (limit >= 0) json.put("limit", limit);
        return json;
    }
}
