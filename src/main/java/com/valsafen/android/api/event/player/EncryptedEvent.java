package com.valsafen.android.api.event.player;

/**
 * The media holds encryption init data.
 */
public interface EncryptedEvent extends PlayerEvent<EncryptedEvent> {
    double getCurrentTime();
    String getInitDataType();
    String getInitData();
}
