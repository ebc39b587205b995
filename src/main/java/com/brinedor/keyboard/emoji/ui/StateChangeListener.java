/*
 * Single-method callback that reports a boolean state to its implementer.
 */
package com.brinedor.keyboard.emoji.ui;

public interface StateChangeListener{
        void onStateChanged(boolean state);
    }
