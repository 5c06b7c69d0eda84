package com.brabevel.core.management;

/**
 * Common type of the listeners that the SDK's managers advertise to.
 */
public interface PTRListener {
}
