/*
 * Holds one process-wide PopupManager whose package-visible popupWindow is set elsewhere;
 * dismissPopup closes it only when present and showing.
 */
package com.brinedor.keyboard.emoji.ui;

import android.widget.PopupWindow;

public class PopupManager {
    private static final PopupManager instance = new PopupManager();

    PopupWindow popupWindow = null;

    private PopupManager() {
    }

    public static PopupManager getInstance() {
        return instance;
    }

    /**
     * 关闭popup window
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
