package com.android.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brinedor.emoji.keyboard.R;

/**
 * The keyboard window's root: the candidate bar, the emoji search bar, the panel area and the
 * keys. panelTextColor is the text colour of the current theme's panels; setMode(mode) switches
 * what the window shows (MODE_LEAVE_SEARCH leaves emoji search: the search bar hides and the keys
 * show).
 */
public class InputView extends LinearLayout {
    public static final int MODE_LEAVE_SEARCH = 9;

    public static int panelTextColor = 0xFF555555;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        if (mode == MODE_LEAVE_SEARCH) {
            findViewById(R.id.emoji_search_container).setVisibility(GONE);
            findViewById(R.id.keyboard_view).setVisibility(VISIBLE);
        }
    }
}
