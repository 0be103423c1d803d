/*
 * Checks the licence state produced by loading the app config. A fresh install has no activation
 * key and is not activated. The product key keeps a valid format and the same value across
 * reloads, while a pif preference changes it.
 */
package com.qualera.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.license.ActivationKey;
import com.gallatec.qualera.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product key (stable per device, renewed by a new "pif") and the locked state of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class LicenseConstantsTest {

    /**
     * Clearing loaded makes loadConfig run again instead of keeping earlier state, and bankNames
     * is emptied before it reloads; the assertion confirms that loading completed.
     */
    static void reloadConfig() {
        AppConfig.loaded = false;
        AppConfig.bankNames.clear();
        AppConfig.loadConfig(AppController.getInstance());
        assertTrue(AppConfig.loaded);
    }

    @Test
    public void freshInstallIsLocked() {
        reloadConfig();
        assertEquals("", AppPreferences.getInstance().getActKey());
        assertEquals("", AppConfig.activationKey);
        assertFalse(AppConfig.activated);
        assertFalse(AppConfig.isActivated(AppController.getInstance()));
    }

    @Test
    public void productKeyIsStableAndAPifRenewsIt() {
        reloadConfig();
        // The key loaded into AppConfig must equal a fresh generateKey result and come back
        // unchanged after another reload.
        String key = AppConfig.productKey;
        assertTrue(ActivationKey.isKeyFormatValid(key));
        assertEquals(key, LicenseConstants.generateKey());
        reloadConfig();
        assertEquals(key, AppConfig.productKey);

        // A pif value yields a different key that stays the same across calls, and setting pif
        // back to an empty value gives the first key again.
        AppPreferences.getInstance().setString("pif", "AB12CD34");
        String renewed = LicenseConstants.generateKey();
        assertNotEquals(key, renewed);
        assertEquals(renewed, LicenseConstants.generateKey());
        AppPreferences.getInstance().setString("pif", "");
        assertEquals(key, LicenseConstants.generateKey());
    }
}
