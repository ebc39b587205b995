package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.ImeUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.utils.FileUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

/**
 * Two-step setup. Step one opens the system input-method settings to enable the keyboard. Step two
 * opens the picker to select it. Once both hold, it opens MainActivity and finishes.
 */
public class SetupWizardActivity extends Activity {
    public static final String TAG = SetupWizardActivity.class.getSimpleName();

    private InputMethodManager inputMethodManager;

    private TextView secondStepText;
    private Button firstStepButton;
    private Button secondStepButton;
    private String switchMessage;
    private ViewPager viewPager;
    private ImageView dot1;
    private ImageView dot2;
    private TextView protocolText;

    private boolean keyboardEnabled = false;
    private boolean keyboardSelected = false;
    private TextView firstStepText;
    private Handler handler = new Handler();
    // Set when the user leaves for a system screen; checked again when focus returns
    private boolean awaitingReturn;
    private final String privacyUrl = "http://www.keyboard-app.example/privacy.html";

    private View.OnClickListener clickListener;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.brinedor.fotoime.pref",MODE_PRIVATE);
        setContentView(R.layout.foto_activity_main);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bindViews();

        // Crashlytics must be set up before onFirstStepClick logs to it, and on every launch,
        // also the one that goes straight on to the main screen.
        Fabric.with(this, new Crashlytics());

