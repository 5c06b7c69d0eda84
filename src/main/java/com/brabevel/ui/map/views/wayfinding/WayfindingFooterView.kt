package com.brabevel.ui.map.views.wayfinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.databinding.WayfindingFooterBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.convertDistanceByLocale
import com.brabevel.ui.util.getLocalizedPoiName
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The panel at the bottom of the screen while wayfinding: where the route goes, how far and how
 * long it is, the previous/next buttons of a static route, and the arrival summary.
 */
internal class WayfindingFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface WayfindingFooterListener {
        fun onWayfindingCanceledClicked()
        fun onNextClicked()
        fun onPreviousClicked()
        fun onWayfindingDoneClicked()
        fun onWayfindingShown(measuredHeight: Int)
    }

    var listener: WayfindingFooterListener? = null

    val binding: WayfindingFooterBinding = WayfindingFooterBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The widget the footer belongs to.
     */
    var mapWidget: WeakReference<PTRMapWidgetFragment>? = null

    /**
     * Set when the route was calculated again while walking it.
     */
    var didReroute: Boolean = false

    /**
     * The part of the route already walked, from 0 to 1.
     */
    var progress: Float = 0f
        private set

    private var route: Route? = null
    private var isStatic = false

    init {
        binding.cancelBtn.setOnClickListener { listener?.onWayfindingCanceledClicked() }
        binding.doneBtn.setOnClickListener { listener?.onWayfindingDoneClicked() }
        binding.cardNext.setOnClickListener { listener?.onNextClicked() }
        binding.cardPrevious.setOnClickListener { listener?.onPreviousClicked() }
        applyTheme()
    }

    private fun applyTheme() {
        val theme = PTRMapWidgetFragment.theme
        binding.wayfindingFooterMainLayout.setBackgroundColor(theme.backgroundColor.v1000)
        binding.wayfindingFooterTitle.setTextColor(theme.foregroundColor.v1000)
        binding.arrivedTitle.setTextColor(theme.foregroundColor.v1000)
        binding.arrivedPoiNameTv.setTextColor(theme.foregroundColor.v1000)
    }

    /**
     * Shows the ongoing layout for [route]; a static route gets the previous/next buttons.
     */
    fun initializeRoute(route: Route, isStatic: Boolean) {
        this.route = route
        this.isStatic = isStatic
        binding.ongoingWayfindingLayout.visibility = View.VISIBLE
        binding.arrivedLayout.visibility = View.GONE
        binding.staticWayfindingTransitionButtonsContainer.visibility = if (isStatic) View.VISIBLE else View.GONE
        binding.wayfindingFooterTitle.text = destinationName(route)
        updateMetaInfo(route)
    }

    /**
     * The route changed while walking it; [directionIndex] is the direction the user is on.
     */
    fun setRoute(route: Route, directionIndex: Int? = null) {
        this.route = route
        updateMetaInfo(route)
        // Without a direction index no direction is reached yet, so no progress shows.
        updateProgress(route, directionIndex ?: -1)
    }

    /**
     * The static route moved to [routeDirectionIndex]; previous is possible after the first
     * direction and next before the last one.
     */
    fun setStaticRouteIndex(routeDirectionIndex: Int, sourcePosition: Position) {
        val directions = route?.staticDirections ?: return
        binding.cardPrevious.isEnabled = routeDirectionIndex > 0
        binding.cardPrevious.alpha = if (binding.cardPrevious.isEnabled) 1f else DISABLED_ALPHA
        binding.cardNext.isEnabled = routeDirectionIndex < directions.lastIndex
        binding.cardNext.alpha = if (binding.cardNext.isEnabled) 1f else DISABLED_ALPHA
        route?.let { updateProgress(it, routeDirectionIndex) }
    }

    /**
     * Replaces the ongoing layout with the arrival summary of [route].
     */
    fun onDestinationReached(route: Route) {
        binding.ongoingWayfindingLayout.visibility = View.GONE
        binding.arrivedLayout.visibility = View.VISIBLE
        binding.arrivedPoiNameTv.text = destinationName(route)
        binding.arrivedDistanceMetaInf.setValues(value = convertDistanceByLocale(route, context = context))
        binding.arrivedJourneyTimeMetaInf.setValues(value = minutesText(route))
        post { listener?.onWayfindingShown(measuredHeight) }
    }

    fun show() {
        visibility = View.VISIBLE
        translationY = 0f
        post { listener?.onWayfindingShown(measuredHeight) }
    }

    fun hideWithAnimation(onComplete: () -> Unit) {
        animate()
            .translationY(height.toFloat())
            .setDuration(ANIMATION_DURATION_MS)
            .withEndAction {
                visibility = View.GONE
                translationY = 0f
                onComplete()
            }
            .start()
    }

    private fun updateMetaInfo(route: Route) {
        binding.distanceMetaInfoView.setValues(value = convertDistanceByLocale(route, context = context))
        binding.journeyMetaInfoView.setValues(value = minutesText(route))
    }

    private fun updateProgress(route: Route, directionIndex: Int) {
        val count = (if (isStatic) route.staticDirections.size else route.directions.size).coerceAtLeast(1)
        val fraction = ((directionIndex + 1).coerceIn(0, count)).toFloat() / count
        progress = fraction
        binding.completedProgress.pivotX = 0f
        binding.completedProgress.scaleX = fraction
    }

    /**
     * Puts the footer back where it starts: in place, with no progress shown.
     */
    fun resetToDefaultConstraints() {
        translationY = 0f
        progress = 0f
        didReroute = false
        binding.completedProgress.scaleX = 0f
    }

    private fun destinationName(route: Route): String? =
        (route.destination as? Poi)?.let { getLocalizedPoiName(it) }

    private fun minutesText(route: Route): String =
        "${route.travelTimeInMinutes.roundToInt().coerceAtLeast(1)} min"

    companion object {
        private const val ANIMATION_DURATION_MS = 250L
        private const val DISABLED_ALPHA = 0.4f
    }
}
