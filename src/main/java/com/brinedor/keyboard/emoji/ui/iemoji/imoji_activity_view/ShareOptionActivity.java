/*
 * Previews an imoji passed in the intent and shares its still thumbnail URL to the app whose
 * button is tapped. onCreate reads the "shared_imoji" extra and loads its standard thumbnail into
 * the preview with animation autoplay. onClick picks a target by view id and passes the URL to
 * IemojiShareUtil, logging a Flurry event for each share. For four of the apps it first checks
 * that the package is installed and shows a toast instead when it is not. Any click on a handled
 * button closes the activity once an imoji is set.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.DraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil;
import com.brinedor.keyboard.emoji.utils.PackageUtils;

import io.imoji.sdk.objects.Imoji;

public class ShareOptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only from the intent in onCreate; onClick does nothing while it is null.
     */
    private Imoji sharedImoji;

    private DraweeView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_option);

        initViews();

        if (getIntent() != null) {
            sharedImoji = getIntent().getParcelableExtra("shared_imoji");

            // The preview uses the standard thumbnail with animations auto-played, but every share
            // button sends the still thumbnail.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(sharedImoji.getStandardThumbnailUri(true))
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setController(controller);
        }
    }

    /**
     * Runs after setContentView so the views exist; this activity handles clicks for all eight
     * share buttons.
     */
    private void initViews() {
        imageView = (DraweeView) findViewById(R.id.iv_shared_sticker);
        findViewById(R.id.dv_sms).setOnClickListener(this);
        findViewById(R.id.dv_fb_messenger).setOnClickListener(this);
        findViewById(R.id.dv_whatsapp).setOnClickListener(this);
        findViewById(R.id.drawable_intragram).setOnClickListener(this);
        findViewById(R.id.dv_facebook).setOnClickListener(this);
        findViewById(R.id.dv_twitter).setOnClickListener(this);
        findViewById(R.id.dv_snapchat).setOnClickListener(this);
        findViewById(R.id.dv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (sharedImoji == null) {
            return;
        }
        // The same URL string goes to every target; only the third argument to the share helper
        // changes.
        String shareUrl = sharedImoji.getStillThumbnailUri().toString();
        switch (v.getId()) {
            case R.id.dv_sms:
                // SMS and the "more" button pass a keyword instead of a package name and skip the
                // install check.
                IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "sms_default_application");
                FlurryAgent.logEvent("sms_share");
                break;

            case R.id.dv_fb_messenger:
                // Messenger has its own helper and gets the activity as its context rather than
                // the application context.
                IemojiShareUtil.shareStickerToMessenger(ShareOptionActivity.this, shareUrl);
                FlurryAgent.logEvent("messenger_share");
                break;

            case R.id.dv_whatsapp:
                // The check uses the same package name that is then passed to the share helper.
                if (PackageUtils.isAppInstalled(getApplicationContext(), "com.whatsapp")) {
                    IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "com.whatsapp");
                    FlurryAgent.logEvent("whatsapp_share");
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.whatsapp), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.drawable_intragram:
                if (PackageUtils.isAppInstalled(getApplicationContext(), "com.instagram.android")) {
                    IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "com.instagram.android");
                    FlurryAgent.logEvent("instagram_share");
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.Instagram), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dv_facebook:
                if (PackageUtils.isAppInstalled(getApplicationContext(), "com.facebook.katana")) {
                    IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "com.facebook.katana");
                    FlurryAgent.logEvent("facebook_share");
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.facebook), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dv_twitter:
                if (PackageUtils.isAppInstalled(getApplicationContext(), "com.twitter.android")) {
                    IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "com.twitter.android");
                    FlurryAgent.logEvent("twitter_share");
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.twitter), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dv_snapchat:
                if (PackageUtils.isAppInstalled(getApplicationContext(), "com.snapchat.android")) {
                    IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "com.snapchat.android");
                    FlurryAgent.logEvent("snapchat_share");
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.snapchat), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.dv_more:
                IemojiShareUtil.shareGifToApp(getApplicationContext(), shareUrl, "more");
                FlurryAgent.logEvent("more_share");
                break;
        }

        // Reached after every case, including the not-installed toasts, so the activity closes
        // even when nothing was shared.
        finish();
    }
}
