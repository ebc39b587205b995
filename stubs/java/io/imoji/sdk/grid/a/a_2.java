/*
 * Stand-in for the Imoji UI SDK's grid search result: holds one imoji.
 */
package io.imoji.sdk.grid.a;

import io.imoji.sdk.objects.Imoji;

public class a_2 {
    private final Imoji imoji;

    public a_2(Imoji imoji) {
        this.imoji = imoji;
    }

    public Imoji a() {
        return imoji;
    }
}
