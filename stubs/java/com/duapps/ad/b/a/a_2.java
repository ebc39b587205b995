/*
 * Stand-in for the DU ad SDK's loaded ad data (from the list loader): g() title, f() body,
 * e() call to action, d() icon URL, c() cover URL; a(View) (register the view) and b() (destroy)
 * have nothing to do here.
 */
package com.duapps.ad.b.a;

import android.view.View;

public class a_2 {
    private final int placementId;
    private final int index;

    public a_2(int placementId, int index) {
        this.placementId = placementId;
        this.index = index;
    }

    public void a(View view) {
    }

    public void b() {
    }

    public String c() {
        return "http://cdn.keyboard.example/ads/cover.png";
    }

    public String d() {
        return "http://cdn.keyboard.example/ads/icon.png";
    }

    public String e() {
        return "Learn more";
    }

    public String f() {
        return "Stand-in ad " + (index + 1) + " for placement " + placementId;
    }

    public String g() {
        return "Stand-in ad";
    }
}
