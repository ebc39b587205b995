/*
 * Stand-in for the Facebook Audience Network SDK (an ad service), which no registry serves: an ad.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
