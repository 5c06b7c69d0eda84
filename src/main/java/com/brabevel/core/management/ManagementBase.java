/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.brabevel.core.management;

public abstract class ManagementBase {
}
