package com.brinedor.keyboard.emoji;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ads.BannerAdViewThemeDetail;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

/**
 * Full-screen theme preview with a download link and a native ad. Tapping the background or
 * pressing back slides the content away before finishing.
 */
public class ThemeDetailActivity extends Activity {

    private static final String TAG = ThemeDetailActivity.class.getSimpleName();
    private String imageUrl;
    private String downloadUrl;
    private SimpleDraweeView previewImage;
    private LinearLayout downloadButton;
    private RelativeLayout contentLayout;
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentData();
        initViews();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // Callers must pass a "bundle_data_name" bundle extra, because the next line reads from it
        // directly.
        Bundle bundle = intent.getBundleExtra("bundle_data_name");
        imageUrl = bundle.getString("theme_big_image_url");
        downloadUrl = bundle.getString("theme_download_url");
    }

    private void initViews() {

        setContentView(R.layout.show_keyboard_theme);

        contentLayout = (RelativeLayout) findViewById(R.id.foto_show_relative_layout);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    animateOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        adContainer = (LinearLayout) findViewById(R.id.show_keyboard_theme_linearlayout);
        previewImage = (SimpleDraweeView) findViewById(R.id.foto_theme_detail_view);
        downloadButton = (LinearLayout) findViewById(R.id.show_keyboard_theme_downloadview);

        // The ad area stays hidden until an ad has loaded.
        adContainer.setVisibility(View.GONE);
        // Without a preview URL, nothing below is set up: no image, no ad and no download handler.
        if (imageUrl != null) {

            previewImage.setImageURI(Uri.parse(imageUrl));

            BannerAdViewThemeDetail bannerAdViewThemeDetail = new BannerAdViewThemeDetail(getApplicationContext());

            // Ad is shown only once it has loaded
            NativeAdViewLayout adLayout = new NativeAdViewLayout(getApplicationContext(), bannerAdViewThemeDetail, "YOUR_FACEBOOK_PLACEMENT_ID", 1200000, new AdLoadListener() {
                @Override
                public void onAdLoaded(NativeAdBase ad) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(NativeAdBase ad) {
                }

                @Override
                public void onAdClicked(NativeAdBase ad) {

                }
            });

            adContainer.addView(adLayout);

            // Shows the container at once if the layout already reports a loaded ad, in addition
            // to the onAdLoaded path.
            if (adLayout.getIsLoadSuccessed()){
                adContainer.setVisibility(View.VISIBLE);

            }

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadUrl != null) {
                        ThemeUtils.openWebUrl(ThemeDetailActivity.this, downloadUrl);

                        if (imageUrl != null) {
                            // The theme id is the last path segment without its extension:
                            // ".../blue_12.png" gives "blue_12". The URL must have a dot after its
                            // last slash, or substring throws.
                            String themeNameAndId = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));

                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("themeNameAndId", themeNameAndId);

                            FlurryAgent.logEvent("DOWNLOAD_APK_THEME", hashMap);

                            if (Fabric.isInitialized()) {
                                CustomEvent customEvent = new CustomEvent("DOWNLOAD_APK_THEME");
                                customEvent.putCustomAttribute("themeNameAndId", themeNameAndId);
                                Answers.getInstance().logCustom(customEvent);
                            }
                        }

                    }
                }
            });
        }
    }

    public void animateOut() {
        // Slides the content down by its own height, moving it off screen. finish runs on both end
        // and cancel, so a started animation always closes the activity.
        contentLayout.animate()
                .translationY(contentLayout.getHeight())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the activity only through the animation listener.
        try {
            animateOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
