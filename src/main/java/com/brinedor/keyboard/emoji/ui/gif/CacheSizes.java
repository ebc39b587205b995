/*
 * Caps the image memory cache at a quarter of the maximum heap.
 */
package com.brinedor.keyboard.emoji.ui.gif;

public class CacheSizes {

    private final static int maxHeapSize = (int) Runtime.getRuntime().maxMemory();

    public final static int maxCacheSize = maxHeapSize / 4;
}
