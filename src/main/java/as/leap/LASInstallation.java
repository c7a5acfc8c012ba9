package as.leap;

import android.content.Context;

import as.leap.utils.PreferencesUtils;

import java.util.UUID;

/**
 * This installation of the host app, known by an id made at its first use.
 */
public final class LASInstallation {

    // Kept apart from LASConfig's preferences, which LASHelpCenter.setCurrentIssue(null) clears.
    private static final String PREFERENCES_NAME = "as.leap.installation";

    private LASInstallation() {
    }

    /**
     * Synchronized so that two first calls cannot store two different ids. Needs
     * LASConfig.initialize first.
     */
    public static synchronized String getCurrentInstallationId() {
        Context context = LASConfig.getApplicationContext();
        String id = PreferencesUtils.getString(context, PREFERENCES_NAME, "installationId", null);
        // A new id is made only when none is stored. Clearing the app's data yields a new one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferencesUtils.putString(context, PREFERENCES_NAME, "installationId", id);
        }
        return id;
    }
}
