/*
 * Defines a task that caches one source for offline playback. The task is set up through init with
 * an id, the source description, caching parameters, an HTTP client bridge and a media controller
 * factory, and is then started, paused, renewed with a DRM configuration, or removed. The listener
 * hears about state changes, progress, errors and offline licence creation. The getters report the
 * duration, the byte and second totals, the cached percentage and the cached time ranges.
 */
package com.valsafen.android.core.cache;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.TimeRanges;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

import java.util.List;
import java.util.UUID;

/**
 * Caches one source for offline playback and reports its progress, state and offline licences to
 * an {@link EventsListener}.
 */
public interface SourceCacher {
    interface EventsListener {
        void onStateChange(CachingTaskStatus state);

        /**
         * This callback carries no values; the listener reads the new amounts from getBytesCached,
         * getPercentageCached, getSecondsCached and getCached.
         */
        void onProgress();

        void onError(CachingTaskError error);

        void onStartOfflineLicenseCreation();

        void onFinishOfflineLicenseCreation();

        /**
         * Delivers the key ids that an offline licence step concerns, an error value, and whether
         * the task was paused at that point.
         */
        void onOfflineLicenseEvent(List<UUID> keyIds, CachingTaskError error, boolean wasPaused);
    }

    void init(String id, SourceDescription source, CachingParameters parameters, HttpClientBridge httpClientBridge,
              MediaControllerFactory mediaControllerFactory);

    void setEventsListener(EventsListener eventsListener);

    void start();

    void pause();

    void renew(DRMConfiguration drmConfiguration);

    void removeFiles();

    void removeAll();

    double getDuration();

    double getBytes();

    double getBytesCached();

    double getPercentageCached();

    double getSecondsCached();

    TimeRanges getCached();
}
