/*
 * Help request for issues. It can carry a single issue to save, a query to find issues, a keyword
 * to search, or a message to post to an issue, and url, requestType and buildBody each branch on
 * which case applies. send runs a save task for a single issue or a message, and a list task for a
 * find.
 */
package unnamed;

import android.net.Uri;

import as.leap.LASIssue;
import as.leap.LASQuery;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueRequest extends HelpRequest {

    private LASIssue issue;
    private LASQuery<LASIssue> issueQuery;
    /**
     * Stays 0 unless set by the three-argument constructor, and 0 keeps "msgValidTime" out of the
     * find body.
     */
    private long validTime;
    private String content;
    private String keyword;
    private String attachment;

    public IssueRequest(HelpRequest.RequestContext context, LASIssue issue) {
        super(context);
        this.issue = issue;
        init();
    }

    public IssueRequest(HelpRequest.RequestContext context, LASQuery<LASIssue> issueQuery) {
        super(context);
        this.issueQuery = issueQuery;
        init();
    }

    public IssueRequest(HelpRequest.RequestContext context, long validTime, LASQuery<LASIssue> issueQuery) {
        super(context);
        this.issueQuery = issueQuery;
        this.validTime = validTime;
        init();
    }

    String url() {
        String url = baseUrl();
        url += "help/issue";
        // Examples: a saved issue with id X gives "help/issue/X", an unsaved single issue keeps
        // plain "help/issue", a find gives "help/issue/find", a message gives "help/issue/msg/X",
        // and keyword "a b" gives "help/issue/searchIssue?q=a%20b".
        if (isSingleIssue() && !issue.isTransient()) {
            url += "/" + issue.getObjectId();
        } else if (isFind()) {
            url += "/find";
        } else if (hasMessage()) {
            url += "/msg/" + issue.getObjectId();
        } else if (isSearch()) {
            url += "/searchIssue?q=" + Uri.encode(keyword);
        }
        return url;
    }

    int requestType() {
        // Example: a search gives 0, an unsaved single issue gives 1, a saved single issue gives
        // 2, and a find or message gives 1. Only type 0 makes buildBody return null.
        return isSearch()
                ? 0
                : isSingleIssue() && issue.isTransient()
                ? 1
                : isSingleIssue()
                ? 2
                : 1;
    }

    String buildBody() {
        if (requestType() == 0)
            return null;

        JSONObject json;
        if(isSingleIssue()) {
            // A single issue is sent as its own JSON encoding.
            json = issue.toJson(ObjectEncoder.getInstance());
        } else if (isFind()) {
            try {
                // A count request whose limit is -1 gets limit 0, and "count": 1 is added to the
                // body.
                if (isCountRequest() && issueQuery.getLimit() == -1)
                    issueQuery.setLimit(0);
                json = issueQuery.toJson();
                if (isCountRequest()) {
                    try {
                        json.put("count", 1);
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("count", e);
                    }
                }
                if (validTime != 0) {
                    json.put("msgValidTime", validTime);
                }
                // The find branch returns here, while the other branches fall through to the
                // shared return below.
                return LASUtils.getString(json);
            } catch (JSONException e) {
                throw LASExceptionHandler.encodeJsonError("query", e);
            }
        } else if (hasMessage()) {
            json = new JSONObject();
            try {
                if (content != null) {
                    json.put("content", content);
                }
                // The attachment is sent as a one-element array under "attach", and "msgType" is
                // always "1".
                if (attachment != null) {
                    JSONArray array = new JSONArray();
                    array.put(attachment);
                    json.put("attach", array);
                }
                json.put("msgType", "1");
            } catch (JSONException e) {
                throw LASExceptionHandler.encodeJsonError("msg", e);
            }
        } else {
            json = new JSONObject();
        }
        return LASUtils.getString(json);
    }

    @Override
    void parseResponse(JSONObject json) throws LASException {
        error = Validator.validate(json);
        if (error == null)
            this.json = json;

        dispatch(this.json, error);
    }

    void init() {

    }

    @Override
    public void send(LASCallback<?> callback) {
        // If a single issue fails isValidRequest, the find and message checks below are still
        // tried.
        if (isSingleIssue() && isValidRequest(issue, callback)) {
            new SaveObjectTask(issue, this, callback).execute();
        } else if (isFind()){
            new IssueListTask<>(this, (LASCallback) callback).execute();
        } else if (hasMessage()) {
            new SaveObjectTask(issue, this, callback).execute();
        }
    }
}
