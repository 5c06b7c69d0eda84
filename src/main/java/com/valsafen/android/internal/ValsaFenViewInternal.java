/*
 * Builds the view tree behind a ValsaFenView and wires the player, subtitles, fullscreen, settings
 * and optional picture-in-picture to it, then relays the host's lifecycle calls. The constructor
 * creates a black root container and full-size transparent layers, adds them in stacking order and
 * attaches the root to the public view. It also registers the new instance with shared contexts.
 * onDestroy runs once and tears everything down in a fixed order. onPause and onResume do nothing
 * after destruction or while in picture-in-picture.
 */
package com.valsafen.android.internal;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsafen.android.R;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenSettings;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.ads.OmidFriendlyObstruction;
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.pip.PiPManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.contentplayer.PlayerImpl;
import com.valsafen.android.internal.view.SettingsImpl;
import com.valsafen.android.internal.context.SharedContexts;
import com.valsafen.android.internal.flow.ConfigResolver;
import com.valsafen.android.internal.fullscreen.FullScreenManager;
import com.valsafen.android.internal.fullscreen.FullScreenSharedContext;
import com.valsafen.android.internal.omid.OmidImpl;
import com.valsafen.android.internal.pip.Caption;
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher;
import com.valsafen.android.internal.orientation.OrientationListeners;
import com.valsafen.android.internal.subtitle2.SubtitleController;
import com.valsafen.android.internal.subtitle2.SubtitleStyle;
import com.valsafen.android.internal.subtitleview.SubtitleView;

/**
 * Internal counterpart of a {@link ValsaFenView} that builds its container views and player.
 *
 */
public class ValsaFenViewInternal {

    /**
     * Counts instances created in this process; each new instance takes the current value as its
     * id before incrementing it.
     */
    private static int viewCount = 0;

    private final LifeCycleDispatcher lifecycleManager;
    private final PlayerImpl player;
    private final SubtitleController subtitleViewController;
    private final FullScreenManager fullScreenManager;
    private final ValsaFenSettings settings;
    /**
     * Assigned during field initialisation, so the first instance gets 0, the second 1, and so on.
     */
    private final int viewId = viewCount++;
    private final ValsaFenView valsafenView;
    /**
     * Stays null when the configuration has no picture-in-picture settings, which is why every use
     * checks for null.
     */
    private PiPManager pipManager;
    /**
     * Set only by onDestroy and never reset, making destruction permanent for this instance.
     */
    private boolean isDestroyed;


    public ValsaFenViewInternal(ValsaFenView valsafenView, final Context context, AttributeSet attrs, ValsaFenConfig valsaFenConfig) {
        // The application context must be an Application instance, or this cast throws
        // ClassCastException.
        Application appContext = (Application) context.getApplicationContext();
        // Registers the application context before any container or player is built.
        AppContextHelper.createInstance(appContext);
        this.valsafenView = valsafenView;
        ViewGroup playerContainerView = createPlayerContainer(context);
        FrameLayout contentPlayerContainerView = createContentPlayerContainer(context);
        FrameLayout castContainerView = createCastContainer(context);
        FrameLayout adsContainerView = createAdsContainer(context);
        FrameLayout theoAdsContainerView = createTheoAdsContainer(context);
        FrameLayout uiContainerView = createUiContainer(context);
        // Merges the passed configuration with values taken from the XML attributes and context;
        // the player and picture-in-picture setup both use this resolved result.
        final ValsaFenConfig config = ConfigResolver.getConfig(context, valsaFenConfig, attrs);
        lifecycleManager = new LifeCycleDispatcher();
        // The player draws content into the content container and uses the cast container as well.
        player = new PlayerImpl(context, contentPlayerContainerView, config, lifecycleManager, castContainerView);
        SubtitleView subtitleView = new SubtitleView(context);
        subtitleView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // One SubtitleView is shared by the controller and by the text track style, so style
        // changes apply to the view the controller drives.
        this.subtitleViewController = new SubtitleController(subtitleView, player);
        player.setTextTrackStyle(new SubtitleStyle(subtitleView));
        fullScreenManager = new FullScreenManager(this);
        settings = new SettingsImpl();
        // FrameLayout draws later children on top, so this order stacks the hidden ads layer
        // lowest, then content, subtitles, cast and ads, with the UI layer on top.
        playerContainerView.addView(theoAdsContainerView);
        playerContainerView.addView(contentPlayerContainerView);
        playerContainerView.addView(subtitleView);
        playerContainerView.addView(castContainerView);
        playerContainerView.addView(adsContainerView);
        playerContainerView.addView(uiContainerView);
        valsafenView.addView(playerContainerView);


        ((OmidImpl)player.getAds().getOmid()).addDefaultObstruction(new OmidFriendlyObstruction(uiContainerView, OmidFriendlyObstructionPurpose.VIDEO_CONTROLS, context.getString(R.string.theo_omid_ui_overlay_reason)));


        // Runs after the player exists because the picture-in-picture manager is built around it.
        setupPip(config);
        OrientationListeners.createSharedOrientationListener(context.getApplicationContext());
        // The shared context is told about this instance only after construction is complete.
        SharedContexts.valsafenViewSharedContext().onConstructNewTPV(this);
    }


