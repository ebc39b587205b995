/*
 * Drives the theme screens under Robolectric. The DIY editor goes from an album or camera picture
 * through crop and brightness to a saved theme. The detail page downloads and slides away, a theme
 * APK's enable broadcast is tried under each keyboard state, and the font tab keeps its selection.
 * Started activities are read through shadows or Host.nextStarted(), and results are fed back with
 * receiveResult, so each step follows the order the screens expect: pick, then crop, then use.
 * Choices are checked in the default SharedPreferences.
 */
package com.brinedor.keyboard.emoji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardHost;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomThemeActivity;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.SetupWizardActivity;
import com.brinedor.keyboard.emoji.ThemeDetailActivity;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.testing.Lists;
import com.brinedor.keyboard.emoji.testing.MediaScanner;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Reset before each test; the DIY test later reads getDiyThemes().get(0) as the theme it
        // just saved.
        Host.freshThemeStore();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void theDiyEditorMakesAThemeFromAnAlbumPicture() throws Exception {
        CustomThemeActivity editor = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        editor.findViewById(R.id.custom_theme_album).performClick();
        // The album button starts a picker for result, and answering it with a file URI must make
        // the editor start the crop with that same URI as its data.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/picked.png")));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("file:///sdcard/picked.png", crop.getData().toString());

        // The crop's output is written by the test itself: a 300x200 PNG in the cache dir,
        // returned as a file URI under MediaStore.EXTRA_OUTPUT.
        File cropped = new File(editor.getCacheDir(), "cropped");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));

        SeekBar brightness = (SeekBar) editor.findViewById(R.id.bg_brightness_seekbar);
        TextView label = (TextView) editor.findViewById(R.id.custom_theme_bright_num);
        // The bar runs 0 to 510 and 255 is its middle, as the reset below shows. Progress 383 is
        // 128 above the middle, about half of 255, so the label reads +50. Progress 0 is the
        // bottom and reads -100.
        assertEquals(510, brightness.getMax());
        brightness.setProgress(383);
        assertEquals("+50", label.getText());
        brightness.setProgress(0);
        assertEquals("-100", label.getText());
        // Choosing the background again puts the brightness back at the middle, 255.
        editor.findViewById(R.id.custom_theme_choose_bg_again).performClick();
        assertEquals(255, brightness.getProgress());

        editor.findViewById(R.id.custom_theme_choose_bg_use).performClick();
        // The save does not finish within the click, so poll up to 100 times 50 ms until the
        // editor is finishing, then idle so its result and broadcast are in place.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
        }
        Host.idle(50);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The keyboard layout pref names the saved DIY theme's keyboard id, 20001, the same id the
        // saved entry reports below.
        assertEquals("20001", prefs.getString("pref_keyboard_layout_20110916", ""));
        assertTrue(new File(prefs.getString("diy_background_path", "")).exists());
        ThemeEntry saved = ThemeManager.getInstance().getDiyThemes().get(0);
        assertEquals(20001, saved.getKeyboardId());
        assertTrue(new File(saved.getPreview()).exists());
        // The first broadcast recorded after the save is the update-theme action.
        assertEquals("com.brinedor.emoji.keyboard.update.theme.action", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void theCameraPictureIsWhatGetsCropped() {
        MediaScanner.install();
        CustomThemeActivity editor = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        editor.findViewById(R.id.custom_theme_photo).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        // An empty result Intent: the picture is in the file the camera was given, not in the
        // result data.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // the file the camera was handed (as a content:// URI) is the one cropped
        assertEquals(MediaScanner.scannedPath, shadowOf(editor).getNextStartedActivityForResult().intent.getData().getPath());
    }

    @Test
    public void theDetailDownloadsAndSlidesAway() {
        // Ads answer with no fill while the page loads; the setting is switched back once the
        // first idle has run.
        NativeAd.answerNoFill(true);
        Bundle bundle = new Bundle();
        bundle.putString("theme_big_image_url", "http://cdn.keyboard.example/themes/forest.png");
        bundle.putString("theme_download_url", "http://downloads.example/themes/forest.apk");
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("bundle_data_name", bundle)).setup().get();
        // The big image URL from the bundle must already have given the preview view a controller
        // before any idling.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) detail.findViewById(R.id.foto_theme_detail_view)).hasController());
        // no ad: the preview and the download button show all the same
        Host.idle(50);
        NativeAd.answerNoFill(false);
        assertTrue(detail.findViewById(R.id.foto_theme_detail_view).isShown());
        assertTrue(detail.findViewById(R.id.show_keyboard_theme_downloadview).isShown());
        detail.findViewById(R.id.show_keyboard_theme_downloadview).performClick();
        // The download button starts an activity whose data is the bundle's download URL.
        assertEquals("http://downloads.example/themes/forest.apk", Host.nextStarted().getDataString());
        detail.findViewById(R.id.foto_show_relative_layout).performClick();
        // A tap on the outer layout starts the slide-away; 1000 ms of idle lets it run until the
        // activity is finishing.
        Host.idle(1000);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aThemeApkEnablesItselfByState() {
        PackageInfo neon = new PackageInfo();
        neon.packageName = "com.brinedor.keyboard.theme.neon";
        // The theme package is installed so the enable broadcast finds it.
        shadowOf(Host.app().getPackageManager()).installPackage(neon);
        Intent enable = new Intent("com.brinedor.emoji.keyboard.action.THEME_APK_ENABLED")
                .putExtra("themeName", "Neon").putExtra("themeType", "1").putExtra("themePackageName", neon.packageName);

        // With Host.setKeyboard(false, false), the broadcast opens SetupWizardActivity and still
        // applies the APK's resources.
        Host.setKeyboard(false, false);
        Host.app().sendBroadcast(enable);
        Host.idle(50);
        assertEquals(SetupWizardActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(neon.packageName, ApkThemeManager.getInstance().getResourceUtil().getPackageName());

        // reset() clears the resources applied above, so the package name checked afterwards comes
        // from this second broadcast. With setKeyboard(true, true), themeName "Neon" gives the
        // toast "Neon Enable" and MainActivity opens.
        Host.setKeyboard(true, true);
        ApkThemeManager.getInstance().reset();
        Host.app().sendBroadcast(enable);
        Host.idle(50);
        assertEquals("Neon Enable", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(neon.packageName, ApkThemeManager.getInstance().getResourceUtil().getPackageName());

        // a type-2 APK's theme id (0 without a foto_theme_id string) is the keyboard's theme
        com.android.inputmethod.keyboard.KeyboardPrefs.saveKeyboardThemeId("2", prefs);
        Host.app().sendBroadcast(new Intent(enable).putExtra("themeType", "2"));
        Host.idle(50);
        // Type 2 leaves no resource util applied. A KeyboardHost built afterwards paints
        // keyboard_theme_preview_0 although "2" was stored first, so the broadcast replaced the
        // stored id.
        assertEquals(null, ApkThemeManager.getInstance().getResourceUtil());
        KeyboardHost keyboard = new KeyboardHost();
        assertEquals(R.drawable.keyboard_theme_preview_0,
                shadowOf(keyboard.inputView.findViewById(R.id.keyboard_view).getBackground()).getCreatedFromResId());

        // Takes the pending started activity first, so the null check below sees only what the
        // next broadcast starts.
        Host.nextStarted();
        // The themePackageName is not installed, so this broadcast starts nothing.
        Host.app().sendBroadcast(new Intent(enable).putExtra("themePackageName", "com.other.theme"));
        Host.idle(50);
        assertEquals(null, Host.nextStarted());
    }

    @Test
    public void theFontTabMarksTheStoredPickAndStoresANewOne() {
        Host.paceFrames();
        AdUnitIdProvider.setSelectedFont("serif");
        // fragment_position 3 opens the font tab, and serif was stored first so the tab marks it
        // when it is created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment_position", 3)).setup().get();
        RecyclerView fonts = null;
        // The list and its adapter appear only after some idling; poll up to 40 rounds of 50 ms.
        for (int i = 0; i < 40 && (fonts == null || fonts.getAdapter() == null); i++) {
            Host.idle(50);
            fonts = (RecyclerView) main.findViewById(R.id.font_select_recyclerview);
        }
        View serif = row(fonts, "serif");
        assertTrue(serif.isSelected());
        View mono = row(fonts, "monospace");
        assertFalse(mono.isSelected());
        // A click stores the row's font and moves the selection. Rows are fetched again afterwards
        // because the list may rebind them.
        mono.performClick();
        assertEquals("monospace", AdUnitIdProvider.getSelectedFont());
        assertTrue(row(fonts, "monospace").isSelected());
        assertFalse(row(fonts, "serif").isSelected());
    }

    /**
     * Scrolls each position into view with Lists.row and returns the first row that is itself a
     * TextView showing the text. Unlike Lists.rowShowing, it does not look inside the row, and it
     * fails the test rather than returning null.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Lists.row(list, i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
