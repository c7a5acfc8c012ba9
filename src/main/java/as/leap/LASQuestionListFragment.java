/*
 * Lists FAQ items, either those of one section or the hits of a full-text search. onCreateView
 * builds the adapter over an initially empty list, and onActivityCreated hides the list behind a
 * progress indicator. It then starts an asynchronous lookup through LASFaqManager. The callback
 * shows the list and fills the adapter, or shows a not-found text on error. A click hands the
 * chosen item to the hosting activity, which must implement QuestionSelectedCallback and be a
 * LASActivity.
 */
package as.leap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.leap.adapters.LASFaqItemAdapter;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FAQ items of a section ("sectionId"), or the hits of a full-text search ("query").
 */
public class LASQuestionListFragment extends ListFragment {

    public static final String EXTRA_SECTION_ID = "sectionId";
    public static final String EXTRA_QUERY = "query";

    /**
     * This is the log tag for lookup errors.
     */
    private String tag = LASQuestionListFragment.class.getName();
    private LASActivity activity;
    private LASFaqItemAdapter itemAdapter;
    private List<LASFaqItem> items = new ArrayList<LASFaqItem>();
    private QuestionSelectedCallback questionSelectedCallback;
    private LASActionProvider actionProvider;

    /**
     * onAttach casts the host to this type, so a host that does not implement it fails with
     * ClassCastException on attach.
     */
    public interface QuestionSelectedCallback {
        void onQuestionSelected(LASFaqItem item);
    }

    public static LASQuestionListFragment newInstance(String sectionId, String query) {
        LASQuestionListFragment f = new LASQuestionListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SECTION_ID, sectionId);
        bundle.putString(EXTRA_QUERY, query);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LASActivity, since the action provider needs one and the cast fails
        // otherwise.
        activity = (LASActivity) getActivity();
        actionProvider = new LASActionProvider(activity);
        itemAdapter = new LASFaqItemAdapter(activity, items);
        setListAdapter(itemAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(ResourcesUtils.drawable("las_hc_listview_divider"));
        getListView().setDividerHeight(ResourcesUtils.dimen("las_hc_listview_divider_height"));
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The ListFragment progress indicator stays on screen until the callback calls
        // setListShown(true).
        setListShown(false);

        FindCallback<LASFaqItem> callback = new FindCallback<LASFaqItem>() {
            @Override
            public void done(List<LASFaqItem> objects, LASException e) {
                // The reply can arrive after the user has left. It is dropped when the activity is
                // finishing or the view is gone, because setListShown and setEmptyText need the
                // view.
                if (activity == null || activity.isFinishing() || getView() == null) return;
                setListShown(true);
                if (e == null) {
                    itemAdapter.notifyDataSetChanged(objects);
                } else {
                    LASLog.e(tag, e);
                    // On error the list is shown empty with the not-found text instead of the
                    // progress indicator.
                    setEmptyText(ResourcesUtils.str("las_hc_msg_notFound"));
                }
            }
        };
        // A non-null query always wins and the section id is ignored. For example,
        // LASQuestionQueryResultActivity passes (null, query) and gets a search, while
        // LASQuestionListActivity passes (sectionId, null) and gets the section's items.
        String query = getArguments().getString(EXTRA_QUERY);
        if (query != null) {
            LASFaqManager.fullTextSearchItems(query, callback);
        } else {
            LASFaqManager.findSectionItems(getArguments().getString(EXTRA_SECTION_ID), callback);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position indexes the adapter directly, since the list has no header rows.
        questionSelectedCallback.onQuestionSelected(itemAdapter.getItem(position));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        actionProvider.provideMenu(inflater, menu).provideContact();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        questionSelectedCallback = (QuestionSelectedCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the detached activity from being held by this fragment.
        questionSelectedCallback = null;
    }
}
