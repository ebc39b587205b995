/*
 * Starts MainActivity with intents and checks its tabs, drawer, gift button, first-run offers and
 * activate button. Each test runs after setUp sets the keyboard state through Host, and start
 * builds the activity through setup and lets 100 ms of queued work run. Host.nextStarted hands out
 * the activities started so far, one per call, and returns null when there are none. Network state
 * and the keyboard state are switched through Host mid-test to see each branch.
 */
package com.brinedor.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.paceFrames();
        // Of the two flags, the second makes this keyboard the current one and the first cleared
        // sends a restart to the setup wizard, as the last test shows; here the keyboard is set up
        // but not current.
        Host.setKeyboard(true, false);
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.idle(100);
        return main;
    }

    private static MenuItem drawerItem(MainActivity activity, int title) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().equals(activity.getString(title))) {
                return nav.getMenu().getItem(i);
            }
        }
        // Selecting by title keeps the test independent of item order; a missing title fails the
        // test.
        throw new AssertionError("no drawer item " + activity.getString(title));
    }

    @Test
    public void theFourTabsOpenOnTheAskedPageAlsoOnANewIntent() {
        ActivityController<MainActivity> main = start(new Intent().putExtra("fragment_position", 2));
        MainActivity activity = main.get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(activity.getString(R.string.foto_choose_second_item_theme), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.foto_viewpager_hot), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.foto_emoji), tabs.getTabAt(2).getText());
        assertEquals(activity.getString(R.string.foto_font), tabs.getTabAt(3).getText());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The fragment_position extra picks the pager page, 2 here the emoji tab.
        assertEquals(2, pager.getCurrentItem());

        // A new intent moves to page 3 and its open-drawer extra opens the drawer.
        main.newIntent(new Intent().putExtra("fragment_position", 3).putExtra(ShareConstants.EXTRA_OPEN_DRAWER, true));
        assertEquals(3, pager.getCurrentItem());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 40 frames of 16 ms give the drawer about 640 ms to slide open; computeScroll moves it
        // one step each frame.
        for (int frame = 0; frame < 40; frame++) {
            // what each drawn frame does while the drawer slides in
            Host.idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDrawerShowsTheNameAndOpensEachTarget() {
        MainActivity activity = start(new Intent().putExtra("fragment_position", 1)).get();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        TextView header = (TextView) nav.getHeaderView(0).findViewById(R.id.nav_head_text);
        // The drawer header shows the keyboard's name followed by "(V1.1.1)".
        assertEquals(activity.getString(R.string.english_ime_name) + "(V1.1.1)", header.getText());
        // Takes the activity already started, so each later call returns only what the next drawer
        // item started.
        Host.nextStarted();

        NavigationView.OnNavigationItemSelectedListener listener = navListener(nav);
        listener.onNavigationItemSelected(drawerItem(activity, R.string.foto_choose_first_page_about_us));
        assertEquals(AboutActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        listener.onNavigationItemSelected(drawerItem(activity, R.string.foto_choose_first_page_setting));
        assertEquals(SettingsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        listener.onNavigationItemSelected(drawerItem(activity, R.string.foto_choose_first_page_rate));
        // The rate item opens a store link whose last path segment is details.
        assertEquals("details", Host.nextStarted().getData().getLastPathSegment());
        listener.onNavigationItemSelected(drawerItem(activity, R.string.foto_choose_first_page_themes));
        // The themes item starts no activity; it moves the pager back to the first tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    private static NavigationView.OnNavigationItemSelectedListener navListener(NavigationView nav) {
        // Reads NavigationView's private listener field so items can be selected without touching
        // the menu views.
        return org.robolectric.util.ReflectionHelpers.getField(nav, "listener");
    }

    @Test
    public void theGiftButtonShowsItsPopupOnlineAndAToastOffline() throws Exception {
        MainActivity activity = start(new Intent()).get();
        View redDot = activity.findViewById(R.id.iv_gift_red_dot);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        activity.findViewById(R.id.fl_gift_container).performClick();
        // Clicking the gift button hides the red dot and shows a popup.
        assertEquals(View.INVISIBLE, redDot.getVisibility());
        assertNotNull(shadowOf(Host.app()).getLatestPopupWindow());
        // a second popup waits its own three seconds before a background tap closes it
        Thread.sleep(2000);
        activity.findViewById(R.id.fl_gift_container).performClick();
        Thread.sleep(1500);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().performClick();
        // 3.5 s after the first popup but only 1.5 s after the second, the tap on its background
        // leaves the second one open.
        assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());

        Host.offline();
        activity.findViewById(R.id.fl_gift_container).performClick();
        // Offline, the gift button shows the network-settings toast instead of a popup.
        assertEquals(activity.getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());
        // the dot stays off for a day after a click
        assertEquals(View.INVISIBLE, start(new Intent()).get().findViewById(R.id.iv_gift_red_dot).getVisibility());
    }

    @Test
    public void aNewUserIsOfferedTheChargeLockOnceAndTheInterstitialIsPreloadedOncePerInterval() {
        // the ad set-up as a new process finds it
        ReflectionHelpers.setField(AdConfig.getInstance(), "interstitial", null);
        // Marks the user as new in the app's preference file.
        Host.app().getSharedPreferences("com.brinedor.fotoime.pref", 0).edit().putBoolean("New_User_V_218", true).commit();
        Host.offline();
        start(new Intent());
        // The new user gets the charge-lock screen first; offline, the interstitial is not loaded.
        assertEquals(ChargeLockActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertFalse(interstitial().isLoaded());

        // one that did not load does not hold the interval; one that did, does
        Host.online();
        start(new Intent());
        // The charge-lock offer is not made again on a later start.
        assertEquals(null, Host.nextStarted());
        NativeAdBase preloaded = interstitial();
        assertTrue(preloaded.isLoaded());
        start(new Intent());
        // A third start finds the same loaded object, so no second preload was made within the
        // interval.
        assertSame(preloaded, interstitial());
    }

    private static NativeAdBase interstitial() {
        return ReflectionHelpers.getField(AdConfig.getInstance(), "interstitial");
    }

    @Test
    public void theActivateButtonHidesWhileThisKeyboardIsCurrentAndRestartWithoutItGoesToTheWizard() {
        ActivityController<MainActivity> main = start(new Intent());
        View activate = main.get().findViewById(R.id.tv_activate_input);
        // The activate button is checked when the window gains focus, so focus is toggled after
        // each keyboard change.
        main.windowFocusChanged(true);
        Host.idle(50);
        assertEquals(View.VISIBLE, activate.getVisibility());
        Host.setKeyboard(true, true);
        main.windowFocusChanged(false).windowFocusChanged(true);
        Host.idle(50);
        assertEquals(View.GONE, activate.getVisibility());

        Host.setKeyboard(false, false);
        main.pause().stop().restart();
        // With the keyboard neither set up nor current, a restart opens the setup wizard and
        // finishes the main screen.
        assertEquals(SetupWizardActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}
