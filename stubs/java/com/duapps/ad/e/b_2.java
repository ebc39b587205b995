/*
 * Stand-in for the DU ad SDK's list loader: a() loads count stand-in ads for the placement on the
 * main thread, a(listener) sets the callbacks, b() destroys it.
 */
package com.duapps.ad.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final int placementId;
    private final int count;
    private a_2 listener;

    public b_2(Context context, int placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<com.duapps.ad.b.a.a_2> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new com.duapps.ad.b.a.a_2(placementId, i));
                }
                listener.a(ads);
            }
        });
    }

    public void b() {
        listener = null;
    }
}
