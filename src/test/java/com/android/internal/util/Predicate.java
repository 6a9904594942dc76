/*
 * Declares a single-method test over one value, which answers true when the value passes it.
 */
package com.android.internal.util;

/**
 * Part of the Android framework of the app's era (removed from later framework jars), which Fresco
 * 1.9.0 builds on; Android provides it to the app, so the host here (Robolectric on SDK 35) does.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
