/*
 * Declares an empty abstract class that can't be instantiated, only subclassed.
 */
package com.brabevel.ui.map.views;

public abstract class MapViewBase {
}
