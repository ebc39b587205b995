/*
 * Full-screen activity shown over the keyguard with a clock, battery charging progress, an
 * estimated time left to charge and a native ad. onCreate sets up the window, views and two
 * broadcast receivers. BatteryStateReceiver then drives the charging views from battery
 * broadcasts, and FinishActivityReceiver closes the activity when the custom action arrives.
 * updateChargeInfo picks a charging stage from the level and status. It uses ChargeTimeEstimator
 * for the time, and a one-minute Handler countdown for the last stage. A touch listener shrinks
 * and regrows the charging panel as the scroll view moves. The receivers and pending countdown
 * messages are released in onDestroy.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.ImeUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AnimateNativeAdViewLayout;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.SetupWizardActivity;
import com.brinedor.keyboard.emoji.ads.BigAdViewInLockSceenYellowIndexLayout;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.brinedor.keyboard.emoji.utils.FileUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

/**
 * 锁屏
 */

public class LockScreenActivity extends Activity implements View.OnClickListener {

    private final static String TAG = LockScreenActivity.class.getSimpleName();
    private CustomClock customClock;
    private MyScrollview scrollView;
    private RelativeLayout chargingViewContainer;
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation growAnimation;
    /**
     * canShrink and canReappear alternate so each animation starts only once per crossing of the
     * scroll threshold, not on every touch event.
     */
    private boolean canShrink = true;
    private boolean canReappear = true;
    /**
     * Stays 0 until the posted layout callback in initViews runs. Until then, any scroll above 0
     * counts as past the threshold.
     */
    private int chargingViewHeight;
    private RelativeLayout rootLayout;
    private LinearLayout adContainerBg;
    private CardView adViewContainer;
    //更改电量视图
    private LinearLayout progressLayout;
    private LinearLayout noticeLayout;
    private LinearLayout chargeTimeLayout;
    private TextView levelText;
    private TextView stageText;
    private ProgressBar chargeSpeedBar;
    private ProgressBar chargeContinuousBar;
    private ProgressBar chargeTrickleBar;
    private ProgressBar progressSpeedBar;
    private ProgressBar progressContinuousBar;
    private ProgressBar progressTrickleBar;
    private TextView chargeHourText;
    private TextView chargeMinText;
    // 广播接受者，接收电量变化信息和
    private BatteryStateReceiver batteryReceiver;
    private FinishActivityReceiver finishReceiver;
    //上一个电量值
    private int lastLevel;
    private final int startState = 1;
    private ImageView unlockIcon;
    private ImageView optionIcon;
    private LinearLayout logoLayout;
    private PopupWindow extendBatteryPopup;
    private AnimateNativeAdViewLayout adLayout;
    /**
     * Starts true, so the panel is not regrown before it has been shrunk once.
     */
    private boolean scrolledAway = true;
    private InputMethodManager inputMethodManager;
    private AlphaAnimation blinkAnimation;
    private ChargeTimeEstimator chargeTimeEstimator;
    /**
     * Minutes shown in the trickle-stage countdown. It is decremented once per handled message,
     * down to 0.
     */
    private int chargeCountdown = 10;
    private boolean countdownStarted = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window type and keyguard flags are set before the
        // window is shown.
        configureWindow();
        Log.d("fold2", "onCreate: the locksceenActivity is create");
        chargeTimeEstimator = ChargeTimeEstimator.getInstance(getApplicationContext());
        setContentView(R.layout.activity_lock_sceen);
        initViews();
        prefs = getApplicationContext().getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        registerReceivers();
        // The LOCK_SCREEN_SHOW event is logged only the first time this flag is found unset. After
        // that the flag stays true.
        if (!prefs.getBoolean("lockScreenCharge", false)) {
            FileUtils.logEvent("LOCK_SCREEN_SHOW");
            prefs.edit().putBoolean("lockScreenCharge", true).apply();
        }
        logoLayout = (LinearLayout) findViewById(R.id.foto_logo_and_name);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Everything in the default-keyboard check is wrapped, so a failure in the IME lookup or
        // the analytics calls only prints a stack trace and does not stop onCreate.
        try {
            if (ImeUtils.isImeSelected(this, inputMethodManager)) {
                FileUtils.logEvent("KEYBOARD_IS_DEFAULT");
            } else {
                String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                HashMap<String, String> map = new HashMap<>();
                map.put("defaultIme", defaultIme);
                FlurryAgent.logEvent("NOT_DEFAULT_KEYBOARD", map);
                if (Fabric.isInitialized()) {
                    CustomEvent customEvent = new CustomEvent("NOT_DEFAULT_KEYBOARD");
                    customEvent.putCustomAttribute("defaultIme", defaultIme);
                    Answers.getInstance().logCustom(customEvent);
                }
                // The prompt is shown at most once. The flag is written right after show(),
                // whichever button is later pressed or none.
                if (!prefs.getBoolean("prompt_set_default_keyboard", false)) {
                    String format = String.format(getString(R.string.foto_prompt_not_default_keyboard), getString(R.string.english_ime_name));
                    new AlertDialog.Builder(this)
                            .setMessage(format)
                            .setPositiveButton(R.string.foto_agree, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileUtils.logEvent("LOCK_SCREEN_SET_DEFAULT_KEYBOARD");
                                    // NEW_TASK so the setup wizard opens in its own task. The lock
                                    // screen then finishes and does not stay above it.
                                    Intent launchIntent = new Intent(LockScreenActivity.this, SetupWizardActivity.class);
                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LockScreenActivity.this.startActivity(launchIntent);
                                    LockScreenActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.foto_disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    prefs.edit().putBoolean("prompt_set_default_keyboard", true).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent changeKeyBoardIntent = new Intent(LockScreenActivity.this, SetupWizardActivity.class);
                    changeKeyBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LockScreenActivity.this.startActivity(changeKeyBoardIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Battery broadcasts feed BatteryStateReceiver. The custom "destroy_charge_lock_activity"
     * action lets other components close this screen. Both receivers are unregistered in
     * onDestroy.
     */
    private void registerReceivers() {
        IntentFilter batteryStateFilter = new IntentFilter();
        batteryStateFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryStateFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryReceiver = new BatteryStateReceiver();
        registerReceiver(batteryReceiver, batteryStateFilter);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("destroy_charge_lock_activity");
        finishReceiver = new FinishActivityReceiver();
        registerReceiver(finishReceiver,finishFilter);
    }

    private void initViews() {
        customClock = (CustomClock) findViewById(R.id.custom_clock);
        scrollView = (MyScrollview) findViewById(R.id.ad_scrollview);
        chargingViewContainer = (RelativeLayout) findViewById(R.id.charing_view_container);
        rootLayout = (RelativeLayout) findViewById(R.id.lockscreen_root_layout);
        // If decoding the background image runs out of memory, a GC is requested and a plain theme
        // color is used instead.
        try {
            rootLayout.setBackgroundResource(R.drawable.emoji_back_lockscreen);
        } catch (OutOfMemoryError e) {
            System.gc();
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // The panel's height is known once it has been laid out.
        chargingViewContainer.post(new Runnable() {
            @Override
            public void run() {
                chargingViewHeight = chargingViewContainer.getMeasuredHeight();
            }
        });
        adContainerBg = (LinearLayout) findViewById(R.id.adview_contaner_bg);

        //电量视图
        levelText = (TextView) findViewById(R.id.tv_level);
        stageText = (TextView) findViewById(R.id.tv_stage);
        unlockIcon = (ImageView) findViewById(R.id.iv_unlock);
        optionIcon = (ImageView) findViewById(R.id.iv_option);
        optionIcon.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        chargeTimeLayout = (LinearLayout) findViewById(R.id.ll_charge_time);
        chargeHourText = (TextView) findViewById(R.id.tv_charge_time_hour);
        chargeMinText = (TextView) findViewById(R.id.tv_charge_time_min);
        chargeSpeedBar = (ProgressBar) findViewById(R.id.pb_charge_speed);
        chargeContinuousBar = (ProgressBar) findViewById(R.id.pb_charge_continuous);
        chargeTrickleBar = (ProgressBar) findViewById(R.id.pb_charge_trickle);
        progressSpeedBar = (ProgressBar) findViewById(R.id.pb_progress_speed);
        progressContinuousBar = (ProgressBar) findViewById(R.id.pb_progress_continuous);
        progressTrickleBar = (ProgressBar) findViewById(R.id.pb_progress_trickle);
        // Both animations scale around the view's centre (0.5 of its own width and height). Their
        // duration and fillAfter are set when they are started in the touch listener.
        shrinkAnimation = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation = new ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // MyScrollview does nothing on fling, so scrolling stops when the finger lifts. That keeps
        // the scroll position in step with what this listener sees. Returning false leaves the
        // touch to the scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Example: a 600 px panel gives a 300 px threshold. Scrolling to 301 shrinks it
                // once, and dropping back to 300 or less regrows it once.
                if (v.getScrollY() > chargingViewHeight / 2) {
                    if (canShrink) {
                        Log.d("disappear", " scroll up over 1/3");
                        shrinkAnimation.setDuration(150);
                        shrinkAnimation.setFillAfter(true);
                        chargingViewContainer.startAnimation(shrinkAnimation);
                        canShrink = false;
                        canReappear = true;
                        scrolledAway = false;
                    }
                } else {
                    if (!scrolledAway) {
                        if (canReappear) {
                            Log.d("reappear", " scroll down left less than 1/3");
                            growAnimation.setDuration(150);
                            growAnimation.setFillAfter(true);
                            chargingViewContainer.startAnimation(growAnimation);
                            canReappear = false;
                            canShrink = true;
                        }
                    }
                }
                return false;
            }
        });
        // Fades the unlock icon between 0.8 and 0.2 alpha over 1.5 s, forever, reversing each
        // cycle. It is started in onResume and cleared in onStop.
        blinkAnimation = new AlphaAnimation(0.8f, 0.2f);
        blinkAnimation.setDuration(1500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        //广告视图layout
        adViewContainer = (CardView) findViewById(R.id.adViewContainer);
        // An existing ad layout is only refreshed. Otherwise a new one is built with the context's
        // ad unit id and added to the card, which is made visible.
        if (adLayout != null) {
            adLayout.refreshAd();
        } else {
            String adUnitId = AdUnitIdProvider.getAdUnitId(getApplicationContext());
            adLayout = new AnimateNativeAdViewLayout(getApplicationContext(), new BigAdViewInLockSceenYellowIndexLayout(getApplicationContext())
                    , adUnitId, true, 1200000);
            adViewContainer.setVisibility(View.VISIBLE);
            adViewContainer.addView(adLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Turns the lock screen off in both the activity preferences and LockScreenPrefs
            // ("showLockScreen", which LockScreenReceiver checks), then shows a hint and closes.
            case R.id.iv_option:
                FileUtils.logEvent("CLOSE_LOCK_SCREEN");
                prefs.edit().putBoolean("is_show_locksceen", false).apply();
                LockScreenPrefs.putBoolean(getApplicationContext(), "showLockScreen", false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_locksceen_tip), Toast.LENGTH_LONG).show();
                finish();
                break;
            case R.id.textview_extend_battery:
                // The popup may never have been created, so it is dismissed only if present. This
                // path clears only the "is_show_locksceen" preference.
                if (extendBatteryPopup != null) {
                    extendBatteryPopup.dismiss();
                }

                FileUtils.logEvent("CLOSE_LOCK_SCREEN");
                prefs.edit().putBoolean("is_show_locksceen", false).apply();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_locksceen_tip), Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    /**
     * Drives the trickle-stage countdown. Each message 1 shows chargeCountdown minutes and sets
     * the bar to (10 - chargeCountdown) * 10, then schedules the next message a minute later while
     * minutes remain. Starting at 10, it shows 10, 9, … 0 over ten minutes, with the bar going 0,
     * 10, … 100, and stops after 0.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressTrickleBar.setProgress((10 - chargeCountdown) * 10);
                    chargeHourText.setText("" + 0);
                    chargeMinText.setText("" + chargeCountdown);
                    if (chargeCountdown > 0) {
                        countdownHandler.sendEmptyMessageDelayed(1, 1 * 60 * 1000);
                        chargeCountdown--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("The_LockSceen_Is_Show");
        customClock.startUpdates();
        unlockIcon.startAnimation(blinkAnimation);
        Log.i(TAG, "onResume" + this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        customClock.stopUpdates();
        Log.i(TAG, "onStop" + this);
        unlockIcon.clearAnimation();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        countdownHandler.removeCallbacksAndMessages(null);
        adViewContainer.removeAllViews();
        // Swaps in an empty view so the inflated layout and its bitmaps are detached from the
        // window when the activity goes away.
        setContentView(new View(this));
        rootLayout = null;
        chargeTimeEstimator = null;
        System.gc();
    }

    /**
     * Registered in registerReceivers for battery-changed and power-disconnected broadcasts. Only
     * ACTION_BATTERY_CHANGED is acted on here.
     */
    class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // 2 and 5 are BatteryManager.BATTERY_STATUS_CHARGING and BATTERY_STATUS_FULL. Any
                // other status hides the charging views.
                if (status == 2 || status == 5) {
                    setChargeViewVisible(true);
                    updateChargeInfo(intent);
                } else {
                    setChargeViewVisible(false);
                }
            }
        }

        public void updateChargeInfo(Intent intent) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            // Unchanged levels below 100 are skipped to avoid redrawing on every broadcast. At 100
            // every broadcast is handled, so a change to the full status still gets through.
            if (level < 100 && lastLevel == level) {
                return; //if isn't fully charged, level unchanged
            }
            lastLevel = level;
            levelText.setText("" + level);
            final int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            chargeTimeLayout.setVisibility(View.VISIBLE);
            chargeSpeedBar.setVisibility(View.GONE);
            chargeContinuousBar.setVisibility(View.GONE);
            chargeTrickleBar.setVisibility(View.GONE);
            // Stages: up to 80 is the speed stage, 81–99 not yet full is continuous, full status
            // is full, and anything else is trickle. Level 100 without full status falls into
            // trickle.
            if (level <= 80) {
                stageText.setText(R.string.charge_speed);
                chargeSpeedBar.setVisibility(View.VISIBLE);
                // Scales 0–80 onto 0–100. For example, level 40 gives 50.
                progressSpeedBar.setProgress(level * 100 / 80);
                final boolean usbCharge = BatteryManager.BATTERY_PLUGGED_USB == chargePlug;
                // The estimate in hours gets 0.16 h (about 10 minutes) added, then is split into
                // hours and minutes. For example, 1.5 becomes 1.66, shown as 1 h 39 min after
                // truncation.
                double hrsDouble = chargeTimeEstimator.estimateHours(level, usbCharge) + 0.16;
                int hrsInt = (int) hrsDouble;
                chargeHourText.setText("" + hrsInt);
                int min = (int) ((hrsDouble - hrsInt) * 60);
                chargeMinText.setText("" + min);
            } else if (level < 100 && status != BatteryManager.BATTERY_STATUS_FULL) {
                stageText.setText(R.string.charge_continuous);
                chargeContinuousBar.setVisibility(View.VISIBLE);
                progressSpeedBar.setProgress(100);
                // Scales 80–100 onto 0–100, 5 per level. For example, level 90 gives 50.
                progressContinuousBar.setProgress((level - 80) * 5);
                final boolean usbCharge = BatteryManager.BATTERY_PLUGGED_USB == chargePlug;
                double hrsDouble = chargeTimeEstimator.estimateHours(level, usbCharge) + 0.16;
                int hrsInt = (int) hrsDouble;
                chargeHourText.setText("" + hrsInt);
                int min = (int) ((hrsDouble - hrsInt) * 60);
                chargeMinText.setText("" + min);
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                stageText.setText(R.string.charge_full);
                progressTrickleBar.setProgress(100);
                progressSpeedBar.setProgress(100);
                progressContinuousBar.setProgress(100);
                chargeHourText.setText("" + 0);
                chargeMinText.setText("" + 0);
                // Cancels any running trickle countdown so it cannot overwrite the zeros. The time
                // row is hidden in the full state.
                countdownHandler.removeCallbacksAndMessages(null);
                chargeTimeLayout.setVisibility(View.INVISIBLE);
            } else {
                stageText.setText(R.string.charge_trickle);
                chargeTrickleBar.setVisibility(View.VISIBLE);
                progressSpeedBar.setProgress(100);
                progressContinuousBar.setProgress(100);
                // The countdown starts at most once per activity instance, because
                // countdownStarted is never cleared.
                if (!countdownStarted) {
                    countdownStarted = true;
                    countdownHandler.sendEmptyMessage(1);
                }
            }
        }

        private void setChargeViewVisible(boolean isVisible) {
            // INVISIBLE rather than GONE keeps the layout's space, so the rest of the screen does
            // not shift when charging starts or stops.
            progressLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            noticeLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            chargeTimeLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (!isVisible) {
                stageText.setText(R.string.no_charge);
                lastLevel = 0;
            } else {
                Log.i(TAG, "switchChargeView: wave animation start");
            }
        }
    }

    class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Makes the window a keyguard dialog that shows while locked. FLAG_DISMISS_KEYGUARD also
     * dismisses a non-secure keyguard, and the window is full screen.
     */
    public void configureWindow() {
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 removes the exit transition, so the screen disappears at once.
        overridePendingTransition(0, 0);
    }
}
