/*
 * Shows one FAQ item's detail. newInstance packs the title, content and fromConversation flag into
 * the argument bundle, and onCreate reads them back into fields. onViewCreated puts the title on
 * the activity and loads the content into the WebView as HTML. The options menu adds the contact
 * action unless the flag is set, and the home button closes the whole hosting activity.
 */
package as.leap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import as.leap.utils.ResourcesUtils;

/**
 * Shows one FAQ item: its title in the action bar and its HTML content in las_webview.
 */
public class LASQuestionDetailFragment extends Fragment {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_FROM_CONVERSATION = "fromConversation";

    private String title;
    private String content;
    private boolean fromConversation;

    /**
     * @param fromConversation true when opened from a link in the conversation, which then offers no
     *                         contact action; the templates are not applied, the content is shown as it is
     */
    public static LASQuestionDetailFragment newInstance(String title, String content, String userTemplate,
                                                        String currentTemplate, boolean fromConversation) {
        LASQuestionDetailFragment f = new LASQuestionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_CONTENT, content);
        bundle.putBoolean(EXTRA_FROM_CONVERSATION, fromConversation);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // Values come from the arguments rather than constructor fields because the framework
        // keeps the argument bundle when it re-creates the fragment.
        Bundle bundle = getArguments();
        title = bundle.getString(EXTRA_TITLE);
        content = bundle.getString(EXTRA_CONTENT);
        fromConversation = bundle.getBoolean(EXTRA_FROM_CONVERSATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_question_detail"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null title leaves the activity's current title in place.
        if (title != null) getActivity().setTitle(title);
        WebView webView = (WebView) ResourcesUtils.find(view, "las_webview");
        // The base URL and history URL are both null, so the string is shown as a standalone HTML
        // page.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When opened from a conversation, the menu gets no contact action.
        if (!fromConversation) {
            new LASActionProvider((LASActivity) getActivity()).provideMenu(inflater, menu).provideContact();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity rather than popping the back stack, so in
        // LASQuestionListActivity it leaves the list as well as the detail.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
