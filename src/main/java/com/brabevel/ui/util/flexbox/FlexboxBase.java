/*
 * Empty abstract type with no members; it can only serve as a supertype.
 */
package com.brabevel.ui.util.flexbox;

public abstract class FlexboxBase {
}
