/*
 * A help-center issue record stored as an LASObject under the class name "_Issue", with typed
 * accessors over string keys. Status is kept as a string code and mapped to the Status enum in
 * both directions. updateDeviceInfo gathers app and device details once into a "deviceInfo" JSON
 * object. fillDefaults adds a platform list and the installation id to transient issues. Messages
 * come back as a list of maps under "msgs".
 */
package as.leap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import as.leap.utils.DeviceInfo;
import as.leap.utils.ManifestInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@LASClassName("_Issue")
public class LASIssue extends LASObject {

    /**
     * The codes do not follow declaration order: RESOLVED is "2" and REJECTED is "3", so map by
     * code and never by ordinal.
     */
    public static enum Status {
        IN_PROGRESS("1"),
        REJECTED("3"),
        RESOLVED("2"),
        CLOSE_BY_APP_USER("4"),
        CLOSE_BY_SYSTEM("5"),
        CREATED("0");

        String code;

        Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public static Status getStatus(String code) {
            // Only null maps to null. "0" and any unknown code, such as "7", fall through to
            // CREATED.
            if (code == null) return null;
            else if ("1".equals(code)) return IN_PROGRESS;
            else if ("2".equals(code)) return RESOLVED;
            else if ("3".equals(code)) return REJECTED;
            else if ("4".equals(code)) return CLOSE_BY_APP_USER;
            else if ("5".equals(code)) return CLOSE_BY_SYSTEM;
            else return CREATED;
        }
    }

    /**
     * Used as the log tag for the errors in updateDeviceInfo.
     */
    private static final String className = LASIssue.class.getName();

    private final String titleKey = "title";
    private final String contentKey = "content";
    private final String platformKey = "platform";
    private final String attachKey = "attach";
    private final String installIdKey = "installId";
    private final String deviceLogsKey = "deviceLogs";
    private final String userNameKey = "userName";
    private final String emailKey = "email";
    private final String userInfoKey = "userInfo";
    private final String langCodeKey = "langCode";
    private final String tzKey = "tz";
    private final String statusKey = "status";
    private final String msgsKey = "msgs";
    private final String deviceInfoKey = "deviceInfo";


    boolean isSyncRequired() {
        return false;
    }

    /**
     * Update user device information
     */
    public void updateDeviceInfo() {

        // Returns early once deviceInfo exists, so the details are captured at most once per issue
        // and are not refreshed on later saves.
        if (has(deviceInfoKey)) return;

        JSONObject json = new JSONObject();
        try {
            PackageManager pm = LASConfig.getApplicationContext().getPackageManager();
            String packageName = LASConfig.getApplicationContext().getPackageName();
            String version = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
            // A missing package name raises NameNotFoundException, which is handled below.
            String appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    .toString();

            Context context = LASConfig.getApplicationContext();
            json.put("appId", LASConfig.getAppId());
            json.put("appVersion", version);
            json.put("appName", appName);
            json.put("deviceModel", DeviceInfo.getDeviceMode());
            json.put("osVersion", DeviceInfo.getOSVersion());
            json.put("deviceType", DeviceInfo.getDeviceType());
            json.put("network", DeviceInfo.getNetwork(context));
            json.put("national", DeviceInfo.getNational());
            json.put("language", DeviceInfo.getLocale());
            json.put("sdkVersion", LASConfig.SDK_VERSION);

            // Stored only after every field succeeds. On either exception nothing is put, so a
            // later call tries again.
            put(deviceInfoKey, json);
        } catch (JSONException e) {
            LASLog.e(className, e);
        } catch (PackageManager.NameNotFoundException e) {
            LASLog.e(className, "cannot load PackageInfo");
        }
    }


    public void setTitle(String title) {
        put(titleKey, title);
    }

    public void setContent(String content) {
        put(contentKey, content);
    }

    public String getContent() {

        return getString(contentKey);
    }

    public void addAttach(String attachment) {

        add(attachKey, attachment);
    }

    public List<Map<String, Object>> getMessages() {

        // Returns null rather than an empty list when no messages are stored.
        if (!has(msgsKey)) return null;
        return getList(msgsKey);
    }

    @Override
    void fillDefaults() {
        super.fillDefaults();
        if (this.isTransient()) {

            if (!has(platformKey)) {
                // Platform is a one-element list holding "1", set only if absent.
                put(platformKey, Arrays.asList(new String[]{"1"}));
            }
            // Skipped when the installation id is null or empty; an id already present is never
            // overwritten.
            if (!has(installIdKey) && !TextUtils.isEmpty(LASInstallation.getCurrentInstallationId())) {
                put(installIdKey, LASInstallation.getCurrentInstallationId());
            }
        }
    }

    public void setUserInfo(String userName,String email){
        Map<String,String> info = new HashMap<String, String>();
        info.put(userNameKey,userName);
        // userName is always stored, even when null; email is left out when null or empty.
        if(!TextUtils.isEmpty(email)) info.put(emailKey,email);
        put(userInfoKey, info);
    }

    public Map<String,String> getUserInfo(){
        // Null when no user info was set.
        if(!has(userInfoKey)) return null;
        else return getMap(userInfoKey);
    }

    public void changeStatus(Status status){
        // Stores the code string, so RESOLVED is saved as "2". A null status throws
        // NullPointerException.
        put(statusKey,status.getCode());
    }

    public Status getStatus(){
        // A missing status string yields null through Status.getStatus.
        return Status.getStatus(getString(statusKey));
    }

    public String getLangCode(){
        return getString(langCodeKey);
    }
}
