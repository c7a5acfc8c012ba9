// Stand-in for the help-center API server, used by the tests and the example host.
// Keeps FAQ sections/items, issues with their messages, and uploaded files in memory.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Map<String, JSONObject> sections = new LinkedHashMap<>();
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final Map<String, JSONObject> issues = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long lastStamp;
    private long counter;

    private HttpServer server;
    private ExecutorService executor;

    /** An HTTP error reply: {"errorCode": code, "errorMessage": message}. */
    private static class ApiError extends Exception {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JSONObject o) {
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.loadFaq();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        api.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- test / agent side ----

    public synchronized JSONObject addSection(JSONObject section) {
        return store(sections, section);
    }

    public synchronized JSONObject addItem(JSONObject item) {
        return store(items, item);
    }

    public synchronized JSONObject issue(String objectId) {
        JSONObject issue = issues.get(objectId);
        return issue == null ? null : copy(issue);
    }

    public synchronized JSONObject reply(String issueId, String content) {
        JSONObject issue = issues.get(issueId);
        if (issue == null) throw new IllegalArgumentException("unknown issue " + issueId);
        String now = stamp();
        JSONObject msg = obj("content", content, "createdAt", now, "authorInfo", obj("userType", 1));
        msgs(issue).put(msg);
        put(issue, "updatedAt", now);
        return copy(msg);
    }

    public synchronized void setStatus(String issueId, String statusCode) {
        JSONObject issue = issues.get(issueId);
        if (issue == null) throw new IllegalArgumentException("unknown issue " + issueId);
        put(issue, "status", statusCode);
        put(issue, "updatedAt", stamp());
    }

    public synchronized byte[] file(String name) {
        byte[] bytes = files.get(name);
        return bytes == null ? null : bytes.clone();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            reply = route(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
        } catch (ApiError e) {
            reply = Reply.json(e.status, obj("errorCode", e.code, "errorMessage", e.getMessage()));
        } catch (RuntimeException e) {
            reply = Reply.json(500, obj("errorCode", 1, "errorMessage", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(String method, String path, String rawQuery, byte[] body) throws ApiError {
        String[] p = path.split("/");
        boolean post = method.equals("POST"), get = method.equals("GET"), put = method.equals("PUT");
        if (post && path.equals("help/faq/section/app")) return results(find(sections.values(), parse(body)));
        if (post && path.equals("help/faq/item/find")) return results(find(items.values(), parse(body)));
        if (get && path.equals("help/faq/searchItem")) return search(rawQuery);
        if (post && path.equals("help/issue")) return Reply.json(200, createIssue(parse(body)));
        if (post && path.equals("help/issue/find")) return findIssues(parse(body));
        if (put && p.length == 3 && path.startsWith("help/issue/")) return updateIssue(p[2], parse(body));
        if (post && p.length == 4 && path.startsWith("help/issue/msg/")) return addMessage(p[3], parse(body));
        if (post && p.length == 2 && p[0].equals("files")) return upload(p[1], body);
        if (get && p.length == 2 && p[0].equals("files")) return download(p[1]);
        throw new ApiError(404, 101, "not found: " + method + " /" + path);
    }

    private Reply results(List<JSONObject> list) {
        return Reply.json(200, obj("results", new JSONArray(list)));
    }

    private Reply search(String rawQuery) {
        String q = "";
        for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (param.startsWith("q=")) q = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
        }
        int amp = q.indexOf('&');
        if (amp >= 0) q = q.substring(0, amp);
        List<String> words = new ArrayList<>();
        for (String w : q.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        JSONArray hits = new JSONArray();
        for (JSONObject item : items.values()) {
            String text = (item.optString("title") + "\n" + item.optString("content")).toLowerCase();
            boolean all = !words.isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) hits.put(obj("doc", copy(item)));
        }
        return Reply.json(200, obj("hits", hits));
    }

    private JSONObject createIssue(JSONObject body) {
        JSONObject issue = copy(body);
        String now = stamp();
        put(issue, "objectId", newId());
        put(issue, "createdAt", now);
        put(issue, "updatedAt", now);
        if (!issue.has("status")) put(issue, "status", "0");
        JSONArray msgs = new JSONArray();
        String content = body.optString("content", "");
        if (!content.isEmpty()) {
            JSONArray attach = body.optJSONArray("attach");
            msgs.put(obj("content", content, "attach", attach != null && attach.length() > 0 ? attach : null,
                    "createdAt", now, "authorInfo", obj("userType", 0)));
        }
        put(issue, "msgs", msgs);
        issues.put(issue.optString("objectId"), issue);
        return copy(issue);
    }

    private Reply updateIssue(String id, JSONObject body) throws ApiError {
        JSONObject issue = existingIssue(id);
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!List.of("objectId", "createdAt", "updatedAt", "msgs").contains(key)) put(issue, key, body.opt(key));
        }
        String now = stamp();
        put(issue, "updatedAt", now);
        return Reply.json(200, obj("objectId", id, "updatedAt", now));
    }

    private Reply findIssues(JSONObject query) {
        List<JSONObject> found = find(issues.values(), query);
        found.sort((a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
        if (query.has("msgValidTime")) {
            long since = query.optLong("msgValidTime");
            for (JSONObject issue : found) {
                JSONArray kept = new JSONArray();
                JSONArray msgs = msgs(issue);
                for (int i = 0; i < msgs.length(); i++) {
                    JSONObject msg = msgs.optJSONObject(i);
                    if (msg != null && millis(msg.optString("createdAt")) >= since) kept.put(msg);
                }
                put(issue, "msgs", kept);
            }
        }
        return results(found);
    }

    private Reply addMessage(String id, JSONObject body) throws ApiError {
        JSONObject issue = existingIssue(id);
        String now = stamp();
        JSONObject msg = obj("content", body.opt("content"), "attach", body.opt("attach"),
                "createdAt", now, "authorInfo", obj("userType", 0));
        msgs(issue).put(msg);
        put(issue, "updatedAt", now);
        return Reply.json(200, obj("createdAt", now, "updatedAt", now));
    }

    private Reply upload(String name, byte[] body) {
        String stored = (++counter) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, body);
        return Reply.json(200, obj("name", stored, "url", url() + "files/" + stored));
    }

    private Reply download(String name) throws ApiError {
        byte[] bytes = files.get(name);
        if (bytes == null) throw new ApiError(404, 101, "no such file: " + name);
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    // ---- helpers ----

    private void loadFaq() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/faq.json")) {
            if (in == null) throw new IOException("resource /faq.json not found");
            JSONObject faq = parse(in.readAllBytes());
            JSONArray s = faq.optJSONArray("sections");
            for (int i = 0; s != null && i < s.length(); i++) addSection(s.optJSONObject(i));
            JSONArray it = faq.optJSONArray("items");
            for (int i = 0; it != null && i < it.length(); i++) addItem(it.optJSONObject(i));
        } catch (ApiError e) {
            throw new IOException("bad /faq.json: " + e.getMessage());
        }
    }

    /** Stores a copy, filling objectId, createdAt and updatedAt when absent. */
    private JSONObject store(Map<String, JSONObject> map, JSONObject o) {
        JSONObject c = copy(o);
        if (!c.has("objectId")) put(c, "objectId", newId());
        if (!c.has("createdAt") || !c.has("updatedAt")) {
            String now = stamp();
            if (!c.has("createdAt")) put(c, "createdAt", now);
            if (!c.has("updatedAt")) put(c, "updatedAt", now);
        }
        map.put(c.optString("objectId"), c);
        return copy(c);
    }

    /** Copies of the objects matching the query's "where", at most "limit" of them when limit >= 0. */
    private static List<JSONObject> find(Iterable<JSONObject> all, JSONObject query) {
        JSONObject where = query.optJSONObject("where");
        int limit = query.optInt("limit", -1);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all) {
            if (limit >= 0 && out.size() >= limit) break;
            boolean match = true;
            for (Iterator<String> it = where == null ? null : where.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                match &= o.has(key) && String.valueOf(o.opt(key)).equals(String.valueOf(where.opt(key)));
            }
            if (match) out.add(copy(o));
        }
        return out;
    }

    private JSONObject existingIssue(String id) throws ApiError {
        JSONObject issue = issues.get(id);
        if (issue == null) throw new ApiError(404, 101, "no such issue: " + id);
        return issue;
    }

    private static JSONArray msgs(JSONObject issue) {
        JSONArray msgs = issue.optJSONArray("msgs");
        if (msgs == null) {
            msgs = new JSONArray();
            put(issue, "msgs", msgs);
        }
        return msgs;
    }

    /** A new object from key/value pairs; null values are left out. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** Current time as a date string; strictly increasing across calls. */
    private synchronized String stamp() {
        long now = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = now;
        return DATE.format(Instant.ofEpochMilli(now));
    }

    private static long millis(String date) {
        try {
            return Instant.parse(date).toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    private synchronized String newId() {
        return String.format("%016x", ++counter);
    }

    // org.json's JSONException is checked on Android and unchecked elsewhere; these wrap it.

    private static JSONObject parse(byte[] body) throws ApiError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ApiError(400, 107, "invalid JSON: " + e.getMessage());
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
