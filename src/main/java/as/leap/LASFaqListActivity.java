/*
 * Hosts LASFaqListFragment and turns its two callbacks into navigation. Choosing a section opens
 * LASQuestionListActivity with that section id, and submitting a search opens
 * LASQuestionQueryResultActivity with the query.
 */
package as.leap;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Both interfaces are required, because the fragment casts its host to each of them in onAttach.
 */
public class LASFaqListActivity extends LASSingleFragmentActivity
		implements LASFaqListFragment.FaqSelectedCallback, LASFaqListFragment.QuerySubmitCallback {

	@Override
	protected Fragment createFragment() {
		return new LASFaqListFragment();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * as.leap.LASFaqListFragment.FaqSelectedCallback#onFaqSelected(java.lang
	 * .String)
	 */
	@Override
	public void onFaqSelected(String sectionId) {
		Intent intent = new Intent();
		intent.putExtra("sectionId", sectionId);
		intent.setClass(this, LASQuestionListActivity.class);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * as.leap.LASFaqListFragment.QuerySubmitCallback#onQuerySubmit(java.lang
	 * .String)
	 */
	@Override
	public void onQuerySubmit(String query) {
		Intent intent = new Intent();
		intent.setClass(this, LASQuestionQueryResultActivity.class);
		intent.putExtra("query", query);
		startActivity(intent);
	}
}
