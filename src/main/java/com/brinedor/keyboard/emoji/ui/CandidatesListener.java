package com.brinedor.keyboard.emoji.ui;

/**
 * What the candidate bar's buttons ask of the keyboard.
 */
public interface CandidatesListener {
    void onCloseClick();

    void onArrowRightClick();

    void onBackClick();

    /** The logo (panel menu) button; the bar turns the logo back when the logo closes the menu. */
    void onPanelMenuClick(boolean wasRotated, StateChangeListener bar);

    void onEmojiClick();

    void onFaceClick();

    void onGifClick();

    void onPicClick();

    void onHeartClick();
}
