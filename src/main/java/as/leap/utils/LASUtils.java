package as.leap.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import as.leap.exception.LASException;

import com.android.volley.toolbox.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.DismissListener;

public final class LASUtils {

    private LASUtils() {
    }

    /**
     * The server's date format, in UTC: "2026-12-12T09:30:00.123Z".
     */
    private static SimpleDateFormat dateFormat() {
        // A new format is made on each call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' is only a literal, so the zone has to be set to UTC for the text to mean UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String dateToString(Date date) {
        return dateFormat().format(date);
    }

    /**
     * @return the date, or null for a text that is not in the server's format
     */
    public static Date stringToDate(String text) {
        try {
            // Like DateFormat.parse(String), this accepts trailing text after a valid date.
            return dateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getString(JSONObject json) {
        return json.toString();
    }

    public static ImageLoader getImageLoader(Context context) {
        return BitmapUtils.getImageLoader(context, BitmapUtils.getCacheSize(context));
    }

    /**
     * Shows the error in a dialog that its OK button closes.
     */
    public static void showMessage(Activity activity, LASException e) {
        // The activity owns the dialog's window, so it has to be one that is still showing.
        new AlertDialog.Builder(activity)
                .setMessage(e.getMessage())
                .setPositiveButton(ResourcesUtils.str("las_hc_ok"), new DismissListener())
                .show();
    }
}
