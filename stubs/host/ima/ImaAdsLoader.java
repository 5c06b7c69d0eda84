/*
 * Stand-in for the ads loader of Google's IMA SDK and the ads manager it loads (IMA runs both as JS in a WebView,
 * which cannot run here). An AdsRequest's ad tag URL is fetched over HTTP (or its ads response taken as given) and the
 * first linear ad of the VAST answer is run as IMA runs it: its media plays through the AdDisplayContainer's
 * VideoAdPlayer, and that player's callbacks drive the ad events (LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED,
 * RESUMED, COMPLETED or SKIPPED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED). An answer without a linear ad or a
 * failed request is a LOAD error of the loader; media that fails to play is a PLAY error of the manager.
 */
package host.ima;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdError.AdErrorCode;
import com.google.ads.interactivemedia.v3.api.AdError.AdErrorType;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAd;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.UniversalAdId;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Everything that IMA does inside its WebView happens here on a daemon thread and the main looper.
 * requestAds reads the answer off the main thread and posts the loaded manager or the load error
 * to it. Each Manager plays its one ad through the container's VideoAdPlayer, and its flags let
 * start() come before LOADED and end the break only once. VMAP ad rules are never read, unlike
 * IMA, which schedules breaks from them, so each manager holds a single break.
 */
final class ImaAdsLoader implements AdsLoader {
    private final ImaSdkSettings settings;
    private final VideoAdPlayer player;
    /** IMA answers on the main thread, after its WebView has done the work. */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    ImaAdsLoader(ImaSdkSettings settings, AdDisplayContainer container) {
        this.settings = settings;
        this.player = container.getPlayer();
    }

    @Override
    public void requestAds(AdsRequest request) {
        Object context = request.getUserRequestContext();
        Thread thread = new Thread(() -> {
            Runnable answer;
            try {
                Manager manager = new Manager(read(request));
                answer = () -> loadedListeners.forEach(l -> l.onAdsManagerLoaded(new Event(null, null, null, manager, context)));
            } catch (AdError error) {
                answer = () -> errorListeners.forEach(l -> l.onAdError(new Event(null, null, error, null, context)));
            }
            main.post(answer);
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The first linear ad of the request's VAST answer. */
    private static VastAd read(AdsRequest request) throws AdError {
        String vast = request.getAdsResponse();
        if (vast == null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getAdTagUrl()).openConnection();
                if (connection.getResponseCode() != 200) {
                    throw new AdError(AdErrorType.LOAD, AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad server answered " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    vast = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new AdError(AdErrorType.LOAD, AdErrorCode.ADS_REQUEST_NETWORK_ERROR, String.valueOf(e));
            }
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(vast))).getDocumentElement();
        } catch (Exception e) {
            throw new AdError(AdErrorType.LOAD, AdErrorCode.VAST_MALFORMED_RESPONSE, String.valueOf(e));
        }
        NodeList ads = root.getElementsByTagName("Ad");
        if (ads.getLength() == 0) {
            throw new AdError(AdErrorType.LOAD, AdErrorCode.VAST_EMPTY_RESPONSE, "The VAST response has no ads");
        }
        // Only the first Ad element is used, and a Wrapper ad has no MediaFile of its own, so it
        // ends in VAST_LINEAR_ASSET_MISMATCH. IMA, unlike this stub, follows a wrapper's
        // VASTAdTagURI to the inline ad and plays every ad of a pod.
        Element ad = (Element) ads.item(0);
        Element linear = child(ad, "Linear");
        // The first MediaFile is taken whatever its type, size or bitrate. IMA instead chooses
        // among the media files, using the MIME types and bitrate of its rendering settings.
        Element media = linear == null ? null : child(linear, "MediaFile");
        if (media == null) {
            throw new AdError(AdErrorType.LOAD, AdErrorCode.VAST_LINEAR_ASSET_MISMATCH, "The ad has no linear media file");
        }
        return new VastAd(ad, linear, media);
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? "" : element.getTextContent().trim();
    }

    /** hh:mm:ss(.mmm) in seconds, -1 when absent or not a time (skipoffset may also be a percentage). */
    private static double seconds(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) return -1;
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
    }

    @Override
    public void contentComplete() {
        // A VAST answer holds no postroll of its own.
    }

    @Override
    public ImaSdkSettings getSettings() {
        return settings;
    }

