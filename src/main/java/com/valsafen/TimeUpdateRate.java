package com.valsafen;

/**
 * How often the player reports time updates, as the build configuration sets it.
 */
public enum TimeUpdateRate {
    UNLIMITED
}
