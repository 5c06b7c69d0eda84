/*
 * Renders the floating turn-by-turn header for wayfinding. It shows one collapsed row with the
 * current direction, and a card that expands into a scrollable list running from "from", through
 * the route steps, to "to". Callers push live updates through setNavigationMainModel, or preview
 * updates through setStaticNavigationMainModel. Both rebuild the adapter list and refresh the
 * collapsed row, either by fading it in or, when a screen reader is on, by announcing it at a set
 * period. Taps on the arrow, vertical flings and step clicks move the view between the states in
 * ViewState. ARRIVING blocks toggling until a non-arrival direction arrives.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.extensions.isScreenReaderOn
import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.LiveDirectionType
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.R
import com.brabevel.ui.databinding.WayfindingFloatingHeaderBinding
import com.brabevel.ui.map.helpers.AnimUtils.Companion.alphaAnimator
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.models.staticDrawableRes
import com.brabevel.ui.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.convertDistanceByLocale
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.extensions.getDistanceString
import com.brabevel.ui.util.extensions.drawableRes
import com.brabevel.ui.util.extensions.getStaticRouteMessage
import com.brabevel.ui.util.extensions.isSame
import com.brabevel.ui.util.extensions.toMinutes
import com.brabevel.ui.util.isRtl
import kotlin.math.abs

/**
 * The view listens for gestures itself, so flings anywhere over the header, including over its
 * child list, can expand or collapse it.
 */
internal class FloatingWayfindingHeaderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr),
    GestureDetector.OnGestureListener {

    /**
     * A caller-set value for the accent-colour switch; while null, the getter reads the global
     * user-interface configuration instead.
     */
    private var navigationHeaderThemeAccentColorOverride: Boolean? = null

    /**
     * Without an override, the result follows shouldUseThemeColorForNavigationHeader. If the
     * configuration chain is missing, the let yields null, null == true is false, and .not() makes
     * the result true, so accent colouring is on by default.
     */
    var isNavigationHeaderThemeAccentColorEnabled: Boolean
        get() = navigationHeaderThemeAccentColorOverride ?: (Pointr.getPointr()
            ?.configurationManager
            ?.globalConfiguration
            ?.userInterfaceConfiguration
            ?.let { !it.shouldUseThemeColorForNavigationHeader } == true)
            .not()

        set(value) {
            navigationHeaderThemeAccentColorOverride = value
        }

    /**
     * Last live direction drawn or announced; isSame against it decides between a full redraw and
     * a distance-only refresh.
     */
    private var currentLiveDirection: LiveDirection? = null

    /**
     * Static counterpart of currentLiveDirection, compared the same way by
     * setStaticNavigationMainModel.
     */
    private var currentStaticRouteDirection: RouteDirection? = null

    /**
     * Stamp of the last completed live update, used by the one-second throttle; 0 lets the next
     * update through at once.
     */
    private var headerLastUpdateTime = 0L

    private var isExpanded = false

    private var maxExpandedHeight: Int? = null

    private var routeSummaryViewModel: RouteSummaryViewModel? = null

    /**
     * Mirror of the list last submitted to the adapter; it is cleared on attach and on reset.
     */
    private var lastItemsList = emptyList<PTRDirectionItemViewModel>()

    private var viewState = ViewState.CURRENT_DIRECTION

    private val gestureDetector: GestureDetector

    /**
     * The colours are read from the getters once, at construction; updateTheme pushes fresh values
     * later.
     */
    internal val directionsAdapter = DirectionsAdapter(
        textColor = textColor,
        liveDirectionTextColor = liveDirectionTextColor,
        liveDirectionSubTextColor = liveDirectionSubTextColor
    )

    /**
     * Period between repeated screen-reader announcements, taken from configuration and truncated
     * to whole seconds, defaulting to 10.
     */
    private val accessibilityAnnouncePeriodInSeconds: Int
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.accessibilityAnnouncePeriod?.toInt()
            ?: 10

    /**
     * Starting at Long.MAX_VALUE makes now minus lastMessageTime negative, so the
     * repeat-announcement checks stay false until a direction has been drawn once.
     */
    private var lastMessageTime = Long.MAX_VALUE

    /**
     * Each colour getter picks a theme shade from the accent switch, so its value can change
     * whenever the override or configuration changes.
     */
    private val backgroundColor: Int
        @ColorInt get() = if (isNavigationHeaderThemeAccentColorEnabled) PTRMapWidgetFragment.theme.themeColor.v500 else PTRMapWidgetFragment.theme.backgroundColor.v1000

    private val liveDirectionSubTextColor: Int
        @ColorInt get() = if (isNavigationHeaderThemeAccentColorEnabled) PTRMapWidgetFragment.theme.foregroundColor.v0 else PTRMapWidgetFragment.theme.foregroundColor.v1000

    private val liveDirectionTextColor: Int
        @ColorInt get() = if (isNavigationHeaderThemeAccentColorEnabled) PTRMapWidgetFragment.theme.themeColor.v0 else PTRMapWidgetFragment.theme.themeColor.v800

    private val textColor: Int
        @ColorInt get() = if (isNavigationHeaderThemeAccentColorEnabled) PTRMapWidgetFragment.theme.foregroundColor.v0 else PTRMapWidgetFragment.theme.foregroundColor.v1000

    private var wayfindingHeaderViewBinding: WayfindingFloatingHeaderBinding? = null

    /**
     * Throws if read while the backing binding is null; it is assigned in init.
     */
    val binding get() = wayfindingHeaderViewBinding!!

    init {
        // Inflating with this as parent attaches the layout's views directly under this
        // ConstraintLayout.
        wayfindingHeaderViewBinding = WayfindingFloatingHeaderBinding.inflate(LayoutInflater.from(context), this)
        gestureDetector = GestureDetector(context, this)
        binding.apply {
            arrowDown.apply {
                imageTintList = ColorStateList.valueOf(textColor)
                setOnClickListener {
                    toggleViewState()
                }
            }

            directionRv.apply {
                // Removing the item animator stops change animations from flickering when the list
                // is resubmitted, which happens on every update.
                itemAnimator = null
                adapter = directionsAdapter
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes any touch that reaches the header itself, so it does not fall
        // through to the map below.
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event is fed to the detector before normal dispatch, so flings starting over the
        // RecyclerView are also seen here.
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lastItemsList = emptyList()
    }

    // region Gesture Listeners

    override fun onDown(e: MotionEvent): Boolean {
        // Returning true from onDown lets the detector keep tracking the gesture so that onFling
        // can fire.
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // The detector may supply no start event; without it no direction can be computed, so the
        // fling is ignored.
        val event1 = e1 ?: return false
        val diffY = e2.y - event1.y
        val diffX = e2.x - event1.x

        // Only vertically dominant flings count. For example, diffY = -120 and diffX = 30 is an
        // upward fling. It collapses the card only when the list cannot scroll further down, so an
        // upward fling can still scroll a long list first.
        return if (abs(diffY) > abs(diffX)) {
            when {
                diffY > 0 -> handleSwipeDown()
                !binding.directionRv.canScrollVertically(1) -> handleSwipeUp()
            }
            true
        } else false
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = false

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    // endregion

    fun onDestinationReached(liveDirection: LiveDirection) {
        // The state is reset before the header is hidden, and didArrive = true makes setDirections
        // clear the texts. The call is still subject to the one-second throttle in
        // setNavigationMainModel.
        viewState = ViewState.CURRENT_DIRECTION
        setViewVisible(false)
        setNavigationMainModel(true, liveDirection, null)
    }

    fun dismiss() {
        // Hides the view first, then resets expansion and state so the next show starts collapsed;
        // clearing currentLiveDirection forces the next live update to redraw fully.
        dismissInstant()
        setExpanded(false)
        viewState = ViewState.CURRENT_DIRECTION
        currentLiveDirection = null
    }

    fun dismissInstant() {
        // Only hides the view; state, expansion and cached directions are kept.
        visibility = GONE
    }

    fun show() {
        setExpanded(false)
        viewState = ViewState.CURRENT_DIRECTION
        binding.arrowDown.visibility = VISIBLE
        binding.arrowDown.rotation = 0f
        // The card colour is applied here, so a theme change shows on the background only after
        // the next show.
        binding.wayfindingHeaderContainer.setCardBackgroundColor(backgroundColor)
        visibility = VISIBLE
    }

    fun removeItemClickListener() {
        directionsAdapter.listener = null
    }

    fun setItemClickListener(listener: DirectionsAdapter.DirectionsClickListener) {
        // The caller's listener is wrapped, so any step click also toggles the view state,
        // normally collapsing the expanded list.
        directionsAdapter.listener = object : DirectionsAdapter.DirectionsClickListener {
            override fun onDirectionStepClicked(stepIndex: Int) {
                toggleViewState()
                // In the live list the from point and live item sit at positions 0 and 1, so the
                // index is shifted down by two before being passed on.
                listener.onDirectionStepClicked(stepIndex - 2)
            }
        }
    }

    /**
     * Swaps the expanded and collapsed containers and turns the arrow to match; it does not change
     * viewState, so callers set that separately.
     */
    private fun setExpanded(value: Boolean) {
        isExpanded = value
        if (value) {
            binding.expandedDirections.setViewVisible(true)
            binding.collapsedDirections.setViewVisible(false)
            binding.arrowDown.rotation = 180f
        } else {
            binding.expandedDirections.setViewVisible(false)
            binding.collapsedDirections.setViewVisible(true)
            binding.arrowDown.rotation = 0f
        }
    }

    private fun toggleCard() {
        setExpanded(!isExpanded)
    }

    private fun handleSwipeDown() {
        // A downward fling only expands from the collapsed state; it is ignored in ALL_DIRECTIONS
        // and, through toggleViewState, in ARRIVING.
        if (viewState == ViewState.CURRENT_DIRECTION) {
            toggleViewState()
        }
    }

    private fun handleSwipeUp() {
        if (viewState == ViewState.ALL_DIRECTIONS) {
            toggleViewState()
        }
    }

    fun setMaxExpandedHeight(maxHeight: Int) {
        // A zero or negative height stores a 500 dp default for later expansions, while the list
        // cap is set right away from the argument as given.
        maxExpandedHeight = maxHeight.takeIf { it > 0 } ?: 500.dpToPx()
        setMaxHeaderHeight(maxHeight)
    }

    private fun setMaxHeaderHeight(theHeight: Int) {
        // When the cap is no larger than the collapsed row, the list is scrolled to the top so its
        // first item is the one left visible.
        if (theHeight <= binding.collapsedDirections.height) {
            binding.directionRv.scrollToPosition(0)
        }
        (binding.directionRv.layoutParams as ConstraintLayout.LayoutParams).apply {
            matchConstraintMaxHeight = theHeight
        }.also {
            // The params are assigned back so the view is laid out again with the new maximum
            // height.
            binding.directionRv.layoutParams = it
        }
    }

    private fun updateViewForState(state: ViewState) {
        // A 300 ms ChangeBounds transition is started before the visibility and height changes
        // below, so they animate as one step.
        val transition = ChangeBounds().apply {
            duration = 300
        }
        TransitionManager.beginDelayedTransition(binding.expandedDirections, transition)
        when (state) {
            ViewState.ALL_DIRECTIONS -> {
                binding.apply {
                    setMaxHeaderHeight(maxExpandedHeight ?: 500.dpToPx())
                    expandedDirections.visibility = VISIBLE
                    collapsedDirections.visibility = GONE
                    arrowDown.visibility = VISIBLE
                    arrowDown.rotation = 180f
                }
            }
            // Arrival hides the arrow and the expanded list, leaving only the collapsed row.
            ViewState.ARRIVING -> {
                binding.apply {
                    expandedDirections.visibility = GONE
                    collapsedDirections.visibility = VISIBLE
                    arrowDown.visibility = GONE
                }
            }
            ViewState.CURRENT_DIRECTION -> {
                // The scroll is posted so it runs after the layout pass caused by the height
                // change below.
                binding.directionRv.post {
                    (binding.directionRv.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(0, 0)
                }
                binding.apply {
                    setMaxHeaderHeight(collapsedDirections.height)
                    // INVISIBLE keeps the expanded container in the layout while hidden, unlike
                    // ARRIVING, which uses GONE.
                    expandedDirections.visibility = INVISIBLE
                    collapsedDirections.visibility = VISIBLE
                    arrowDown.visibility = VISIBLE
                    arrowDown.rotation = 0f
                }
            }
        }
    }

    private fun toggleViewState() {
        // ARRIVING is left only through setNavigationMainModel, so taps and flings cannot toggle
        // the view during arrival.
        if (viewState == ViewState.ARRIVING) return
        viewState = if (viewState == ViewState.CURRENT_DIRECTION) ViewState.ALL_DIRECTIONS else ViewState.CURRENT_DIRECTION
        updateViewForState(viewState)
    }

    fun setStaticNavigationMainModel(routeIndex: Int, route: Route?) {
        route ?: return
        val staticDirections = route.staticDirections ?: return

        // The direction shown is one past routeIndex, clamped to the route's directions. For
        // example, routeIndex -1 gives 0, and routeIndex 9 with 5 directions gives 4. An empty
        // directions list gives -1, which getOrNull turns into an early return.
        val staticRouteDirectionIndex = (routeIndex + 1)
            .coerceAtLeast(0)
            .coerceAtMost(route.directions.size - 1)

        val routeDirection = staticDirections.getOrNull(staticRouteDirectionIndex) ?: return

        routeSummaryViewModel = RouteSummaryViewModel(
            route = route,
            positionAware = route.destination,
            context = context,
            currentRouteDirection = routeDirection
        )

        // A null view model yields an empty list, which takes the empty branch below.
        val computedSteps = routeSummaryViewModel?.steps ?: emptyList()

        val stepItems = computedSteps
            .map { step ->
                if (step.isCurrentStep) {
                    // The step flagged as current is replaced by a main-direction item built from
                    // routeDirection, with its integer duration and distance widened to Double.
                    PTRDirectionItemViewModel.MainDirectionModel(
                        drawableRes = routeDirection.staticDrawableRes,
                        message = routeDirection.getStaticRouteMessage(context),
                        timeInSeconds = routeDirection.durationInSeconds + 0.0,
                        distanceInMeters = routeDirection.distanceInMeters + 0.0,
                        distanceString = getDistanceForStaticRoute(routeDirection),
                        shouldShowDistance = true
                    )
                } else PTRDirectionItemViewModel.RouteDirectionModel(step, false)
            }.toMutableList()
        var finalDirectionItems = mutableListOf<PTRDirectionItemViewModel>()

        // A non-empty list is framed as from point, then steps, then destination name, with an
        // empty name when the destination is not a PTRFeature.
        if (stepItems.isNotEmpty()) {
            val fromPoint = PTRDirectionItemViewModel.Points(
                context.getString(R.string.ptr_from),
                message = context.getString(R.string.ptr_current_location)
            )
            val toPoint = PTRDirectionItemViewModel.Points(
                context.getString(R.string.ptr_to),
                message = (route.destination as? PTRFeature)?.name ?: ""
            )
            finalDirectionItems.also {
                it.add(fromPoint)
                it.addAll(stepItems)
                it.add(toPoint)
            }
            directionsAdapter.submitList(finalDirectionItems)
            lastItemsList = finalDirectionItems
        } else {
            // With no steps there is nothing to expand, so the card is collapsed and the arrow
            // hidden.
            setExpanded(false)
            binding.arrowDown.visibility = GONE
            lastItemsList = emptyList()
            directionsAdapter.submitList(emptyList())
        }

        if (!context.isScreenReaderOn()) {
            // Without a screen reader, the collapsed row fades to full opacity over 200 ms and is
            // redrawn when the animation ends; the cached direction is updated immediately.
            alphaAnimator(
                binding.collapsedDirections,
                alpha = 1f,
                duration = 200L
            ).setStartDelay(0).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setStaticDirections(routeDirection)
                }
            }).start()
            currentStaticRouteDirection = routeDirection
        } else {
            // With a screen reader on, a repeat of the same direction is handled only once the
            // announce period has passed. For a period of 10, that means more than 10000 ms since
            // the last message.
            if (currentStaticRouteDirection?.isSame(routeDirection) == true) {
                if (System.currentTimeMillis() - lastMessageTime > accessibilityAnnouncePeriodInSeconds * 1000) {
                    // An unchanged distance is re-announced as message plus distance; a changed
                    // one is redrawn, which also resets lastMessageTime.
                    if (currentStaticRouteDirection?.distanceInMeters == routeDirection.distanceInMeters) {
                        val distanceString = routeDirection.getDistanceString(context)
                        binding.collapsedDirections.announceForAccessibility("${routeDirection.message} $distanceString")
                    } else setStaticDirections(routeDirection)
                    lastMessageTime = System.currentTimeMillis()
                    currentStaticRouteDirection = routeDirection
                }
            } else {
                // A new direction is drawn at once, and the timer restarts so the next repeat
                // waits a full period.
                setStaticDirections(routeDirection)
                lastMessageTime = System.currentTimeMillis()
                currentStaticRouteDirection = routeDirection
            }
        }
    }

    fun setNavigationMainModel(
        didArrive: Boolean,
        liveDirection: LiveDirection,
        routeSession: RouteSession?
    ) {
        // Header updates are throttled to at most one per second
        if (System.currentTimeMillis() - headerLastUpdateTime < 1000) return

        // Only the two arriving message types lock the header into ARRIVING.
        val shouldUpdateUiControl =
            liveDirection.messageType == DirectionMessageType.ArrivingAtDestinationWithName
                    || liveDirection.messageType == DirectionMessageType.ArrivingAtDestination

        if (!shouldUpdateUiControl) {
            // Any other message releases an earlier ARRIVING lock, showing the arrow collapsed;
            // the card stays as it is until the user toggles it.
            if (viewState == ViewState.ARRIVING) {
                viewState = ViewState.CURRENT_DIRECTION
                binding.arrowDown.apply {
                    visibility = VISIBLE
                    rotation = 0f
                }
            }
        } else {
            setExpanded(false)
            viewState = ViewState.ARRIVING
            binding.arrowDown.visibility = GONE
        }

        // Without a session or current route the view model is null, and the list below holds only
        // the live item.
        routeSummaryViewModel = routeSession?.currentRoute?.let { route ->
            RouteSummaryViewModel(route, route.destination, context)
        }

        val computedSteps = routeSummaryViewModel?.steps ?: emptyList()

        // One minute or less is shown as "less than 1 min" with the distance in brackets; longer
        // times use the plural time-and-distance string.
        val liveSummary = if (liveDirection.time.toMinutes() <= 1) {
            context.getString(R.string.less_than_1_min) +
                    " (${convertDistanceByLocale(liveDirection, context)})"
        } else {
            context.resources.getQuantityString(
                R.plurals.ptr_header_time_distance,
                liveDirection.time.toMinutes(),
                liveDirection.time.toMinutes(),
                convertDistanceByLocale(liveDirection, context)
            )
        }

        val stepItems = ArrayList<PTRDirectionItemViewModel>()
        val liveItem = PTRDirectionItemViewModel.MainDirectionModel(
            liveDirection.drawableRes,
            liveDirection.message,
            liveDirection.time,
            liveDirection.distance,
            liveSummary,
            liveDirection.shouldDisplayDistance
        )
        stepItems += computedSteps.map { step -> PTRDirectionItemViewModel.RouteDirectionModel(step, false) }
        // The first computed step is always dropped; for non-straight directions the last is
        // dropped too. For steps A, B, C, D, Straight leaves B, C, D, and any other type leaves B,
        // C.
        val stepItemsToShow = if (liveDirection.type == LiveDirectionType.Straight)
            stepItems.drop(1)
        else
            stepItems.dropLast(1).drop(1)
        var finalDirectionItems = mutableListOf<PTRDirectionItemViewModel>()
        finalDirectionItems.add(liveItem)
        finalDirectionItems.addAll(stepItemsToShow)

        if (finalDirectionItems.isNotEmpty()) {
            val fromPoint = PTRDirectionItemViewModel.Points(
                context.getString(R.string.ptr_from),
                context.getString(R.string.ptr_current_location)
            )

            val toPoint = PTRDirectionItemViewModel.Points(
                context.getString(R.string.ptr_to),
                routeSession?.destinationFeature?.name ?: ""
            )

            // The list is copied before the from point is inserted at 0 and the to point appended,
            // giving from, live, steps, to.
            finalDirectionItems = finalDirectionItems.toMutableList().also {
                it.add(0, fromPoint)
                it.add(toPoint)
            }
            directionsAdapter.submitList(finalDirectionItems)
            lastItemsList = finalDirectionItems
        } else {
            setExpanded(false)
            binding.arrowDown.visibility = GONE
            lastItemsList = emptyList()
            directionsAdapter.submitList(emptyList())
        }

        // The throttle stamp is taken only after the list has been rebuilt, so a skipped call
        // changes nothing.
        headerLastUpdateTime = System.currentTimeMillis()

        if (!context.isScreenReaderOn()) {
            // For the same direction only the distance line is refreshed. Here the threshold is
            // more than 0 minutes, so exactly 1 minute uses the plural string, unlike liveSummary
            // above.
            if (currentLiveDirection?.isSame(liveDirection) == true) {
                binding.distanceToNextNode.apply {
                    setViewVisible(liveDirection.shouldDisplayDistance)
                    if (liveDirection.shouldDisplayDistance) {
                        text = if (liveDirection.time.toMinutes() > 0)
                            resources.getQuantityString(
                                R.plurals.ptr_header_time_distance,
                                liveDirection.time.toMinutes(),
                                liveDirection.time.toMinutes(),
                                convertDistanceByLocale(liveDirection, context)
                            )
                        else
                            resources.getString(R.string.less_than_1_min) +
                                    " (${convertDistanceByLocale(liveDirection, context)})"
                    }

                }
            } else {
                // A new direction fades the collapsed row in and redraws it in setDirections when
                // the animation ends.
                alphaAnimator(
                    binding.collapsedDirections,
                    alpha = 1f,
                    duration = 200L
                ).setStartDelay(0)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            setDirections(liveDirection, didArrive)
                        }
                    }).start()
            }
            currentLiveDirection = liveDirection
        } else {
            when {
                // With a screen reader on, the first direction or a changed one is redrawn at once
                // and restarts the announce timer.
                currentLiveDirection == null || currentLiveDirection?.isSame(
                    liveDirection
                ) == false -> {
                    setDirections(liveDirection, didArrive)
                    lastMessageTime = System.currentTimeMillis()
                    currentLiveDirection = liveDirection
                }
                // The same direction is repeated only after the announce period; an unchanged
                // distance is spoken, while a changed one only updates the text.
                System.currentTimeMillis() - lastMessageTime > accessibilityAnnouncePeriodInSeconds * 1000 -> {
                    if (currentLiveDirection?.distance == liveDirection.distance) {
                        val distanceString = liveDirection.getDistanceString(context)
                        binding.collapsedDirections.announceForAccessibility("${liveDirection.message} $distanceString")
                    } else {
                        binding.distanceToNextNode.apply {
                            text = if (liveDirection.time.toMinutes() > 0)
                                resources.getQuantityString(
                                    R.plurals.ptr_header_time_distance,
                                    liveDirection.time.toMinutes(),
                                    liveDirection.time.toMinutes(),
                                    convertDistanceByLocale(liveDirection, context)
                                ) else
                                resources.getString(R.string.less_than_1_min) + " (${convertDistanceByLocale(liveDirection, context)})"
                        }
                    }
                    lastMessageTime = System.currentTimeMillis()
                    currentLiveDirection = liveDirection
                }
            }
        }
    }

    fun resetWayfindingItems() {
        currentLiveDirection = null
        currentStaticRouteDirection = null
        // Zeroing both stamps lets the next update pass the throttle and the announce-period check
        // at once.
        headerLastUpdateTime = 0L
        lastMessageTime = 0L
        lastItemsList = emptyList()
        directionsAdapter.submitList(lastItemsList)
    }

    // region Static routes

    private fun getDistanceForStaticRoute(routeDirection: RouteDirection): String {
        // The destination row shows time and distance, using the first element of the
        // locale-converted distance; other rows show the plain distance string.
        return if (routeDirection.messageType == DirectionMessageType.Destination) {
            val minutes = routeDirection.durationInSeconds.toMinutes()
            if (minutes <= 1)
                context.getString(R.string.less_than_1_min) +
                        " (${convertDistanceByLocale(routeDirection, context).first})"
            else context.resources.getQuantityString(
                R.plurals.ptr_header_time_distance,
                minutes,
                minutes,
                convertDistanceByLocale(routeDirection, context).first
            )
        } else routeDirection.getDistanceString(context)
    }

    /**
     * Draws a static direction into the collapsed row, always showing the distance line, then
     * restarts the announce timer.
     */
    private fun setStaticDirections(routeDirection: RouteDirection) {
        PTRMapWidgetFragment.theme
        binding.apply {
            directionIcon.apply {
                setImageResource(routeDirection.staticDrawableRes)
                imageTintList = ColorStateList.valueOf(textColor)
            }
            directionMessage.apply {
                text = routeDirection.getStaticRouteMessage(context)
                setTextColor(textColor)
            }
            distanceToNextNode.apply {
                setTextColor(textColor)
                setViewVisible(true)
                text = getDistanceForStaticRoute(routeDirection)
            }
        }
        lastMessageTime = System.currentTimeMillis()
    }

    // endregion

    // region Helpers

    private fun setDirections(liveDirection: LiveDirection, didArrive: Boolean) {
        PTRMapWidgetFragment.theme

        binding.apply {
            directionIcon.apply {
                setImageResource(liveDirection.drawableRes)
                imageTintList = ColorStateList.valueOf(textColor)
            }
            directionMessage.apply {
                text = liveDirection.message
                setTextColor(textColor)
            }

            distanceToNextNode.setTextColor(textColor)

            // On arrival the texts are cleared, the card collapsed and the whole header hidden;
            // otherwise the distance line follows shouldDisplayDistance.
            if (didArrive) {
                setExpanded(false)
                binding.directionMessage.text = ""
                binding.distanceToNextNode.text = ""
                // Inside binding.apply this resolves to the header view's own visibility, because
                // the binding has no such property.
                visibility = GONE
            } else {
                binding.distanceToNextNode.apply {
                    setViewVisible(liveDirection.shouldDisplayDistance)
                    if (liveDirection.shouldDisplayDistance)
                        text = liveDirection.getDistanceString(context)
                }
            }
        }

        // Every redraw restarts the announce timer, so repeat announcements count from the last
        // visible change.
        lastMessageTime = System.currentTimeMillis()
    }

    fun updateAccordingToLocale() {
        binding
        // Sets the layout direction from the context's RTL flag, then lets the adapter update its
        // own rows.
        layoutDirection = if (context.isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
        directionsAdapter.updateAccordingToLocale()
    }

    fun updateTheme() {
        // Only the adapter's colours are refreshed here; the collapsed row takes new colours on
        // its next redraw, and the card background on the next show.
        directionsAdapter.setColors(
            newTextColor = textColor,
            newLiveTextColor = liveDirectionTextColor,
            newLiveSubTextColor = liveDirectionSubTextColor
        )
    }

    /**
     * ARRIVING blocks toggleViewState; CURRENT_DIRECTION and ALL_DIRECTIONS are the collapsed and
     * expanded states it switches between.
     */
    enum class ViewState {
        CURRENT_DIRECTION,
        ALL_DIRECTIONS,
        ARRIVING
    }

    // endregion
}
