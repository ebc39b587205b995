/*
 * Robolectric tests for the charge lock feature. Broadcast receivers start BatteryCoreService with
 * extras; the service decides whether to open LockScreenActivity and registers LockScreenReceiver;
 * the lock screen renders battery state from ACTION_BATTERY_CHANGED. Whether the feature is on is
 * kept in two stores, LockScreenPrefs and the "com.brinedor.fotoime.pref" file, and the helper
 * writes both. BatteryCoreService.isInCall is a static flag shared across tests, so it is reset
 * before each one. Started activities are polled one at a time, so a null result means nothing was
 * started since the last poll.
 */
package com.brinedor.keyboard.emoji.locksceen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.SetupWizardActivity;
import com.brinedor.keyboard.emoji.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockTest {

    @Before
    public void setUp() {
        // isInCall is static and outlives a single test, so a ringing state left by an earlier
        // test would block the lock screen here.
        BatteryCoreService.isInCall = false;
    }

    private static void lockScreenOn(boolean on) {
        // commit() is synchronous, so the value is on disk before the service or activity reads
        // it.
        Host.app().getSharedPreferences("com.brinedor.fotoime.pref", 0).edit().putBoolean("is_show_locksceen", on).commit();
        LockScreenPrefs.putBoolean(Host.app(), "showLockScreen", on);
    }

    /**
     * Builds a battery-state intent with only the level, status and plugged extras the lock screen
     * and service read; plugged 0 means on battery.
     */
    private static Intent battery(int level, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private static String startedActivity() {
        Intent next = Host.nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void chargerUnlockAndBootStartTheServiceWithTheirExtras() {
        ShadowApplication app = shadowOf(Host.app());
        Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle(50);
        // Connecting the charger starts the service with power_state true.
        assertTrue(app.getNextStartedService().getBooleanExtra("power_state", false));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.idle(50);
        Intent unlock = app.getNextStartedService();
        assertEquals(BatteryCoreService.class.getName(), unlock.getComponent().getClassName());
        // Unlocking starts the same service without a power_state extra, which keeps it apart from
        // the charger path.
        assertFalse(unlock.hasExtra("power_state"));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(50);
        // Boot completion starts the service with after_boot_finish true.
        assertTrue(app.getNextStartedService().getBooleanExtra("after_boot_finish", false));
    }

    @Test
    public void theServiceOpensTheLockScreenWhenSwitchedOnAndNotInACall() {
        ServiceController<BatteryCoreService> service = Robolectric.buildService(BatteryCoreService.class).create();
        Intent plugged = new Intent(Host.app(), BatteryCoreService.class).putExtra("power_state", true);
        lockScreenOn(false);
        // With the feature off, a plug-in start command opens nothing even after 500 ms.
        service.withIntent(plugged).startCommand(0, 1);
        Host.idle(500);
        assertNull(startedActivity());

        lockScreenOn(true);
        service.withIntent(plugged).startCommand(0, 2);
        // With the feature on, the lock screen does not open immediately; it opens only after the
        // looper advances, here by 400 ms.
        assertNull(startedActivity());
        Host.idle(400);
        assertEquals(LockScreenActivity.class.getName(), startedActivity());
        // The same start also registers LockScreenReceiver, so the screen-off path works while
        // charging.
        assertTrue(shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LockScreenReceiver));

        TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call suppresses the lock screen for the next plug-in start.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        service.withIntent(plugged).startCommand(0, 3);
        Host.idle(500);
        assertNull(startedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // After boot the service reads the sticky battery broadcast: discharging opens nothing,
        // while charging with plugged 1 opens the lock screen.
        Host.app().sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        service.withIntent(new Intent(Host.app(), BatteryCoreService.class).putExtra("after_boot_finish", true)).startCommand(0, 4);
        Host.idle(500);
        assertNull(startedActivity());
        Host.app().sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 1));
        service.withIntent(new Intent(Host.app(), BatteryCoreService.class).putExtra("after_boot_finish", true)).startCommand(0, 5);
        Host.idle(500);
        assertEquals(LockScreenActivity.class.getName(), startedActivity());

        // a stopped service no longer listens for the screen or for calls
        service.destroy();
        // Destroying the service unregisters LockScreenReceiver.
        assertFalse(shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LockScreenReceiver));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The phone listener is gone after destroy, so a new ringing state no longer sets
        // isInCall.
        assertFalse(BatteryCoreService.isInCall);
    }

    @Test
    public void screenOnWhileChargingOpensTheLockScreenAndUnpluggingStopsListening() {
        lockScreenOn(true);
        BatteryCoreService service = Robolectric.buildService(BatteryCoreService.class).create().get();
        // The receiver is registered directly, without a start command, to test the screen-off
        // path alone.
        service.registerLockScreenReceiver();
        // Turning the screen off while the feature is on opens the lock screen.
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(500);
        assertEquals(LockScreenActivity.class.getName(), startedActivity());

        // Unplugging unregisters the receiver, so later screen events no longer open anything.
        service.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Host.idle(50);
        assertFalse(shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof LockScreenReceiver));
    }

    @Test
    public void theLockScreenShowsTheLevelStageAndTimeLeft() {
        // Enabled and selected, so the not-default prompt does not appear over the lock screen.
        Host.setKeyboard(true, true);
        // The sticky broadcast is sent before creation, so the first values come from the sticky
        // intent and not from a later delivery.
        Host.app().sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity lock = controller.get();
        Host.idle(50);
        // At level 50, charging on AC, the expected results are the fast-charge stage, speed
        // progress 62 and 1 h 33 min left.
        assertEquals("50", text(lock, R.id.tv_level));
        assertEquals(lock.getString(R.string.charge_speed), text(lock, R.id.tv_stage));
        assertEquals(62, ((ProgressBar) lock.findViewById(R.id.pb_progress_speed)).getProgress());
        assertEquals("1", text(lock, R.id.tv_charge_time_hour));
        assertEquals("33", text(lock, R.id.tv_charge_time_min));
        assertTrue(((TextView) lock.findViewById(R.id.textview_time)).getText().length() > 0);
        // The date row's parent has a nonzero width, which shows the layout was measured.
        assertTrue(((View) lock.findViewById(R.id.textview_date).getParent()).getWidth() > 0);

        lock.sendBroadcast(battery(90, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        Host.idle(50);
        // At level 90 over USB the stage changes to continuous and the continuous bar shows 50.
        assertEquals(lock.getString(R.string.charge_continuous), text(lock, R.id.tv_stage));
        assertEquals(50, ((ProgressBar) lock.findViewById(R.id.pb_progress_continuous)).getProgress());
        lock.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        Host.idle(50);
        // At level 100 the stage follows status: charging means trickle, FULL means full, and
        // discharging means no charge with the progress row hidden.
        assertEquals(lock.getString(R.string.charge_trickle), text(lock, R.id.tv_stage));
        lock.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB));
        Host.idle(50);
        assertEquals(lock.getString(R.string.charge_full), text(lock, R.id.tv_stage));
        lock.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        Host.idle(50);
        assertEquals(lock.getString(R.string.no_charge), text(lock, R.id.tv_stage));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ll_progress).getVisibility());
        // An ad layout is inflated into the ad container.
        assertTrue(lock.findViewById(R.id.adViewContainer).findViewById(R.id.ad_title) != null);

        // This custom action finishes the lock screen.
        lock.sendBroadcast(new Intent("destroy_charge_lock_activity"));
        Host.idle(50);
        assertTrue(lock.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOptionIconSwitchesTheLockScreenOffInBothStores() {
        Host.setKeyboard(true, true);
        lockScreenOn(true);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The option icon turns the feature off in both stores, shows the set_locksceen_tip toast
        // and closes the lock screen.
        lock.findViewById(R.id.iv_option).performClick();
        assertFalse(LockScreenPrefs.getBoolean(lock, "showLockScreen"));
        assertFalse(lock.getSharedPreferences("com.brinedor.fotoime.pref", 0).getBoolean("is_show_locksceen", true));
        assertEquals(lock.getString(R.string.set_locksceen_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());

        LockScreenActivity again = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The logo opens the setup wizard.
        again.findViewById(R.id.foto_logo_and_name).performClick();
        assertEquals(SetupWizardActivity.class.getName(), startedActivity());
    }

    @Test
    public void aKeyboardThatIsNotDefaultIsPromptedOnce() {
        // Enabled but not the default input method, so the lock screen prompts; the positive
        // button opens the setup wizard.
        Host.setKeyboard(true, false);
        Robolectric.buildActivity(LockScreenActivity.class).setup();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertEquals(SetupWizardActivity.class.getName(), startedActivity());

        // After the dialog record is reset, a second lock screen shows no prompt, so the prompt is
        // shown only once.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LockScreenActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
