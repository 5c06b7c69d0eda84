package com.valsafen.android.api;

import android.app.Application;
import android.content.Context;

import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;
import com.valsafen.android.api.settings.PlaybackSettings;
import com.valsafen.android.api.settings.SslSettings;
import com.valsafen.android.api.util.Logger;
import com.valsafen.android.internal.core.ValsaFenGlobalImpl;

/**
 * What all players of the application share: settings, the cache, the logger and the content
 * protection integrations.
 */
public interface ValsaFenGlobal {
    /** The one instance of the application, created on first use. */
    static ValsaFenGlobal getSharedInstance(Context context) {
        return ValsaFenGlobalImpl.getSharedInstance(context);
    }

    SslSettings getSsl();

    PlaybackSettings getPlaybackSettings();

    Cache getCache();

    Logger getLogger();

    void registerContentProtectionIntegration(String integrationId, KeySystemId keySystem, ContentProtectionIntegrationFactory integrationFactory);

    void setApplicationInstance(Application application);
}
