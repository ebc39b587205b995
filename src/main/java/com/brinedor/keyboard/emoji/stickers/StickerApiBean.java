package com.brinedor.keyboard.emoji.stickers;

/**
 * The image URLs of one sticker pack, as the sticker server lists them.
 */
public class StickerApiBean {
    private int id;
    private String[] urls;

    public int getId() {
        return id;
    }

    public String[] getUrls() {
        return urls;
    }
}
