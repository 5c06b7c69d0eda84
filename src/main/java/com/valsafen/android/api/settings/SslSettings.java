package com.valsafen.android.api.settings;

/**
 * SSL settings shared by all players.
 */
public interface SslSettings {
}
