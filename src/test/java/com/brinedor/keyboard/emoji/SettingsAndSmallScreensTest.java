/*
 * Robolectric tests for the settings, about, rate, preview and charge-lock offer screens and the
 * home-screen widget. Each test builds an activity with Robolectric, drives it through view clicks
 * and lifecycle calls, then checks the default shared preferences, the "com.brinedor.fotoime.pref"
 * file and LockScreenPrefs. The first test pauses the activity before it reads the keyboard
 * settings, then opens a second instance to check that the saved state is read back. Started
 * intents are taken one at a time from Host.nextStarted, so each check consumes the intent it
 * inspects.
 */
package com.brinedor.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.KeyboardSettings;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.locksceen.LockScreenPrefs;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.ui.AboutUsWidget;
import com.brinedor.keyboard.emoji.ui.dialog.EmojiVersionNoticeDialog;
import com.carpediem.homer.funswitch.FunSwitch;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndSmallScreensTest {

    @Test
    public void settingsSwitchesAreSavedWhereTheKeyboardAndTheLockScreenReadThem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = settings.get();
        FunSwitch sound = (FunSwitch) activity.findViewById(R.id.keysound_cb);
        FunSwitch vibrate = (FunSwitch) activity.findViewById(R.id.keyvibrate_cb);
        FunSwitch lock = (FunSwitch) activity.findViewById(R.id.set_screen_lock_checkbox);
        // Fresh defaults: key sound off, vibration on, lock screen off; each click below flips one
        // of them.
        assertFalse(sound.getState());
        assertTrue(vibrate.getState());
        assertFalse(lock.getState());

        sound.performClick();
        vibrate.performClick();
        activity.findViewById(R.id.keyprediction_cb).performClick();
        lock.performClick();
        // The sound label switches to its "open" text as soon as the switch is clicked, before any
        // lifecycle change.
        assertEquals(activity.getString(R.string.setting_activity_sst_open_text), ((TextView) activity.findViewById(R.id.keysound_tv)).getText());
        // The lock-screen flag is already in LockScreenPrefs before pause, unlike the keyboard
        // settings, which are checked only after it.
        assertTrue(LockScreenPrefs.getBoolean(activity, "showLockScreen"));
        // Pausing comes before the keyboard preference checks, so they pass whether the activity
        // saves on click or on pause.
        settings.pause();
        assertTrue(KeyboardSettings.isSoundOn(prefs, activity.getResources()));
        assertFalse(KeyboardSettings.isVibrateOn(prefs, activity.getResources()));
        // A default of true is passed, so false can only come from a value the prediction click
        // stored.
        assertFalse(prefs.getBoolean("next_word_prediction", true));
        // A default of false is passed, so true proves the lock switch also wrote the second
        // preferences file.
        assertTrue(activity.getSharedPreferences("com.brinedor.fotoime.pref", 0).getBoolean("is_show_locksceen", false));

        // A new instance must show the saved states, which shows the switches are initialised from
        // storage and not from layout defaults.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((FunSwitch) again.findViewById(R.id.keysound_cb)).getState());
        assertTrue(((FunSwitch) again.findViewById(R.id.set_screen_lock_checkbox)).getState());
        // The back icon finishes the activity.
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndRateOpensTheStorePage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is the about_version format string filled with "1.1.1".
        assertEquals(about.getString(R.string.about_version, "1.1.1"), ((TextView) about.findViewById(R.id.about_version)).getText());

        RateImeActivity rate = Robolectric.buildActivity(RateImeActivity.class).setup().get();
        rate.findViewById(R.id.btn_rate_app).performClick();
        // The rate button starts an intent whose data carries the app id in its "id" query
        // parameter, and then the activity finishes itself.
        assertEquals("com.brinedor.emoji.keyboard", Host.nextStarted().getData().getQueryParameter("id"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void thePreviewShowsTheKeyboardOnItsFieldAndCloses() {
        PreviewKeyboardActivity preview = Robolectric.buildActivity(PreviewKeyboardActivity.class).setup().get();
        // The preview brings up the soft keyboard only after a delay, so the main looper is
        // advanced 100 ms before the check.
        Host.idle(100);
        InputMethodManager imm = (InputMethodManager) Host.app().getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A tap anywhere on the root view closes the preview.
        preview.findViewById(R.id.foto_preview_keyboard_rootview).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theWidgetIsRegisteredAndTheNoticeDialogShows() {
        List<ResolveInfo> widgets = Host.app().getPackageManager()
                .queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(Host.app().getPackageName()), 0);
        // The first receiver in this package that answers APPWIDGET_UPDATE must be the about
        // widget, which checks the manifest registration.
        assertEquals(AboutUsWidget.class.getName(), widgets.get(0).activityInfo.name);

        ChargeLockActivity offer = Robolectric.buildActivity(ChargeLockActivity.class).setup().get();
        // The notice dialog is built on the offer activity and must be showing right after show().
        new EmojiVersionNoticeDialog(offer).show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The enable button writes the lock-screen switch to both LockScreenPrefs and the pref
        // file, the same two stores the settings switch writes.
        offer.findViewById(R.id.charge_lock_enable).performClick();
        assertTrue(LockScreenPrefs.getBoolean(offer, "showLockScreen"));
        assertTrue(offer.getSharedPreferences("com.brinedor.fotoime.pref", 0).getBoolean("is_show_locksceen", false));
    }
}
