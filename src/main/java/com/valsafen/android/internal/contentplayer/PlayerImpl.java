/*
 * Public player facade that builds a layered playback stack and forwards most calls to its top
 * layer. The constructor wires the network, ads, a content-player registry, a renderer, a
 * switching base player, a cast router and an integration player, then relays every event from
 * that top layer through this dispatcher. Play, pause and seek calls made before a source finishes
 * loading are queued and replayed by onSourceSetCompleted, which both setSource's callback and the
 * cast router trigger. Until then getSource reports null, which also keeps autoplay from starting.
 */
package com.valsafen.android.internal.contentplayer;

import android.content.Context;
import android.view.Surface;
import android.widget.FrameLayout;

import com.valsafen.android.R;
import com.valsafen.android.api.Integration;
import com.valsafen.android.api.IntegrationType;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.network.Network;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.api.player.theolive.TheoLive;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.cast.CastSwitchingPlayer;
import com.valsafen.android.internal.datasource2.Media3ContentPlayer;
import com.valsafen.android.internal.ads.AdsImpl;
import com.valsafen.android.internal.event.EventDispatcherImpl;
import com.valsafen.android.internal.events.DestroyEventImpl;
import com.valsafen.android.internal.flow.SourceTypeDetector;
import com.valsafen.android.internal.integrations.IntegrationPlayer;
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher;
import com.valsafen.android.internal.license2.LicenseFeature;
import com.valsafen.android.internal.license2.PlayerLicenseHandler;
import com.valsafen.android.internal.network.ConfigurableHTTPClientImpl;
import com.valsafen.android.internal.network.DefaultNetwork;
import com.valsafen.android.internal.render.PlayerRenderer;
import com.valsafen.android.internal.theolive2.TheoLiveAdapter;
import com.valsafen.android.internal.player.ContentPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerImpl extends EventDispatcherImpl<PlayerEvent> implements Player {
    /**
     * Deferred calls, replayed once in insertion order when a source finishes loading; emptied by
     * each setSource and by destroy. Only play, pause and setCurrentTime add to it.
     */
    private final List<Runnable> pendingActions;
    private boolean autoPlay;
    /**
     * Cleared at the start of every setSource and set by onSourceSetCompleted; it decides whether
     * play, pause and seeks run now or are queued, and whether getSource reveals the source.
     */
    private boolean sourceSetCompleted;

    private final DefaultNetwork network;
    private final ContentPlayerRegistry contentPlayerRegistry;
    private final ValsaFenConfig config;
    private final PlayerRenderer viewsHolder;
    private final CastSwitchingPlayer chromecastRouter;
    /**
     * Bottom layer of the stack; getContentPlayer and setCustomSurface reach it directly,
     * bypassing the cast router and the integration player.
     */
    private final SwitchingContentPlayer basePlayer;
    /**
     * Top of the stack: integration player over cast router over basePlayer; most getters and
     * setters delegate here.
     */
    private final ContentPlayer player;
    private final AdsImpl ads;
    private final LifeCycleDispatcher lifecycleManager;
    private final PlayerLicenseHandler licenseHandler;
    private final TheoLiveAdapter theoLive;
    private TextTrackStyle textTrackStyle;
    /**
     * Each lambda is created once and kept, so List.remove in play and pause can find an earlier
     * queued copy by identity; a fresh lambda per call would never match.
     */
    private final Runnable playAction;
    private final Runnable pauseAction;

    public ContentPlayer getContentPlayer() {
        // Returns whichever content player the switching layer holds now, not the top-level player
        // field.
        return basePlayer.getPlayer();
    }

    public final void resumeIfAutoplay() {
        // getSource stays null while a source is loading, so this does nothing then;
        // onSourceSetCompleted calls it again once loading ends.
        if (getSource() != null && this.isPaused()) {
            // source was set and still paused
            if (this.autoPlay) {
                play();
            }
        }
    }

    /**
     * Construction order matters: the switching player needs the renderer, network and registry;
     * the cast router wraps it; the integration player wraps the router, and licensing and the
     * live core receive this fully built player.
     */
    public PlayerImpl(Context context, FrameLayout container, ValsaFenConfig config, LifeCycleDispatcher lifecycleManager, FrameLayout castContainer) {
        this.pendingActions = new ArrayList<>();
        this.autoPlay = false;
        this.sourceSetCompleted = false;
        this.playAction = () -> this.play();
        this.pauseAction = () -> this.pause();
        this.config = config;
        this.lifecycleManager = lifecycleManager;
        // setup network abstraction
        this.network = new DefaultNetwork(config.getNetworkConfiguration(), new ConfigurableHTTPClientImpl(context));
        // setup ads
        ads = new AdsImpl();
        // Setup content player registry
        contentPlayerRegistry = new ContentPlayerRegistry();
        // Factories are registered before the registry is handed to the players built below.
        contentPlayerRegistry.register(Media3ContentPlayer.Media3PlayerFactory.INSTANCE);
        contentPlayerRegistry.register(BridgedContentPlayer.PlayerFactory.INSTANCE);
        contentPlayerRegistry.register(ProgressivePlayer.ProgressivePlayerFactory.INSTANCE);
        // setup renderer.
        viewsHolder = new PlayerRenderer(context, container, R.id.theo_content_player_view);
        // create ContentPlayer
        basePlayer = new SwitchingContentPlayer(context, viewsHolder, config, lifecycleManager, network, contentPlayerRegistry);

        // Register to Chromecast
        chromecastRouter = new CastSwitchingPlayer(basePlayer, castContainer, config, lifecycleManager, (isCasting) -> onSourceSetCompleted());

        // Add IntegrationPlayer on top of ContentPlayer
        player = new IntegrationPlayer(chromecastRouter, lifecycleManager, ads, contentPlayerRegistry);

        // Relays every event from the top layer to listeners registered on this player.
        player.addAllEventListener((event) -> {
            dispatchEvent(event);
        });

        // select the player license once the ContentPlayer is constructed
        licenseHandler = new PlayerLicenseHandler(this, config);
        // Runs after the player stack exists, since the handler is given this instance.
        licenseHandler.selectLicense();

        // The live core is given this player, registered as an integration through addIntegration
        // and wrapped by the adapter that getTheoLive returns.
        TheoLiveCore theoLiveCore = new TheoLiveCore(this, this.network, this.lifecycleManager, context);
        this.theoLive = new TheoLiveAdapter(theoLiveCore);
        this.addIntegration(theoLiveCore);
    }

    @Override
    public void addIntegration(Integration integration) {
        // A null integration is ignored rather than passed down the stack.
        if (integration == null) {
            return;
        }
        this.player.addIntegration(integration);
    }

    public final void onSourceSetCompleted() {
        // The flag is set first so that calls replayed below go to the player instead of being
        // queued again.
        this.sourceSetCompleted = true;
        // Runs before the queued calls, so a queued pause still wins: with autoplay on and pause()
        // called during loading, play then pause runs and playback ends paused.
        this.resumeIfAutoplay();
        for(Runnable action: pendingActions) {
            action.run();
        }
        // Cleared only after the loop; replayed calls do not add entries, because the flag is
        // already true.
        pendingActions.clear();
    }

    public void destroy() {
        // Registering this listener before dispatching makes the listener removal happen in
        // response to DESTROY rather than before it is sent.
        addEventListener(PlayerEventTypes.DESTROY, event -> {
            // Remove dangling listeners
            this.removeAllEventListeners();
            this.ads.removeAllEventListeners();
        });
        this.dispatchEvent(new DestroyEventImpl(PlayerEventTypes.DESTROY, new Date()));
        pendingActions.clear();
        this.lifecycleManager.removeAllListeners();
        this.player.destroy(null);
    }

    @Override
    public Abr getAbr() {
        return player.getAbr();
    }

    @Override
    public Ads getAds() {
        return ads;
    }

    @Override
    public MediaTrackList<AudioQuality> getAudioTracks() {
        return player.getAudioTracks();
    }

    @Override
    public TimeRanges getBuffered() {
        return player.getBuffered();
    }

    public Cast getCast() {
        // Comes from the cast router, the only layer that holds the cast API.
        return chromecastRouter.getCast();
    }

    public ValsaFenConfig getConfig() {
        return config;
    }

    public ContentPlayerRegistry getContentPlayerRegistry() {
        return contentPlayerRegistry;
    }

    @Override
    public Date getCurrentProgramDateTime() {
        return player.getCurrentProgramDateTime();
    }

    @Override
    public double getCurrentTime() {
        return player.getCurrentTime();
    }

    @Override
    public double getDuration() {
        return player.getDuration();
    }

    @Override
    public String getError() {
        return player.getError();
    }

    @Override
    public HespApi getHespApi() {
        return player.getHespApi();
    }

    public Integration getIntegration(IntegrationType integrationType) {
        return player.getIntegration(integrationType);
    }

    @Override
    public LatencyManager getLatencyManager() {
        return player.getLatencyManager();
    }

    public PlayerLicenseHandler getLicenseHandler() {
        return licenseHandler;
    }

    @Override
    public Metrics getMetrics() {
        return player.getMetrics();
    }

    @Override
    public Network getNetwork() {
        return this.network;
    }

    @Override
    public double getPlaybackRate() {
        return player.getPlaybackRate();
    }

    @Override
    public TimeRanges getPlayed() {
        return player.getPlayed();
    }

    @Override
    public PreloadType getPreload() {
        return player.getPreload();
    }

    @Override
    public ReadyState getReadyState() {
        return player.getReadyState();
    }

    @Override
    public TimeRanges getSeekable() {
        return player.getSeekable();
    }

    @Override
    public SourceDescription getSource() {
        // Don't return the source until setting it has completed.
        return this.sourceSetCompleted ? player.getSource() : null;
    }

    @Override
    public String getSrc() {
        // A null source, for example while loading or after stop, or a null list or first entry,
        // throws NullPointerException and yields an empty string.
        try {
            return getSource().getSources().get(0).getSrc();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public TextTrackStyle getTextTrackStyle() {
        // Returns the value last passed to setTextTrackStyle, null until then; this class does not
        // hand it to the player stack.
        return textTrackStyle;
    }

    @Override
    public TextTrackList getTextTracks() {
        return player.getTextTracks();
    }

    @Override
    public TheoLive getTheoLive() {
        return theoLive;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public MediaTrackList<VideoQuality> getVideoTracks() {
        return player.getVideoTracks();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public PlayerRenderer getViewsHolder() {
        return viewsHolder;
    }

    @Override
    public double getVolume() {
        return player.getVolume();
    }

    public void invalidatePlayer(ValsaFenException error) {
        player.invalidatePlayer(error);
    }

    @Override
    public boolean isAutoplay() {
        return autoPlay;
    }

    @Override
    public boolean isEnded() {
        return player.isEnded();
    }

    @Override
    public boolean isMuted() {
        return player.isMuted();
    }

    @Override
    public boolean isPaused() {
        return player.isPaused();
    }

    @Override
    public boolean isSeeking() {
        return player.isSeeking();
    }

    @Override
    public void pause() {
        // Before loading completes, any queued play or pause is dropped and pause is appended, so
        // only the latest of the two survives and runs after earlier seeks. Example: play(),
        // setCurrentTime(10), pause() while loading leaves a seek to 10 followed by pause.
        if (!this.sourceSetCompleted) {
            pendingActions.remove(this.playAction);
            pendingActions.remove(this.pauseAction);
            pendingActions.add(this.pauseAction);
        } else {
            player.pause();
        }
    }

    @Override
    public void play() {
        // Mirror of pause: drops queued pause and play entries and appends play, so the last call
        // of the two decides the state after loading.
        if (!this.sourceSetCompleted) {
            pendingActions.remove(this.pauseAction);
            pendingActions.remove(this.playAction);
            pendingActions.add(this.playAction);
        } else {
            player.play();
        }
    }

    @Override
    public void removeIntegration(Integration integration) {
        if (integration == null) {
            return;
        }
        this.player.removeIntegration(integration);
    }

    @Override
    public void setAspectRatio(AspectRatio aspectRatio) {
        player.setAspectRatio(aspectRatio);
    }

    @Override
    public void setAutoplay(boolean value) {
        // Turning autoplay on after loading starts playback at once if paused; turning it off does
        // not pause.
        autoPlay = value;
        resumeIfAutoplay();
    }

    @Override
    public void setCurrentProgramDateTime(Date currentProgramDateTime) {
        player.setCurrentProgramDateTime(currentProgramDateTime);
    }

    @Override
    public void setCurrentTime(double timeInSeconds) {
        // Seeks are not collapsed: setCurrentTime(5) then setCurrentTime(10) while loading replays
        // both in order. The queued lambda calls this method again, so the flag is checked anew at
        // replay time.
        if (!this.sourceSetCompleted) {
            pendingActions.add(() -> setCurrentTime(timeInSeconds));
        } else {
            player.setCurrentTime(timeInSeconds);
        }
    }

    @Override
    public void setCustomSurface(Surface surface, int width, int height) {
        // Goes straight to the switching base player, not through the top of the stack.
        basePlayer.setCustomSurface(surface, width, height);
    }

    @Override
    public void setMuted(boolean muted) {
        player.setMuted(muted);
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        player.setPlaybackRate(playbackRate);
    }

    @Override
    public void setPreload(PreloadType preload) {
        player.setPreload(preload);
    }

    @Override
    public void setRenderingTarget(RenderingTarget renderingTarget) {
        player.setRenderingTarget(renderingTarget);
    }

    @Override
    public void setSource(SourceDescription value) {
        // Once the player reports itself invalid, every source change is ignored, including the
        // null sent by stop and setSrc(null).
        if (player.isInvalid()) {
            return;
        }

        // trigger license selection for source
        this.licenseHandler.selectSourceLicense(value);
        if (value != null && value.getSources().stream().anyMatch(s -> s.getType() == SourceType.HESP)) this.licenseHandler.checkFeatureLicense(LicenseFeature.HESP);


        /* reset state, then tell player to set source */
        this.sourceSetCompleted = false;
        // The flag is reset and calls queued for the previous source are dropped before the player
        // is asked to load. If the player runs the callback synchronously, the flag still ends up
        // true.
        this.pendingActions.clear();
        this.player.setSource(value, this.config, (unused) -> onSourceSetCompleted());
    }

    @Override
    public void setSrc(String value) {
        // A null URL clears the source, the same as stop.
        if (value == null) {
            setSource(null);
            return;
        }

        // Wraps the URL in a one-source description whose type is guessed from the URL text.
        setSource(new SourceDescription.Builder(
                new TypedSource.Builder(value)
                        .type(SourceTypeDetector.INSTANCE.guessSourceTypeFromUrl(value))
                        .build())
                .build());
    }

    public void setTextTrackStyle(TextTrackStyle textTrackStyle) {
        this.textTrackStyle = textTrackStyle;
    }

    @Override
    public void setVolume(double volume) {
        player.setVolume(volume);
    }

    @Override
    public void stop() {
        // Clearing goes through setSource, so it obeys the invalid-player check and license
        // selection and leaves calls queued until the player's completion callback runs.
        setSource(null);
    }
}
