package com.android.inputmethod.latin.composer;

import java.util.ArrayDeque;

/**
 * Composes Korean compatibility jamo (U+3131-U+3163, as the 2-set keyboard sends them) into
 * syllables, one syllable at a time. combine returns a set of bits: 1 the composition changed,
 * 2 a text was completed (getCompleteText), 8 the composition starts afresh; -1 when the
 * character is not a jamo. backspace takes off the last jamo added.
 */
public class HangulCombiner {
    private static final String CHOSEONG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String JONGSEONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Pairs that make one jamo: first, second, result. */
    private static final String[] COMPOUND_VOWELS = {"ㅗㅏㅘ", "ㅗㅐㅙ", "ㅗㅣㅚ", "ㅜㅓㅝ", "ㅜㅔㅞ", "ㅜㅣㅟ", "ㅡㅣㅢ"};
    private static final String[] COMPOUND_FINALS = {"ㄱㅅㄳ", "ㄴㅈㄵ", "ㄴㅎㄶ", "ㄹㄱㄺ", "ㄹㅁㄻ", "ㄹㅂㄼ",
            "ㄹㅅㄽ", "ㄹㅌㄾ", "ㄹㅍㄿ", "ㄹㅎㅀ", "ㅂㅅㅄ"};

    /** The syllable being composed: initial, medial and final jamo, 0 where there is none. */
    private char initial;
    private char medial;
    private char last;
    /** The states before each jamo of the current syllable, for backspace. */
    private final ArrayDeque<char[]> history = new ArrayDeque<>();
    private String completeText = "";

    public int combine(char c, int mode) {
        boolean vowel = c >= 'ㅏ' && c <= 'ㅣ';
        boolean consonant = c >= 'ㄱ' && c <= 'ㅎ';
        if (!vowel && !consonant) {
            return -1;
        }
        if (isEmpty()) {
            start(vowel ? 0 : c, vowel ? c : 0, (char) 0);
            return 1 | 8;
        }
        if (vowel) {
            return addVowel(c);
        }
        return addConsonant(c);
    }

    private int addVowel(char c) {
        if (last != 0) {
            // The final consonant (or the second half of a double one) starts the next syllable.
            char moved = last;
            char kept = 0;
            String pair = find(COMPOUND_FINALS, last, 2);
            if (pair != null) {
                kept = pair.charAt(0);
                moved = pair.charAt(1);
            }
            completeText = syllable(initial, medial, kept);
            start(moved, (char) 0, (char) 0);
            push();
            medial = c;
            return 1 | 2;
        }
        if (medial != 0) {
            String pair = findPair(COMPOUND_VOWELS, medial, c);
            if (pair != null) {
                push();
                medial = pair.charAt(2);
                return 1;
            }
            return completeAndStart((char) 0, c);
        }
        push();
        medial = c;
        return 1;
    }

    private int addConsonant(char c) {
        if (initial != 0 && medial != 0) {
            if (last == 0 && JONGSEONG.indexOf(c) > 0) {
                push();
                last = c;
                return 1;
            }
            String pair = last == 0 ? null : findPair(COMPOUND_FINALS, last, c);
            if (pair != null) {
                push();
                last = pair.charAt(2);
                return 1;
            }
        }
        return completeAndStart(c, (char) 0);
    }

    /** Completes the current syllable and starts the next with one jamo. */
    private int completeAndStart(char nextInitial, char nextMedial) {
        completeText = getComposition();
        start(nextInitial, nextMedial, (char) 0);
        return 1 | 2;
    }

    public String getCompleteText() {
        return completeText;
    }

    public String getComposition() {
        if (initial != 0 && medial != 0) {
            return syllable(initial, medial, last);
        }
        if (initial != 0) {
            return String.valueOf(initial);
        }
        return medial != 0 ? String.valueOf(medial) : "";
    }

    /** Takes off the last jamo: 1 when there was one (the composition may now be ""), else 0. */
    public int backspace() {
        if (isEmpty()) {
            return 0;
        }
        char[] previous = history.isEmpty() ? new char[3] : history.pop();
        initial = previous[0];
        medial = previous[1];
        last = previous[2];
        return 1;
    }

    public void reset() {
        start((char) 0, (char) 0, (char) 0);
        completeText = "";
    }

    private boolean isEmpty() {
        return initial == 0 && medial == 0;
    }

    private void start(char initial, char medial, char last) {
        this.initial = initial;
        this.medial = medial;
        this.last = last;
        history.clear();
    }

    private void push() {
        history.push(new char[] {initial, medial, last});
    }

    private static String syllable(char initial, char medial, char last) {
        if (initial == 0) {
            return String.valueOf(medial);
        }
        int code = 0xAC00 + (CHOSEONG.indexOf(initial) * 21 + (medial - 'ㅏ')) * 28 + Math.max(0, JONGSEONG.indexOf(last));
        return String.valueOf((char) code);
    }

    private static String findPair(String[] pairs, char first, char second) {
        for (String pair : pairs) {
            if (pair.charAt(0) == first && pair.charAt(1) == second) {
                return pair;
            }
        }
        return null;
    }

    private static String find(String[] pairs, char c, int index) {
        for (String pair : pairs) {
            if (pair.charAt(index) == c) {
                return pair;
            }
        }
        return null;
    }
}
