/*
 * Shows LASImageDialogFragment as a dialog-style screen without title or action bar, taking the
 * image URL and cached file name from the launching intent.
 */
package as.leap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Window;

public class LASImageDialogActivity extends LASSingleFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dialogMode = true;
        // Window features must be requested before super.onCreate adds content; dialogMode is
        // likewise set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.hide();
    }

    @Override
    protected Fragment createFragment() {
        String url = null;
        String cachedName = null;
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(LASImageDialogFragment.EXTRA_URL);
            cachedName = intent.getStringExtra(LASImageDialogFragment.EXTRA_CACHED_NAME);
        }
        return LASImageDialogFragment.newInstance(url, cachedName);
    }
}
