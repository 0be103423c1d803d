/*
 * Collects android.os.Build values into a map keyed by fixed names. Each getter turns a null Build
 * field into an empty string, so no map value is null. getBaseVersion is the exception: it returns
 * the constant "1" rather than reading Build.
 */
package app.license;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    /**
     * Builds a new HashMap on each call, so key order is not kept and callers should look values
     * up by key.
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> buildVars = new HashMap<>();
        buildVars.put("SERIAL", getSerial());
        // The "BUILD" key holds the device model value.
        buildVars.put("BUILD", getModel());
        buildVars.put("ID", getBuildId());
        buildVars.put("MANUFACTURE", getManufacturer());
        buildVars.put("BRAND", getBrand());
        buildVars.put("TYPE", getBuildType());
        buildVars.put("USER", getUser());
        buildVars.put("BASE", getBaseVersion());
        buildVars.put("INCREMENTAL", getIncremental());
        buildVars.put("SDK", getSdkVersion());
        buildVars.put("HOST", getHost());
        buildVars.put("FINGERPRINT", getFingerprint());
        buildVars.put("RELEASE", getRelease());

        return buildVars;
    }

    public static String getSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBuildId() {
        return Build.ID == null ? "" : Build.ID;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getUser() {
        return Build.USER == null ? "" : Build.USER;
    }

    public static String getBaseVersion() {
        // Always returns "1" and reads nothing from Build.
        return String.valueOf(1);
    }

    public static String getBuildType() {
        return Build.TYPE == null ? "" : Build.TYPE;
    }

    public static String getIncremental() {
        return Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
    }

    public static String getSdkVersion() {
        // Build.VERSION.SDK is the API level in string form.
        return Build.VERSION.SDK == null ? "" : Build.VERSION.SDK;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
    }

    public static String getHost() {
        return Build.HOST == null ? "" : Build.HOST;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }
}
