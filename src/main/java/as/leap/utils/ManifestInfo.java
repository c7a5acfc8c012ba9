package as.leap.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ManifestInfo {

    private ManifestInfo() {
    }

    /**
     * The host app's versionName, or null when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags of 0 are enough because versionName is part of the basic package info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
