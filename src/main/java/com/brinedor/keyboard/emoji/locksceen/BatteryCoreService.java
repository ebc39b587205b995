/*
 * Runs in the background, tracking call state and, when the stored lock-screen preference is on,
 * showing a lock screen after the device starts charging or finishes booting while it is already
 * charging. onCreate installs a call-state listener that sets the static isInCall flag, and it
 * opens the preference store. onStartCommand reads the extras sent by HelperReceiver, registers
 * the screen and power receiver, and posts triggerRunnable after 400 ms. That runnable sends
 * message 1 to handler, which launches LockScreenActivity only when no call is ringing or active.
 * onDestroy drops pending messages, stops call listening, unregisters the receiver and ends the
 * analytics session.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class BatteryCoreService extends Service {
	private static final String 							TAG = BatteryCoreService.class.getSimpleName();
	
    private boolean 										isShowLockScreen;
    
    private LockScreenReceiver 								lockScreenReceiver;
    private PhoneCallListener 								phoneCallListener;
    private SharedPreferences                               prefs;

    /**
     * Static flag shared across the process: PhoneCallListener sets it true while a call is
     * ringing or off-hook and false when idle, and handler reads it just before launching the lock
     * screen.
     */
    public static boolean 									isInCall = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telephonyManager = ((TelephonyManager) getApplication().getSystemService(
				getApplication().TELEPHONY_SERVICE));
		phoneCallListener = new PhoneCallListener();
		// Listening starts at creation so that isInCall is already current when a delayed trigger
		// fires.
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		prefs = this.getApplicationContext().getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);

		try {
			FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registers lockScreenReceiver for screen on/off, system-dialog close and power-disconnect
	 * broadcasts; the receiver object is created once and reused on later calls.
	 */
	public void registerLockScreenReceiver(){
		Log.d("onReceive1", "onReceive: intLockScreenReceiver()");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// Priority 999 puts this receiver ahead of lower-priority receivers when an ordered
		// broadcast is delivered.
		filter.setPriority(999);

		if (lockScreenReceiver == null) {
			lockScreenReceiver = new LockScreenReceiver();
		}

		registerReceiver(lockScreenReceiver, filter);
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The preference is read again on every start command, so a change applies from the next
		// power or boot event; with the default of false, nothing is registered or posted.
		isShowLockScreen = prefs.getBoolean("is_show_locksceen", false);

		Log.d(TAG, "onStartCommand: mIsShowLocKSceen="+isShowLockScreen);

		if(isShowLockScreen) {

			// A null intent arrives when the system restarts the sticky service; in that case
			// nothing is registered or posted.
			if (intent != null){
				boolean powerState = intent.getBooleanExtra("power_state", false);
				// This runs before powerState is checked, so the stored flags are refreshed on
				// every non-null start, including USER_PRESENT starts that carry no extras.
				boolean isNeedChargeLock = updateChargeLockState();

				if(powerState ){
					registerLockScreenReceiver();
					if(isNeedChargeLock)
						handler.postDelayed(triggerRunnable, 400);
				}

				boolean isAfterBootFinish = intent.getBooleanExtra("after_boot_finish", false);
				// After boot the extra alone is not enough: the battery must also report charging
				// or full.
				if(isAfterBootFinish &&  isCharging() ){
					registerLockScreenReceiver();

					if(isNeedChargeLock)
						handler.postDelayed(triggerRunnable, 400);
				}
			}
		}

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	// Syncs the stored charge-lock flag with the current check and reports changes
	private boolean updateChargeLockState(){
		// Example trace: on the first run with the other app present, the stored flag becomes
		// true. If a later check returns false, the second branch stores false and logs the event
		// with its timed flag set to true.
		boolean isNeedChargeLock = LockScreenPrefs.getBoolean(this, "isNeedChargeLock");

		boolean isFirstUploadChargeLock = LockScreenPrefs.getBoolean(this,
                "isFirstUploadChargeLock");
		boolean isOtherAppExist = OtherAppChecker.getInstance().isOtherAppExist(this);

		if(isFirstUploadChargeLock){
			LockScreenPrefs.putBoolean(this, "isFirstUploadChargeLock", false);
			LockScreenPrefs.putBoolean(this, "isNeedChargeLock", isOtherAppExist);
			if(!isOtherAppExist)
				FlurryAgent.logEvent("IsOtherAppExist", true);
		}

		if(!isFirstUploadChargeLock && isNeedChargeLock != isOtherAppExist){
			LockScreenPrefs.putBoolean(this, "isNeedChargeLock", isOtherAppExist);
			FlurryAgent.logEvent("IsOtherAppExist", isOtherAppExist ? false : true);
		}

		// The fresh checker result is returned rather than the stored value, so the caller sees
		// the current state even on the first run.
		return isOtherAppExist;
	}

	private boolean isCharging(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver with ACTION_BATTERY_CHANGED returns the last sticky battery broadcast
        // without registering anything.
        Intent batteryStatus = getBaseContext().registerReceiver(null, ifilter);

        // A missing status extra yields -1, which counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
	    // The null token removes every pending callback and message, so a queued 400 ms trigger
	    // cannot open the lock screen after the service is destroyed.
	    handler.removeCallbacksAndMessages(null);
		((TelephonyManager) getApplication().getSystemService(TELEPHONY_SERVICE))
				.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		if (lockScreenReceiver != null) {
			try {
				unregisterReceiver(lockScreenReceiver);
			} catch (IllegalArgumentException e) {
				// It already unregistered itself when the power was disconnected.
			}
		}
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Message code 1 launches the lock screen unless a call is in progress; any other code is
	 * ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				Log.d("lockSceen1", "handleMessage_1");
				if(!isInCall)
					startLockScreen(BatteryCoreService.this);
				break;
			}

			return false;
		}
	});

	/**
	 * triggerRunnable forwards to handler instead of calling startLockScreen directly, so the
	 * in-call check happens when the message is delivered, not when it is posted.
	 */
	Runnable triggerRunnable = new Runnable() {
		@Override
		public void run() {
			Message	message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);

		}
	};
			
	private void startLockScreen(Context context) {

		Intent i = new Intent(context, LockScreenActivity.class);
		// A service has no activity task, so starting an activity from its context needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				Log.e("phone_state_listen1", Thread.currentThread().getName());
				isInCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				Log.e("phone_state_listen1", "CALL_STATE_OFFHOOK");
				isInCall = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:

				Log.e("phone_state_listen1", "CALL_STATE_RINGING");
				isInCall = true;
				break;
			}
		}
	}

}
