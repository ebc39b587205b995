/*
 * Plain data holder for a theme list item: image paths, title, APK package, download URL, keyboard
 * id, style type and sort order. Equality and hashing use only keyboardId and sortOrder.
 */
package com.brinedor.keyboard.emoji.theme.model;

public class ThemeEntry {
    private String preview;
    private String menuPicture;
    private String backgroundPath;
    private String title;
    private String apkPackageName;
    /**
     * keyboardId and sortOrder both default to -1, so two entries made with the no-argument
     * constructor compare equal.
     */
    private int keyboardId = -1;
    private int styleType = 0;
    private int sortOrder = -1;
    private String downloadUrl;

    public ThemeEntry() {
    }

    /**
     * Leaves backgroundPath, apkPackageName and downloadUrl null.
     */
    public ThemeEntry(String menuPicture, String preview, String title, int styleType, int keyboardId, int sortOrder) {
        this.menuPicture = menuPicture;
        this.preview = preview;
        this.title = title;
        this.styleType = styleType;
        this.keyboardId = keyboardId;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getMenuPicture() {
        return menuPicture;
    }

    public void setMenuPicture(String menuPicture) {
        this.menuPicture = menuPicture;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public int getKeyboardId() {
        return keyboardId;
    }

    public void setKeyboardId(int keyboardId) {
        this.keyboardId = keyboardId;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Two entries are equal when they have the exact same class and matching keyboardId and
     * sortOrder; title, images and package are ignored. For example, (3, 1) equals (3, 1) even
     * with different titles. Because the classes must match exactly, a subclass instance never
     * equals a plain ThemeEntry.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;
        if (this == obj) {
            areEqual = true;
        } else if (obj != null && obj.getClass() == getClass()) {
            final ThemeEntry config = (ThemeEntry) obj;
            if ((keyboardId == config.getKeyboardId()) && (sortOrder == config.sortOrder)) {
                areEqual = true;
            }
        }
        return areEqual;
    }

    /**
     * Uses the same two fields as equals, so equal entries hash alike. For keyboardId 3 and
     * sortOrder 1: 31*7+3=220, then 31*220+1=6821.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + keyboardId;
        hash = 31 * hash + sortOrder;
        return hash;
    }
}
