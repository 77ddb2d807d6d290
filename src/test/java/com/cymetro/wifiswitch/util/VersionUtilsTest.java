/*
 * Feeds pairs of versions to VersionUtils.comparaAppVersion and to
 * FirmwareUpgradeInfo.comparaAppVersion. Each must return true only when its second argument is
 * the higher version, so equal or lower versions give false.
 */
package com.cymetro.wifiswitch.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymetro.wifiswitch.entity.FirmwareUpgradeInfo;

import org.junit.Test;

/** The comparisons that decide whether the app (three parts) or a module's firmware (four parts) is upgraded. */
public class VersionUtilsTest {

    @Test
    public void appUpgradesOnlyToANewerServerVersion() {
        assertFalse(VersionUtils.comparaAppVersion("1.1.0", "1.1.0"));
        assertFalse(VersionUtils.comparaAppVersion("1.1.0", "1.0.9"));
        assertFalse(VersionUtils.comparaAppVersion("2.0.0", "1.9.9"));
        assertTrue(VersionUtils.comparaAppVersion("1.0.0", "1.1.0"));
        // Parts compare as numbers, not text: 10 is above 9, even though "1.2.10" sorts before
        // "1.2.9" as a string.
        assertTrue(VersionUtils.comparaAppVersion("1.2.9", "1.2.10"));
    }

    @Test
    public void firmwareUpgradesOnlyToANewerServerVersion() {
        FirmwareUpgradeInfo info = new FirmwareUpgradeInfo();
        assertFalse(info.comparaAppVersion("1.0.0.2", "1.0.0.2"));
        assertFalse(info.comparaAppVersion("1.0.1.0", "1.0.0.9"));
        assertTrue(info.comparaAppVersion("1.0.0.0", "1.0.0.2"));
        assertTrue(info.comparaAppVersion("1.0.0.9", "1.0.1.0"));
        // Versions with different part counts give false, even when the second one is higher.
        assertFalse(info.comparaAppVersion("1.0.0", "1.0.0.2"));
    }
}