    @Override
    public String requestStream(StreamRequest request) {
        throw new UnsupportedOperationException("Stream requests need a StreamDisplayContainer");
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    @Override
    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void release() {
        loadedListeners.clear();
        errorListeners.clear();
    }

    /** The ads manager of one answer: one ad break holding the one ad. */
    private final class Manager implements AdsManager, VideoAdPlayer.VideoAdPlayerCallback, AdProgressInfo {
        private final VastAd ad;
        private final AdMediaInfo info;
        private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
        private final List<AdErrorEvent.AdErrorListener> managerErrorListeners = new CopyOnWriteArrayList<>();
        private boolean ready, loaded, starting, inBreak, started, done;

        Manager(VastAd ad) {
            this.ad = ad;
            this.info = new AdMediaInfo(ad.url);
        }

        private void fire(AdEventType type, Ad ad) {
            Event event = new Event(type, ad, null, this, null);
            eventListeners.forEach(l -> l.onAdEvent(event));
        }

        @Override
        public void init() {
            init(null);
        }

        @Override
        public void init(AdsRenderingSettings settings) {
            player.addCallback(this);
            player.loadAd(info, ad);
            main.post(() -> {
                ready = true;
                fire(AdEventType.LOADED, ad);
                if (starting) begin();
            });
        }

        /** The break starts once the ad is ready, even when asked to before; as IMA's, after the caller returns. */
        @Override
        public void start() {
            starting = true;
            if (ready) main.post(this::begin);
        }

        private void begin() {
            if (inBreak || done) return;
            inBreak = true;
            fire(AdEventType.CONTENT_PAUSE_REQUESTED, null);
            if (loaded) player.playAd(info);
        }

        /** The break ends: the ad's media is stopped and the content may play on. */
        private void end() {
            if (!inBreak) return;
            inBreak = false;
            done = true;
            player.stopAd(info);
            fire(AdEventType.CONTENT_RESUME_REQUESTED, null);
            fire(AdEventType.ALL_ADS_COMPLETED, null);
        }

        // The video ad player's callbacks reach IMA's logic through its WebView, after the caller has returned.
        @Override
        public void onLoaded(AdMediaInfo media) {
            if (media == info) main.post(() -> {
                loaded = true;
                if (inBreak) player.playAd(info);
            });
        }

        @Override
        public void onPlay(AdMediaInfo media) {
            if (media == info) main.post(() -> {
                fire(started ? AdEventType.RESUMED : AdEventType.STARTED, ad);
                started = true;
            });
        }

        @Override
        public void onResume(AdMediaInfo media) {
            if (media == info) main.post(() -> fire(AdEventType.RESUMED, ad));
        }

        @Override
        public void onPause(AdMediaInfo media) {
            if (media == info) main.post(() -> { if (inBreak) fire(AdEventType.PAUSED, ad); });
        }

        @Override
        public void onEnded(AdMediaInfo media) {
            if (media == info) main.post(() -> {
                if (!inBreak) return;
                fire(AdEventType.COMPLETED, ad);
                end();
            });
        }

        @Override
        public void onError(AdMediaInfo media) {
            if (media == info) main.post(() -> {
                if (!inBreak) return;
                AdError error = new AdError(AdErrorType.PLAY, AdErrorCode.VIDEO_PLAY_ERROR, "The ad's media failed to play");
                managerErrorListeners.forEach(l -> l.onAdError(new Event(null, ad, error, this, null)));
                end();
            });
        }

        @Override
        public void onBuffering(AdMediaInfo media) {
            if (media == info) main.post(() -> fire(AdEventType.AD_BUFFERING, ad));
        }

        /**
         * Progress is dropped in this stub, so AD_PROGRESS, FIRST_QUARTILE, MIDPOINT and
         * THIRD_QUARTILE never fire. IMA fires these events while the ad's media plays.
         */
        @Override
        public void onAdProgress(AdMediaInfo media, VideoProgressUpdate progress) {
        }

        @Override
        public void onVolumeChanged(AdMediaInfo media, int volume) {
        }

        @Override
        public void onContentComplete() {
        }

        @Override
        public void pause() {
            if (inBreak) player.pauseAd(info);
        }

        @Override
        public void resume() {
            if (inBreak) player.playAd(info);
        }

        @Override
        public void skip() {
            if (inBreak && ad.isSkippable() && started && getCurrentTime() >= ad.skipOffset) {
                fire(AdEventType.SKIPPED, ad);
                end();
            }
        }

        @Override
        public void discardAdBreak() {
            end();
        }

        @Override
        public void clicked() {
        }

        @Override
        public void focus() {
        }

        @Override
        public void destroy() {
            player.removeCallback(this);
            if (inBreak) player.stopAd(info);
            inBreak = false;
            done = true;
        }

        @Override
        public List<Float> getAdCuePoints() {
            return Collections.emptyList();
        }

        @Override
        public Ad getCurrentAd() {
            return inBreak ? ad : null;
        }

        @Override
        public AdProgressInfo getAdProgressInfo() {
            return inBreak ? this : null;
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return inBreak ? player.getAdProgress() : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        @Override
        public void addAdEventListener(AdEvent.AdEventListener listener) {
            eventListeners.add(listener);
        }

        @Override
        public void removeAdEventListener(AdEvent.AdEventListener listener) {
            eventListeners.remove(listener);
        }

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            managerErrorListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            managerErrorListeners.remove(listener);
        }

        // AdProgressInfo of the ad that plays.
        @Override
        public double getCurrentTime() {
            return Math.max(0, player.getAdProgress().getCurrentTimeMs()) / 1000.0;
        }

        @Override
        public double getDuration() {
            return ad.duration;
        }

        @Override
        public int getAdPosition() {
            return 1;
        }

        @Override
        public int getTotalAds() {
            return 1;
        }

        @Override
        public double getAdBreakDuration() {
            return ad.duration;
        }

        @Override
        public double getAdPeriodDuration() {
            return ad.duration;
        }
    }

    /** An event of the loader or the manager: an ad event, an error, or the loaded manager. */
    private static final class Event implements AdEvent, AdErrorEvent, AdsManagerLoadedEvent {
        private final AdEventType type;
        private final Ad ad;
        private final AdError error;
        private final AdsManager manager;
        private final Object context;

        Event(AdEventType type, Ad ad, AdError error, AdsManager manager, Object context) {
            this.type = type;
            this.ad = ad;
            this.error = error;
            this.manager = manager;
            this.context = context;
        }

        @Override public AdEventType getType() { return type; }
        @Override public Ad getAd() { return ad; }
        @Override public Map<String, String> getAdData() { return null; }
        @Override public AdError getError() { return error; }
        @Override public AdsManager getAdsManager() { return manager; }
        @Override public StreamManager getStreamManager() { return null; }
        @Override public Object getUserRequestContext() { return context; }
    }

    /** A linear VAST ad, which is also its own single-ad pod. */
    private static final class VastAd implements Ad, AdPodInfo {
        final String id, system, title, creativeId, url, type;
        final double duration, skipOffset;
        final int width, height, bitrate;

        VastAd(Element ad, Element linear, Element media) {
            id = ad.getAttribute("id");
            system = text(ad, "AdSystem");
            title = text(ad, "AdTitle");
            creativeId = ((Element) linear.getParentNode()).getAttribute("id");
            duration = seconds(text(linear, "Duration"));
            skipOffset = seconds(linear.getAttribute("skipoffset"));
            url = media.getTextContent().trim();
            type = media.getAttribute("type");
            width = number(media.getAttribute("width"));
            height = number(media.getAttribute("height"));
            bitrate = number(media.getAttribute("bitrate"));
        }

        private static int number(String value) {
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        @Override public String getAdId() { return id; }
        @Override public String getCreativeId() { return creativeId; }
        @Override public String getCreativeAdId() { return ""; }
        @Override public UniversalAdId[] getUniversalAdIds() { return new UniversalAdId[0]; }
        @Override public String getAdSystem() { return system; }
        @Override public String[] getAdWrapperIds() { return new String[0]; }
        @Override public String[] getAdWrapperSystems() { return new String[0]; }
        @Override public String[] getAdWrapperCreativeIds() { return new String[0]; }
        @Override public boolean isLinear() { return true; }
        @Override public boolean isSkippable() { return skipOffset >= 0; }
        @Override public double getSkipTimeOffset() { return skipOffset; }
        @Override public boolean isUiDisabled() { return false; }
        @Override public String getDescription() { return ""; }
        @Override public String getTitle() { return title; }
        @Override public String getContentType() { return type; }
        @Override public String getAdvertiserName() { return ""; }
        @Override public String getSurveyUrl() { return null; }
        @Override public String getDealId() { return ""; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getVastMediaWidth() { return width; }
        @Override public int getVastMediaHeight() { return height; }
        @Override public int getVastMediaBitrate() { return bitrate; }
        @Override public String getTraffickingParameters() { return ""; }
        @Override public double getDuration() { return duration; }
        @Override public AdPodInfo getAdPodInfo() { return this; }
        @Override public Set<UiElement> getUiElements() { return Collections.emptySet(); }
        @Override public List<CompanionAd> getCompanionAds() { return Collections.emptyList(); }
        // The pod: a preroll of one ad.
        @Override public int getTotalAds() { return 1; }
        @Override public int getAdPosition() { return 1; }
        @Override public boolean isBumper() { return false; }
        @Override public double getMaxDuration() { return duration; }
        @Override public int getPodIndex() { return 0; }
        @Override public double getTimeOffset() { return 0; }
    }
}
