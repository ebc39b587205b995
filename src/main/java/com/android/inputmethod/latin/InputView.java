package com.android.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.emoji.keyboard.R;

/**
 * The keyboard window's root: the candidate bar, the emoji search bar, the panel area and the
 * keys. a is the text colour of the current theme's panels; a(mode) switches what the window
 * shows (MODE_LEAVE_SEARCH leaves emoji search for the keys).
 */
public class InputView extends LinearLayout {
    public static final int MODE_KEYBOARD = 0;
    public static final int MODE_EMOJI_SEARCH = 8;
    public static final int MODE_LEAVE_SEARCH = 9;

    public static int a = 0xFF555555;

    private int mode = MODE_KEYBOARD;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int mode) {
        this.mode = mode == MODE_LEAVE_SEARCH ? MODE_KEYBOARD : mode;
        boolean search = this.mode == MODE_EMOJI_SEARCH;
        View searchBar = findViewById(R.id.emoji_search_container);
        if (searchBar != null) {
            searchBar.setVisibility(search ? VISIBLE : GONE);
        }
        View keys = findViewById(R.id.keyboard_view);
        if (keys != null && mode == MODE_LEAVE_SEARCH) {
            keys.setVisibility(VISIBLE);
        }
    }

    public int getMode() {
        return mode;
    }
}
