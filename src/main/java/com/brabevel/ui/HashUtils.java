/*
 * Returns (left + Boolean.hashCode(selected)) * right, wrapping on int overflow.
 */
package com.brabevel.ui;

public abstract class HashUtils {

    public static int combineHash(int left, int right, boolean selected) {
        return (left + Boolean.hashCode(selected)) * right;
    }
}