        // Already enabled means step one is done, so the main screen opens directly, once.
        if (ImeUtils.isImeEnabled(this, inputMethodManager)) {
            keyboardEnabled = true;
            openMainActivity();
            finish();
            return;
        }
        if (ImeUtils.isImeSelected(this, inputMethodManager)) {
            keyboardSelected = true;
        }
        updateButtons();
    }

    @Override
    protected void onStart() {
        // The Flurry session spans onStart to onStop.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void bindViews() {
        protocolText = (TextView) findViewById(R.id.userprotocol_tv);
        firstStepButton = (Button) findViewById(R.id.btn_foto_activity_main_first_setp);
        firstStepText = (TextView) findViewById(R.id.first_tv);
        secondStepButton = (Button) findViewById(R.id.btn_foto_activity_main_second_setp);
        secondStepText = (TextView) findViewById(R.id.second_tv);

        dot1 = (ImageView) findViewById(R.id.imageview_dot_1);
        dot2 = (ImageView) findViewById(R.id.imageview_dot_2);

        // The first dot marks page 0, which the pager shows first.
        dot1.setSelected(true);

        dot2.setSelected(false);

        setupViewPager();


        String imeName = getResources().getString(R.string.english_ime_name);
        String firstStepString = String.format(getResources().getString(R.string.index_firststep_text), imeName);
        firstStepText.setText(firstStepString);

        String secondStepString = String.format(getResources().getString(R.string.index_secondstep_text), imeName);
        secondStepText.setText(secondStepString);

        // Both setup buttons set awaitingReturn before leaving, so onWindowFocusChanged re-checks
        // the keyboard state only after such a trip. The privacy link does not set it.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_foto_activity_main_first_setp:
                        awaitingReturn = true;
                        onFirstStepClick();
                        break;
                    case R.id.btn_foto_activity_main_second_setp:
                        awaitingReturn = true;
                        onSecondStepClick();
                        break;
                    case R.id.userprotocol_tv:
                        openPrivacyPolicy();

                        break;
                }
            }
        };

        firstStepButton.setOnClickListener(clickListener);
        secondStepButton.setOnClickListener(clickListener);
        protocolText.setOnClickListener(clickListener);

        SimpleDraweeView backgroundView = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        backgroundView.setImageURI(Uri.parse("res://" + getPackageName() + "/2130838411"));
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_introduction);

        // The adapter holds this context only weakly.
        viewPager.setAdapter(new MyPagerAdapter(getBaseContext()));
        // Keeps the two dots in step with the visible page. Positions other than 0 and 1 leave
        // them unchanged.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                switch (position) {
                    case 0:
                        dot1.setSelected(true);
                        dot2.setSelected(false);

                        break;
                    case 1:
                        dot1.setSelected(false);

                        dot2.setSelected(true);

                        break;

                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input-method picker is a system dialog that does not pause this activity. Coming
        // back from it shows up only as regained window focus, not as onResume.
        if (!hasFocus || !awaitingReturn) {
            return;
        }
        // The flags only ever turn on here. Disabling the keyboard elsewhere does not clear them.
        if (ImeUtils.isImeEnabled(this, inputMethodManager)) {
            keyboardEnabled = true;
        }
        if (ImeUtils.isImeSelected(this, inputMethodManager)) {
            keyboardSelected = true;
        }
        awaitingReturn = false;
        updateButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first-visit event is logged once, and the flag stays set until app data is cleared.
        // A first visit marks a new user, whom the main screen offers the charge lock once.
        if (!prefs.getBoolean("firstGuideUser", false)) {
            FileUtils.logEvent("FIRST_IN_KEYBOARD");
            prefs.edit().putBoolean("firstGuideUser",true).putBoolean("New_User_V_218", true).apply();
        }
    }


    /**
     * Not enabled: step one is active and step two inactive. Enabled but not selected: step one
     * turns grey and step two green. Both enabled and selected: opens the main screen and
     * finishes.
     */
    private void updateButtons() {
        if (keyboardEnabled) {
            firstStepButton.setEnabled(false);
            firstStepButton.setClickable(false);

            firstStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
            firstStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));


            if (keyboardSelected) {
                secondStepButton.setEnabled(false);
                secondStepButton.setClickable(false);

                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
                secondStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));

                openMainActivity();
                finish();
            } else {
                secondStepButton.setEnabled(true);
                secondStepButton.setClickable(true);

                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_green);
                secondStepButton.setTextColor(getResources().getColor(R.color.white));
                try {
                    TranslateAnimation hyperspaceJumpAnimation = new TranslateAnimation(
                            0, 20, 0, 0);


                    hyperspaceJumpAnimation.setRepeatCount(Animation.INFINITE);
                    hyperspaceJumpAnimation.setDuration(1800);

                    hyperspaceJumpAnimation.setInterpolator(new BounceInterpolator());
                    hyperspaceJumpAnimation.setRepeatMode(Animation.REVERSE);
                    secondStepButton.startAnimation(hyperspaceJumpAnimation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            firstStepButton.setEnabled(true);
            firstStepButton.setClickable(true);

            secondStepButton.setEnabled(false);
            secondStepButton.setClickable(false);

        }
    }

    private void onFirstStepClick() {
        // The step-one event is logged at most once, guarded by a stored flag.
        if (!prefs.getBoolean("hasSetKeyboardStep01",false)) {
            FileUtils.logEvent("SET_KEYBOARD_STEP_ONE_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep01",true).apply();
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // If no activity handles the settings action, the error is reported and the wizard stays
        // open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance();
            Crashlytics.logException(e);
        }
        // Started 300 ms after the settings screen so the enable-keyboard dialog opens on top of
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(SetupWizardActivity.this,
                            SetupStep1Activity.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 300);

    }

    private void onSecondStepClick() {
        if (!prefs.getBoolean("hasSetKeyboardStep02",false)) {
            FileUtils.logEvent("SET_KEYBOARD_STEP_TWO_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep02",true).apply();
        }
        // The picker is shown first, and the toast then names the entry to choose.
        showInputMethodPicker();
        switchMessage = getResources().getString(R.string.switch_to_Keyboard);
        switchMessage = String.format(switchMessage, getResources().getString(R.string.english_ime_name));

        Toast.makeText(this, switchMessage, Toast.LENGTH_LONG).show();

    }


    void showInputMethodPicker(){
        inputMethodManager.showInputMethodPicker();
    }


    private void openMainActivity() {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {

        try {
            Uri uri = Uri.parse(privacyUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    /**
     * Two fixed intro pages. The context is held weakly so the adapter does not keep it alive.
     */
    static class MyPagerAdapter extends PagerAdapter {

        private WeakReference<Context> contextRef;
        public MyPagerAdapter(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // If the context is gone, returns null and adds no view.
            if (contextRef.get() == null) {
                return null;
            }
            LayoutInflater factory = LayoutInflater.from(contextRef.get());
            // Inflated without a parent and added below. The view itself is the page key, matching
            // the identity check in isViewFromObject.
            View view = factory.inflate(R.layout.single_intro_view, null);
            ImageView imagview = (ImageView) view.findViewById(R.id.iv_viewpager_image);
            TextView textView = (TextView) view.findViewById(R.id.tv_viewpager_title);
            switch (position) {
                case 0:
                    imagview.setImageDrawable(contextRef.get().getResources().getDrawable(R.drawable.intro_viewpager_1));
                    textView.setText(contextRef.get().getResources().getString(R.string.viewpager_title_1));
                    break;

                case 1:
                    imagview.setImageDrawable(contextRef.get().getResources().getDrawable(R.drawable.intro_viewpager_2));
                    textView.setText(contextRef.get().getResources().getString(R.string.viewpager_title_2));
                    break;
            }
            collection.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }
}
