/*
 * Stand-in for the DU ad SDK's native ad callbacks: a(ad, error) failed, a(ad) loaded, b(ad)
 * clicked.
 */
package com.duapps.ad;

public interface c_2 {
    void a(e_2 ad, a_2 error);

    void a(e_2 ad);

    void b(e_2 ad);
}
