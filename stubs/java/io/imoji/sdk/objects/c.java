/*
 * Stand-in for the Imoji SDK's category fetch options: the classification asked for.
 */
package io.imoji.sdk.objects;

public class c {
    public final b_2.b_3 classification;

    public c(b_2.b_3 classification) {
        this.classification = classification;
    }
}
