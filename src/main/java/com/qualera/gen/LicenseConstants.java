package com.qualera.gen;

import android.content.Context;
import android.provider.Settings;

import com.gallatec.flashlearners.waec.ssce.R;

import app.license.DeviceInfo;

/**
 * The licence values of this device. init() (AppConfig.loadConfig) derives the product key from
 * the device and the stored "pif" value, and from the product key the activation key that
 * unlocks it. A new "pif" gives a new product key, so an earlier activation no longer matches.
 */
public class LicenseConstants {
    public static Context appContext;
    public static String productName;
    public static String productShortName;
    public static String productVersion;
    public static String authorId;
    public static String pchar;

    public static String licenseKey;
    public static String expectedKey;
    public static String expectedActivation;

    public static void init() {
        generateKey();
    }

    // Recomputes the product key (and what activates it) from the device and the stored "pif".
    public static String generateKey() {
        // The stored "pif" is part of the product key input, so changing it changes both keys.
        String pif = AppPreferences.getInstance().getString("pif");
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The device fields are joined with "|" so that neighbouring values cannot run together.
        String device = androidId + "|" + DeviceInfo.getSerial() + "|" + DeviceInfo.getManufacturer()
                + "|" + DeviceInfo.getModel() + "|" + DeviceInfo.getBrand();
        // ak_size is the length in characters of both codes before encodeCode.
        int size = appContext.getResources().getInteger(R.integer.ak_size);

        licenseKey = deriveCode(device + "|" + productShortName + "|" + pif, size);
        // expectedKey is derived from the product key together with the product and author fields.
        expectedKey = deriveCode(licenseKey + "|" + productName + "|" + productShortName + "|"
                + productVersion + "|" + authorId, size);
        // The activation this device expects is the same value as expectedKey.
        expectedActivation = expectedKey;
        return licenseKey;
    }

    // size characters of the key alphabet, fixed by text
    private static String deriveCode(String text, int size) {
        String mixed = StringScrambler.unscrambleText(text);
        // Both seeds are masked to non-negative 31-bit values.
        RandomGenerator random = new RandomGenerator(StringScrambler.weightedSum(text) & 0x7fffffffL,
                StringScrambler.weightedSum(mixed + text) & 0x7fffffffL);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // In base 36, forDigit maps 0-9 to '0'-'9' and 10-35 to 'a'-'z'.
            code.append(Character.forDigit(random.nextIntInRange(0, 36), 36));
        }
        return AppConfig.encodeCode(code.toString());
    }
}
