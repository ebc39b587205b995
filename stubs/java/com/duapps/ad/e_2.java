/*
 * Stand-in for the DU ad SDK's native ad, which no registry serves. It asks no network: c() loads
 * a stand-in ad for the placement on the main thread; e() title, f() body, g() icon URL, h() cover
 * URL, i() call to action; a(View) registers the view for clicks; d() destroys it.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e_2 {
    private final int placementId;
    private c_2 listener;

    public e_2(Context context, int placementId, int cacheSize) {
        this.placementId = placementId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(e_2.this);
                }
            }
        });
    }

    public void d() {
        listener = null;
    }

    public String e() {
        return "Stand-in ad";
    }

    public String f() {
        return "Stand-in ad for placement " + placementId;
    }

    public String g() {
        return "http://cdn.keyboard.example/ads/icon.png";
    }

    public String h() {
        return "http://cdn.keyboard.example/ads/cover.png";
    }

    public String i() {
        return "Learn more";
    }

    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(e_2.this);
                }
            }
        });
    }
}
