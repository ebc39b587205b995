package com.brinedor.keyboard.emoji.testing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Host side: Robolectric registers manifest receivers by their actions only, so a broadcast that
 * carries data (package:, file:) never matches. This resolves the receivers the way Android does,
 * through the manifest's filters, and delivers the intent to each.
 */
public final class Broadcasts {
    private Broadcasts() {
    }

    public static int deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        }
        return receivers.size();
    }
}
