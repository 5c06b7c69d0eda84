package com.brabevel.ui.map.views.poi

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PTRPoiDaySchedule
import com.brabevel.core.poi.models.PTRPoiOpenState
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiButton
import com.brabevel.core.poi.models.PoiDetailViewEvent
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.formatWithDifferentColors
import com.brabevel.core.util.extensions.isScreenReaderOn
import com.brabevel.core.util.extensions.toHexColor
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PoiDetailLayoutBinding
import com.brabevel.ui.map.helpers.extensions.invisible
import com.brabevel.ui.map.helpers.extensions.setFont
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.models.BottomSheet
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.PTRLoader
import com.brabevel.ui.map.views.helper_views.PoiReviewModel
import com.brabevel.ui.map.views.helper_views.PoiReviewView
import com.brabevel.ui.map.views.poi.adapter.PoiActionsAdapter
import com.brabevel.ui.map.views.poi.adapter.PoiDetailImagesAdapter
import com.brabevel.ui.map.views.poi.adapter.PoiDetailTagsAdapter
import com.brabevel.ui.map.views.poi.adapter.PoiOpeningTimesAdapter
import com.brabevel.ui.map.views.poi.adapter.PoiOpeningTimesItem
import com.brabevel.ui.map.views.poi.adapter.SpacesItemDecoration
import com.brabevel.ui.map.workers.LocationWorker
import com.brabevel.ui.map.workers.MapDataWorker
import com.brabevel.ui.util.BottomSheetView
import com.brabevel.ui.util.NamedTimeUnit
import com.brabevel.ui.util.NoScrollLinearLayoutManager
import com.brabevel.ui.util.checkStatusOfPoi
import com.brabevel.ui.util.convertDistanceByLocale
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.getDayNameFromKey
import com.brabevel.ui.util.getStringFromTimeSchedule
import com.brabevel.ui.util.handleRouteCalculation
import com.brabevel.ui.util.isBothMidnight
import com.brabevel.ui.util.isRtl
import com.brabevel.ui.util.routeCalculationJob
import com.brabevel.ui.util.extensions.animateColorChange
import com.brabevel.ui.util.extensions.fromHtml
import com.brabevel.ui.util.flexbox.FlexboxLayoutManager
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Component for showing the details of an indoor Point of Interest (POI)
 */
internal class PoiDetailsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr), BottomSheetView {
    override lateinit var bottomSheet: BottomSheet

    internal var route: Route? = null
    var poiDetailsModel: PoiDetailsModel? = null
    private var isLoadingPathDistance: Boolean = false

    /**
     * The field is always stored, but the UI is updated only once the binding exists, and via
     * post. The else branch only hides buttons; a later config never makes them visible again.
     */
    var widgetConfig = PTRMapWidgetConfiguration.defaultConfiguration()
        set(value) {
            field = value
            val currentBinding = binding ?: return
            currentBinding.root.post {
                when {
                    value.isRouteSummaryEnabled -> {
                        currentBinding.poiDetailButtonText.text = context.getString(R.string.Directions)
                    }

                    value.isWayfindingEnabled -> {
                        currentBinding.poiDetailButtonText.text =
                            context.getString(R.string.take_me_there)
                    }

                    else -> {
                        currentBinding.takeMeThereBtn.invisible()
                        currentBinding.accessibilityBtn.invisible()
                    }
                }
            }
        }

    private val bottomSheetExtraMarginInDp = 28

    private var origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown

    internal var locationWorker: WeakReference<LocationWorker>? = null
    internal var mapDataWorker: WeakReference<MapDataWorker>? = null

    internal val imageList = ArrayList<String>()

    private val poiImagesAdapter: PoiDetailImagesAdapter =
        PoiDetailImagesAdapter(imageList, PoiImagesListener(context, this))

    private val poiTagsAdapter: PoiDetailTagsAdapter = PoiDetailTagsAdapter()
    private val poiActionsAdapter: PoiActionsAdapter = PoiActionsAdapter()
    private val poiOpeningTimesAdapter: PoiOpeningTimesAdapter = PoiOpeningTimesAdapter()

    internal val maxDescriptionLines = 4

    var dp = 1f

    /**
     * Shared by all notify* methods. A cached pool grows threads on demand for these short tasks.
     */
    private val listenerNotifierThread: ExecutorService =
        Executors.newCachedThreadPool()

    private val executor = PointrExecutor(PoiDetailsView::class.java.name)

    private var _binding: PoiDetailLayoutBinding? = null

    private val binding: PoiDetailLayoutBinding? get() = _binding

    private var priceText: TextView

    private var distanceLoaderView: PTRLoader
    private var durationLoaderView: PTRLoader

