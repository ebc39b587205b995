/*
 * Stand-in for the Imoji SDK's collection types of the user's imojis.
 */
package io.imoji.sdk.objects;

public enum CollectionType {
    Created
}
