/*
 * Stand-in for the Imoji SDK's category fetch options: the classification asked for.
 */
package io.imoji.sdk.objects;

public class CategoryFetchOptions {
    public final Category.Classification classification;

    public CategoryFetchOptions(Category.Classification classification) {
        this.classification = classification;
    }
}
