/*
 * Hosts the main screen: a toolbar with a side drawer, four tabbed fragment pages in a ViewPager,
 * a pulsing gift button and a banner that offers to switch to this keyboard. onCreate wires these
 * views in a fixed order, reads the starting tab from the "fragment_position" extra, and records
 * one-time events keyed by boolean flags in a shared preferences file. onNewIntent reuses the same
 * extras to reopen the drawer or jump to a tab. Drawer clicks are resolved by their title through
 * pageActions, which registerNavTargets fills. The input method manager fetched in onCreate is
 * used later to check whether the keyboard is enabled or selected, which hides the banner or sends
 * the user back to the setup wizard.
 */
package com.brinedor.keyboard.emoji;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.ImeUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.ui.CustomStickersFragment;
import com.brinedor.keyboard.emoji.ui.FontSelectFragment;
import com.brinedor.keyboard.emoji.ui.GiftPopupManager;
import com.brinedor.keyboard.emoji.ui.ImojiFragment;
import com.brinedor.keyboard.emoji.ui.PopupManager;
import com.brinedor.keyboard.emoji.ui.ThemeListFragment;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.NetworkUtils;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Info for this app's input method, fetched in onCreate; the language drawer action checks it
     * for null before use.
     */
    private InputMethodInfo inputMethod;
    private InputMethodManager imm;

    /**
     * Largest bottom edge of the drawer layout that isKeyboardShown has seen; it only grows, so it
     * acts as the full-height baseline.
     */
    int maxBottom = 0;
    /**
     * Tab titles in page order; index 0 is also what the themes drawer action jumps to, and its
     * NavTarget stores titleResIds[0].
     */
    private int[] titleResIds = {R.string.foto_choose_second_item_theme, R.string.foto_viewpager_hot, R.string.foto_emoji, R.string.foto_font};
    /**
     * Tab index to open, taken from the "fragment_position" extra; a missing extra gives 0, the
     * first page.
     */
    private int startPosition = 0;
    private TextView activateInputView;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ImojiFragment hotFragment;

    private Handler handler = new Handler();
    private SharedPreferences prefs;
    private FrameLayout giftContainer;
    private ImageView giftRedDot;
    /**
     * Separate preferences file that holds only the time of the last gift click, read to decide
     * whether the red dot shows.
     */
    private SharedPreferences redDotPrefs;

    private AnimationSet giftAnimation;


    /**
     * Builds a pulse: scale goes between 90% and 110% around the view's centre while alpha goes
     * from 0.8 to 1.0, each over one second, repeating forever in reverse, so one full swell and
     * shrink takes two seconds. It has to run before giftContainer.startAnimation in onCreate,
     * since giftAnimation is only assigned here.
     */
    private void initGiftAnimation() {

        // Passing true makes both child animations share the set's interpolator.
        giftAnimation = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        giftAnimation.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f,1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        giftAnimation.addAnimation(alphaAnimation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resources_choose_activity);
        redDotPrefs = getSharedPreferences("ad_gift_icon_red_dot",MODE_PRIVATE);

        // The tab index is read here, before setupViewPager, which applies it through
        // setCurrentItem.
        if (getIntent() != null) {
            startPosition = getIntent().getIntExtra("fragment_position", 0);
            Log.e("fragment_position", "fragment_position" + startPosition);

        }
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethod = FileUtils.getInputMethodInfo(this, imm);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The home button shows a menu icon; onOptionsItemSelected opens the drawer when it is
        // tapped.
        ab.setHomeAsUpIndicator(R.drawable.choose_resource_menu);

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Seeds the theme config in the files directory from assets only when it is absent; an
        // existing file is left as it is.
        File file = new File(ThemeUtils.getFilesDirPath(), "keyboard_theme_config.json");
        if (!file.exists()) {
            ThemeUtils.copyAssetToFiles("keyboard_theme_config.json");
        }

        if (navigationView != null) {

            setupNavigation(navigationView);

            View headerLayout = navigationView.getHeaderView(0);
            TextView headerTitle = (TextView) headerLayout.findViewById(R.id.nav_head_text);

            // Anything from an underscore onward is cut before the version is shown, so a value
            // like "1.1.1_x" would display as "(V1.1.1)".
            String versionStr = "1.1.1";
            if (versionStr.contains("_")) {
                versionStr = versionStr.substring(0, versionStr.indexOf("_"));
            }
            String nameStr = getString(R.string.english_ime_name) + "(V" + versionStr + ")";
            headerTitle.setText(nameStr);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The pager must already have its adapter from setupViewPager, because this call builds
        // one tab per page from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);


        activateInputView = (TextView) findViewById(R.id.tv_activate_input);
        activateInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPicker();
            }
        });

        initGiftAnimation();
        registerNavTargets();

        giftContainer = (FrameLayout)findViewById(R.id.fl_gift_container);

        giftRedDot = (ImageView)findViewById(R.id.iv_gift_red_dot);

        // The pulse starts on every creation; it stops when the gift is tapped and is cleared
        // again in onDestroy.
        giftContainer.startAnimation(giftAnimation);
        giftContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap hides the red dot and stores the click time for the one-day check below;
                // the popup opens only with a network, and any exception it throws is sent to
                // Crashlytics when Fabric is running.
                giftRedDot.setVisibility(View.INVISIBLE);
                redDotPrefs.edit().putLong("main_page_red_dot", System.currentTimeMillis()).commit();
                giftContainer.clearAnimation();
                if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                    try {
                        GiftPopupManager.getInstance().showGiftPopup(view, MainActivity.this);
                    }catch (Exception e){
                        if (Fabric.isInitialized()) {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
                // The click event is logged whether or not the popup could open.
                FileUtils.logEvent("SETTINGS_GIFT_CLICK");
            }
        });
        prefs = getSharedPreferences("com.brinedor.fotoime.pref", MODE_PRIVATE);
        // The first-open event is logged only while this flag is unset; commit writes the flag at
        // once.
        if (!prefs.getBoolean("hasOpenSettingsActivity", false)) {
            FileUtils.logEvent("FIRST_OPEN_SETTINGS");
            prefs.edit().putBoolean("hasOpenSettingsActivity", true).commit();
        }


        // Defaults to 0 when no gift click was ever saved, so the elapsed time is huge and the dot
        // shows. For example, reopening 23 hours after a click gives 82,800,000 ms, which is not
        // above 86,400,000, so the dot stays hidden.
        long lastMillis = redDotPrefs.getLong("main_page_red_dot", 0);

        // Show the red dot again once a day has passed since the last gift click
        if(System.currentTimeMillis() - lastMillis > 86400000 ) {
            giftRedDot.setVisibility(View.VISIBLE);
        } else {
            giftRedDot.setVisibility(View.INVISIBLE);
        }

        // The display language goes to Flurry and, if Fabric is set up, to Answers once; the flag
        // is written after the try, so it is set even when logging throws and the event is not
        // retried.
        boolean settedFlurry = prefs.getBoolean("LANGAGEStatisticalDataDefaultLauncher", false);
        if (!settedFlurry) {
            try {
                Locale locale = Locale.getDefault();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("systemLaunguage", locale.getDisplayLanguage());
                FlurryAgent.logEvent("CURRENT_USER_LANGUAGE", map);

                if(Fabric.isInitialized()){
                    CustomEvent customEvent = new CustomEvent("CURRENT_USER_LANGUAGE");
                    customEvent.putCustomAttribute("systemLaunguage", locale.getDisplayLanguage());
                    Answers.getInstance().logCustom(customEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean("LANGAGEStatisticalDataDefaultLauncher", true).apply();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // An EXTRA_OPEN_DRAWER flag opens the drawer at start; onNewIntent handles the same
            // flag for an activity that is already running.
            if (intent.getBooleanExtra(ShareConstants.EXTRA_OPEN_DRAWER, false)) {
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Touching the toolbar hides the soft keyboard; returning false lets the touch continue to
        // the toolbar's own handling.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });
        // Any change in the pager's scroll state, such as a swipe starting, also hides the
        // keyboard.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                hideKeyboard();

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // The charge lock screen opens once, only for users flagged as new; the promote flag is
        // saved right after starting it so later launches skip it.
        boolean isNewUser = prefs.getBoolean("New_User_V_218", false);
        boolean isPromotedNewUser = prefs.getBoolean("New_USER_V_218_PROMOTE", false);
        if (isNewUser && !isPromotedNewUser) {
            Intent chargeLockIntent = new Intent(this, ChargeLockActivity.class);
            chargeLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chargeLockIntent);
            prefs.edit().putBoolean("New_USER_V_218_PROMOTE", true).apply();
        }
        try {
            // The last argument is three hours in milliseconds (3 × 60 × 60 × 1000 = 10,800,000).
            // Failures are caught so ad loading cannot stop the screen from opening: exceptions
            // are logged as an event and an OutOfMemoryError is only printed.
            AdConfig.getInstance()
                    .loadInterstitialAd(getApplicationContext(), "FACEBOOK_PLACEMENT_ID", 3 * 60 * 60 * 1000);
        }catch (Exception e){
            FileUtils.logEvent("EXCEPTION_INTERSTITIA_AD");
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the four pages in titleResIds order: themes, hot, stickers, fonts. An offscreen limit
     * of 3 with four pages keeps every page alive once created. hotFragment is kept in a field,
     * the others only in the adapter. The pager then opens on startPosition, so an extra of 2
     * opens the stickers page.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        ThemeListFragment themeListFragment = new ThemeListFragment();
        CustomStickersFragment stickersFragment = new CustomStickersFragment();
        FontSelectFragment fontSelectFragment = new FontSelectFragment();
        hotFragment = new ImojiFragment();

        adapter.addFragment(themeListFragment, getString(titleResIds[0]));
        adapter.addFragment(hotFragment, getString(titleResIds[1]));
        adapter.addFragment(stickersFragment, getString(titleResIds[2]));
        adapter.addFragment(fontSelectFragment, getString(titleResIds[3]));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
    }


    /**
     * Handles a new launch of the running activity: reopens the drawer if asked and switches tabs
     * without animation. A missing "fragment_position" extra gives 0, so the pager returns to the
     * first page rather than staying where it was.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(ShareConstants.EXTRA_OPEN_DRAWER, false)) {
            try {
                drawerLayout.openDrawer(Gravity.LEFT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startPosition = intent.getIntExtra("fragment_position", 0);
        if (startPosition != 0) {
            viewPager.setCurrentItem(startPosition, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }

    }

    /**
     * Checked on each focus change, so the activate banner hides as soon as this keyboard becomes
     * the selected input method, for example on return from the system picker.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ImeUtils.isImeSelected(this, imm)) {
            activateInputView.setVisibility(View.GONE);
        } else {
            activateInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the user comes back and the keyboard is neither enabled nor selected, the setup wizard
     * is opened and this screen is closed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!ImeUtils.isImeEnabled(this, imm) && !ImeUtils.isImeSelected(this, imm)) {
            Intent intent = new Intent();
            intent.setClass(this, SetupWizardActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * True only when this keyboard is the current input method; being enabled alone is not enough.
     */
    public boolean isKeyboardEnabled() {
        return ImeUtils.isImeSelected(this, imm);
    }

    /**
     * Show keyboard picker.
     */
    public void showInputPicker() {

        // The step-two event is logged only on the first tap; then the system picker opens along
        // with a long toast that fills the keyboard's name into the switch_to_Keyboard format
        // string.
        SharedPreferences prefs = getSharedPreferences("com.brinedor.fotoime.pref", MODE_PRIVATE);
        boolean hasSetKeyboardStep02 = prefs.getBoolean("hasSetKeyboardStep02", false);

        if (!hasSetKeyboardStep02) {
            FileUtils.logEvent("SET_KEYBOARD_STEP_TWO_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep02", true).apply();
        }

        imm.showInputMethodPicker();
        Toast.makeText(
                this,
                String.format(
                        getResources().getString(R.string.switch_to_Keyboard),
                        getResources().getString(R.string.english_ime_name)), Toast.LENGTH_LONG)
                .show();

    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment grows both together so one
     * position indexes both. Pages have to be added before setAdapter, since getCount reads the
     * list size.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * One drawer action: kind selects the branch in setupNavigation, target is the activity class
     * used by kind 1, and titleRes is set only through the int constructor.
     */
    private class NavTarget {
        public Class target;
        public int kind;
        public int titleRes;


        NavTarget(int kind, Class target) {
            this.kind = kind;
            this.target = target;
        }

        NavTarget(int kind, int titleRes) {
            this.kind = kind;
            this.titleRes = titleRes;
        }
    }

    /**
     * Keyed by the displayed menu title, so lookups in setupNavigation match only when a menu
     * item's title equals one of these strings.
     */
    private HashMap<CharSequence, NavTarget> pageActions = new HashMap<>();

    // Maps drawer menu titles to actions: 1 = open activity, 2 = language settings, 3 = themes, 4 = rate
    private void registerNavTargets() {
        pageActions.put(getString(R.string.foto_choose_first_page_themes), new NavTarget( 3, titleResIds[0]));
        // null cannot be an int, so these calls bind to the Class constructor and leave target
        // null; kinds 2 and 4 never read it.
        pageActions.put(getString(R.string.foto_choose_first_page_language), new NavTarget( 2, null));
        pageActions.put(getString(R.string.foto_choose_first_page_rate), new NavTarget( 4, null));
        pageActions.put(getString(R.string.foto_choose_first_page_about_us), new NavTarget( 1, AboutActivity.class));
        pageActions.put(getString(R.string.foto_choose_first_page_setting), new NavTarget( 1, SettingsActivity.class));

    }

    /**
     * Each drawer click looks up its action by title, runs the branch for its kind, then closes
     * the drawer and reports the item as handled.
     */
    private void setupNavigation(NavigationView navigationView) {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        NavTarget target = pageActions.get(menuItem.getTitle());

                        switch (target.kind) {
                            case 1:

                                Intent intent = new Intent(MainActivity.this, target.target);
                                if (intent != null) {
                                    startActivity(intent);
                                }
                                break;

                            case 2: {
                                // With no input method info or at most one subtype there is
                                // nothing to choose, so this item only closes the drawer.
                                if (inputMethod == null || inputMethod.getSubtypeCount() <= 1) {
                                } else {
                                    // Opens the system subtype settings for this input method; if
                                    // no activity handles that, falls back to the general settings
                                    // screen, and a failure there is only printed.
                                    Intent subtypeIntent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
                                    String title = getResources().getString(R.string.select_language);

                                    subtypeIntent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, inputMethod.getId());
                                    subtypeIntent.putExtra(Intent.EXTRA_TITLE, title);
                                    subtypeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    try {
                                        startActivity(subtypeIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(settingsIntent);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            }

                            break;
                            case 3: {
                                // Themes action: jumps to the first tab, the theme list.
                                viewPager.setCurrentItem(0);
                            }
                            break;

                            case 4: {

                                try {
                                    // Opens this app's store page; if no app can view the link,
                                    // the exception is printed and nothing else happens.
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.emoji.keyboard");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        drawerLayout.closeDrawers();

                        return true;
                    }
                });
    }


    /**
     * Shows the soft keyboard if hidden and hides it if shown; HIDE_NOT_ALWAYS means a keyboard
     * opened with SHOW_FORCED is not hidden.
     */
    public void toggleKeyboard(){

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Uses the toolbar's window token, so the toolbar must be attached; the same HIDE_NOT_ALWAYS
     * rule applies.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                toolbar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // The keyboard counts as shown when the visible frame is more than 100dp shorter than the tallest layout seen
    public boolean isKeyboardShown(){
        // For example, at density 2.0 the threshold is 200 px: with maxBottom 1920 and a visible
        // bottom of 1200 the gap is 720, so the result stays true, while a gap of 150 makes it
        // false.
        boolean result = true;
        View root = drawerLayout;
        int bottom = root.getBottom();
        if (maxBottom < bottom)
            maxBottom = bottom;

        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);

        final DisplayMetrics dm = root.getResources()
                .getDisplayMetrics();
        if (maxBottom - r.bottom <= 100 * dm.density) {
            result = false;
        }
        return result;
    }

    /**
     * The home button set up in onCreate opens the drawer; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The endless pulse is cleared before the activity is torn down.
        giftContainer.clearAnimation();
        super.onDestroy();
        // The popup managers are shared instances; their popups on this activity are closed here.
        GiftPopupManager.getInstance().dismissPopup();
        PopupManager.getInstance().dismissPopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session spans onStart to onStop.
        FlurryAgent.onStartSession(this);

    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
