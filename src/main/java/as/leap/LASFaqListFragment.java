/*
 * Shows the FAQ sections returned by LASFaqManager.findSectionsByAppId and reports section taps
 * and search queries to the host activity. The adapter wraps the sections list owned by this
 * fragment, so the load callback refills that same list and notifies the adapter instead of
 * replacing it. On resume, when the help center has an issue id, the fragment also asks for new
 * messages and uses the resumed flag to ignore replies that arrive after a pause.
 */
package as.leap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.leap.adapters.LASSectionAdapter;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class LASFaqListFragment extends ListFragment {

	/**
	 * Used as the log tag when the section load fails.
	 */
	private String tag = LASFaqListFragment.class.getName();
	private LASActivity activity;
	private LASSectionAdapter sectionAdapter;
	/**
	 * This same list instance is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private List<LASFaqSection> sections = new ArrayList<LASFaqSection>();
	private FaqSelectedCallback faqSelectedCallback;
	private QuerySubmitCallback querySubmitCallback;
	private LASActionProvider actionProvider;
	/**
	 * Boxed Boolean that stays null until the first onResume. onResume sets it to true before
	 * calling findNewMessages, so the callback never unboxes null.
	 */
	private Boolean resumed;

	public interface FaqSelectedCallback {
		/**
		 * The callback will invoked after selecting the faq
		 * {@code LASFaqSection}.
		 * 
		 * @param sectionId
		 */
		void onFaqSelected(String sectionId);
	}

	public interface QuerySubmitCallback {
		/**
		 * The callback will invoked after the query submit.
		 * 
		 * @param query
		 */
		void onQuerySubmit(String query);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (LASActivity) getActivity();
		actionProvider = new LASActionProvider(activity);
		// The adapter is created before the list view exists; ListFragment keeps it and attaches
		// it once its view is ready.
		sectionAdapter = new LASSectionAdapter(activity, this.sections);
		setListAdapter(sectionAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(
				ResourcesUtils.drawable("las_hc_listview_divider"));
		getListView().setDividerHeight(
				ResourcesUtils.dimen("las_hc_listview_divider_height"));
		// Shows the progress indicator until the asynchronous section load answers.
		setListShown(false);
		// Never show the overscroll edge effect
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		LASFaqManager
				.findSectionsByAppId(new FindCallback<LASFaqSection>() {

					@Override
					public void done(List<LASFaqSection> objects,
							LASException e) {
						// The request is asynchronous; the check skips UI updates once the
						// activity is gone or finishing, or the view destroyed (as on rotation).
						if (activity != null
								&& !activity.isFinishing() && getView() != null) {
							// display the content
							setListShown(true);
							if (e == null) {
								// Clearing first makes a second load replace the sections rather
								// than append to them.
								sections.clear();
								for (LASFaqSection o : objects)
									sections.add(o);
								sectionAdapter.notifyDataSetChanged();
							} else {
								LASLog.e(tag, e);
								// An empty result also lands here, because findSectionsByAppId
								// reports an empty list as a not-found error, so the user sees the
								// not-found text.
								setEmptyText(ResourcesUtils
										.str("las_hc_msg_notFound"));
							}
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.ListFragment#onListItemClick(android.widget
	 * .ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is built on the sections list, so the position maps to the matching section,
		// whose object id goes to the host.
		LASFaqSection section = sectionAdapter.getItem(position);
		faqSelectedCallback.onFaqSelected(section.getObjectId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		String issueId = LASHelpCenter.getIssueId();
		// Without an issue id there is nothing to check, so no request is made.
		if (TextUtils.isEmpty(issueId)) {
			return;
		}

		LASIssueManager.findNewMessages(issueId,
				new FindCallback<LASMessage>() {
					@Override
					public void done(List<LASMessage> messages,
							LASException e) {
						if (resumed) {
							if (e == null) {
								// A null or empty reply means no new messages, which is only
								// logged.
								if (messages == null
										|| messages.size() == 0) {
									LASLog.v(
											tag,
											"There is no new feedback message");
									return;
								}
							} else {
								// Not found is returned quietly without a message; other errors
								// are shown to the user.
								if (e.getCode() == LASException.OBJECT_NOT_FOUND) {
									return;
								} else {
									LASUtils.showMessage(activity, e);
									return;
								}
							}
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag makes a findNewMessages reply that arrives after the pause do nothing.
		resumed = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The search view's submit action is wired to the host's QuerySubmitCallback stored in
		// onAttach.
		actionProvider.provideMenu(inflater, menu).provideContact()
				.provideSearchView().setQuerySubmitAction(querySubmitCallback);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onOptionsItemSelected(android.view
	 * .MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			activity.finish();

		// Every item is reported as handled, although only home has an effect here.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement both callbacks; a host that lacks either makes the cast
		// throw ClassCastException.
		faqSelectedCallback = (FaqSelectedCallback) activity;
		querySubmitCallback = (QuerySubmitCallback) activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		faqSelectedCallback = null;
		querySubmitCallback = null;
	}
}
