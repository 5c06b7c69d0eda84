/*
 * Declares an empty abstract type that can't be instantiated directly, only extended.
 */
package com.brabevel.ui.map.helpers.extensions;

public abstract class ExtensionBase {
}
