package com.brinedor.keyboard.emoji.font;

/**
 * One font the user can pick: its family name and whether it is the current pick.
 */
public class FontItem {
    private final String name;
    private boolean selected;

    public FontItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
