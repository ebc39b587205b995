/*
 * Broadcast receiver that opens LockScreenActivity about 400 ms after the screen turns on or off.
 * It does so only if the lock screen is enabled in LockScreenPrefs, isChargeLockNeeded returns
 * true and BatteryCoreService reports no call. It unregisters itself when power is disconnected,
 * which only works for a dynamically registered instance.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class LockScreenReceiver extends BroadcastReceiver {


    /**
     * Saved on each broadcast so the delayed handler can start the activity later.
     */
    private Context appContext;
    private boolean lockScreenEnabled;
    private boolean receiving = false;
    /**
     * Handler created on the thread that builds this receiver. The in-call check runs when the
     * message fires, not when it is posted.
     */
    private Handler delayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //start locksceenActivity
            Log.i("qqq", "handleMessage2");
            if (BatteryCoreService.isInCall) {
                return false;
            }
            startLockScreen(appContext);
            return false;
        }
    });

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive1", "onReceive2222222222");
        receiving = false;
        appContext = context;
        lockScreenEnabled = LockScreenPrefs.getBoolean(context, "showLockScreen");
        final boolean isNeedChargeLock = isChargeLockNeeded();
        //如果开启了锁屏 且没有其他充电锁屏 且屏幕状态变化
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (lockScreenEnabled && isNeedChargeLock) {
                //手机电话事件监听在内部
                Log.e("phone_state_listen","after phone call listerner");
                // Each screen event posts its own delayed message, so a quick off/on pair can
                // start the activity twice. SINGLE_TOP then reuses it if it is already on top.
                delayHandler.sendEmptyMessageDelayed(1, 400);
            }
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            Log.d("onReceive1", "onReceive: unregisterReceiver");
            context.unregisterReceiver(this);
        }
    }


    private void startLockScreen(Context context) {
        Log.e("phone_state_listen","startLockScreen: start locksceenActivity");
        Intent lockScreenIntent = new Intent(context, LockScreenActivity.class);
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(lockScreenIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call saves the checker result and clears the first-run flag. Later calls rewrite
     * the saved value and log an event only when the result changes. Either way, the live checker
     * result is returned.
     */
    private boolean isChargeLockNeeded() {
        boolean isNeedChargeLock = LockScreenPrefs.getBoolean(appContext, "isNeedChargeLock");
        final boolean isFirstUpload = LockScreenPrefs.getBoolean(appContext, "isFirstUploadChargeLock");
        boolean isOtherAppExist = OtherAppChecker.getInstance().isOtherAppExist(appContext);
        if (isFirstUpload) {
            LockScreenPrefs.putBoolean(appContext, "isFirstUploadChargeLock", false);
            LockScreenPrefs.putBoolean(appContext, "isNeedChargeLock", isOtherAppExist);
            if (!isOtherAppExist) {
                FlurryAgent.logEvent("IsOtherAppExist",true);
            }
        }

        if (!isFirstUpload && isNeedChargeLock != isOtherAppExist) {
            LockScreenPrefs.putBoolean(appContext, "isNeedChargeLock", isOtherAppExist);
            FlurryAgent.logEvent("IsOtherAppExist", !isOtherAppExist);
        }

        return isOtherAppExist;
    }
}
