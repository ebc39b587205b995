/*
 * Checks ChargeTimeEstimator's hours for a battery level and charger kind, and checks what
 * OtherAppChecker returns before and after a listed package is installed in Robolectric's package
 * manager.
 */
package com.brinedor.keyboard.emoji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.brinedor.keyboard.emoji.locksceen.ChargeTimeEstimator;
import com.brinedor.keyboard.emoji.locksceen.OtherAppChecker;
import com.brinedor.keyboard.emoji.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {

    @Test
    public void theChargeTimeIsSlowerOverUsbAndPastEightyAndNothingWhenFull() {
        ChargeTimeEstimator estimator = ChargeTimeEstimator.getInstance(Host.app());
        // At 50% an AC charge takes 1.4 h and USB takes 3.5 h, 2.5 times as long. From 80% it
        // takes 0.8 h and from 99% it takes 0.04 h. At 100% it is 0 even on USB.
        assertEquals(1.4, estimator.estimateHours(50, false), 1e-9);
        assertEquals(3.5, estimator.estimateHours(50, true), 1e-9);
        assertEquals(0.8, estimator.estimateHours(80, false), 1e-9);
        assertEquals(0.04, estimator.estimateHours(99, false), 1e-9);
        assertEquals(0.0, estimator.estimateHours(100, true), 1e-9);
    }

    @Test
    public void theChargeLockIsNotNeededBesideAnotherBatteryApp() {
        // isOtherAppExist returns true while the listed package is absent and false once it is
        // installed, and the test expects exactly that.
        assertTrue(OtherAppChecker.getInstance().isOtherAppExist(Host.app()));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.potoable.battery";
        shadowOf(Host.app().getPackageManager()).installPackage(other);
        assertFalse(OtherAppChecker.getInstance().isOtherAppExist(Host.app()));
    }
}
