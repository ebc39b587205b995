/*
 * Stand-in for the Imoji SDK's rendering options: a size and whether an animated
 * rendering is wanted.
 */
package io.imoji.sdk.objects;

public class RenderingOptions {
    public enum Size {
        Thumbnail("thumbnail"), Resolution320("resolution320");

        final String key;

        Size(String key) {
            this.key = key;
        }
    }

    final Size size;
    final boolean animated;

    public RenderingOptions(Size size, boolean animated) {
        this.size = size;
        this.animated = animated;
    }
}
