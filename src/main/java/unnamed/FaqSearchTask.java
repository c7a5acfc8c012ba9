/*
 * Sends a help request and turns a JSON response whose "hits" array holds objects with a "doc"
 * field into a list of FAQ items. The response is stored on the request and read back before
 * parsing. The resulting list or LASException is passed to deliver together with the callback and
 * request. The callback is also handed to sendRequest.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a FAQ search and hands the parsed list of LASFaqItem, or an LASException, to the callback
 * through deliver.
 */
class FaqSearchTask extends ListRequestTask {

    private HelpRequest request;

    private LASCallback<List<LASFaqItem>> callback;

    FaqSearchTask(HelpRequest request,  LASCallback<List<LASFaqItem>> callback){
        super();
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        sendRequest(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request.setResponse(response);
                    JSONObject obj = request.getResponse();
                    JSONArray hits = obj.optJSONArray("hits");
                    // An absent or empty "hits" array is reported as a not-found error rather than
                    // as an empty list.
                    if (hits == null || hits.length() == 0) {
                        throw LASExceptionHandler.notFound();
                    }
                    List<LASFaqItem> faqItemList = parseHits(hits);
                    deliver(callback, faqItemList, null, request);
                } catch (LASException e) {
                    deliver(callback, null, e, request);
                }
            }
        }, callback);
    }

    private List<LASFaqItem> parseHits(JSONArray hits) throws LASException{
        List<LASFaqItem> faqItemList = new ArrayList<LASFaqItem>();
        int len = hits.length();
        // One malformed hit, such as one lacking "doc", aborts the whole parse, so no partial list
        // is delivered.
        try {
            for (int i = 0; i < len; i++) {
                JSONObject hit = hits.getJSONObject(i);
                // Each item is created fresh and filled from its hit's "doc" object.
                LASFaqItem faqItem = LASFaqItem.create(LASFaqItem.class);
                faqItem.mergeFromJson(hit.getJSONObject("doc"));
                faqItemList.add(faqItem);
            }
        } catch (JSONException e){
            throw LASExceptionHandler.parseJsonError(e);
        }
        return faqItemList;
    }
}
