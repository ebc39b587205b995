/*
 * Stand-in for the DU ad SDK (an ad service, under the names the code calls), which no registry
 * serves: a load error with its message.
 */
package com.duapps.ad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
