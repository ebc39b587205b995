/*
 * Stand-in for the Imoji SDK's category: a() its id (also its search term), b() its title,
 * d() the imoji that previews it; b_3 is its classification.
 */
package io.imoji.sdk.objects;

public class b_2 {
    public enum b_3 {
        Trending
    }

    private final String id;
    private final String title;
    private final Imoji preview;

    public b_2(String id, String title, Imoji preview) {
        this.id = id;
        this.title = title;
        this.preview = preview;
    }

    public String a() {
        return id;
    }

    public String b() {
        return title;
    }

    public Imoji d() {
        return preview;
    }
}
