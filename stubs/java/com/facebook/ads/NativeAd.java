/*
 * Stand-in for the Facebook Audience Network SDK's native ad, which no registry serves. It asks
 * no network: loadAd answers on the main thread with an ad whose texts say it is a stand-in ad for
 * its placement, or with a "no fill" error while a test has asked for that (answerNoFill). Its
 * icon and media are plain colours; a click on the registered view reports onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    public static final int ICON_COLOR = Color.rgb(0x19, 0x76, 0xD2);
    static boolean noFill;
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** For tests: whether every load answers "no fill". */
    public static void answerNoFill(boolean noFill) {
        NativeAd.noFill = noFill;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (noFill) {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public String getAdTitle() {
        return "Stand-in ad";
    }

    public String getAdBody() {
        return "Stand-in ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image(ICON_COLOR);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(image.color));
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    /** An ad image: here a plain colour. */
    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
