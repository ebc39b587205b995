/*
 * Feeds characters to ComposingInputHandler one at a time and checks both what it commits and what
 * it still composes. The helper reports these as "committed|composing", so one string shows where
 * the boundary falls after each key. The handler and its buffer are instance fields, so within a
 * test the keystrokes build on each other, while JUnit gives every test a fresh instance; tests
 * that start a new case mid-way clear the buffer and reset the handler.
 */
package com.android.inputmethod.latin.composer;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.event.KeyboardKeyEvent;
import com.android.inputmethod.latin.TextCommitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The composer's rules, through ComposingInputHandler as the keyboard drives it. */
@RunWith(RobolectricTestRunner.class)
public class HangulComposingTest {
    private final StringBuilder committed = new StringBuilder();
    private final ComposingInputHandler handler = new ComposingInputHandler(new TextCommitter() {
        @Override
        public void commitText(CharSequence text, int newCursorPosition) {
            committed.append(text);
        }
    });

    private String type(String keys) {
        for (char key : keys.toCharArray()) {
            // '<' is sent with code -5, the value of Keyboard.KEYCODE_DELETE, so it acts as
            // backspace; every other character is its own code.
            handler.handleKeyEvent(new KeyboardKeyEvent(key == '<' ? -5 : key, key));
        }
        return committed + "|" + handler.getCombinedText();
    }

    @Test
    public void jamoBuildSyllablesWithCompoundVowelsAndFinals() {
        assertEquals("|ㅎ", type("ㅎ"));
        assertEquals("|하", type("ㅏ"));
        assertEquals("|한", type("ㄴ"));
        assertEquals("한|ㄱ", type("ㄱ"));
        // ㄱ cannot join 한, so 한 is committed; ㅗ and ㅏ then merge into the compound vowel of 과.
        assertEquals("한|과", type("ㅗㅏ"));
        // ㄹ and ㅍ merge into one compound final, giving 괊.
        assertEquals("한|괊", type("ㄹㅍ"));
    }

    @Test
    public void aVowelAfterAFinalTakesItIntoTheNextSyllable() {
        assertEquals("가|나", type("ㄱㅏㄴㅏ"));
        committed.setLength(0);
        handler.reset();
        assertEquals("|닭", type("ㄷㅏㄹㄱ"));
        // Of the compound final ㄹㄱ, only ㄱ moves to the new syllable: 달 is committed and 기 is
        // composed.
        assertEquals("달|기", type("ㅣ"));
    }

    @Test
    public void backspaceTakesOffOneJamoThenTheSyllable() {
        type("ㄱㅗㅏㄴ");
        // Each backspace takes off one jamo: first the final ㄴ, then ㅏ out of the compound vowel,
        // then ㅗ, then ㄱ.
        assertEquals("|과", type("<"));
        assertEquals("|고", type("<"));
        assertEquals("|ㄱ", type("<"));
        assertEquals("|", type("<"));
    }

    @Test
    public void aNonLetterCommitsWhatIsComposedAndLoneVowelsStandAlone() {
        // The full stop commits 한 and then stands alone as the composing text.
        assertEquals("한|.", type("ㅎㅏㄴ."));
        committed.setLength(0);
        handler.reset();
        assertEquals("ㅏ|ㅓ", type("ㅏㅓ"));
        assertEquals("ㅏㅓ|ㄸ", type("ㄸ"));
        assertEquals("ㅏㅓ|따", type("ㅏ"));
        // ㄸ is not taken as a final after 따: 따 is committed and ㄸ begins a new syllable.
        assertEquals("ㅏㅓ따|ㄸ", type("ㄸ"));
    }
}
