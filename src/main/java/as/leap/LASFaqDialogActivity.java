package as.leap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

/**
 * Opens a FAQ item from a "lasfaq" data URI, showing an empty list until the item has loaded.
 */
public class LASFaqDialogActivity extends LASSingleFragmentActivity {
	private LASFaqItem item;
	private String[] segments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initActivity(savedInstanceState);
		setFragment(new LASEmptyFragment());
		Intent intent = getIntent();

		if (intent != null) {
			String scheme = intent.getScheme();

			// getScheme() is null for an intent without data; only lasfaq URIs are handled.
			if (scheme != null && scheme.startsWith("lasfaq")) {
				segments = intent.getDataString().split("/");
				String objectId = segments[2];
				LASFaqManager.getItem(objectId,
						new GetCallback<LASFaqItem>() {

							@Override
							public void done(LASFaqItem object, LASException e) {
								// On error the item stays null, and the fragment says that the
								// question no longer exists.
								if (e == null) item = object;
								refreshFragment();
							}

						});
			}
		}

	}

	@Override
	protected Fragment createFragment() {
		String content = null;
		String title = null;
		String userTemplate = null;
		String currentTemplate = null;
		// The item is null when no lasfaq URI was parsed or its load failed.
		if (item != null) {
			title = item.getTitle();
			content = item.getContent();
			userTemplate = item.getUserTemplate();
			currentTemplate = item.getCurrentTemplate();
		} else {
			content = ResourcesUtils
					.str("las_hc_errMsg_faq_not_exist");
		}

		return LASQuestionDetailFragment.newInstance(title, content, userTemplate, currentTemplate, true);

	}
}
