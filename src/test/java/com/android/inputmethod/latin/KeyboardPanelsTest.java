/*
 * Robolectric tests that drive the keyboard through KeyboardHost, which places the service's input
 * view in an activity beside a real EditText. Each test builds its own host and presses toolbar or
 * panel buttons. It then checks the panel ContentViewManager reports as current, the field's text,
 * view visibility, started intents, saved preferences or the service's hide count. Restarting
 * input with host.start is how a test checks what the next keyboard shows.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.SettingsActivity;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.ui.SettingIndex.SettingIndexView;
import com.brinedor.keyboard.emoji.ui.emoji.AdEmojiView;
import com.brinedor.keyboard.emoji.ui.emoji.ArtEmojiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {

    /**
     * Sends only a touch-down to the button in the input view, so these buttons are expected to
     * act on down; the looper then runs so posted work lands before the checks.
     */
    private static void press(KeyboardHost host, int button) {
        host.inputView.findViewById(button).dispatchTouchEvent(KeyboardTestEvents.down());
        host.idle();
    }

    @Test
    public void anEmojiPickedAfterTheAdRowIsDecodedIntoTheFieldAndDeleteRepeatsWhileHeld() {
        KeyboardHost host = new KeyboardHost();
        press(host, R.id.imageButton_emoj);
        AdEmojiView panel = (AdEmojiView) ContentViewManager.getInstance().getCurrentView();
        RecyclerView page = KeyboardTestEvents.first(panel, RecyclerView.class);
        // One more item than the faces array: position 0 is the ad row, so the first emoji sits at
        // position 1.
        assertEquals(host.activity.getResources().getStringArray(R.array.foto_emoji_faces).length + 1, page.getAdapter().getItemCount());
        assertNotNull(page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foto_emoji_ad_container));
        TextView first = (TextView) page.findViewHolderForAdapterPosition(1).itemView;
        // U+1F600 lies outside the basic plane, so it is a surrogate pair of two chars.
        assertEquals(new String(Character.toChars(0x1F600)), first.getText().toString());
        first.performClick();
        first.performClick();
        first.performClick();
        // Three clicks give three copies, six chars in the field.
        assertEquals(new String(Character.toChars(0x1F600)) + new String(Character.toChars(0x1F600)) + new String(Character.toChars(0x1F600)), host.text());

        View delete = panel.findViewById(R.id.back_space);
        // A long click starts repeated deleting; after 60 ms the up event stops it, and one emoji
        // should be left, so each step removes a whole surrogate pair.
        delete.performLongClick();
        Host.idle(60);
        long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        host.idle();
        assertEquals(new String(Character.toChars(0x1F600)), host.text());
        // a button held by touch deletes nothing more once let go
        first.performClick();
        first.performClick();
        now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Held by touch past the long-press timeout; the text read before the up must not shrink
        // after it, and must not be empty.
        Host.idle(android.view.ViewConfiguration.getLongPressTimeout() + 20);
        String held = host.text();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        host.idle();
        assertEquals(held, host.text());
        assertTrue(held.length() > 0);
        // The back button returns from the panel to the key view.
        panel.findViewById(R.id.back_keyboard).performClick();
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void anArtTextReachesTheField() {
        KeyboardHost host = new KeyboardHost();
        press(host, R.id.imageButton_heart);
        ArtEmojiView panel = (ArtEmojiView) ContentViewManager.getInstance().getCurrentView();
        android.widget.GridView list = KeyboardTestEvents.first(panel, android.widget.GridView.class);
        // Builds the first cell through the adapter directly, with no layout pass, and clicks its
        // text.
        View item = list.getAdapter().getView(0, null, list);
        TextView text = (TextView) item.findViewById(R.id.emoji_art_water_fall_item);
        text.performClick();
        assertEquals(text.getText().toString(), host.text());
    }

    @Test
    public void theSettingsPanelsIconsAndStripLeaveTheKeysAndTheLogoAtRest() {
        KeyboardHost host = new KeyboardHost();
        View logo = host.inputView.findViewById(R.id.imageButton_logo);
        // the logo opens and closes the panel, turned while it is open
        press(host, R.id.imageButton_logo);
        // The logo turns to 45 degrees while the panel is open and back to 0 when it closes.
        assertEquals(45f, logo.getRotation(), 0);
        press(host, R.id.imageButton_logo);
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
        assertEquals(0f, logo.getRotation(), 0);

        // an icon opens its screen; the next keyboard shows its keys and the logo at rest
        press(host, R.id.imageButton_logo);
        ContentViewManager.getInstance().getCurrentView().findViewById(R.id.setting_index_setting).performClick();
        // Host.nextStarted gives the next intent the app started; the settings icon must start
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        host.start("com.example.chat");
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
        // A new input start must reset the keyboard: keys shown, panel container gone, logo at
        // rest.
        assertEquals(View.GONE, host.inputView.findViewById(R.id.panel_container).getVisibility());
        assertEquals(0f, logo.getRotation(), 0);

        // a theme in the strip is applied and opens the theme tab
        press(host, R.id.imageButton_logo);
        SettingIndexView settings = (SettingIndexView) ContentViewManager.getInstance().getCurrentView();
        RecyclerView strip = (RecyclerView) settings.findViewById(R.id.setting_index_theme_list);
        // The strip is measured and laid out at 1080x300 by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.draweeview_theme_item).performClick();
        // Tapping the theme at position 3 stores theme id "2" under the keyboard layout
        // preference, then opens MainActivity at fragment position 0.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("pref_keyboard_layout_20110916", ""));
        Intent themeTab = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), themeTab.getComponent().getClassName());
        assertEquals(0, themeTab.getIntExtra("fragment_position", -1));
        host.start("com.example.chat");
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void theSearchBarsBackLeavesSearchForTheKeys() {
        KeyboardHost host = new KeyboardHost();
        press(host, R.id.imageButton_emoj);
        View searchBar = host.inputView.findViewById(R.id.emoji_search_container);
        // A touch-down on the search bar's back button hides the bar and brings back the keys.
        searchBar.findViewById(R.id.iv_iemoji_search_back).dispatchTouchEvent(KeyboardTestEvents.down());
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void theGiftButtonsRedDotComesBackADayAfterATap() {
        KeyboardHost host = new KeyboardHost();
        View dot = host.inputView.findViewById(R.id.iv_gift_red_dot);
        // The dot shows before any tap; pressing the gift button opens a popup, and after the next
        // start the dot is hidden.
        assertEquals(View.VISIBLE, dot.getVisibility());
        press(host, R.id.imageButton_ad_gif);
        assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
        host.start("com.example.chat");
        assertEquals(View.INVISIBLE, dot.getVisibility());
        Host.app().getSharedPreferences("ad_gift_icon_red_dot", 0).edit()
                .putLong("key_board_red_dot", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        host.start("com.example.chat");
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void closeHidesTheKeyboard() {
        KeyboardHost host = new KeyboardHost();
        host.inputView.findViewById(R.id.imageButton_close).performClick();
        // The Service subclass in KeyboardHost counts requestHideSelf calls; close must cause
        // exactly one.
        assertEquals(1, host.service.hideRequests);
    }
}
