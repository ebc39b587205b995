/*
 * A RelativeLayout that sets its background to a fixed light grey when disabled and to
 * enabledColor when enabled. It tracks view animations through onAnimationStart and onAnimationEnd
 * and keeps requesting redraws while one is running.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {

    final int disabledColor = Color.parseColor("#E2E2E2");
    int enabledColor;
    public boolean selected = false;
    /**
     * Set by onAnimationStart and cleared by onAnimationEnd. onDraw reads it to keep redrawing.
     */
    boolean animating = false;

    public CustomView(Context context, AttributeSet attributeSet ) {
        super(context, attributeSet);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            this.setBackgroundColor(enabledColor);
        } else {
            this.setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(animating) {
            // Requesting another frame from inside onDraw makes the view redraw each frame until
            // onAnimationEnd clears animating.
            invalidate();
        }
    }
}
