/*
 * Stand-in for the Imoji UI SDK's grid search result: holds one imoji.
 */
package io.imoji.sdk.grid.components;

import io.imoji.sdk.objects.Imoji;

public class SearchResult {
    private final Imoji imoji;

    public SearchResult(Imoji imoji) {
        this.imoji = imoji;
    }

    public Imoji getImoji() {
        return imoji;
    }
}
