package com.valsafen.android.internal.view;

import com.valsafen.android.api.ValsaFenSettings;

/**
 * Settings of one player view; playback pauses with the view's activity unless allowed.
 */
public class SettingsImpl implements ValsaFenSettings {
    private boolean allowBackgroundPlayback = false;

    @Override
    public boolean allowBackgroundPlayback() {
        return allowBackgroundPlayback;
    }

    public void setAllowBackgroundPlayback(boolean allowBackgroundPlayback) {
        this.allowBackgroundPlayback = allowBackgroundPlayback;
    }
}
