package as.leap;

import android.support.v4.app.Fragment;

import as.leap.utils.ResourcesUtils;

/**
 * Lists the items of the section in the "sectionId" extra; a picked item shows its detail.
 */
public class LASQuestionListActivity extends LASSingleFragmentActivity
        implements LASQuestionListFragment.QuestionSelectedCallback {

    @Override
    protected Fragment createFragment() {
        // A null query makes the fragment list the section's items instead of searching.
        return LASQuestionListFragment.newInstance(getIntent().getStringExtra("sectionId"), null);
    }

    /**
     * The detail takes the list's place; back returns to the list.
     */
    @Override
    public void onQuestionSelected(LASFaqItem item) {
        // Passing false means the detail was opened from the list, so it offers the contact
        // action.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtils.id("las_singleFragmentContainer"),
                        LASQuestionDetailFragment.newInstance(item.getTitle(), item.getContent(),
                                item.getUserTemplate(), item.getCurrentTemplate(), false))
                .addToBackStack(null)
                .commit();
    }
}
