/*
 * Shows a styled list that sets no adapter and stays in its loading state, with the help-center
 * divider and no overscroll glow.
 */
package as.leap;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import as.leap.utils.ResourcesUtils;

/**
 * This class can be used to show an empty list fragment.
 * 
 */
public class LASEmptyFragment extends ListFragment {

	/**
	 * Only delegates, so ListFragment's standard layout with its progress indicator is used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * TargetApi covers setOverScrollMode, which the SDK check below limits to API 9 and later.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(
				ResourcesUtils.drawable("las_hc_listview_divider"));
		getListView().setDividerHeight(
				ResourcesUtils.dimen("las_hc_listview_divider_height"));
		// Keeps the progress indicator in place of the list, and nothing here switches it back.
		setListShown(false);

		// Never show the overscroll edge effect
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
}
