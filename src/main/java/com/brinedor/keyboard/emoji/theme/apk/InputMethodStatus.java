/*
 * Combines ImeUtils' enabled and selected checks, made against the application instance, into one
 * code: 0 neither, 1 enabled only, 3 both, 4 selected only; 2 is never returned.
 */
package com.brinedor.keyboard.emoji.theme.apk;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.ImeUtils;
import com.brinedor.keyboard.emoji.FotoApplication;

public  class InputMethodStatus {

    /**
     * 0: neither enabled nor selected, 1: enabled but not selected,
     * 3: enabled and selected, 4: selected but not enabled
     */
    public static int getInputMethodState()
    {
        int result=0;
        InputMethodManager imm = (InputMethodManager)
                FotoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean isKeyboardEnable = ImeUtils.isImeEnabled(FotoApplication.getInstance(),imm);
        boolean isKeyboardSelect = ImeUtils.isImeSelected(FotoApplication.getInstance(),imm);

        // For example, enabled true and selected false gives 1, while enabled false and selected
        // true falls through to 4.
        if (isKeyboardEnable || isKeyboardSelect) {
            if (isKeyboardEnable && !isKeyboardSelect) {
                result = 1;
            } else if (isKeyboardEnable && isKeyboardSelect) {
                result = 3;
            } else {
                result = 4;
            }
        }
        return result;
    }
}
