package com.brinedor.keyboard.emoji.theme.model;

public class ThemeEntry {
    private String name;
    private String packageName;
    private String description;
    private String iconPath;
    private String previewPath;
    private int keyboardId = -1;
    private int styleType = 0;
    private int sortOrder = -1;
    private String language;

    public ThemeEntry() {
    }

    public ThemeEntry(String packageName, String name, String iconPath, int styleType, int keyboardId, int sortOrder) {
        this.packageName = packageName;
        this.name = name;
        this.iconPath = iconPath;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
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

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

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

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + keyboardId;
        hash = 31 * hash + sortOrder;
        return hash;
    }
}