    private FrameLayout createAdsContainer(Context context) {
        return createContainer(context, R.id.theo_ads_container);
    }

    /**
     * Every layer made here fills its parent, centres foreground content, is transparent and
     * carries the given resource id.
     */
    private FrameLayout createContainer(Context context, int viewId) {
        FrameLayout containerLayout = new FrameLayout(context);
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.setForegroundGravity(Gravity.CENTER);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        containerLayout.setId(viewId);
        return containerLayout;
    }

    private FrameLayout createCastContainer(Context context) {
        return createContainer(context, R.id.theo_cast_container);
    }

    private FrameLayout createContentPlayerContainer(Context context) {
        return createContainer(context, R.id.theo_content_player_container);
    }

    private FrameLayout createPlayerContainer(Context context) {
        FrameLayout containerLayout = new FrameLayout(context);
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.setForegroundGravity(Gravity.CENTER);
        // The root alone is black, so any area the content does not cover shows black.
        containerLayout.setBackgroundColor(Color.BLACK);
        containerLayout.setId(R.id.theo_player_container);
        return containerLayout;
    }

    private FrameLayout createTheoAdsContainer(Context context) {
        FrameLayout theoAdsContainer = createContainer(context, R.id.theo_theoads_container);
        // Starts GONE, so it takes no space and draws nothing.
        theoAdsContainer.setVisibility(View.GONE);
        return theoAdsContainer;
    }

    private FrameLayout createUiContainer(Context context) {
        // No layout params are set here; when added to the FrameLayout root it gets that parent's
        // defaults, which match the parent in both directions.
        FrameLayout containerLayout = new FrameLayout(context);
        containerLayout.setForegroundGravity(Gravity.CENTER);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        containerLayout.setId(R.id.theo_ui_container);
        return containerLayout;
    }

    private void setupPip(ValsaFenConfig pipConfiguration) {
        // Without a picture-in-picture configuration nothing is built and getPiPManager returns
        // null.
        if (pipConfiguration.getPipConfiguration() == null) {
            return;
        }
        this.pipManager = new Caption(player, this, pipConfiguration.getPipConfiguration());
    }


    public Cast getCast()
    {
        return player.getCast();
    }

    /**
     * Gets the configuration object from this instance of the ValsaFen media player.
     *
     * @return the configuration from this ValsaFen
     */
    public ValsaFenConfig getConfig() {
        return player.getConfig();
    }

    public FullScreenManager getFullscreenManager(){
        return fullScreenManager;
    }

    public PiPManager getPiPManager() {
        return pipManager;
    }


    public Player getPlayer(){
        return this.player;
    }

    public ValsaFenSettings getSettings(){
        return settings;
    }

    /**
     * Returns the identifier of this instance of the ValsaFen media player.
     * It is unique for every instance of ValsaFen thus far.
     *
     * @return the identifier of the ValsaFen instance of this view
     */
    public int getTHEOid() {
        return viewId;
    }

    public ValsaFenView getView(){
        return valsafenView;
    }


    /**
     * Has {@link #onDestroy()} been called already?
     *
     * @return true when {@link #onDestroy()} was called already
     */
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Call this when the player will be destroyed.
     */
    public void onDestroy() {
        // Makes repeated calls harmless; only the first call tears down.
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        if(getPiPManager() != null && getPiPManager().isInPiP()){
            // Picture-in-picture is left before the shared contexts, subtitles and player are
            // destroyed.
            getPiPManager().exitPiP();
        }
        FullScreenSharedContext.fullScreenSharedContext().onDestroy(this);
        SharedContexts.valsafenViewSharedContext().onDestroyValsaFenView(this);
        subtitleViewController.destroy();
        player.destroy();
        // Views are detached after the player is destroyed, and lifecycle listeners are dropped
        // last.
        valsafenView.removeAllViews();
        lifecycleManager.removeAllListeners();
    }

    /**
     * Call this when the <code>ValsaFenView</code> needs to be paused.
     * For example: when the activity's <code>onPause()</code> is called.
     */
    public void onPause() {
        if (isDestroyed) {
            return;
        }
        // While in picture-in-picture, playback continues and lifecycle listeners are not told
        // about the pause.
        if(getPiPManager() != null && getPiPManager().isInPiP()){
            return;
        }
        // A pause that arrives while a fullscreen toggle is in progress is ignored completely,
        // neither pausing playback nor notifying listeners.
        if(getFullscreenManager().isFullScreenToggleInProgress()){
            return;
        }
        // Playback is paused only when background playback is not allowed and the player is
        // currently playing; listeners are notified either way.
        if (!settings.allowBackgroundPlayback() && !player.isPaused()) {
            player.pause();
        }
        lifecycleManager.onPause();
    }

    /**
     * Call this when the <code>ValsaFenView</code> needs to be resumed.
     * For example: when the activity's <code>onResume()</code> is called.
     */
    public void onResume() {
        if (isDestroyed) {
            return;
        }
        if(getPiPManager() != null && getPiPManager().isInPiP()){
            return;
        }
        // Only listeners are notified; playback is not restarted here.
        lifecycleManager.onResume();
    }
}
