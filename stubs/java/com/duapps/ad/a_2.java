/*
 * Stand-in for the DU ad SDK (an ad service, under the names the code calls), which no registry
 * serves: a load error; a() is its message.
 */
package com.duapps.ad;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
