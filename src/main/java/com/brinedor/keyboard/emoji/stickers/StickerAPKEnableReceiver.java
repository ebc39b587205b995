/*
 * Handles a broadcast announcing an enabled sticker package. Only for a sticker id present in
 * StickerManager's map, it resets the content views, refreshes the keyboard, marks the sticker
 * enabled in default shared preferences, rebroadcasts the id as add_sticker_action and opens
 * MainActivity.
 */
package com.brinedor.keyboard.emoji.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

public class StickerAPKEnableReceiver extends BroadcastReceiver
{
    private static final String TAG = StickerAPKEnableReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String stickerPackageName = intent.getStringExtra("StickerPackageName");
        String stickerName = intent.getStringExtra("StickerName");
        // A missing StickerId extra reads as 0, which goes on only if 0 is a key of the sticker
        // map.
        int stickerId = intent.getIntExtra("StickerId", 0);

        if (!StickerManager.getInstance().getStickersMap().containsKey(stickerId))
        {
            return;
        }

        Log.i(TAG, "onReceive stickerId: " + stickerId);

        /*
        * Sticker APK 启用后，刷新键盘，
        * 发送 "add_sticker_action" 广播，
        * 并启动 MainActivity
        */
        ContentViewManager.getInstance().reset();
        KeyboardRefresher.refresh();

        AdUnitIdProvider.enableSticker(PreferenceManager.getDefaultSharedPreferences(context), stickerId);

        Intent dataIntent = new Intent("add_sticker_action");
        dataIntent.putExtra("stickerIndex" , stickerId);
        context.sendBroadcast(dataIntent);

        Intent mainActivity = new Intent(context, MainActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainActivity);
    }
}
