package as.leap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * What an issue reports of the device it was sent from.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The language code, such as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getNational() {
        // Gives only the country part, such as "US", and an empty string when the locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceMode() {
        // Manufacturer and model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return "android";
    }

    /**
     * The type of the active network, such as "WIFI", or "NONE".
     */
    public static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; that case and having no active network both report
        // "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }
}
