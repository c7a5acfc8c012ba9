package as.leap;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import as.leap.utils.ResourcesUtils;

/**
 * A screen that shows one fragment, made by {@link #createFragment()}.
 */
public abstract class LASSingleFragmentActivity extends LASActivity {

    /**
     * Set before onCreate to show the screen as a dialog.
     */
    protected boolean dialogMode;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
        // After a restore, the fragment manager has already put back the earlier fragment;
        // creating one again would show a duplicate.
        if (savedInstanceState == null) {
            setFragment(createFragment());
        }
    }

    /**
     * Builds the window and its empty fragment container.
     */
    protected void initActivity(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the window ignores
        // it.
        if (dialogMode) setTheme(android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.layout("las_hc_activity_single_fragment"));
    }

    protected void setFragment(Fragment fragment) {
        // This uses replace with no back stack, so back leaves the activity instead of returning
        // to the old fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtils.id("las_singleFragmentContainer"), fragment)
                .commit();
    }

    /**
     * Shows a new fragment from {@link #createFragment()} in place of the current one.
     */
    protected void refreshFragment() {
        setFragment(createFragment());
    }
}
