/*
 * Checks native ad slots from the app's screens and from NativeAdViewLayout built directly, with a
 * Recorder listener that logs callbacks in order. NativeAd.answerNoFill switches loads between
 * succeeding and failing, and the @After method switches it back so the next test gets ads again.
 * Covers binding into templates, click and failure callbacks, the gift popup closing after a
 * failed load, no request while offline, and reloading only once a loaded ad's interval has run
 * out.
 */
package com.brinedor.adloadhelper.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomThemeActivity;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.ThemeDetailActivity;
import com.brinedor.keyboard.emoji.ads.BannerAdViewThemeDetail;
import com.brinedor.keyboard.emoji.ads.BigAdViewLayout;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.ui.GiftPopupManager;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private static final class Recorder implements AdLoadListener {
        /**
         * Callback names in arrival order; the tests compare the whole list as one string.
         */
        final List<String> events = new ArrayList<>();

        /**
         * The last ad passed to onAdLoaded, kept so a test can change its interval.
         */
        NativeAdBase ad;

        @Override
        public void onAdLoaded(NativeAdBase ad) {
            this.ad = ad;
            events.add("loaded");
        }

        @Override
        public void onAdFailed(NativeAdBase ad) {
            events.add("failed");
        }

        @Override
        public void onAdClicked(NativeAdBase ad) {
            events.add("clicked");
        }
    }

    @After
    public void fillAgain() {
        NativeAd.answerNoFill(false);
    }

    @Test
    public void theThemeDetailAdIsBoundIntoItsTemplateOnceLoaded() {
        Bundle bundle = new Bundle();
        // The theme detail screen is opened with the bundle extras it reads for the theme image
        // and download link.
        bundle.putString("theme_big_image_url", "http://cdn.keyboard.example/themes/neon.png");
        bundle.putString("theme_download_url", "https://play.google.com/store/apps/details?id=com.brinedor.keyboard.theme.neon");
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("bundle_data_name", bundle)).setup().get();
        View slot = detail.findViewById(R.id.show_keyboard_theme_linearlayout);
        Host.idle(50);
        // After idle the slot must be visible and hold the bound ad's title and its ad-choice
        // image.
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.findViewById(R.id.ad_title).isShown());
        assertNotNull(((android.widget.ImageView) slot.findViewById(R.id.ad_choice)).getDrawable());
    }

    @Test
    public void theDiyEditorShowsItsAdAndAClickReachesTheListener() {
        CustomThemeActivity editor = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        Host.idle(50);
        View ad = editor.findViewById(R.id.ad_title);
        assertTrue(ad.isShown());

        Recorder recorder = new Recorder();
        NativeAdViewLayout slot = new NativeAdViewLayout(Host.app(), new BannerAdViewThemeDetail(Host.app()), "YOUR_PLACEMENT_ID", 60000, recorder);
        Host.idle(50);
        // The template's first child is the ad view; clicking it must reach the listener after the
        // load callback.
        slot.getChildAt(0).performClick();
        assertEquals("[loaded, clicked]", recorder.events.toString());
    }

    @Test
    public void aFailedLoadReachesTheSlotAndClosesTheGiftPopup() {
        NativeAd.answerNoFill(true);
        Recorder recorder = new Recorder();
        NativeAdViewLayout slot = new NativeAdViewLayout(Host.app(), new BannerAdViewThemeDetail(Host.app()), "YOUR_PLACEMENT_ID", 60000, recorder);
        Host.idle(50);
        // With no fill the listener gets only onAdFailed, and the slot reports that it did not
        // load.
        assertEquals("[failed]", recorder.events.toString());
        assertFalse(slot.getIsLoadSuccessed());

        Host.paceFrames();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GiftPopupManager.getInstance().showAdPopup(main.findViewById(R.id.toolbar), main, "YOUR_AD_PLACEMENT_ID", 1200000);
        // The gift popup is showing right after it is asked to show an ad.
        assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
        Host.idle(50);
        // Once the failed load has run, the popup is closed.
        assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void offlineNoAdIsAskedForAndAnExpiredAdIsLoadedAgain() throws Exception {
        Host.offline();
        Recorder offline = new Recorder();
        new NativeAdViewLayout(Host.app(), new BigAdViewLayout(Host.app()), "YOUR_PLACEMENT_ID", 60000, offline);
        Host.idle(50);
        // No callback at all while offline means no load was asked for.
        assertEquals("[]", offline.events.toString());

        Host.online();
        Recorder recorder = new Recorder();
        AnimateNativeAdViewLayout slot = new AnimateNativeAdViewLayout(Host.app(), new BigAdViewLayout(Host.app()), "YOUR_PLACEMENT_ID", 60000, recorder);
        Host.idle(50);
        slot.refreshAd();
        Host.idle(50);
        // Construction loaded one ad; the refresh inside its interval did not start another load.
        assertEquals("[loaded]", recorder.events.toString());
        // its interval is over
        recorder.ad.setInterval(-1);
        slot.refreshAd();
        Host.idle(50);
        // The refresh now loads a second ad, and the slot still reports success.
        assertEquals("[loaded, loaded]", recorder.events.toString());
        assertTrue(slot.getIsLoadSuccessed());
    }
}
