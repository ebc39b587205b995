package com.brinedor.keyboard.emoji;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.dictimport.ExternalDictionaryImporter;
import com.android.inputmethod.latin.settings.KeyboardSettings;
import com.carpediem.homer.funswitch.FunSwitch;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.locksceen.LockScreenPrefs;

import io.fabric.sdk.android.Fabric;

/**
 * Settings screen for key sound, vibration, next-word prediction and the lock-screen option, and
 * the start of a dictionary import. The first three live in the default preferences; the
 * lock-screen state lives in the app's own preference file.
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity {
    private SharedPreferences defaultPrefs;
    private SharedPreferences appPrefs;
    private FunSwitch soundSwitch;
    private FunSwitch vibrateSwitch;
    private FunSwitch predictionSwitch;

    private TextView soundText;
    private TextView vibrateText;
    private TextView predictionText;

    private FunSwitch lockScreenSwitch;
    private TextView lockScreenText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("SettingsActivity");

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("SettingsActivity"));
        }

        // Keyboard settings are read from the default preferences under the same keys, so the
        // three keyboard switches must be saved here and not in appPrefs.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.foto_setting_activity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        appPrefs = getSharedPreferences("com.brinedor.fotoime.pref",MODE_PRIVATE);
        // initViews must run before loadSettings, which uses the switches and text views it binds.
        initViews();
        loadSettings();
    }

    private void initViews() {
        soundSwitch = (FunSwitch) findViewById(R.id.keysound_cb);
        vibrateSwitch = (FunSwitch) findViewById(R.id.keyvibrate_cb);
        predictionSwitch = (FunSwitch) findViewById(R.id.keyprediction_cb);

        soundText = (TextView) findViewById(R.id.keysound_tv);
        vibrateText = (TextView) findViewById(R.id.keyvibrate_tv);
        predictionText = (TextView) findViewById(R.id.keyprediction_tv);

        lockScreenSwitch = (FunSwitch) findViewById(R.id.set_screen_lock_checkbox);
        lockScreenText = (TextView) findViewById(R.id.set_screen_lock);

        // The first three listeners only update labels. Their values are stored by saveSettings
        // when the screen pauses or stops.
        soundSwitch.setOnSwitchStateChangedListener(new FunSwitch.OnSwitchStateChangedListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (isOn) {
                    soundText.setText(R.string.setting_activity_sst_open_text);
                } else {
                    soundText.setText(R.string.setting_activity_sst_close_text);
                }
            }
        });
        vibrateSwitch.setOnSwitchStateChangedListener(new FunSwitch.OnSwitchStateChangedListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (isOn) {
                    vibrateText.setText(R.string.setting_activity_vst_open_text);
                } else {
                    vibrateText.setText(R.string.setting_activity_vst_close_text);
                }
            }
        });
        predictionSwitch.setOnSwitchStateChangedListener(new FunSwitch.OnSwitchStateChangedListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (isOn) {
                    predictionText.setText(R.string.setting_activity_pst_open_text);
                } else {
                    predictionText.setText(R.string.setting_activity_pst_close_text);
                }
            }
        });
        lockScreenSwitch.setOnSwitchStateChangedListener(new FunSwitch.OnSwitchStateChangedListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (isOn) {
                    String string = getString(R.string.setting_activity_pst_open_text) +" ("+ getString(R.string.foto_contains_ads)+")";
                    lockScreenText.setText(string);
                    LockScreenPrefs.putBoolean(getApplicationContext(),"showLockScreen",true);
                } else {
                    String string = getString(R.string.setting_activity_pst_close_text)+" ("+ getString(R.string.foto_contains_ads)+")";
                    lockScreenText.setText(string);
                    LockScreenPrefs.putBoolean(getApplicationContext(),"showLockScreen",false);
                }
            }
        });
        findViewById(R.id.import_dictionary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalDictionaryImporter.importExternalDictionary(SettingsActivity.this);
            }
        });
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(SettingsActivity.this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also saved in onPause. Writing the same values twice changes nothing.
        saveSettings();
        FlurryAgent.onEndSession(SettingsActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the switches show values changed while this screen was
        // hidden. On first start this repeats the load done in onCreate.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    /**
     * Stores the current switch states. It runs on both pause and stop, so every way of leaving
     * the screen keeps the choices. apply() updates the in-memory values at once and writes to
     * disk in the background.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("sound_on", soundSwitch.getState());
        editor.putBoolean("vibrate_on", vibrateSwitch.getState());
        editor.putBoolean("next_word_prediction", predictionSwitch.getState());
        editor.apply();
        appPrefs.edit().putBoolean("is_show_locksceen",lockScreenSwitch.getState()).apply();
    }

    private void loadSettings() {
        Resources res = getResources();
        boolean isSoundOn = KeyboardSettings.isSoundOn(defaultPrefs, res);
        soundSwitch.setState(isSoundOn);
        soundText.setText(isSoundOn ? R.string.setting_activity_sst_open_text : R.string.setting_activity_sst_close_text);

        boolean isVibrateOn = KeyboardSettings.isVibrateOn(defaultPrefs, res);
        vibrateSwitch.setState(isVibrateOn);
        vibrateText.setText(isVibrateOn ? R.string.setting_activity_vst_open_text : R.string.setting_activity_vst_close_text);

        // Falls back to the resource default when the key has never been written.
        boolean isPredictionOn = defaultPrefs.getBoolean("next_word_prediction",
                res.getBoolean(R.bool.config_default_next_word_prediction));
        predictionSwitch.setState(isPredictionOn);
        predictionText.setText(isPredictionOn ? R.string.setting_activity_pst_open_text : R.string.setting_activity_pst_close_text);

        // The lock-screen option reads as off until it has been saved once.
        lockScreenSwitch.setState(appPrefs.getBoolean("is_show_locksceen",false));
        if (lockScreenSwitch.getState()){

            // The ad notice is appended in both states, giving "<state text> (<ads text>)".
            String string = getString(R.string.setting_activity_pst_open_text)+" ("+ getString(R.string.foto_contains_ads)+")";
            lockScreenText.setText(string);
        } else {
            String string = getString(R.string.setting_activity_pst_close_text)+" ("+ getString(R.string.foto_contains_ads)+")";
            lockScreenText.setText(string);
        }
    }
}
