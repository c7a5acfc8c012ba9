/*
 * Help request for the app's FAQ sections, which always posts a JSON body built from an optional
 * query. Only a section-list request starts a task in send.
 */
package unnamed;

import as.leap.LASFaqSection;
import as.leap.LASQuery;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqSectionRequest extends HelpRequest {
    private LASQuery<LASFaqSection> query;

    public FaqSectionRequest(HelpRequest.RequestContext context, LASQuery<LASFaqSection> query) {
        super(context);
        this.query = query;
        init();
    }

    String url() {
        String url = baseUrl();
        // A section list goes to baseUrl + "help/faq/section/app"; any other case stays at baseUrl
        // + "help/faq".
        url += "help/faq";
        if (isSectionList()) {
            url += "/section/app";
        }
        return url;
    }

    int requestType() {
        // Always 1, so buildBody always produces a body, and with no query that body is an empty
        // JSON object.
        return 1;
    }

    String buildBody() {
        if (query == null) {
            JSONObject object = new JSONObject();
            return LASUtils.getString(object);
        }
        try {
            // A count request whose limit is -1 gets limit 0, and "count": 1 is added to the body.
            if (isCountRequest() && query.getLimit() == -1)
                query.setLimit(0);
            JSONObject json = query.toJson();
            if (isCountRequest()) {
                try {
                    json.put("count", 1);
                } catch (JSONException e) {
                    throw LASExceptionHandler.encodeJsonError("count", e);
                }
            }
            json.put("langCode", DeviceInfo.getLocale());

            return LASUtils.getString(json);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("query", e);
        }
    }


    @Override
    void parseResponse(final JSONObject json) throws LASException {
        // On a validation error the json field keeps its earlier value, and that value is
        // dispatched together with the error.
        error = Validator.validate(json);
        if (error == null)
            this.json = json;

        dispatch(this.json, error);
    }

    void init() {

    }

    @Override
    public void send(LASCallback<?> callback) {
        // If the request is not a section list, no task starts and the callback is never called.
        if (isSectionList()) {
            new FaqSectionListTask(this, (LASCallback<List<LASFaqSection>>)callback).execute();
        }
    }
}
