/*
 * Drives the input method through KeyboardHost, which types or taps keys and exposes the field's
 * text and the current input view. Each test checks a user-visible result: Latin keys with shift
 * and delete, Hangul jamo composing, the face-emoji panel, and a theme change. The theme test also
 * depends on order: it writes the preference, sends the update broadcast and lets it run before
 * the next start, and only then expects a rebuilt input view.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.ui.emoji.FaceEmojiView;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {

    @Test
    public void lettersDeleteSpaceAndEnterReachTheField() {
        KeyboardHost host = new KeyboardHost();
        // Shift capitalises only the next letter and DEL takes off the x, so the keys give "Hi", a
        // space, "10.", and a newline from ENTER.
        host.tap("SHIFT", "h", "i", "x", "DEL", "SPACE", "1", "0", ".", "ENTER");
        assertEquals("Hi 10.\n", host.text());
        // The package the service recorded is expected to be the chat package, the same name the
        // theme test later passes to host.start.
        assertEquals("com.example.chat", ShareConstants.currentPackageName);
    }

    @Test
    public void jamoAreComposedIntoSyllablesAndBackspaceTakesOffOneJamo() {
        KeyboardHost host = new KeyboardHost();
        // The mode-change key switches to the Hangul layout; ㅎ, ㅏ and ㄴ then compose into one
        // syllable rather than three characters.
        host.type(Keyboard.KEYCODE_MODE_CHANGE, 'ㅎ', 'ㅏ', 'ㄴ');
        assertEquals("한", host.text());
        host.type('ㄱ', 'ㅡ', 'ㄹ');
        assertEquals("한글", host.text());
        host.type(Keyboard.KEYCODE_DELETE);
        assertEquals("한그", host.text());
        // The first delete took ㄹ off 글; these two take ㅡ and then ㄱ, leaving the earlier syllable
        // untouched.
        host.type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE);
        assertEquals("한", host.text());
        host.type(' ', 'ㅇ', 'ㅏ');
        assertEquals("한 아", host.text());
        // shift doubles the next consonant, first or final
        host.tap("SPACE", "SHIFT", "ㅅ", "ㅏ", "ㅇ", "ㅣ", "SHIFT", "ㅅ");
        // Traced: shifted ㅅ gives ㅆ, then ㅏ gives 싸 and ㅇ becomes its final; ㅣ pulls that ㅇ into a
        // new syllable 이, and the shifted ㅅ becomes ㅆ as the final of 있.
        assertEquals("한 아 싸있", host.text());
    }

    @Test
    public void aFacePickedInItsPanelReachesTheFieldAndBackShowsTheKeys() {
        KeyboardHost host = new KeyboardHost();
        // The touch goes to the face button's own dispatch; idle then runs queued work so the
        // panel has replaced the keys before they are looked up.
        host.inputView.findViewById(R.id.imageButton_face).dispatchTouchEvent(KeyboardTestEvents.down());
        KeyboardHost.idle();
        FaceEmojiView faces = (FaceEmojiView) ContentViewManager.getInstance().getCurrentView();
        assertEquals(View.GONE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
        android.widget.GridView page = KeyboardTestEvents.first(faces, android.widget.GridView.class);
        // The text of the first grid cell is read before the click, so the assertion does not
        // depend on which face comes first.
        String face = ((android.widget.TextView) page.getAdapter().getView(0, null, page)).getText().toString();
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertEquals(face, host.text());
        faces.findViewById(R.id.back_keyboard).performClick();
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void aThemeChangeMakesTheNextInputViewUseTheNewTheme() {
        KeyboardHost host = new KeyboardHost();
        View first = host.inputView;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_keyboard_layout_20110916", "1").commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(KeyboardService.ACTION_UPDATE_THEME));
        KeyboardHost.idle();
        host.start("com.example.chat");
        assertNotSame(first, host.inputView);
        View keys = host.inputView.findViewById(R.id.keyboard_view);
        // The keyboard view's background must come from the drawable of theme 1, the value just
        // stored in the preference.
        assertEquals(R.drawable.keyboard_theme_preview_1, shadowOf(keys.getBackground()).getCreatedFromResId());
        host.start("com.example.chat");
        // A second start with no new broadcast keeps the same keyboard view, so views are rebuilt
        // only after a theme update.
        assertSame(keys, host.inputView.findViewById(R.id.keyboard_view));
    }
}
