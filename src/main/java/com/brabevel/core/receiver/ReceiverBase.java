/*
 * Declares an empty abstract class; it has no fields or methods to inherit.
 */
package com.brabevel.core.receiver;

public abstract class ReceiverBase {
}
