/*
 * Stand-in for the DU ad SDK's list loader callbacks: a(List) loaded, a(error) failed.
 */
package com.duapps.ad.e;

import java.util.List;

public interface a_2 {
    void a(List list);

    void a(com.duapps.ad.a_2 error);
}
