/*
 * ScrollView that ignores fling, so scrolling only follows the finger; both standard constructors,
 * including the XML one, are kept.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {
    // Flinging is disabled
    @Override
    public void fling(int velocityY) {
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollview(Context context) {
        super(context);
    }
}
