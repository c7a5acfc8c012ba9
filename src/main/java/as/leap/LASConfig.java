package as.leap;

import android.content.Context;

import as.leap.utils.FileHandle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * The SDK's settings. The host app calls {@link #initialize} once, at its start, with its app id
 * and the address of the API server.
 */
public final class LASConfig {

    public static final String SDK_VERSION = "1.0";

    private static Context applicationContext;
    private static String appId;
    private static String apiUrl;
    private static RequestQueue requestQueue;

    private LASConfig() {
    }

    /**
     * @param apiUrl the API server's address, such as "https://api.example.com/" (a trailing slash
     *               is added when missing)
     */
    public static void initialize(Context context, String appId, String apiUrl) {
        // A second initialize stops the old queue. Requests still waiting in it are not sent.
        if (requestQueue != null) requestQueue.stop();
        // The application context is kept rather than the caller's, so the static field never
        // holds an activity.
        LASConfig.applicationContext = context.getApplicationContext();
        LASConfig.appId = appId;
        LASConfig.apiUrl = apiUrl.endsWith("/") ? apiUrl : apiUrl + "/";
        requestQueue = Volley.newRequestQueue(applicationContext);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static String getPreferencesName() {
        return "as.leap.helpcenter";
    }

    public static FileHandle getFileDirectory(String name) {
        // Before initialize, applicationContext is null and this throws.
        return new FileHandle(new File(applicationContext.getFilesDir(), name));
    }
}
