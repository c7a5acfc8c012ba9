/*
 * Help request for FAQ items. It is built either from a query, which is an item lookup posted with
 * a JSON body, or from a keyword, which is a search sent with no body. send picks the list task
 * that matches the kind of request.
 */
package unnamed;

import android.net.Uri;

import as.leap.LASFaqItem;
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

public class FaqItemRequest extends HelpRequest {
    private LASQuery<LASFaqItem> query;
    private String keyword;

    public FaqItemRequest(HelpRequest.RequestContext context, LASQuery<LASFaqItem> query) {
        super(context);
        this.query = query;
        init();
    }

    public FaqItemRequest(HelpRequest.RequestContext context, String keyword) {
        super(context);
        this.keyword = keyword;
        init();
    }

    /**
     * Example: keyword "a b" gives baseUrl + "help/faq/searchItem?q=a%20b&platform=1", and an item
     * lookup gives baseUrl + "help/faq/item/find".
     */
    String url() {
        String url = baseUrl();
        url += "help/faq";
        if (isItemFind()) {
            url += "/item/find";
        } else if (isSearch()) {
            url += "/searchItem?q=" + Uri.encode(keyword) + "&platform=1";
        }
        return url;
    }

    int requestType() {
        // Type 0 is used for search and makes buildBody return null; every other request is type
        // 1.
        return isSearch() ? 0 : 1;
    }

    String buildBody() {
        if (requestType() == 0)
            return null;

        if (query == null) {
            JSONObject object = new JSONObject();
            return LASUtils.getString(object);
        }
        try {
            // A count request whose limit is -1 gets limit 0 before encoding.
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
            // The device locale is added to every query body.
            json.put("langCode", DeviceInfo.getLocale());

            return LASUtils.getString(json);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("query", e);
        }
    }

    @Override
    void parseResponse(JSONObject json) throws LASException {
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
        // The callback is cast unchecked; if the request is neither a lookup nor a search, no task
        // starts and the callback is never called.
        if (isItemFind()) {
            new FaqItemListTask<>(this, (LASCallback<List<LASFaqItem>>)callback).execute();
        } else if (isSearch()){
            new FaqSearchTask(this, (LASCallback<List<LASFaqItem>>)callback).execute();
        }
    }
}
