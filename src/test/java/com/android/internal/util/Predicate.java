package com.android.internal.util;

/** Host side: Fresco 0.9 links this framework interface, which android-all 15 no longer has. */
public interface Predicate<T> {
    boolean apply(T t);
}
