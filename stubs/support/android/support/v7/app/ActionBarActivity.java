// Stand-in for android.support.v7.app.ActionBarActivity of the appcompat-v7 support library, which
// the registry does not serve: a support FragmentActivity whose action bar is the framework's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    /**
     * @return the action bar, or null when the window has none
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // Every call gives a new wrapper, whereas the library returns one cached action bar.
        return bar == null ? null : new ActionBar(bar);
    }
}
