package as.leap;

import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

/**
 * A server object: its id, dates and fields. Subclasses name their server class with
 * {@link LASClassName}.
 */
public class LASObject {

    /**
     * Maps server class names to subclasses. Registering a name again replaces the earlier class.
     */
    private static final Map<String, Class<? extends LASObject>> subclasses =
            new HashMap<String, Class<? extends LASObject>>();

    private final Map<String, Object> data = new HashMap<String, Object>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    public static void registerSubclass(Class<? extends LASObject> subclass) {
        // A subclass without @LASClassName throws a NullPointerException here.
        subclasses.put(subclass.getAnnotation(LASClassName.class).value(), subclass);
    }

    public static <T extends LASObject> T create(Class<T> subclass) {
        try {
            // Needs an accessible no-argument constructor. Any failure comes back as
            // IllegalArgumentException.
            return subclass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + subclass.getName(), e);
        }
    }

    /* package */ boolean isEditable() {
        return true;
    }

    /**
     * Fills the fields a new object needs before it is encoded.
     */
    /* package */ void fillDefaults() {
    }

    public void put(String key, Object value) {
        // Subclasses make themselves read-only by overriding isEditable.
        if (!isEditable()) throw new IllegalStateException(getClass().getSimpleName() + " is read-only");
        data.put(key, value);
    }

    /**
     * Appends a value to the list under the key, starting the list if there is none.
     */
    @SuppressWarnings("unchecked")
    public void add(String key, Object value) {
        // A value under the key that is not a list throws ClassCastException.
        List<Object> list = has(key) ? (List<Object>) data.get(key) : new ArrayList<Object>();
        list.add(value);
        put(key, list);
    }

    public boolean has(String key) {
        // A key that holds null counts as absent.
        return data.get(key) != null;
    }

    public String getString(String key) {
        Object value = data.get(key);
        // Any value comes back as text. For example, the number 3 gives "3".
        return value == null ? null : value.toString();
    }

    public Number getNumber(String key) {
        // A non-numeric value throws ClassCastException.
        return (Number) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        return (List<T>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getMap(String key) {
        return (Map<K, V>) data.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * True until the server has given the object an id.
     */
    public boolean isTransient() {
        return objectId == null;
    }

    /**
     * Takes the fields of a server reply; JSON arrays and objects become lists and maps.
     */
    public void mergeFromJson(JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The id and dates are kept out of data, so toJson never sends them.
            if ("objectId".equals(key)) {
                objectId = json.getString(key);
            } else if ("createdAt".equals(key)) {
                createdAt = LASUtils.stringToDate(json.getString(key));
            } else if ("updatedAt".equals(key)) {
                updatedAt = LASUtils.stringToDate(json.getString(key));
            } else {
                // Keys in the reply overwrite. Keys it lacks keep their old values.
                data.put(key, decode(json.get(key)));
            }
        }
    }

    private static Object decode(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, decode(json.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        // JSON null is stored as null, so has() is false for it.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The fields to send, with the defaults of a new object filled in first.
     */
    public JSONObject toJson(ObjectEncoder encoder) {
        // Runs on every encode, not only the first.
        fillDefaults();
        return (JSONObject) encoder.encode(data);
    }
}
