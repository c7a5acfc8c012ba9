package as.leap;

import android.support.v4.app.Fragment;

/**
 * Lists the FAQ items found for the "query" extra; a picked item shows its detail.
 */
public class LASQuestionQueryResultActivity extends LASQuestionListActivity {

    @Override
    protected Fragment createFragment() {
        // A null section id with a query makes the fragment run a full-text search.
        return LASQuestionListFragment.newInstance(null, getIntent().getStringExtra("query"));
    }
}
