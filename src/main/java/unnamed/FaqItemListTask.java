/*
 * Fetches FAQ items for a help request and turns the returned JSON array into item objects. Either
 * the resulting list or the failure is passed to the caller's callback through deliver.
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

class FaqItemListTask<T extends LASFaqItem> extends ListRequestTask
{
	FaqItemListTask(HelpRequest request, LASCallback<List<LASFaqItem>> callback)
	{
		this.request = request;
		this.callback = callback;
	}

	public void execute()
	{
		start(request, new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray array)
			{
				try
				{
					// A null or empty array is reported as a not-found error, never as an empty
					// list.
					if(array == null || array.length() == 0)
						throw LASExceptionHandler.notFound("LASFaqItem");
					List list = parseItems(array);
					deliver(callback, list, null, request);
				}
				catch(LASException exception)
				{
					deliver(callback, null, exception, request);
				}
			}
		}, callback);
	}

	private List<LASFaqItem> parseItems(JSONArray array)
		throws LASException
	{
		List list = new ArrayList();
		int len = array.length();
		try
		{
			// One malformed entry fails the whole list with a parse error, so no partial list is
			// ever delivered.
			for(int i = 0; i < len; i++)
			{
				JSONObject jsonobject = array.getJSONObject(i);
				LASFaqItem t = LASFaqItem.create(LASFaqItem.class);
				t.mergeFromJson(jsonobject);
				list.add(t);
			}

		}
		catch(JSONException e)
		{
			throw LASExceptionHandler.parseJsonError(e);
		}
		return list;
	}

	private HelpRequest request;
	private LASCallback<List<LASFaqItem>> callback;
}
