/*
 * Stand-in for the FunSwitch view library, which no registry serves: an on/off switch drawn as a
 * rounded track with a knob; a tap flips its state and tells the listener.
 */
package com.carpediem.homer.funswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FunSwitch extends View implements View.OnClickListener {

    public interface OnSwitchStateChangedListener {
        void onSwitchStateChanged(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean state;
    private OnSwitchStateChangedListener listener;

    public FunSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        setState(!state);
        if (listener != null) {
            listener.onSwitchStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(state ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
