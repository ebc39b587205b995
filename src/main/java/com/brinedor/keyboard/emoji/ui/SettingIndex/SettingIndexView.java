/*
 * Builds the keyboard's settings panel from setting_index_view. A horizontal theme strip gets
 * every theme from ThemeManager, with this view as the adapter's host and a themed back image as
 * its header, and four buttons each open a screen and then hide the panel. Picking a theme first
 * writes the choice to the default shared preferences, then resets the theme and content managers,
 * refreshes the keyboard and broadcasts the theme-update action.
 */
package com.brinedor.keyboard.emoji.ui.SettingIndex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.RateImeActivity;
import com.brinedor.keyboard.emoji.SettingsActivity;
import com.brinedor.keyboard.emoji.theme.ThemeManager;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;

/**
 * The keyboard's settings panel: a strip of the themes (a tap applies that theme) and the theme,
 * language, rate and settings buttons.
 */
public class SettingIndexView extends RelativeLayout implements View.OnClickListener {
    /** Preview width as a percent of its height. */
    private static final double IMAGE_RATE = 150;
    private final RecyclerView themeStrip;
    private final SharedPreferences prefs;

    public SettingIndexView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_index_view, this, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        themeStrip = (RecyclerView) findViewById(R.id.setting_index_theme_list);
        // Horizontal and not reversed, so themes run left to right in the order getAllThemes
        // returns them.
        themeStrip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ThemeListAdapter adapter = new ThemeListAdapter(context, this, ThemeManager.getInstance().getAllThemes());
        ImageView header = new ImageView(context);
        // The header image, like each button below, takes its picture from ApkThemeManager given a
        // default drawable and an index; the header passes 36 and the buttons pass 32 to 35.
        ApkThemeManager.setImageView(header, R.drawable.setting_index_theme_back, 36);
        adapter.setHeaderView(header);
        themeStrip.setAdapter(adapter);
        bindButton(R.id.setting_index_theme, R.drawable.setting_index_theme, 32);
        bindButton(R.id.setting_index_language, R.drawable.setting_index_language, 33);
        bindButton(R.id.setting_index_rate_us, R.drawable.setting_index_rate_us, 34);
        bindButton(R.id.setting_index_setting, R.drawable.setting_index_setting, 35);
    }

    private void bindButton(int id, int defaultIcon, int themeIndex) {
        ImageView button = (ImageView) findViewById(id);
        ApkThemeManager.setImageView(button, defaultIcon, themeIndex);
        // This view is the listener for all four buttons; onClick tells them apart by id.
        button.setOnClickListener(this);
    }

    public double getImageRate() {
        return IMAGE_RATE;
    }

    public int getRecyclerViewHeight() {
        // Height in pixels, read from the setting_index_theme_height dimension.
        return getResources().getDimensionPixelSize(R.dimen.setting_index_theme_height);
    }

    /** The keyboard's theme id (DIY ids as saved). */
    public int getCurrentCheckedTheme() {
        return KeyboardPrefs.getKeyboardThemeId(prefs);
    }

    /** Makes the theme the keyboard's: its id, its background (DIY) and a fresh keyboard. */
    public void selectTheme(ThemeEntry theme) {
        // The id is stored as a string; for example, keyboard id 7 is saved as "7".
        KeyboardPrefs.saveKeyboardThemeId("" + theme.getKeyboardId(), prefs);
        // Only style type 2 keeps a background path; any other theme writes an empty string, so an
        // earlier DIY background is not carried over.
        prefs.edit().putString("diy_background_path", theme.getStyleType() == 2 ? theme.getBackgroundPath() : "").apply();
        // The preferences are written before these resets and the refresh, so anything reloaded
        // reads the new theme.
        ApkThemeManager.getInstance().reset();
        ContentViewManager.getInstance().reset();
        KeyboardRefresher.refresh();
        getContext().sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.setting_index_theme) {
            intent = new Intent(getContext(), MainActivity.class).putExtra("fragment_position", 0);
        } else if (id == R.id.setting_index_language) {
            intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        } else if (id == R.id.setting_index_rate_us) {
            intent = new Intent(getContext(), RateImeActivity.class);
        } else {
            // Any button other than theme, language or rate opens SettingsActivity.
            intent = new Intent(getContext(), SettingsActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the panel's Context may not be an Activity, and
        // Android requires a new task when an activity is started from a non-Activity context.
        getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The panel hides after every button, whichever screen it opened.
        hide();
    }
}
