package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.locksceen.LockScreenPrefs;

/**
 * Shown once to a new user: the offer to turn on the charge lock screen. Turning it on sets both
 * switches the lock screen reads (as SettingsActivity does).
 */
public class ChargeLockActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_lock);
        findViewById(R.id.charge_lock_enable).setOnClickListener(this);
        findViewById(R.id.charge_lock_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.charge_lock_enable) {
            LockScreenPrefs.putBoolean(getApplicationContext(), "showLockScreen", true);
            getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_show_locksceen", true).apply();
        }
        finish();
    }
}
