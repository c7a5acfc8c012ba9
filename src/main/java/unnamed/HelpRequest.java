package unnamed;

import as.leap.LASConfig;
import as.leap.LASObject;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

import org.json.JSONObject;

/**
 * A request to the help-center API: its context says what it asks for; subclasses build the url,
 * the method (requestType 0, 1, 2 for GET, POST, PUT) and the body, and check the reply.
 */
public abstract class HelpRequest {

    public enum RequestContext {
        FAQ_SECTIONS, FAQ_ITEMS, FAQ_SEARCH, SAVE_ISSUE, FIND_ISSUES, ADD_MESSAGE
    }

    /**
     * Fixed at construction; the is-methods below each compare it with a single context.
     */
    private final RequestContext context;
    LASException error;
    JSONObject json;

    HelpRequest(RequestContext context) {
        this.context = context;
    }

    abstract String url();

    /**
     * This is an index into ListRequestTask's method table: 0 GET, 1 POST, 2 PUT; any other value
     * throws there.
     */
    abstract int requestType();

    /**
     * Handed to JsonObjectRequest as the request body.
     */
    abstract String buildBody();

    /**
     * Throws the server's error so the task hands it to the callback instead of the result.
     */
    abstract void parseResponse(JSONObject json) throws LASException;

    public abstract void send(LASCallback<?> callback);

    String baseUrl() {
        return LASConfig.getApiUrl();
    }

    boolean isSectionList() {
        return context == RequestContext.FAQ_SECTIONS;
    }

    boolean isItemFind() {
        return context == RequestContext.FAQ_ITEMS;
    }

    boolean isSearch() {
        return context == RequestContext.FAQ_SEARCH;
    }

    boolean isSingleIssue() {
        return context == RequestContext.SAVE_ISSUE;
    }

    boolean isFind() {
        return context == RequestContext.FIND_ISSUES;
    }

    boolean hasMessage() {
        return context == RequestContext.ADD_MESSAGE;
    }

    /**
     * No help-center call asks for a count only.
     */
    boolean isCountRequest() {
        return false;
    }

    /**
     * A request needs an object to act on; the callback is not looked at here.
     */
    boolean isValidRequest(LASObject object, LASCallback<?> callback) {
        return object != null;
    }

    /**
     * Hands on the checked reply: an error is thrown to the task, which gives it to the callback.
     */
    void dispatch(JSONObject json, LASException error) throws LASException {
        // With no error nothing happens; the json is not used here.
        if (error != null) throw error;
    }

    public void setResponse(JSONObject response) throws LASException {
        // Runs the subclass's checks before the task reads the reply.
        parseResponse(response);
    }

    public JSONObject getResponse() {
        return json;
    }
}
