/*
 * Hosts a video output view in a container, hands the resulting Surface to the current content
 * player, and keeps a transparent overlay layer and a black shutter view above it. The output is a
 * SurfaceView, a TextureView, a caller-supplied surface, or a SurfaceControl built here and
 * reparented under whichever SurfaceView is current. Switching targets replaces the render view at
 * index 0 and carries over content size and aspect ratio. Surface callbacks from the active view
 * keep `surface` current and forward it to the player, while an ErrorPlayer gets no surface and a
 * plain black view instead.
 */
package com.valsafen.android.internal.render

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceControl.Transaction
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.fallback.ErrorPlayer
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.ThreadUtil
import com.valsafen.android.internal.view.AspectRatioView

internal class PlayerRenderer(
    private val context: Context,
    private val contentPlayerContainer: FrameLayout,
    private val playerId: Int? = null
) : TextureView.SurfaceTextureListener, SurfaceHolder.Callback {

    /**
     * Receives every surface change made here; null until setContentPlayer is called.
     */
    private var contentPlayer: BasicContentPlayer? = null

    var surface: Surface? = null
        private set

    /**
     * Created by setRenderingTarget(SURFACE_CONTROL) and released when another target or a custom
     * surface is set.
     */
    private var surfaceControl: SurfaceControl? = null

    private var renderingTarget = RenderingTarget.SURFACE_VIEW

    private var aspectRatioView: AspectRatioView = createRenderView(context, renderingTarget, playerId)

    private val shutterView: View
    private val overlayLayout: FrameLayout
    private val drawableOverlay: DrawableOverlay
    /**
     * Reading this re-points the overlay at the current render view, so placement always follows
     * the view in use.
     */
    val overlay: DrawableOverlay
        get() {
            drawableOverlay.update(aspectRatioView.view)
            return drawableOverlay
        }

    init {
        // The render view is added before the overlay, so the overlay draws above it; later swaps
        // insert at index 0 to keep that order.
        contentPlayerContainer.addView(aspectRatioView.view)

        // Create overlay layout
        overlayLayout = FrameLayout(context)
        overlayLayout.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlayLayout.setBackgroundColor(Color.TRANSPARENT)
        contentPlayerContainer.addView(overlayLayout)

        // Create shutter layout
        shutterView = createShutterView()
        // The overlay gets no view here; that happens on first access through `overlay` or on a
        // target switch.
        drawableOverlay = DrawableOverlay(overlayLayout)
    }

    val height: Int
        get() = aspectRatioView.viewHeight

    val width: Int
        get() = aspectRatioView.viewWidth

    fun getRenderingTarget(): RenderingTarget {
        return renderingTarget
    }

    private fun copyContentSize(from: AspectRatioView, to: AspectRatioView) {
        to.setContentSize(from.contentWidth, from.contentHeight)
        to.setAspectRatio(from.aspectRatio)
    }

    private fun detachSurfaceListener(view: AspectRatioView) {
        when (view) {
            is AspectRatioTextureView -> {
                view.surfaceTextureListener = null
            }

            is AspectRatioSurfaceView -> {
                view.holder.removeCallback(this)
            }
        }
    }

    /**
     * A null view detaches the control from any parent, gives it a 0x0 buffer and hides it;
     * otherwise the buffer matches the view, e.g. a 1920x1080 SurfaceView gives a 1920x1080
     * buffer.
     */
    private fun reparentSurfaceControl(view: AspectRatioSurfaceView?) {
        // reparent current surfaceControl
        surfaceControl?.let { viewSurfaceControl ->
            val newParent = view?.surfaceControl
            val width = view?.viewWidth ?: 0
            val height = view?.viewHeight ?: 0
            val visible = view != null

            Transaction()
                .reparent(viewSurfaceControl, newParent)
                .setBufferSize(viewSurfaceControl, width, height)
                .setVisibility(viewSurfaceControl, visible)
                .apply()
        }
    }

    /**
     * The old view's listener is removed before it leaves the container, so its destroy callback
     * cannot null `surface` or the player's surface during the swap.
     */
    private fun switchRenderingTarget(target: RenderingTarget) {
        val renderView = createRenderView(context, target, playerId)
        detachSurfaceListener(aspectRatioView)
        copyContentSize(aspectRatioView, renderView)
        swapContentView(aspectRatioView.view, renderView.view)
        renderingTarget = target
        aspectRatioView = renderView
        drawableOverlay.update(aspectRatioView.view)
    }

    /**
     * Index 0 keeps the overlay and shutter above the new render view.
     */
    private fun swapContentView(oldView: View?, newView: View?) {
        oldView?.let { contentPlayerContainer.removeView(oldView) }
        newView?.let { contentPlayerContainer.addView(newView, 0) }

        contentPlayerContainer.requestLayout()
        contentPlayerContainer.invalidate()
    }

    /**
     * Each new view registers this renderer for surface callbacks at creation; targets not listed,
     * such as SURFACE_CONTROL, fall to a SurfaceView, which then hosts the reparented control.
     */
    private fun createRenderView(context: Context, renderingTarget: RenderingTarget, playerId: Int?): AspectRatioView {
        return when (renderingTarget) {
            RenderingTarget.SURFACE_VIEW -> AspectRatioSurfaceView(context).apply {
                playerId?.let { this.id = it }
                holder.addCallback(this@PlayerRenderer)
            }

            RenderingTarget.TEXTURE_VIEW -> AspectRatioTextureView(context).apply {
                playerId?.let { this.id = it }
                surfaceTextureListener = this@PlayerRenderer
            }

            // ...and dummy for custom
            RenderingTarget.CUSTOM -> AspectRatioState()

            else -> AspectRatioSurfaceView(context).apply {
                playerId?.let { this.id = it }
                holder.addCallback(this@PlayerRenderer)
            }
        }
    }

    private fun createShutterView(): View {
        val view = View(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.setBackgroundColor(Color.BLACK)
        return view
    }

    fun addShutter() {
        addView(shutterView)
    }

    fun addView(view: View) {
        // A view that already has a ViewGroup parent is skipped, since adding a parented child
        // throws; this also keeps the shutter from being added twice.
        if (view.parent !is ViewGroup) {
            contentPlayerContainer.addView(view)
        }
    }

    private fun createSurfaceControl() {
        // The buffer starts at 0x0; reparentSurfaceControl gives it the host SurfaceView's size.
        val surfaceControl = SurfaceControl.Builder()
            .setName("THEO_SurfaceControl")
            .setBufferSize(0, 0)
            .build()
        val surface = Surface(surfaceControl)
        this.surface = surface
        contentPlayer?.setSurface(surface)
        this.surfaceControl = surfaceControl
    }

    fun clearSurface() {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            val msg = "Clear surface: $surface"
            Log.d("THEO_RenderingTarget", msg)
            LoggerImpl.dispatchLog(3, "THEO_RenderingTarget", msg)
        }
        // Does nothing when no surface exists.
        surface?.let { SurfaceCleaner().clean(it) }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            Log.d("THEO_RenderingTarget", "TextureView - onSurfaceTextureAvailable")
            LoggerImpl.dispatchLog(
                3,
                "THEO_RenderingTarget",
                "TextureView - onSurfaceTextureAvailable"
            )
        }
        this.surface = Surface(surfaceTexture)
        contentPlayer?.setSurface(this.surface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            Log.d("THEO_RenderingTarget", "TextureView - onSurfaceTextureSizeChanged")
            LoggerImpl.dispatchLog(
                3,
                "THEO_RenderingTarget",
                "TextureView - onSurfaceTextureSizeChanged"
            )
        }
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            Log.d("THEO_RenderingTarget", "TextureView - onSurfaceTextureDestroyed")
            LoggerImpl.dispatchLog(
                3,
                "THEO_RenderingTarget",
                "TextureView - onSurfaceTextureDestroyed"
            )
        }
        // The player is detached before the release so it stops drawing into the surface;
        // returning true lets TextureView release the SurfaceTexture itself.
        contentPlayer?.setSurface(null)
        this.surface?.release()
        this.surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // not used
    }

    fun removeShutter() {
        removeView(shutterView)
    }

    fun removeView(view: View) {
        contentPlayerContainer.removeView(view)
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        // An equal ratio returns without touching the view.
        if (this.aspectRatioView.aspectRatio == aspectRatio) {
            return
        }
        ThreadUtil.createMainThreadUtil().runOrPost {
            aspectRatioView.aspectRatio = aspectRatio
        }
    }

    fun setContentPlayer(player: BasicContentPlayer?) {
        // The outgoing player loses the surface before any new player is set.
        contentPlayer?.setSurface(null)
        // For an ErrorPlayer the listener is detached first so removing the render view fires no
        // callbacks, and a black FrameLayout takes its place.
        if (player is ErrorPlayer) {
            // Detach the surface
            detachSurfaceListener(aspectRatioView)
            surface = null

            contentPlayer = player
            swapContentView(
                aspectRatioView.view, FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
            )
        } else {
            contentPlayer = player
            player?.setSurface(surface)
            this.contentPlayer?.setAspectRatio(this.aspectRatioView.aspectRatio)
            // Does nothing unless a surface control exists; otherwise it puts the control back
            // under the current SurfaceView.
            reparentSurfaceControl(this.aspectRatioView as? AspectRatioSurfaceView)
        }
    }

    fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        // Switches to CUSTOM first, records the caller's size so width and height report it,
        // releases any surface control together with its surface, then hands the caller's surface
        // to the player.
        switchRenderingTarget(RenderingTarget.CUSTOM)
        (this.aspectRatioView as AspectRatioState).setViewSize(width, height)

        if (this.renderingTarget != RenderingTarget.SURFACE_CONTROL) {
            surfaceControl?.let {
                contentPlayer?.setSurface(null)
                this.surface?.release()
            }
            surfaceControl?.release()
            surfaceControl = null
        }
        this.surface = surface
        contentPlayer?.setSurface(this.surface)
    }

    /**
     * The same target returns early and CUSTOM is refused; for SURFACE_CONTROL the control is
     * built before the view switch, so the new SurfaceView's surfaceCreated reparents it instead
     * of taking the holder's surface.
     */
    fun setRenderingTarget(renderingTarget: RenderingTarget) {
        if (this.renderingTarget == renderingTarget) {
            return
        }
        if (renderingTarget == RenderingTarget.CUSTOM) {
            Log.w("THEO_RenderingTarget", "IGNORE: Setting RenderingTarget to CUSTOM can only be done by calling `Player#setCustomSurface(Surface surface, int width, int height)`.")
            return
        }

        if (renderingTarget == RenderingTarget.SURFACE_CONTROL) {
            createSurfaceControl()
        } else {
            // The surface is released only when a control exists, because only then was it built
            // here rather than owned by a view.
            surfaceControl?.let {
                contentPlayer?.setSurface(null)
                surface?.release()
                surface = null
            }
            surfaceControl?.release()
            surfaceControl = null
        }

        switchRenderingTarget(renderingTarget)
    }

    fun setSize(width: Int, height: Int) {
        // An unchanged size returns without touching the view.
        if (aspectRatioView.contentWidth == width && aspectRatioView.contentHeight == height) {
            return
        }
        ThreadUtil.createMainThreadUtil().runOrPost {
            aspectRatioView.setContentSize(width, height)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            val msg = "SurfaceView - surfaceChanged: $width x $height"
            Log.d("THEO_RenderingTarget", msg)
            LoggerImpl.dispatchLog(3, "THEO_RenderingTarget", msg)
        }
        // In surface control mode the control's buffer is resized to the SurfaceView's new size.
        surfaceControl?.let {
            reparentSurfaceControl(this.aspectRatioView as? AspectRatioSurfaceView)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            Log.d("THEO_RenderingTarget", "SurfaceView - surfaceCreated")
            LoggerImpl.dispatchLog(
                3,
                "THEO_RenderingTarget",
                "SurfaceView - surfaceCreated"
            )
        }
        // With a control, the SurfaceView only hosts it and the player keeps the control's
        // surface; without one, the holder's surface goes straight to the player.
        if (surfaceControl != null) {
            reparentSurfaceControl(this.aspectRatioView as? AspectRatioSurfaceView)
        } else {
            surface = holder.surface
            contentPlayer?.setSurface(surface)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (LoggerImpl.isTagEnabled("THEO_RenderingTarget")) {
            Log.d("THEO_RenderingTarget", "SurfaceView - surfaceDestroyed")
            LoggerImpl.dispatchLog(
                3,
                "THEO_RenderingTarget",
                "SurfaceView - surfaceDestroyed"
            )
        }
        // With a control it is detached and hidden rather than dropped, so the player keeps its
        // surface until a new SurfaceView is created.
        if (surfaceControl != null) {
            reparentSurfaceControl(null)
        } else {
            surface = null
            contentPlayer?.setSurface(surface)
        }
    }

}
