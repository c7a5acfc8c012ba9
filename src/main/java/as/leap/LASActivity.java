package as.leap;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of every help center screen: its action bar's home button leads back.
 */
public class LASActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar. Then no up arrow is shown.
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
    }
}