    init {
        _binding = PoiDetailLayoutBinding.inflate(LayoutInflater.from(context), this, true)
        val binding = this.binding!!
        updateTheme()

        // With a screen reader on, tapping the view expands the sheet.
        this.setOnClickListener {
            if (context.isScreenReaderOn()) {
                Plog.v("Screen reader on")
                bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        binding.accessibilityBtn.setOnClickListener {
            handleAccessibilityClick()
        }

        binding.openingHoursClickerView.setOnClickListener {
            toggleVisibilityOfOpeningTimesDetailView()
        }

        binding.dismissBtn.setOnClickListener {
            notifyRichPoiDetailEvent(PoiDetailViewEvent.Dismiss)
            // Dismiss drops the route, so the next tap on the main button starts from the event
            // path again.
            route = null
        }

        binding.takeMeThereBtn.setOnClickListener {
            Plog.v("`Take me there`|`Get Directions` button clicked")
            val currentCalculatedPosition =
                Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
            // An existing route is reused only when the current position is INDOOR. Any other
            // position type, or no position, goes through the event path so the route can be
            // calculated again. isForNavigation is true exactly when route summary is disabled.
            if (route != null && currentCalculatedPosition?.type == CalculatedPosition.PositionType.INDOOR) {
                Plog.v("There is already a route available: Position type: ${currentCalculatedPosition.type}")
                notifyOnPoiDetailCalculationFinished(!widgetConfig.isRouteSummaryEnabled)
            } else {
                Plog.v("Route needs to be calculated")
                when {
                    widgetConfig.isRouteSummaryEnabled -> {
                        Plog.v("`Get Directions` button clicked")
                        notifyRichPoiDetailEvent(PoiDetailViewEvent.Directions)
                    }

                    else -> {
                        Plog.v("`Take me there` button clicked")
                        notifyRichPoiDetailEvent(PoiDetailViewEvent.Navigate)
                    }
                }
            }
        }

        poiActionsAdapter.listener = object : PoiActionsAdapter.PoiActionsAdapterListener {
            override fun onButtonSelected(button: PoiButton) {
                notifyPoiDetailButtonEvent(button)
            }
        }

        binding.openingHoursListView.adapter = poiOpeningTimesAdapter
        binding.poiDetailsTags.adapter = poiTagsAdapter
        // Tags wrap onto at most 2 lines.
        binding.poiDetailsTags.layoutManager =
            FlexboxLayoutManager(context, 0).apply { maxLines = 2 }
        binding.poiDetailImages.adapter = poiImagesAdapter
        binding.poiDetailActionsList.adapter = poiActionsAdapter
        // Actions are laid out two per row.
        binding.poiDetailActionsList.layoutManager = GridLayoutManager(context, 2)
        binding.poiDetailActionsList.addItemDecoration(SpacesItemDecoration())

        // This single TextView is reused for the price of every model.
        priceText = TextView(context, null)
        setTextViewStyle(priceText)

        distanceLoaderView = PTRLoader(context)
        durationLoaderView = PTRLoader(context)

        distanceLoaderView.strokeWidthArc = 6f
        distanceLoaderView.strokeWidthCircle = 4f
        durationLoaderView.strokeWidthCircle = 4f
        durationLoaderView.strokeWidthArc = 6f

        // Density is read after construction work that does not need it; dp stays 1 until here.
        dp = context.resources.displayMetrics.density

        // Uses the default config at construction; later changes go through the widgetConfig
        // setter.
        when {
            widgetConfig.isRouteSummaryEnabled -> {
                binding.poiDetailButtonText.text = context.getString(R.string.Directions)
            }

            widgetConfig.isWayfindingEnabled -> {
                binding.poiDetailButtonText.text = context.getString(R.string.take_me_there)
            }

            else -> {
                binding.takeMeThereBtn.invisible()
                binding.accessibilityBtn.invisible()
            }
        }
        // Called last, once the binding, adapters and button text are ready.
        initBottomSheet(
            this,
            false,
            peekHeightView = binding.peekHeightView,
            contentView = this.binding!!.poiDetailsViewContainer
        )
    }

    override fun applyInsetsToView(insets: Insets?) {
        super.applyInsetsToView(insets)
        // The insets passed in take priority. Otherwise the navigation bar insets of the root
        // window are used, and with neither, the peek height is left as it is.
        val rootWindowInsets = ViewCompat.getRootWindowInsets(binding!!.root)
        val resolvedInsets = insets ?: rootWindowInsets?.getInsets(
            WindowInsetsCompat.Type.navigationBars())
        ?: return
        binding?.arrangePeekHeightView(resolvedInsets.bottom)
    }

    private fun PoiDetailLayoutBinding.arrangePeekHeightView(bottomInset: Int) {
        // Each call registers a new global layout listener carrying this bottom inset.
        peekHeightView.viewTreeObserver.addOnGlobalLayoutListener(
            ArrangePeekHeightListener(
                this@arrangePeekHeightView, this@PoiDetailsView, bottomInset
            )
        )
    }

    /**
     * Posted so the transition starts on the UI thread. The 500 ms transition is rooted at the
     * button, so it animates the rule changes made inside it.
     */
    private fun changePoiAccessibilityWithAnimation(isAccessiblePath: Boolean) {
        binding?.run {
            takeMeThereBtn.post {
                val transition = AutoTransition()
                transition.duration = 500
                TransitionManager.beginDelayedTransition(takeMeThereBtn, transition)
                changeLayoutAccordingToAccessibility(isAccessiblePath)
            }
        }
    }

    private fun changeLayoutAccordingToAccessibility(
        isAccessiblePath: Boolean,
        shouldAnimate: Boolean = true,
    ) {
        // Layout params and colors must change on the UI thread, so calls from other threads
        // re-post themselves with the same arguments.
        if (!PointrExecutor.isUiThread()) {
            binding?.root?.post { changeLayoutAccordingToAccessibility(isAccessiblePath, shouldAnimate) }
            return
        }
        binding?.let {
            (it.takeMeThereBtn.layoutParams as RelativeLayout.LayoutParams).also { layoutParams ->
                if (isAccessiblePath) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.removeRule(RelativeLayout.START_OF)
                } else {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParams.addRule(RelativeLayout.START_OF, it.accessibilityBtn.id)
                }
            }

            val params =
                it.routeToPoiLoader.layoutParams as RelativeLayout.LayoutParams
            val theme = PTRMapWidgetFragment.theme
            if (isAccessiblePath) {
                fun applyMargin() {
                    params.marginEnd =
                        it.accessibilityBtn.width + dpToPx(8)
                    it.routeToPoiLoader.layoutParams = params
                }
                // A width of 0 means the button has not been measured yet, so the margin waits for
                // a post. Example: a 120px button at density 2 gives 120 + 16 = 136px of end
                // margin.
                if (it.accessibilityBtn.width == 0) {
                    it.accessibilityBtn.post {
                        applyMargin()
                    }
                } else {
                    applyMargin()
                }

            } else {
                params.setMarginEnd(dpToPx(16))
                it.routeToPoiLoader.layoutParams = params
            }

            // resetToDefaultState passes false so a newly shown model gets its colors at once,
            // with no animation from the previous state.
            if (shouldAnimate) {
                it.accessibilityIndicatorText.animateColorChange(
                    if (isAccessiblePath) theme.foregroundColor.v0 else theme.foregroundColor.v500
                )
                it.accessibilityIndicatorImg.animateColorChange(
                    if (isAccessiblePath) theme.foregroundColor.v500 else theme.foregroundColor.v0,
                    if (isAccessiblePath) theme.foregroundColor.v0 else theme.foregroundColor.v500
                )
            } else {
                val colorInt =
                    if (isAccessiblePath) theme.foregroundColor.v0 else theme.foregroundColor.v500

                it.accessibilityIndicatorText.setTextColor(colorInt)
                it.accessibilityIndicatorImg.setColorFilter(colorInt)
            }

            it.accessibilityIndicatorText.text = context.getString(
                if (isAccessiblePath) R.string.on
                else R.string.off
            )
            it.takeMeThereBtn.requestLayout()
            it.poiDetailButtonText.requestLayout()
        }
    }

    private fun checkPathUpdate(
        poiDetailsModel: PoiDetailsModel,
        mapWidgetFragment: PTRMapWidgetFragment?,
        onComplete: (String?) -> Unit = {},
    ) {
        // The cached route is dropped before recalculating, so a tap on the main button during the
        // calculation cannot reuse the previous route.
        route = null
        // Without a fragment scope, this returns early and onComplete gets the error.
        if (mapWidgetFragment?.lifecycleScope == null) {
            Plog.w("handleRouteCalculation skipped: lifecycleScope is null")
            handleOnComplete(onComplete, "lifecycleScope is null")
            return
        }
        handleRouteCalculation(
            scope = mapWidgetFragment.lifecycleScope,
            positionAware = poiDetailsModel.poi,
            mapWidgetFragment = mapWidgetFragment,
            setLoadingAction = {
                setLoading(true)
            },
            onComplete = { route, time, error ->
                Plog.v("Route calculation finished. Error: $error")
                this@PoiDetailsView.route = route
                when {
                    // A full route supplies both duration and distance. When there is no route and
                    // no time, the error path runs instead.
                    route != null -> updatePathInfo(
                        route.travelTime,
                        route.walkingDistance,
                        onComplete
                    )

                    time == null -> handleOnComplete(onComplete, error)
                    else -> updatePathInfo(time, time, onComplete)
                }
            }
        )
    }

    private fun handleAccessibilityClick() {
        // Re-entry guard: a second tap while a path calculation is in flight is ignored. The flag
        // stays true until setLoadingPathDistance(false) is called.
        if (isLoadingPathDistance) {
            return
        }
        isLoadingPathDistance = true
        // The wayfinding mode is read and flipped on the background executor. isAcc is the new
        // mode, so the layout follows the value just written, not the old one.
        executor.runOnBackground {
            val currentMode =
                Pointr.getPointr()?.wayfindingManager?.currentMode == WayfindingMode.ACCESSIBLE
            val isAcc = !currentMode
            Pointr.getPointr()?.wayfindingManager?.currentMode =
                if (currentMode) WayfindingMode.NORMAL else WayfindingMode.ACCESSIBLE
            // Without a model, the mode is still toggled, but the layout and route are left
            // untouched.
            poiDetailsModel?.let { poiDetailsModel ->
                changePoiAccessibilityWithAnimation(isAcc)

                val onComplete = CheckPathOnComplete(this@PoiDetailsView)

                checkPathUpdate(
                    poiDetailsModel,
                    mapDataWorker?.get()?.mapWidget?.get(),
                    onComplete
                )
            }
        }
    }

    /**
     * Runs on the UI thread. On error, the duration line is hidden and the button text is
     * centered. onComplete runs last, with or without an error.
     */
    private fun handleOnComplete(
        onComplete: (String?) -> Unit = {},
        errorMessage: String?,
    ) {
        post {
            if (errorMessage != null) {
                binding?.apply {
                    takeMeThereDuration.visibility = View.GONE
                    poiDetailButtonText.updateLayoutParams<RelativeLayout.LayoutParams> { addRule(RelativeLayout.CENTER_VERTICAL) }
                }
            }
            onComplete(errorMessage)
        }
    }

    private fun notifyOnPoiDetailCalculationFinished(isForNavigation: Boolean) {
        // Listener notifications run on a cached thread pool, never on the UI thread. If the poi
        // or the weakly held fragment is gone, nothing is advertised.
        listenerNotifierThread.submit(Runnable {
            poiDetailsModel?.poi?.let { poi ->
                mapDataWorker?.get()?.mapWidget?.get()?.advertise(
                    OnPoiDetailCalculationFinishedListener(poi, this@PoiDetailsView, isForNavigation)
                )
            }
        })
    }

    private fun notifyPoiDetailButtonEvent(poiButton: PoiButton) {
        listenerNotifierThread.submit(Runnable {
            poiDetailsModel?.poi?.let { poi ->
                mapDataWorker?.get()?.mapWidget?.get()?.advertise(
                    OnPoiDetailButtonListener(poiButton, poi)
                )
            }
        })
    }

    private fun notifyRichPoiDetailEvent(poiDetailViewEvent: PoiDetailViewEvent) {
        listenerNotifierThread.submit(Runnable {
            poiDetailsModel?.poi?.let { poi ->
                mapDataWorker?.get()?.mapWidget?.get()?.advertise(
                    OnRichPoiDetailEventListener(poiDetailViewEvent, poi)
                )
            }
        })
    }

    override fun expand() {
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hide(onComplete: () -> Unit = {}) {
        // Any pending route calculation is cancelled so it cannot update the view after hiding.
        routeCalculationJob?.cancel()
        // Order matters: collapse first, then animate the peek height to 0. isBottomSheetVisible
        // treats a zero peek height as hidden.
        binding?.poiDetailLayout?.post {
            if (bottomSheet.isExpanded) {
                collapse()
            }

            animatePeekHeight(0, onComplete)
            origin = PTRPoiEventOrigin.Unknown
        }
    }

    override fun isBottomSheetVisible(): Boolean {
        // Before the sheet exists, the view reports not visible instead of throwing on the
        // lateinit.
        if (!::bottomSheet.isInitialized) {
            Plog.w("BottomSheet is not initialized")
            return false
        }
        return bottomSheet.behavior.peekHeight != 0
    }

    fun isLoadingPathDistance(): Boolean {
        return isLoadingPathDistance
    }

    override fun onBottomSheetInitialized() {
        bottomSheet.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Do nothing
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Plog.v("Poi details view state changed to : $newState")
                mapDataWorker?.get()?.mapWidget?.get()?.let { mapWidgetFragment ->
                    poiDetailsModel?.poi?.let { poi ->
                        if (mapWidgetFragment.poiDetailsViewModel.poiDetailsState.value.poiDetailLayoutState is PoiDetailsViewLayoutState.Hidden) {
                            Plog.v(
                                "Ignoring state change due to bottom sheet slide to $newState as we are " +
                                        "in Hidden state"
                            )
                            return
                        }
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            mapWidgetFragment.advertise(
                                OnStateExpandedListener(
                                    poi
                                )
                            )
                        }
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            mapWidgetFragment.advertise(
                                OnStateCollapsedListener(
                                    poi
                                )
                            )
                        }
                    }
                }
            }
        })
    }

    override fun onBottomSheetStateChanged(expanded: Boolean) {
        super.onBottomSheetStateChanged(expanded)
        if (expanded) {
            binding?.let {
                // The Details analytics event fires only on expansion and only when the scrollable
                // detail content is visible.
                if (it.poiNestedScrollView?.isVisible == true) {
                    poiDetailsModel?.poi?.let {
                        Pointr.getPointr()?.analyticsManager?.addPoiInteractionEvent(
                            it, PTRPoiInteractionEventAction.Details, origin
                        )
                    }
                }
            }
        }
    }

    fun setBottomButtonEnabled(isEnabled: Boolean) {
        binding?.takeMeThereBtn?.let {
            it.isEnabled = isEnabled
            if (isEnabled) {
                binding?.run {
                    poiDetailButtonText?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v0)
                }
                it.setCardBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            } else {
                it.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
                binding?.run {
                    poiDetailButtonText?.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v300)
                }
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding?.accessibilityBtn?.isEnabled = !isLoading
        binding?.routeToPoiLoader?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        // Priority: the loading text first, then Directions when route summary is enabled,
        // otherwise take me there.
        binding?.poiDetailButtonText?.text =
            if (isLoading) context.getString(R.string.calculating_route) else if (widgetConfig.isRouteSummaryEnabled) context.getString(
                R.string.Directions
            )
            else context.getString(R.string.take_me_there)
    }

    fun setLoadingPathDistance(isLoadingPathDistance: Boolean) {
        this.isLoadingPathDistance = isLoadingPathDistance
    }

    @SuppressLint("SetTextI18n")
    fun setModel(
        poiDetailsModel: PoiDetailsModel,
        origin: PTRPoiEventOrigin,
    ) {
        // Order matters: the reset comes before content is filled. The scroll view visibility is
        // computed only after every setter has set its own child visibility.
        binding?.run {
            route = null
            this@PoiDetailsView.updateTheme()
            this@PoiDetailsView.poiDetailsModel = poiDetailsModel
            this@PoiDetailsView.origin = origin
            resetToDefaultState()
            poiDetailsModel.poi.let { poi ->
                setLogo(poi.logoUrl, this)
                poiTitle.text = poi.name
                val levelName = poi.position.level?.name ?: ""
                val buildingName = poi.position.level?.building?.name ?: ""
                // The level name length and the full length mark where the color split falls.
                // Example: "L2" and "Main" give "L2 / Main", so the split is at 2 and the end is
                // 9.
                poiLocation.text = "$levelName / $buildingName".formatWithDifferentColors(
                    PTRMapWidgetFragment.theme.foregroundColor.v800,
                    PTRMapWidgetFragment.theme.foregroundColor.v600,
                    levelName.length,
                    "$levelName / $buildingName".length
                )

                setOpeningHours(poi.openHours)
                setMultiInformationView(poi)

                // The duration line stays hidden and the text centered until the new route result
                // arrives.
                executor.runOnBackground {
                    this@PoiDetailsView.post {
                        binding?.poiDetailButtonText?.updateLayoutParams<RelativeLayout.LayoutParams> { addRule(RelativeLayout.CENTER_VERTICAL) }
                        binding?.takeMeThereDuration?.visibility = View.GONE
                    }
                    val mapWidgetFragment = mapDataWorker?.get()?.mapWidget?.get()
                    checkPathUpdate(
                        poiDetailsModel,
                        mapWidgetFragment,
                        SetModelCompletion(this@PoiDetailsView)
                    )
                }

                setPoiImages(poi.imageUrls)
                setPoiTags(poi.tags)
                setPoiDescription(poi.description)
                setBottomButtons(poi.buttons)

                // The scroll content is shown only if at least one section has something to show.
                poiNestedScrollView setViewVisible (poiDetailActionsList.isVisible ||
                        poiDetailsTags.isVisible ||
                        poiDetailImages.isVisible ||
                        poiDetailDescription.isVisible ||
                        openingHours.isVisible)

                // The swipe bar mirrors the scroll content, so a sheet with nothing to expand
                // shows no bar.
                swipeBar.visibility = poiNestedScrollView.visibility

                // Recomputes the peek height for the new content after the reset set it to 0.
                applyInsetsToView()
            }
        }
    }

    fun updateTheme() {
        if (!PointrExecutor.isUiThread()) {
            binding?.root?.post { updateTheme() }
            return
        }
        binding?.run {
            val theme = PTRMapWidgetFragment.theme
            poiTitle.setTextColor(theme.foregroundColor.v900)
            dismissBtn.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            poiLocation.setTextColor(theme.foregroundColor.v800)
            takeMeThereBtn.setCardBackgroundColor(theme.themeColor.baseColor)
            poiDetailButtonText.setTextColor(theme.foregroundColor.v0)
            takeMeThereDuration.setTextColor(theme.foregroundColor.v0)
            openingHours.setTextColor(theme.foregroundColor.v800)
            poiDetailDescription.setTextColor(theme.foregroundColor.v800)
            poiDetailReadMoreView.setTextColor(theme.foregroundColor.v500)
            poiDetailsViewContainer.backgroundTintList =
                ColorStateList.valueOf(theme.backgroundColor.v1000)
            swipeBar.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v200)
        }
        updateAccordingToLocale()
    }

    private fun resetToDefaultState() {
        val currentMode =
            Pointr.getPointr()?.wayfindingManager?.currentMode == WayfindingMode.ACCESSIBLE
        changeLayoutAccordingToAccessibility(currentMode, false)
        binding?.run {
            // The description is reset to unlimited lines with read-more hidden, so the next
            // description starts from its full height.
            poiDetailDescription.maxLines = Int.MAX_VALUE
            poiDetailReadMoreView.text = context.getString(R.string.ob_read_more)
            poiDetailReadMoreView.visibility = View.GONE
            openingHoursListView.visibility = View.GONE
            routeToPoiLoader.visibility = View.INVISIBLE
            openingHoursCaret.rotationX = 0f
            // A zero peek height makes the sheet count as not visible until insets arrange it
            // again.
            bottomSheet.behavior.peekHeight = 0
            bottomSheet.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun setBottomButtons(buttons: List<PoiButton>?) {
        binding?.run {
            buttons?.let {
                poiDetailActionsList.isVisible = it.isNotEmpty()
                poiActionsAdapter.submitList(it)
            }
        }
    }

    private fun setLogo(
        poiLogoUrl: String?,
        binding: PoiDetailLayoutBinding,
    ) {
        binding.poiImage.backgroundTintList =
            ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.backgroundColor.v900
            )

        // Without a logo, the logo card is removed and the title gets no minimum height.
        if (poiLogoUrl.isNullOrEmpty()) {
            binding.poiDetailTitleContainer.post { binding.poiLogoContainerCard.visibility = View.GONE }
            setTextViewLayoutParams(false)
        } else {
            binding.poiDetailTitleContainer.post {
                binding.poiLogoContainerCard.visibility = View.VISIBLE
                binding.poiLogoImageLoader.visibility = View.VISIBLE
                binding.poiImage.visibility = View.GONE
            }

            // With a logo, the loader shows until Glide reports success or failure.
            setTextViewLayoutParams(true)

            Glide.with(context)
                .load(poiLogoUrl)
                .centerInside()
                .apply(
                    RequestOptions().override(
                        context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_width),
                        context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_height)
                    )
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean,
                    ): Boolean {
                        post {
                            binding.poiLogoImageLoader.visibility = View.GONE
                            binding.poiImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context, R.drawable.poi_failed_image
                                )
                            )
                            binding.poiImage.visibility = View.VISIBLE
                        }
                        // Returning false lets Glide go on to update the target as usual.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        post {
                            binding.poiLogoImageLoader.visibility = View.GONE
                            binding.poiImage.visibility = View.VISIBLE
                        }
                        return false
                    }
                }).into(binding.poiImage)
        }
    }

    private fun setMultiInformationView(poi: Poi) {
        binding?.run {

            // A rating counts only if it is present, not the INVALID_FLOAT marker, and has a
            // number of ratings.
            val hasReview: Boolean =
                poi.rating != null && poi.rating!!.toFloat() != PositioningTypes.INVALID_FLOAT.toFloat() && poi.numberOfRatings != null

            // A price needs a price, a max price (neither the INVALID_INTEGER marker), and a
            // non-blank sign.
            val hasPrice =
                poi.price != null && poi.price != PositioningTypes.INVALID_INTEGER && !poi.priceSign
                    .isNullOrBlank() && poi.priceMax != null && poi.priceMax != PositioningTypes.INVALID_INTEGER

            // The review is set first because its separator depends on hasPrice. Without a price,
            // the price branch also hides the rating separator.
            setVisibilityOfReviewView(hasReview, poi, hasPrice)
            setVisibilityOfPriceView(hasPrice, poi)

            // The shared row is gone only when both the price and the rating are gone.
            poiMultiInformationView.isGone = poiPrice.isGone && poiRating.isGone
        }
    }

    private fun setOpeningHours(openHours: PTRPoiDaySchedule?) {
        binding?.run {
            // All opening-hours rows are hidden when there is no schedule, an empty map, or no day
            // has any slot.
            if (openHours == null || openHours.mapOfTimeSlots.isEmpty() || openHours.mapOfTimeSlots.values.isEmpty()
                || openHours.mapOfTimeSlots.values.all { it.isEmpty() }
            ) {
                openingHours setViewVisible false
                openingHoursTag setViewVisible false
                openingHoursClickerView setViewVisible false
                openingHoursCaret setViewVisible false
            } else {
                openingHours setViewVisible true
                openingHoursTag setViewVisible true
                openingHoursClickerView setViewVisible true
                openingHoursCaret setViewVisible true

                val openingHoursItems = ArrayList<PoiOpeningTimesItem>()

                val checkStatusOfPoi = checkStatusOfPoi(openHours, context)
                val poiOpenState = checkStatusOfPoi.state
                val poiOpenInformationString = checkStatusOfPoi.statusText

                for ((key, value) in openHours.mapOfTimeSlots) {
                    val dayName = getDayNameFromKey(key, context)
                    if (value.isNotEmpty()) {
                        // Only the first slot of each day is shown.
                        val timeSlot = value[0]
                        val formattedTime = if (isBothMidnight(timeSlot)) {
                            context.getString(R.string.open_24_hours)
                        } else {
                            (getStringFromTimeSchedule(timeSlot.startTime,
                                context) + " - " + getStringFromTimeSchedule(timeSlot.endTime,
                                context) + ", ").let { formattedTime ->
                                if (formattedTime.length > 2) {
                                    formattedTime.substring(0, formattedTime.length - 2)
                                } else {
                                    formattedTime
                                }
                            }
                        }
                        openingHoursItems.add(PoiOpeningTimesItem(dayName, formattedTime))
                    } else {
                        Plog.i("No opening time information for $dayName")
                        openingHoursItems.add(
                            PoiOpeningTimesItem(dayName, context.getString(R.string.poi_closed_text))
                        )
                    }
                }

                // Open around the clock: the caret keeps its space (INVISIBLE), but the clicker is
                // removed, so the daily list cannot be toggled.
                if (poiOpenState == PTRPoiOpenState.open247) {
                    openingHoursCaret.visibility = View.INVISIBLE
                    openingHoursClickerView.visibility = View.GONE
                } else {
                    openingHoursCaret.visibility = View.VISIBLE
                    openingHoursClickerView.visibility = View.VISIBLE
                }

                openingHoursTag.setType(poiOpenState)
                openingHours.text = poiOpenInformationString
                poiOpeningTimesAdapter.submitList(openingHoursItems)
            }
        }
    }

    private fun setPoiDescription(description: String) {
        binding?.let {
            if (description.isNotEmpty()) {
                it.poiDetailDescription.visibility = View.VISIBLE
                it.poiDetailDescription.text = description
                val action = CheckAndSetupReadMore(it, this)
                // The read-more check needs a measured description. If the view already has a
                // size, the check is posted to run after the new text is laid out. If it was laid
                // out with no pending layout, the check runs now; otherwise it waits for the first
                // layout.
                if (it.poiDetailDescription.width > 0 && it.poiDetailDescription.height > 0) {
                    it.poiDetailDescription.post { action() }
                } else if (it.poiDetailDescription.isLaidOut && !it.poiDetailDescription.isLayoutRequested) {
                    action()
                } else {
                    it.poiDetailDescription.doOnLayout { action() }
                }
            } else {
                it.poiDetailDescription.visibility = View.GONE
                it.poiDetailReadMoreView.visibility = View.GONE
            }
        }
    }

    private fun setPoiImages(imageUrls: List<String>?) {
        binding?.let {
            // The old count is taken before clearing, so the removal can be reported for the
            // previous items.
            val lastPosition = imageList.size
            imageList.clear()
            imageUrls?.let { it1 -> imageList.addAll(it1) }
            // The adapter is detached while the list is swapped, and reattached only when there
            // are images.
            it.poiDetailImages.adapter = null
            //set gone if there is no image
            if (imageList.isEmpty()) {
                poiImagesAdapter.notifyItemRangeRemoved(0, lastPosition)
                it.poiDetailImages.visibility = View.GONE
                //set only one image to bottomsheet center if there is only one image
            } else if (imageList.size == 1) {
                poiImagesAdapter.isSingleImageView = true
                it.poiDetailImages.visibility = View.VISIBLE
                it.poiDetailImages.adapter = poiImagesAdapter
                it.poiDetailImages.layoutManager =
                    NoScrollLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                // Several images: the list starts again from the first image.
                it.poiDetailImages.scrollToPosition(0)
                it.poiDetailImages.visibility = View.VISIBLE
                it.poiDetailImages.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                poiImagesAdapter.isSingleImageView = false
                it.poiDetailImages.adapter = poiImagesAdapter
            }
        }
    }

    private fun setPoiTags(poiTags: List<String>?) {
        // Null tags are treated like an empty list: the tags are hidden and the adapter is
        // cleared.
        var isTagsVisible = false
        binding?.run {
            poiTags?.let {
                isTagsVisible = it.isNotEmpty()
                poiDetailsTags setViewVisible isTagsVisible
                poiTagsAdapter.submitList(it)
            } ?: run {
                poiDetailsTags setViewVisible isTagsVisible
                poiTagsAdapter.submitList(ArrayList())
            }
        }
    }

    private fun setTextViewLayoutParams(isLogoVisible: Boolean) {
        binding?.run {
            poiTitle.post {
                // 56dp minimum with a logo; at density 3 that is 168px.
                poiTitle.minHeight = if (isLogoVisible) (56 * dp).toInt() else 0
                poiTitle.minimumHeight = if (isLogoVisible) (56 * dp).toInt() else 0
            }
        }
    }

    private fun setTextViewStyle(textView: TextView) {
        textView.setFont(R.font.readex_pro_regular)
        textView.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
    }

    private fun setVisibilityOfPriceView(
        isPricePresent: Boolean,
        poi: Poi,
    ) {
        binding?.run {
            when (isPricePresent) {
                true -> {
                    // Example: price 2, max 4, sign "$" gives two bold "$" in v800, then two "$"
                    // in v400. When max is below price, the second range is empty and no gray
                    // signs are added.
                    var modifiedPriceString =
                        """<font color="${PTRMapWidgetFragment.theme.foregroundColor.v800.toHexColor}"><b>"""
                    //bolded part will be first dollars sign, then gray part will be second.
                    for (i in 0 until poi.price!!) {
                        modifiedPriceString += poi.priceSign
                    }
                    modifiedPriceString += """</b></font>"""
                    modifiedPriceString += """<font color="${PTRMapWidgetFragment.theme.foregroundColor.v400.toHexColor}">"""
                    for (i in 0 until poi.priceMax!! - poi.price!!) {
                        modifiedPriceString += poi.priceSign
                    }
                    modifiedPriceString += """</font>"""

                    priceText.fromHtml(modifiedPriceString)
                    priceText.requestLayout()
                    poiPrice.setView(priceText)
                    poiPrice.setSeparatorVisible(false)
                    poiPrice.visibility = View.VISIBLE
                }

                false -> {
                    poiRating.setSeparatorVisible(false)
                    poiPrice.visibility = View.GONE
                }
            }
        }
    }

    private fun setVisibilityOfReviewView(
        isReviewPresent: Boolean,
        poi: Poi,
        isPricePresent: Boolean,
    ) {
        binding?.run {
            when (isReviewPresent) {
                true -> {
                    // A new review view is built for each model.
                    poiRating.setView(PoiReviewView(context, null).apply {
                        setModel(
                            PoiReviewModel(
                                poi.numberOfRatings!!, poi.maxRating!!, poi.rating!!
                            )
                        )
                    })
                    poiRating.setSeparatorVisible(isPricePresent)
                    poiRating.visibility = View.VISIBLE
                }

                else -> poiRating.visibility = View.GONE
            }
        }
    }

    private fun toggleVisibilityOfOpeningTimesDetailView() {
        binding?.run {
            // The transition is rooted at the whole view, so the list opening and the sheet
            // content change together.
            TransitionManager.beginDelayedTransition(this@PoiDetailsView)
            when (openingHoursListView.visibility) {
                View.GONE -> {
                    openingHoursCaret.rotationX = 180f
                    (openingHoursListView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // 26dp end margin, applied each time the list opens.
                        marginEnd = dpToPx(26)
                        openingHoursListView.layoutParams = this
                    }
                    openingHoursListView.visibility = View.VISIBLE

                    // Opening the list while collapsed also expands the sheet. The expand is
                    // posted so it follows the visibility change.
                    if (bottomSheet.behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        // expand patch
                        openingHoursListView.post {
                            bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }

                else -> {
                    openingHoursCaret.rotationX = 0f
                    openingHoursListView.visibility = View.GONE
                }
            }
        }
    }

    private fun updateAccordingToLocale() {
        binding?.poiDetailLayout?.layoutDirection =
            if (context.isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }

    private fun updatePathInfo(
        travelTime: Double,
        walkingDistance: Double,
        onComplete: (String?) -> Unit,
    ) {
        binding?.let { binding ->
            if (travelTime == 0.0 || walkingDistance == 0.0) {
                post {
                    setLoading(false)
                    binding.poiDetailButtonText.updateLayoutParams<RelativeLayout.LayoutParams> { addRule(RelativeLayout.CENTER_VERTICAL) }
                    binding.takeMeThereDuration.visibility = View.GONE
                    onComplete("Cannot update route info with no distance or duration")
                }
                return
            }
            // Seconds are truncated by toLong, e.g. 125.9 becomes 125 s. The line reads
            // "<duration> - <distance>".
            val durationInString = NamedTimeUnit.convertSecondsToDurationString(travelTime.toLong(),
                true,
                context)
            val distanceAndTime = durationInString + " - " + convertDistanceByLocale(walkingDistance, 
                context)

            post {
                setLoading(false)
                // This undoes the CENTER_VERTICAL added whenever the duration line is hidden.
                binding.poiDetailButtonText.updateLayoutParams<RelativeLayout.LayoutParams> { removeRule(RelativeLayout.CENTER_VERTICAL) }
                binding.takeMeThereDuration.text = distanceAndTime
                binding.takeMeThereDuration.visibility = View.VISIBLE
                onComplete(null)
            }

            Plog.v("Route info updated: $distanceAndTime")
        }
    }
}
