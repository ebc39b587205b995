/*
 * Stand-in for the Imoji SDK's category: its id (also its search term), its title, the imoji
 * that previews it, and its classification.
 */
package io.imoji.sdk.objects;

public class Category {
    public enum Classification {
        Trending
    }

    private final String id;
    private final String title;
    private final Imoji preview;

    public Category(String id, String title, Imoji preview) {
        this.id = id;
        this.title = title;
        this.preview = preview;
    }

    public String getIdentifier() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Imoji getPreviewImoji() {
        return preview;
    }
}
