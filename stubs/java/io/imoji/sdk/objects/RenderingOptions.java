/*
 * Stand-in for the Imoji SDK's rendering options: a size (enum c) and whether an animated
 * rendering is wanted.
 */
package io.imoji.sdk.objects;

public class RenderingOptions {
    public enum c {
        Thumbnail("thumbnail"), Resolution320("resolution320");

        final String key;

        c(String key) {
            this.key = key;
        }
    }

    final c size;
    final boolean animated;

    public RenderingOptions(c size, boolean animated) {
        this.size = size;
        this.animated = animated;
    }
}
