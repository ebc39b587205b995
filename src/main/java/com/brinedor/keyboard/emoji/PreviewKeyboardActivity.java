/*
 * Shows a preview screen with one text field and closes it once the soft keyboard has opened and
 * then closed again, or when the root view is tapped. The field takes focus and the keyboard is
 * requested 100 ms later; a layout listener then compares the root view's visible bottom with the
 * first value it saw to tell when the keyboard comes and goes.
 */
package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.utils.FileUtils;

public class PreviewKeyboardActivity extends Activity {

    private EditText inputField;
    private View rootView;
    /**
     * Integer.MIN_VALUE marks that no layout has been measured yet.
     */
    private int lastBottom = Integer.MIN_VALUE;
    private boolean keyboardOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_preview_keyboard_layout);
        inputField = (EditText)findViewById(R.id.foto_preview_keyboard);

        inputField.requestFocus();
        inputField.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileUtils.showSoftInput(inputField);
            }
        }, 100);

        rootView = findViewById(R.id.foto_preview_keyboard_rootview);
        // Close the preview once the keyboard has been shown and then hidden again
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getGlobalVisibleRect(r);
                // Example: the first layout gives bottom 1920, stored as the baseline; the
                // keyboard shrinks it to 1100, which sets keyboardOpened; back at 1920 the
                // activity finishes. Equality before the keyboard opened does nothing.
                if (lastBottom == Integer.MIN_VALUE) {
                    lastBottom = r.bottom;
                    return;
                }
                if (r.bottom < lastBottom) {
                    keyboardOpened = true;
                } else if (r.bottom == lastBottom && keyboardOpened) {
                    finish();
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
