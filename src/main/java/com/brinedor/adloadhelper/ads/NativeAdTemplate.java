package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;

/**
 * A native ad's look: a layout with the title, body, call to action, icon, media and ad-choice
 * views (ids ad_title, ad_body, ad_cta, ad_icon, ad_media, ad_choice); bind fills them from an ad.
 */
public class NativeAdTemplate extends FrameLayout {

    public NativeAdTemplate(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public void bind(NativeAdBase ad) {
        ((TextView) findViewById(R.id.ad_title)).setText(ad.getTitle());
        TextView body = (TextView) findViewById(R.id.ad_body);
        if (body != null) {
            body.setText(ad.getBody());
        }
        ((TextView) findViewById(R.id.ad_cta)).setText(ad.getCallToAction());
        ad.loadIcon((ImageView) findViewById(R.id.ad_icon));
        LinearLayout media = (LinearLayout) findViewById(R.id.ad_media);
        if (media != null) {
            ad.loadMediaView(media);
        }
        ad.showAdChoice((ImageView) findViewById(R.id.ad_choice));
        ad.registerView(this);
    }
}
