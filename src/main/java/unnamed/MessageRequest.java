/*
 * Help request that posts a single message to its issue as a JSON body. send always runs a save
 * task for the message.
 */
package unnamed;

import as.leap.LASMessage;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends HelpRequest {
    private LASMessage message;

    public MessageRequest(HelpRequest.RequestContext context, LASMessage msg) {
        super(context);
        this.message = msg;
        init();
    }

    String url() {
        String url = baseUrl();
        url += "help/issue";
        if (hasMessage()) {
            // Example: a message whose issue id is X goes to baseUrl + "help/issue/msg/X".
            url += "/msg/" + message.getIssueId();
        }
        return url;
    }

    int requestType() {
        // Always 1, so a body is always built; without a message it is an empty JSON object.
        return 1;
    }

    String buildBody() {
        JSONObject json;
        if (hasMessage()) {
            json = new JSONObject();
            try {
                // Content and a one-element "attach" array are added only when non-null, and
                // "msgType" is always "1".
                if (message.getContent() != null) {
                    json.put("content", message.getContent());
                }
                if (message.getAttachment() != null) {
                    JSONArray array = new JSONArray();
                    array.put(message.getAttachment());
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
        // Starts the save without checking hasMessage.
        new SaveObjectTask(message, this, callback).execute();
    }


}
