package com.brinedor.keyboard.emoji.stickers;

/**
 * One sticker pack of the catalogue (keyboard_stickers_config.json): type 1 ships with the app,
 * others come as an APK of packageName.
 */
public class StickerModel {
    private int id;
    private String name;
    private String previewUrl;
    private int type;
    private String packageName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "StickerModel{id=" + id + ", name=" + name + ", type=" + type + ", packageName=" + packageName + "}";
    }
}
