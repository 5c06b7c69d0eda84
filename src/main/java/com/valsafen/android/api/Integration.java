package com.valsafen.android.api;

/**
 * An integration added to a player (ads, casting, analytics, ...), known by its type.
 */
public interface Integration {
    IntegrationType getType();
}
