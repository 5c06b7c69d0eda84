/*
 * Drives a bottom-sheet search panel over the map: a text field, a quick-access category grid, an
 * expandable list of POI results, a row of building filter chips, and a carousel of POIs for one
 * chosen category. Which of these shows depends on a stack of layout states (Base, Categories,
 * Search, Category), and the last entry is the current state; changeLayoutState rebuilds layout
 * params and sheet behaviour for that state. Text searches are debounced on a background executor
 * and tagged with an incrementing job id, so only the newest run may post results through LiveData
 * to the observers set up in onViewCreated. Work requested before the view exists is queued in a
 * pending-task handler and runs at the end of onViewCreated.
 */
package com.brabevel.ui.map.views.search

import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.brabevel.core.analytics.model.PTRAnalyticsEventQuickAccessActionStatus
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.poi.models.PoiGroup
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.advertise
import com.brabevel.core.util.internal.orElse
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.databinding.SearchBuildingItemBinding
import com.brabevel.ui.databinding.SearchViewBinding
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.addTextWatcher
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.models.BottomSheet
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.PTRSearchLayoutState.Base
import com.brabevel.ui.map.models.PTRSearchLayoutState.Categories
import com.brabevel.ui.map.models.PTRSearchLayoutState.Category
import com.brabevel.ui.map.models.PTRSearchLayoutState.Search
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.viewmodels.search.BuildingFilterViewModel
import com.brabevel.ui.map.viewmodels.search.PoiLocationContext
import com.brabevel.ui.map.viewmodels.search.SearchItemViewModel
import com.brabevel.ui.map.viewmodels.search.SearchItemViewModel.PoiGroupViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.poi.PoiDetailsCarouselView
import com.brabevel.ui.map.views.search.adapters.CategoriesListAdapter
import com.brabevel.ui.map.views.search.adapters.ExpandableSearchListAdapter
import com.brabevel.ui.util.BottomSheetView
import com.brabevel.ui.util.dpToPx

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The fragment is also a BottomSheetView, so expand, collapse, slide, state and animation
 * callbacks from the shared sheet handling arrive here, and the overrides add search-specific
 * state on top of the base behaviour.
 */
internal class SearchFragment : PTRFragment(), BottomSheetView {

    /**
     * Null before onCreateView and after onDestroyView. Every view access goes through a null-safe
     * read, and posted runnables read it again because the view can be destroyed between posting
     * and running.
     */
    private var _searchBinding: SearchViewBinding? = null
    internal val searchBinding: SearchViewBinding? get() = _searchBinding
    /**
     * Set once the peek height has been matched to the carousel height in Category state, so
     * onAnimationUpdate does that adjustment a single time.
     */
    private var isPoiCarouselViewAnimatedOnce = false

    /**
     * Lambdas passed to handle are meant to run once the view is ready. onViewCreated calls
     * runPendingOperations as its last step, and onDestroyView cancels whatever is still queued.
     */
    private val fragmentReadyTaskHandler = PendingTasksHandler()
    /**
     * Host widget held weakly. Every use goes through get() and tolerates null, and onDestroyView
     * clears the reference.
     */
    var ptrMapWidget: WeakReference<PTRMapWidgetFragment>? = null
    /**
     * Created in onViewCreated. showData, the scroll listener and the EXPAND and COLLAPSE handlers
     * read its items list, so none of them may run before the view is created.
     */
    internal lateinit var searchAdapter: ExpandableSearchListAdapter
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Assigning a non-null site rebuilds the category grid when quick access is on. setSite writes
     * this property, so a site change also goes through here.
     */
    internal var searchSite: Site? = null
        set(value) {
            field = value
            if (value != null && isQuickAccessEnabled()) {
                loadAndArrangeCategoriesUi()
            }
        }
    /**
     * Building used to filter results. Null means the All chip is selected and results from every
     * building are shown.
     */
    internal var searchBuilding: Building? = null
    /**
     * Building of the last selected map level, used when loading POIs for a tapped category. The
     * setter forwards the building's site to setSite, so a level in another site moves the search
     * to that site.
     */
    internal var categoryBuilding: Building? = null
        set(value) {
            field = value
            value?.let { setSite(it.site) }
        }
    private var shouldApplyMarginOnBottomSheetSlide = true
    /**
     * Set when the search field gains focus or the search icon is tapped on a collapsed sheet.
     * While it is set and the state is Search, a collapse in onBottomSheetStateChanged does not
     * reset focus or hide the keyboard.
     */
    private var shouldShowKeyboardOnExpanded = false
    /**
     * layoutState reads last(), which throws on an empty list, so every clear() here is followed
     * by add(Base) before the state is read again.
     */
    internal var ptrSearchLayoutStack: ArrayList<PTRSearchLayoutState> = arrayListOf(Base)
    /**
     * Background task that builds the carousel models for a category. It is cancelled when another
     * category is chosen, when the carousel closes and in onDestroyView, and it is also handed to
     * the carousel's setModel.
     */
    private var categoryTask: FutureTask<*>? = null
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null
    /**
     * Slide offset from the previous onBottomSheetSlide call. An offset lower than this value
     * means the sheet is moving towards collapsed.
     */
    private var slideOffsetPrev = 0f
    val layoutState: PTRSearchLayoutState get() = ptrSearchLayoutStack.last()

    /**
     * Runs the debounced text searches and category loads. Each new search calls cancelJobs first.
     */
    private val executor = PointrExecutor("SearchFragment")

    override lateinit var bottomSheet: BottomSheet
    /**
     * Main-thread coroutine that passes finished carousel models to the view. It is replaced and
     * cancelled on each new category.
     */
    private var categoryJob: Job? = null
    /**
     * Trimmed text of the last started search. searchForText compares against it to skip repeats,
     * and setLoading reads it to decide whether the clear icon shows.
     */
    private var searchText = ""
    /**
     * Written with postValue from the executor thread and observed on the view lifecycle. The
     * observer in onViewCreated replaces the adapter items.
     */
    private val searchResultsLiveData = MutableLiveData<List<SearchItemViewModel>>()
    /**
     * Holds a string resource id for the message line. Zero or null clears the text.
     */
    private val uiMessageLiveData = MutableLiveData<Int>()
    /**
     * Volatile because the background search writes it and searchForText reads it on the caller's
     * thread to decide whether an empty result list still needs a search.
     */
    @Volatile
    private var isNoResult = false

    /**
     * False until the first result delivery after a site is set or changed. That first delivery
     * advertises onSearchEventSearchReady.
     */
    private var isInitialSearchLoaded = false

    /**
     * Read by loadAndArrangeCategoriesUi and showCategoryGrid. While it is false and the adapter
     * is empty, the loading placeholder is shown instead of the grid.
     */
    internal var initialCategoriesLoaded = false
    /**
     * Created on first use. A category tap is ignored while no search site is set.
     */
    internal val categoriesListAdapter by lazy { CategoriesListAdapter { category -> searchSite?.let { onCategoryClicked(it, category) } } }
    /**
     * The first setViewHeight call goes through setLayoutParams, which sets this flag and calls
     * setViewHeight again to compute the peek height.
     */
    private var didSetLayoutParams = false
    private var isSearchFragmentHidden = false
    /**
     * Unfiltered groups from the last search that returned POIs. Building chip changes refilter
     * this cache without a new search. Volatile because the executor thread writes it.
     */
    @Volatile
    private var cachedSiteWideGroups: List<PoiGroup> = emptyList()
    /**
     * Incremented by every searchForText call. A background run whose captured id differs from the
     * current value is stale, and its results are dropped.
     */
    private var jobId = AtomicInteger(0)
    /**
     * A peek height of 0 counts as not visible, which is what hide() sets through
     * animatePeekHeight(0).
     */
    override fun isBottomSheetVisible(): Boolean {
            if (!this::bottomSheet.isInitialized) {
                Plog.w("BottomSheet is not initialized")
                return false
            }
            return bottomSheet.behavior.peekHeight != 0
        }

    /**
     * Queued until the view is ready, then posted to the search bar's queue. It hides the view,
     * drops the peek height to 0 and collapses the sheet. The hidden flag lets expand() call
     * show() again later.
     */
    fun hide() {
        fragmentReadyTaskHandler.handle {
            _searchBinding?.searchViewBarLayout?.post {
                view?.visibility = View.GONE
                isSearchFragmentHidden = true
                if (this@SearchFragment::bottomSheet.isInitialized) {
                    animatePeekHeight(0)
                }
                collapse()
            }
        }
    }

    /**
     * In Category state the peek height goes back to the carousel's measured height. Every other
     * state recomputes it through setViewHeight.
     */
    fun show() {
        fragmentReadyTaskHandler.handle {
            _searchBinding?.root?.post {
                val binding = _searchBinding ?: return@post
                isSearchFragmentHidden = false
                view?.visibility = View.VISIBLE
                if (layoutState == Category) {
                    animatePeekHeight(binding.poiDetailsCarouselView.measuredHeight)
                } else {
                    setViewHeight()
                }
            }
        }
    }

    /**
     * The search follows the building of the selected level; the categoryBuilding setter may
     * switch the search site.
     */
    fun handleLevelChange(level: Level) {
        categoryBuilding = level.building
    }

    /**
     * Order matters: the grid is hidden and the result list shown before expanding. Then the
     * current text is searched again, which is skipped unless there are no results yet. If the
     * fragment was hidden it is shown again.
     */
    override fun expand() {
        hideCategoryGrid()
        super.expand()
        searchForText(searchText)
        if (isSearchFragmentHidden) {
            isSearchFragmentHidden = false
            show()
        }
        // The collapse icon appears only when the result list is visible and the category
        // container is not.
        showCollapseIcon(!(_searchBinding?.searchListParent == null || _searchBinding?.searchListParent!!.visibility != View.VISIBLE || _searchBinding?.categoryContainer != null && _searchBinding?.categoryContainer?.visibility == View.VISIBLE))
    }

    /**
     * Reapplies colours from the widget's static theme. Off the UI thread the method re-posts
     * itself to the root view; with no binding nothing happens.
     */
    fun updateTheme() {
        fun runOnUi() {
            val binding = _searchBinding ?: return
            val theme = PTRMapWidgetFragment.theme
            binding.searchFragmentBottomSheetView.backgroundTintList =
                ColorStateList.valueOf(theme.backgroundColor.v1000)
            binding.searchSwipeBar.backgroundTintList =
                ColorStateList.valueOf(theme.foregroundColor.v200)
            binding.searchInput.setHintTextColor(theme.foregroundColor.v500)
            binding.searchInput.setTextColor(theme.foregroundColor.v700)
            // A new rounded background is built on each call, with a 1dp stroke and 8dp corners
            // converted to pixels.
            val roundRect = GradientDrawable()
            roundRect.setColor(theme.backgroundColor.v1000)
            roundRect.setStroke(1.dpToPx(), theme.backgroundColor.v900)
            roundRect.cornerRadius = 8.dpToPx().toFloat()
            binding.searchInput.background = roundRect
            binding.searchSwipeBar.backgroundTintList =
                ColorStateList.valueOf(theme.foregroundColor.v200)
            binding.searchLoader.backgroundTintList =
                ColorStateList.valueOf(theme.foregroundColor.v500)
            binding.searchCollapseView.imageTintList =
                ColorStateList.valueOf(theme.foregroundColor.v500)
            binding.searchViewMessageTv.setTextColor(theme.foregroundColor.v600)
            binding.searchViewSearchIcon.imageTintList =
                ColorStateList.valueOf(theme.foregroundColor.v500)
            binding.searchViewClearIcon.imageTintList =
                ColorStateList.valueOf(theme.foregroundColor.v500)

            //CATEGORY "LOADING"
            binding.categoryLoadingProgressBar.setIndicatorColor(theme.themeColor.v500)
            binding.loadingCategoriesText.setTextColor(theme.foregroundColor.v500)
        }
        if (!PointrExecutor.isUiThread()) {
            _searchBinding?.root?.post {
                updateTheme()
            }
            return
        } else {
            runOnUi()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding is kept so the rest of the fragment can reach views; it is cleared in
        // onDestroyView.
        _searchBinding = SearchViewBinding.inflate(inflater, container, false)
        return _searchBinding?.root
    }

    /**
     * Observers are removed and background work is cancelled before the binding is nulled, so
     * queued searches, category tasks and pending operations stop before they can post into a
     * destroyed view.
     */
    override fun onDestroyView() {
        Plog.v("--> SearchFragment destroy view")
        searchResultsLiveData.removeObservers(viewLifecycleOwner)
        uiMessageLiveData.removeObservers(viewLifecycleOwner)
        layoutManager = null
        ptrMapWidget?.clear()
        ptrMapWidget = null
        categoryTask?.cancel(true)
        categoryJob?.cancel()
        executor.cancelJobs()
        fragmentReadyTaskHandler.cancelOperations()
        _searchBinding = null
        super.onDestroyView()
    }

    /**
     * Records a Search-origin selection event and advertises a SearchPoiSelectNotifier for the
     * model. A null model does nothing.
     */
    internal fun onPoiClickedFromSearchResults(poiViewModel: PoiDetailsModel?) {
        poiViewModel?.let {
            Pointr.getPointr()?.analyticsManager?.addPoiInteractionEvent(
                it.poi,
                PTRPoiInteractionEventAction.Selected,
                PTRPoiEventOrigin.Search
            )
            advertiser?.get()?.advertise(SearchPoiSelectNotifier(it))
        }
    }

    /**
     * The stack is reset to Base and that layout is rebuilt, queued until the view exists.
     */
    internal fun clearSearchLayoutStack(isUserInteraction: Boolean = true) {
        fragmentReadyTaskHandler.handle {
            ptrSearchLayoutStack.clear()
            ptrSearchLayoutStack.add(Base)
            changeLayoutState(layoutState, isUserInteraction)
        }
    }

    /**
     * Clears only non-empty text, so the text watcher does not fire for a no-op.
     */
    fun clear() {
        if (_searchBinding?.searchInput?.text?.isNotEmpty() == true) {
            _searchBinding?.searchInput?.setText("")
        }
    }

    /**
     * A different site drops the building filter, because that building belongs to the old site.
     * The site change then forces a search and re-arms the search-ready event. With the same site,
     * a normal search still runs if no results are cached. In both cases the building chips are
     * rebuilt.
     */
    internal fun setSite(currentSite: Site) {
        if (searchSite != currentSite) {
            searchBuilding = null
        }
        val siteChanged = searchSite != currentSite
        searchSite = currentSite

        if (siteChanged) {
            loadAndArrangeCategoriesUi()
            isInitialSearchLoaded = false
            searchForText(searchText, true)
        } else {
            Plog.v("No need to force search")
            searchForText(searchText)
        }
        populateBuildingsFilterView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called before the binding check; the work is queued in the handler and runs with the
        // pending operations at the end of this method.
        populateBuildingsFilterView()
        val thisRun=_searchBinding ?: return
        updateTheme()

        // Focusing the field moves Search to the top of the stack. Removing it first keeps a
        // single Search entry however often focus returns.
        thisRun.searchInput.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) return@OnFocusChangeListener
                shouldApplyMarginOnBottomSheetSlide = false
                shouldShowKeyboardOnExpanded = true
                ptrSearchLayoutStack.remove(Search)
                ptrSearchLayoutStack.add(Search)
                changeLayoutState(layoutState, true)
            }

        setUpSearchEditText()

        thisRun.searchViewClearIcon.setOnClickListener {
            if (thisRun.searchInput.text.isNotEmpty()) {
                thisRun.searchInput.setText("")
            }
        }

        // Tapping the icon on an empty field only arranges for the keyboard to show once the sheet
        // expands; it does not search.
        thisRun.searchViewSearchIcon.setOnClickListener {
            if (thisRun.searchInput.text.isEmpty()) {
                shouldApplyMarginOnBottomSheetSlide = false
                if (!bottomSheet.isExpanded) {
                    shouldShowKeyboardOnExpanded = true
                }
            }
        }
        // Closing the carousel stops category loading, clears map highlights and pops back to the
        // previous layout state through hideCarouselView.
        thisRun.poiDetailsCarouselView.listener = object :
            PoiDetailsCarouselView.CategoryPoisListener {
            override fun onCategoryPoisClosed() {
                categoryTask?.cancel(true)
                categoryJob?.cancel()
                ptrMapWidget?.get()?.mapFragment?.unhighlightAllFeatures()
                hideCarouselView()
            }

        }
        thisRun.poiDetailsCarouselView.advertiser = advertiser

        layoutManager = LinearLayoutManager(context)
        // Event types match the CLICK, EXPAND and COLLAPSE constants in the companion object.
        searchAdapter =
            ExpandableSearchListAdapter(object : ExpandableSearchListAdapter.ItemEventListener {
                override fun onEvent(
                    item: SearchItemViewModel,
                    type: Int,
                    groupPosition: Int?,
                    view: View?
                ) {
                    when (type) {
                        CLICK -> {
                            // A single-POI row opens that POI. A group row opens its first child,
                            // and an empty group is logged and ignored.
                            val poi = when (item) {
                                is SearchItemViewModel.PoiViewModel -> {
                                    item.poi ?: run {
                                        Plog.w(
                                            "Poi could not be retrieved from PoiViewModel."
                                        )
                                        return
                                    }
                                }

                                is SearchItemViewModel.PoiGroupViewModel -> {
                                    if (item.childPois.isEmpty()) {
                                        Plog.w(
                                            "No child pois for the Poi Group, we can't perform poi click"
                                        )
                                        return
                                    }
                                    item.childPois.first()
                                }

                                else -> return
                            }
                            // The details model comes from the map's data worker. Without a
                            // widget, map or model the click is dropped.
                            val model = ptrMapWidget?.get()?.mapFragment?.mapDataWorker
                                ?.getPoiDetailsModel(poi) ?: return
                            onPoiClickedFromSearchResults(model)
                        }

                        // Works as an accordion: every other group is collapsed before the tapped
                        // one is expanded.
                        EXPAND -> {
                            // We do not want any other group to be expanded
                            for (i in 0 until searchAdapter.items.size) {
                                if (groupPosition != null && i == groupPosition) {
                                    continue
                                }
                                thisRun.searchResultsView.collapseGroup(i)
                            }

                            // Expand clicked group
                            if (groupPosition != null) {
                                thisRun.searchResultsView.expandGroup(groupPosition)
                            }
                        }
                        COLLAPSE -> {
                            if (groupPosition != null) {
                                thisRun.searchResultsView.collapseGroup(groupPosition)
                            }
                            thisRun.collapsePoiGroup.setViewVisible(false)
                        }
                    }
                }

            })
        thisRun.searchResultsView.setAdapter(searchAdapter)

        setProperVisibilityForOverlayCollapseView()

        // The overlay button collapses every group and then hides itself.
        thisRun.collapsePoiGroup.setOnClickListener {
            // Set all groups collapsed
            for (i in 0 until searchAdapter.items.size) {
                thisRun.searchResultsView.collapseGroup(i)
            }

            thisRun.collapsePoiGroup.setViewVisible(false)
        }

        // The first delivery after a site is set advertises search-ready with the widget's site.
        // Every delivery replaces the list and scrolls to the top.
        searchResultsLiveData.observe(
            viewLifecycleOwner
        ) { data ->
            if (!isInitialSearchLoaded) {
                isInitialSearchLoaded = true
                ptrMapWidget?.get()?.site?.let { site ->
                    ptrMapWidget?.get()?.advertise { listener ->
                        (listener as? SearchEventsListener)?.onSearchEventSearchReady(site)
                    }
                }
            }
            showData(data)
            thisRun.searchResultsView.smoothScrollToPositionFromTop(0, 0, 0)
        }
        uiMessageLiveData.observe(
            viewLifecycleOwner
        ) { messageRes ->
            thisRun.searchViewMessageTv.text =
                if (messageRes != null && messageRes != 0) getString(messageRes) else ""
        }
        thisRun.searchCollapseView.setOnClickListener {
            shouldApplyMarginOnBottomSheetSlide = false
            changeLayoutState(Base, true)
        }
        // Sheet behaviour is attached only after the adapter and observers exist, and the pending
        // operations run last so queued calls see the finished setup.
        initBottomSheet(view, false, 0)
        fragmentReadyTaskHandler.runPendingOperations()
    }

    /**
     * Skipped while the fragment is not attached. Otherwise the chip row is rebuilt on the main
     * thread: an All chip with a null id comes first and is selected when no building filter is
     * set. Each chip view carries its model as its tag, and count updates and restyling read the
     * model back from there.
     */
    private fun populateBuildingsFilterView() {
        if (!isAdded) {
            Plog.w("SearchFragment not attached, skipping populateBuildingsFilterView")
            return
        }
        fragmentReadyTaskHandler.handle {
            val thisRun = _searchBinding
            thisRun?.root?.post {
                thisRun.buildingFiltersLayout.removeAllViews()
                val buildings = getBuildingFilterModels().toMutableList()
                for (building in buildings) {
                    // Marks the chip whose id matches the current filter building. If none
                    // matches, only All can end up selected.
                    if (searchBuilding?.identifier == building.id) {
                        building.isSelected = true
                    }
                }

                val allLabel = context?.getString(R.string.all) ?: "All"
                val isAllSelected = searchBuilding == null
                buildings.add(
                    0,
                    BuildingFilterViewModel(null, allLabel, true, isAllSelected)
                )

                for (building in buildings) {
                    if (_searchBinding == null) return@post

                    val filterBinding = SearchBuildingItemBinding.inflate(
                        LayoutInflater.from(_searchBinding?.root!!.context),
                        thisRun.buildingFiltersLayout,
                        false
                    )

                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Each chip gets at least 54dp of height and an 8dp gap after it. The last
                    // chip's gap is removed below.
                    filterBinding.root.minimumHeight = 54.dpToPx()
                    layoutParams.marginEnd = 8.dpToPx()

                    thisRun.buildingFiltersLayout.addView(filterBinding.root, layoutParams)
                    filterBinding.root.tag = building

                    // Selection is exclusive: only this chip's model stays selected. The chips are
                    // restyled and the filter is then applied to the cached results.
                    filterBinding.root.setOnClickListener {
                        for (buildingEvent in buildings) {
                            buildingEvent.isSelected = buildingEvent == building
                        }
                        updateBuildingFilterViews()
                        setBuildingIdFilter(building.id)
                    }
                }

                // The All chip is always added, so once the loop finishes the row has at least one
                // child.
                val childLast =
                    thisRun.buildingFiltersLayout.getChildAt(thisRun.buildingFiltersLayout.childCount - 1)
                val params = childLast.layoutParams as MarginLayoutParams
                params.marginEnd = 0
                updateBuildingFilterViews()
            }
        }
    }

    /**
     * Rebuilds the layout for the current top of the stack without pushing anything, queued until
     * the view is ready.
     */
    internal fun redirectToLastActiveState(isUserInteraction: Boolean = false) {
        fragmentReadyTaskHandler.handle {
            changeLayoutState(layoutState, isUserInteraction)
        }
    }

    /**
     * Posted to the carousel so its measured height is current. Setting the flag first keeps later
     * animation frames from doing this again.
     */
    private fun onAnimationUpdateLambda() {
        isPoiCarouselViewAnimatedOnce = true
        val measuredHeight = _searchBinding?.poiDetailsCarouselView?.measuredHeight
        animatePeekHeight(measuredHeight!!)
    }

    override fun onAnimationUpdate(progress: Int, finalValue: Int) {
        super.onAnimationUpdate(progress, finalValue)

        // Animate the peek height to the carousel's height only once
        if (layoutState == Category && progress == finalValue && !isPoiCarouselViewAnimatedOnce) {
            _searchBinding?.poiDetailsCarouselView?.post(this::onAnimationUpdateLambda)
        }
    }

    /**
     * Map components get a bottom margin equal to the peek height in Base, Search and Categories,
     * and 0 in Category. If the mark-my-car sheet is visible, the margin is then replaced by that
     * sheet's detail layout height once it is laid out.
     */
    override fun onAnimationEnd(peekHeight: Int) {
        fragmentReadyTaskHandler.handle {
            _searchBinding?.searchViewBarLayout?.post {
                if (view == null || view!!.visibility != View.VISIBLE) return@post
                if (getShouldSetBottomMargin()) {
                    ptrMapWidget?.get()?.setComponentContainerBottomMargin(peekHeight)
                } else {
                    ptrMapWidget?.get()?.setComponentContainerBottomMargin(0)
                }

                if (isMarkCarSheetVisible()) {
                    val markCarSheet =
                        ptrMapWidget?.get()?.mapWidgetBinding?.markMyCarSheet ?: return@post
                    markCarSheet.binding?.markerDetailLayout?.post {
                        val ptr = ptrMapWidget?.get() ?: return@post
                        ptr.setComponentContainerBottomMargin(markCarSheet.binding?.markerDetailLayout?.measuredHeight!!)
                    }
                }
            }
        }
    }

    private fun isMarkCarSheetVisible(): Boolean {
        val markMyCarSheet = ptrMapWidget?.get()?.mapWidgetBinding?.markMyCarSheet
        return markMyCarSheet != null && markMyCarSheet.isVisible()
    }

    /**
     * One unselected chip model per building of the search site; with no site the list is empty.
     */
    private fun getBuildingFilterModels(): List<BuildingFilterViewModel> {
        return searchSite?.buildings?.map {
            BuildingFilterViewModel(it.identifier, it.name, true, false)
        } ?: emptyList()
    }

    /**
     * A sheet fully collapsed while in Search returns to Base. The rest runs only while the
     * category grid is visible and the sheet is moving down, and it checks whether one and a half
     * grid rows still fit.
     */
    override fun onBottomSheetSlide(bottomSheetView: View, slideOffset: Float) {
        if (slideOffset == 0f && layoutState == Search) {
            // Fully collapsed while searching: go back to the base layout if the view is shown
            if (view?.visibility == View.VISIBLE) {
                changeLayoutState(Base, true);
            }
        }
        // This is only for adjusting the view as it goes from expanded to collapsed
        if (_searchBinding?.categoriesGrid == null || _searchBinding?.categoriesGrid?.visibility != View.VISIBLE || slideOffsetPrev <= slideOffset) {
            slideOffsetPrev = slideOffset
            return
        }

        // Get the dp density
        val density = _searchBinding!!.root.resources.displayMetrics.density

        // Height of one category row (times 1.5) plus the search bar
        var height = _searchBinding!!.categoriesGrid.findViewHolderForAdapterPosition(0)
            ?.itemView?.height?.times(1.5)?.toInt() ?: 0
        height += _searchBinding!!.searchViewBarLayout.measuredHeight

        // Plus a 4dp margin
        height += (4 * density).toInt()

        // Visible height of the container holding the search bar, the categories and the
        //  search results
        val rect = Rect()
        _searchBinding!!.searchLayoutContainer.getGlobalVisibleRect(rect)

        // True when one row of categories plus a 20dp buffer no longer fits the container
        val autoBump = height + 20 * density > rect.bottom - rect.top

        // Only the stack is reset here, not the layout. Listeners are told only when the state
        // left was Categories.
        if (_searchBinding?.searchListParent != null && _searchBinding?.searchListParent!!.visibility != View.VISIBLE && layoutState != Search) {
            if (autoBump && isVisible) {
                val previousLayoutState = layoutState
                ptrSearchLayoutStack.clear()
                ptrSearchLayoutStack.add(Base)

                if (previousLayoutState == Categories)
                    notifyLayoutStateChange()
            }
        }

        slideOffsetPrev = slideOffset
    }

    /**
     * Shows either the loading placeholder or the grid at once, then asks the POI manager for the
     * site's categories; a null list is arranged as empty. Without a search site nothing happens.
     */
    private fun loadAndArrangeCategoriesUi() {
        val site = searchSite ?: return
        lifecycleScope.launch(Dispatchers.Main) {

            val thisRun = _searchBinding
            // The placeholder only shows before the first load has finished and while the adapter
            // holds no categories.
            if (!initialCategoriesLoaded && categoriesListAdapter.itemCount == 0) {
                thisRun?.categoryLoadingProgressBar?.visibility = View.VISIBLE

                thisRun?.loadingCategoriesText?.visibility = View.VISIBLE
                thisRun?.categoriesGrid?.visibility = View.GONE
            } else {
                thisRun?.categoryLoadingProgressBar?.visibility = View.GONE

                thisRun?.loadingCategoriesText?.visibility = View.GONE
                thisRun?.categoriesGrid?.visibility = View.VISIBLE
            }
        }

        pointr?.poiManager?.getCategories(site) { cats ->
            lifecycleScope.launch(Dispatchers.Main) {
                // Once categories arrive, the grid gets them and the peek height is recomputed
                // because the first grid row now has a real height.
                CategoriesUiArranger(this@SearchFragment, cats.orEmpty()).arrange()
            }
        }
    }

    /**
     * Queued until the view is ready. Category state is excluded so the carousel's forced
     * expansion does not push stack entries or start searches.
     */
    override fun onBottomSheetStateChanged(expanded: Boolean) {
        fragmentReadyTaskHandler.handle {
            super.onBottomSheetStateChanged(expanded)
            // don't check states when in category layout state
            if (layoutState == Category)
                return@handle


            if (expanded) {
                // Expanding with the grid showing and no carousel counts as opening quick access.
                // An analytics event is logged, and Categories is pushed once, only when quick
                // access is on.
                if (_searchBinding?.categoriesGrid != null && _searchBinding?.categoriesGrid?.visibility == View.VISIBLE && _searchBinding?.poiDetailsCarouselView != null && _searchBinding?.poiDetailsCarouselView?.visibility != View.VISIBLE) {
                    pointr?.analyticsManager?.addQuickAccessEvent(
                        PTRAnalyticsEventQuickAccessActionStatus.Expanded, "", 0
                    )
                    if (!ptrSearchLayoutStack.contains(Categories) && isQuickAccessEnabled())
                        ptrSearchLayoutStack.add(Categories)

                    ptrMapWidget?.get()?.coordinator?.onLevelSelectorCollapsed()
                }
                // Categories shows the grid rather than the result list, so no search is run for
                // it.
                if (layoutState != Categories)
                    searchForText(searchText)
            } else {
                collapse()
            }

            notifyLayoutStateChange()

            if (_searchBinding != null) {
                // The focus and keyboard are kept when the collapse happens while the user is
                // heading into a search; every other collapse resets them.
                if (!expanded && (!shouldShowKeyboardOnExpanded || layoutState != Search)) {
                    resetSearchState()
                }
                showCollapseIcon(expanded && _searchBinding?.searchListParent?.visibility == View.VISIBLE && _searchBinding?.categoriesGrid?.visibility != View.VISIBLE)
                shouldApplyMarginOnBottomSheetSlide = true
            }
        }
    }

    /**
     * The base collapse runs only once the sheet exists. The search state is reset either way, and
     * leaving Search with quick access on brings the grid back.
     */
    override fun collapse(onComplete: () -> Unit) {
        if (this::bottomSheet.isInitialized) {
            super.collapse(onComplete)
        }

        resetSearchState()

        if (isQuickAccessEnabled()) {
            if (layoutState == Search) {
                showCategoryGrid()
            }
        }
        // Categories stays on the stack while the fragment is hidden.
        if (!isSearchFragmentHidden)
            ptrSearchLayoutStack.remove(Categories)

    }

    /**
     * Drops keyboard and focus and hides the collapse icon.
     */
    private fun resetSearchState() {
        hideKeyboard()
        _searchBinding?.searchInput?.clearFocus()
        showCollapseIcon(false)
        shouldApplyMarginOnBottomSheetSlide = false

    }

    private fun showCollapseIcon(toShow: Boolean) {
        if (_searchBinding == null) return
        _searchBinding?.searchCollapseView?.setViewVisible(toShow)
    }

    /**
     * Listeners are told first. Any earlier category load is then cancelled, Category is pushed,
     * the carousel shows a loading label, and POI loading starts on the executor before the layout
     * switches to Category.
     */
    fun onCategoryClicked(site: Site, category: PoiCategory) {
        advertiser?.get()?.advertise { listener ->
            (listener as? SearchEventsListener)?.onSearchEventPoiCategorySelected(category)
        }
        categoryTask?.cancel(true); categoryJob?.cancel()
        ptrMapWidget?.get()?.mapFragment?.unhighlightAllFeatures()

        ptrSearchLayoutStack.add(Category)

        _searchBinding?.poiDetailsCarouselView?.setLoading(category.name.orEmpty())

        categoryTask = FutureTask {
            setCarouselViewModelForCategory(site, category)
        }
        executor.runOnBackground(categoryTask!!)
        changeLayoutState(layoutState, true)
    }

    /**
     * Runs on the executor thread. POIs are fetched for the category in categoryBuilding, the
     * selection is logged with the POI count, and each POI becomes a selected carousel model whose
     * position is its index in the list.
     */
    private fun setCarouselViewModelForCategory(site: Site, poiCategory: PoiCategory) {
        val poiList = pointr?.poiManager?.getPois(site, categoryBuilding, poiCategory)

        pointr?.analyticsManager?.addQuickAccessEvent(
            PTRAnalyticsEventQuickAccessActionStatus.Selected,
            poiCategory.name.orEmpty(),
            poiList?.size ?: 0
        )

        val viewModelList = poiList?.mapIndexed { index: Int, poi: Poi ->
            PoiDetailsModel(
                poi,
                0,
                routingEnabled = true,
                isSelected = true,
                position = index
            )
        } ?: emptyList()

        _searchBinding?.poiDetailsCarouselView?.ptrMapWidgetFragment = ptrMapWidget

        categoryJob?.cancel()
        // Models are handed over only if the state is still Category; a carousel closed before
        // loading finished discards them.
        categoryJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (layoutState != Category) {
                return@launch
            }
            ptrMapWidget?.get()?.mapFragment?.unhighlightAllFeatures()
            _searchBinding?.poiDetailsCarouselView?.setModel(viewModelList, categoryTask)
        }
    }

    /**
     * Stops category loading, restores the search views on the main thread, then pops Category and
     * rebuilds the previous state.
     */
    private fun hideCarouselView() {
        categoryJob?.cancel()
        categoryTask?.cancel(true)
        // Unhighlight all features
        _searchBinding?.root?.post {
            ptrMapWidget?.get()?.mapFragment?.unhighlightAllFeatures()
            _searchBinding?.poiDetailsCarouselView?.visibility = View.GONE
            _searchBinding?.poiDetailsCarouselView?.binding?.poiCarouselRecyclerView?.scrollToPosition(0)
            _searchBinding?.poiDetailsCarouselView?.binding?.poiCarouselRecyclerView?.requestLayout()
            _searchBinding?.searchSwipeBar?.visibility = View.VISIBLE
            _searchBinding?.searchLayoutContainer?.visibility = View.VISIBLE
            _searchBinding?.categoryContainer?.visibility = View.VISIBLE
            _searchBinding?.searchViewBarLayout?.visibility = View.VISIBLE
            popAndRedirectToLastState()
        }
    }

    /**
     * Resets focus and keyboard, hides the carousel, results and filters, and shows the grid.
     * Categories are loaded on the first show. The view is then resized to wrap its content and
     * sheet behaviour is reapplied.
     */
    private fun showCategoryGrid() {
        resetSearchState()
        _searchBinding?.poiDetailsCarouselView?.visibility = View.GONE
        _searchBinding?.searchListParent?.visibility = View.GONE
        if (_searchBinding?.searchFiltersHorizontalScrollView != null) _searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(
            false
        )
        _searchBinding?.categoryContainer?.visibility = View.VISIBLE
        _searchBinding?.categoriesGrid?.visibility = View.VISIBLE
        _searchBinding?.searchViewBarLayout?.visibility = View.VISIBLE

        if (!initialCategoriesLoaded) {
            loadAndArrangeCategoriesUi()
        }
        view?.layoutParams = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        view?.let {
            applyBottomSheetBehavior(
                it, false, 0, null, null
            )
        }
    }

    /**
     * Swaps the grid for the result list. The filter chips show only when the site has more than
     * one building.
     */
    private fun hideCategoryGrid() {
        _searchBinding?.categoryContainer?.visibility = View.GONE
        _searchBinding?.categoriesGrid?.visibility = View.GONE

        _searchBinding?.searchListParent?.visibility = View.VISIBLE
        if ((searchSite?.buildings?.size ?: 0) > 1) {
            _searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(true)
        }
    }

    /**
     * Only listeners that implement SearchEventsListener are told the current top state.
     */
    private fun notifyLayoutStateChange() {
        advertiser?.get()?.advertise { listener ->
            if (listener is SearchEventsListener)
                listener.onSearchEventLayoutStateChange(layoutState)
        }
    }

    /**
     * A touch-driven scroll drops focus and the keyboard. The overlay collapse button's visibility
     * is written several times per scroll, and the last write wins.
     */
    private fun setProperVisibilityForOverlayCollapseView() {
        val thisRun = _searchBinding?.searchResultsView ?: return
        thisRun.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    _searchBinding?.searchInput?.clearFocus()
                    hideKeyboard()
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                var expandedIndex: Int? = null
                if (totalItemCount == 0 || visibleItemCount == 0) return

                var i = 0
                if (expandedIndex == null) {
                    // Finds the first expanded group; with none the index becomes -1 and the
                    // overlay starts hidden.
                    for (adapterItem in searchAdapter.items) {
                        if (adapterItem.isExpanded) {
                            expandedIndex = i
                            break
                        }
                        i++
                    }
                }

                if (expandedIndex == null) {
                    expandedIndex = -1
                }

                val binding = _searchBinding ?: return
                if (expandedIndex == -1) {
                    binding.collapsePoiGroup.setViewVisible(false)
                } else
                    binding.collapsePoiGroup.setViewVisible(true)

                // Each visible item overwrites the overlay visibility: shown for a POI or an
                // expanded group, hidden otherwise. The net result follows the last item checked.
                for (index in 0..visibleItemCount) {
                    val item =
                        binding.searchResultsView.getItemAtPosition(firstVisibleItem + index)


                    // This loop checks if each item is a Poi
                    if (item is Poi) {
                        binding.collapsePoiGroup.setViewVisible(true)
                    } else {
                        binding.collapsePoiGroup.setViewVisible(false)
                    }

                    // This condition show overlay if item is of type PoiGroupViewModel and
                    // is expanded
                    if (item is PoiGroupViewModel && item.isExpanded) {
                        binding.collapsePoiGroup.setViewVisible(true)
                    }
                }
                // At the bottom of the list the overlay is always hidden.
                if (!binding.searchResultsView.canScrollVertically(1)) {
                    binding.collapsePoiGroup.setViewVisible(false)
                }

            }

        })
    }

    /*
    Sets up search edit text view editing listeners
     */
    private fun setUpSearchEditText() {
        // Changes are not searched here; each new text is forwarded to listeners through
        // onSearchInputDidChange.
        val search = _searchBinding?.searchInput ?: return

        search.addTextWatcher { newText ->
            if (newText.length < 2) {
                updatesearchClearIcon()
            }
            advertiser?.get()?.advertise { listener ->
                (listener as? SearchEventsListener)?.onSearchInputDidChange(newText)
            }
        }
    }

    /**
     * The peek height is one grid row times 1.3 plus the search bar and a 4dp margin. Example: row
     * 100px gives 130, bar 120px gives 250, and 4dp at density 3 adds 12, for 262. Without quick
     * access or categories the peek is just the bar height.
     */
    internal fun setViewHeight() {
        if (!didSetLayoutParams) {
            setLayoutParams()
            return
        }
        val thisRun = _searchBinding ?: return

        // Post so the views are measured before computing the peek height
        thisRun.categoriesGrid.post {
            val quickAccessEnabled = isQuickAccessEnabled()
            if (quickAccessEnabled && categoriesListAdapter.itemCount != 0) {
                var firstItemHeight =
                    thisRun.categoriesGrid.findViewHolderForAdapterPosition(0)?.itemView?.height?.times(
                        1.3
                    )?.toInt() ?: 130.dpToPx()
                firstItemHeight = firstItemHeight.plus(thisRun.searchViewBarLayout.measuredHeight)
                val bottomMargin = 4
                firstItemHeight =
                    firstItemHeight.plus((bottomMargin * thisRun.root.resources.displayMetrics.density).toInt())
                animatePeekHeight(firstItemHeight)
            } else {
                animatePeekHeight(thisRun.searchViewBarLayout.measuredHeight)
            }
        }
    }

    /**
     * First-time layout. With quick access the categories are loaded; otherwise only the result
     * list shows, the view fills its parent, and sheet behaviour is reapplied.
     */
    private fun setLayoutParams() {
        _searchBinding?.categoriesGrid?.post {
            if (isQuickAccessEnabled()) {
                loadAndArrangeCategoriesUi()
            } else {
                // show only the search list, at full height
                _searchBinding?.categoriesGrid?.visibility = View.GONE

                _searchBinding?.categoryLoadingProgressBar?.visibility = View.GONE

                _searchBinding?.loadingCategoriesText?.visibility = View.GONE
                _searchBinding?.searchListParent?.visibility = View.VISIBLE
                if ((searchSite?.buildings?.size ?: 0) > 1) {
                    _searchBinding?.searchFiltersHorizontalScrollView?.setViewVisible(true)
                }
                view?.apply {
                    layoutParams = CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT
                    )

                    applyBottomSheetBehavior(this, false, 0, null, null)
                }

            }
            // Set before calling setViewHeight again, so the second call computes the height
            // instead of coming back here.
            didSetLayoutParams = true
            setViewHeight()
        }
    }

    private fun isQuickAccessEnabled(): Boolean {
        // Quick access counts as off while the host widget or its config is missing.
        return ptrMapWidget?.get()?.widgetConfig?.isQuickAccessEnabled ?: false
    }

    /**
     * The overlay button is hidden because the new groups start collapsed. A null or empty list
     * leaves the adapter empty.
     */
    private fun showData(data: List<SearchItemViewModel>?) {
        searchAdapter.items.clear()
        _searchBinding?.collapsePoiGroup?.setViewVisible(false)
        if (!data.isNullOrEmpty()) {
            searchAdapter.items.addAll(data)
        }

        searchAdapter.notifyDataSetChanged()
    }


    /**
     * Example: "  cafe " trims to "cafe". If that equals the last search and results are present,
     * nothing happens. Otherwise pending runs are cancelled, the job id advances, the message is
     * cleared, the loader shows, and the search runs after DEBOUNCE_INTERVAL.
     */
    fun searchForText(searchQuery: String, isForce: Boolean = false) {
        var searchQueryTrimmed = searchQuery.trim()

        // Search again for the same text only when forced, or when there are neither results
        //  nor a reported empty result yet
        val checkIfForceSearchNeeded =
            searchResultsLiveData.value.isNullOrEmpty() && !isNoResult
        val forceSearch = isForce || checkIfForceSearchNeeded

        if (searchQueryTrimmed == this.searchText && !forceSearch) {
            return
        }
        this.searchText = searchQueryTrimmed

        // Cancelling drops runs still waiting out the delay, and the new id makes any run already
        // in progress stale.
        executor.cancelJobs()
        val currentJobId = jobId.incrementAndGet()

        // Clear messages until search completion
        uiMessageLiveData.postValue(0)
        setLoading(true)

        executor.runOnBackgroundDelayed(DEBOUNCE_INTERVAL) {
            searchForTextInternal(searchQueryTrimmed, currentJobId)
        }
    }

    /**
     * Runs on the executor thread and returns early if a newer search started. An empty query
     * lists every POI of the site; otherwise the manager searches by text.
     */
    private fun searchForTextInternal(searchQueryTrimmed: String, currentJobId: Int) {
        if (isStale(currentJobId)) return

        isNoResult = false

        val pointr = Pointr.getPointr()
        val poiManager = pointr?.poiManager
        if (poiManager == null) {
            Plog.w("Cannot access PoiManager - cannot search for text")
            handleNoResults(currentJobId)
            return
        }

        val site = searchSite
        if (site == null) {
            Plog.w("Search site is null - cannot search for text")
            handleNoResults(currentJobId)
            return
        }
        if (!poiManager.hasContentForSite(site)) {
            Plog.w("Site has no poi content yet: ${site.name}")
            handleNoResults(currentJobId)
            return
        }

        val poiContainer = when {
            searchQueryTrimmed.isEmpty() -> poiManager.getPois(site)
            else -> poiManager.searchPois(site, searchQueryTrimmed)
        }

        val poiGroupList = poiContainer?.poiGroupList

        // For a non-empty query the chip counts are set to 0; an empty query leaves them alone.
        if (poiGroupList == null) {
            Plog.w("PoiGroupList is null - cannot search for text")
            handleNoResults(currentJobId)
            if (searchQueryTrimmed.isNotEmpty()) {
                zeroOutBuildingFilterCounts(currentJobId)
            }
            return
        }

        if (poiGroupList.isEmpty()) {
            Plog.w("PoiGroupList is empty - no search results")
            handleNoResults(currentJobId)
            // The cache is cleared only for the current job, so a stale run cannot wipe newer
            // results.
            if (!isStale(currentJobId)) {
                // Clear cached groups so building filter counts don't use earlier results
                cachedSiteWideGroups = emptyList()
            }
            if (searchQueryTrimmed.isNotEmpty()) {
                zeroOutBuildingFilterCounts(currentJobId)
            }
            return
        }

        // Checked again before overwriting the cache, because the lookup above may have taken long
        // enough for a newer search to start.
        if (isStale(currentJobId)) return

        cachedSiteWideGroups = poiGroupList

        //filter poi based on building if filter is set
        publishFilteredResults(currentJobId, searchQueryTrimmed.isNotEmpty())

        // Browsing without text clears the chip counts to CountNone; a text search shows
        // per-building counts.
        if (searchQueryTrimmed.isEmpty()) {
            resetBuildingFilterCounts(currentJobId)
        } else {
            updateBuildingFilterCounts(poiGroupList, currentJobId)
        }
    }

    /**
     * True once a newer search has incremented jobId past the id captured when the run started.
     */
    private fun isStale(currentJobId: Int) = jobId.get() != currentJobId

    /**
     * Marks the empty result, so searchForText later treats an empty list as answered, and shows
     * the no-results message.
     */
    private fun handleNoResults(currentJobId: Int) {
        if (isStale(currentJobId)) return
        isNoResult = true
        searchResultsLiveData.postValue(emptyList())
        setLoading(false)
        uiMessageLiveData.postValue(R.string.no_results_found)
    }


    /**
     * Counts are computed off the main thread and applied to the chips on it, checking staleness
     * on both sides. A chip whose id has no entry gets 0, and the All chip's null id is looked up
     * like any other key.
     */
    private fun updateBuildingFilterCounts(poiGroupList: List<PoiGroup>, currentJobId: Int) {
        if (isStale(currentJobId)) return
        val totalPoisForBuildingFilters = SearchFilterHelper.countPoisByBuilding(poiGroupList)
        _searchBinding?.root?.post {
            if (isStale(currentJobId)) return@post
            val binding = _searchBinding ?: return@post
            for (index in 0 until binding.buildingFiltersLayout.childCount) {
                val child = binding.buildingFiltersLayout.getChildAt(index) ?: continue
                val model = child.tag as? BuildingFilterViewModel ?: continue
                val count = totalPoisForBuildingFilters[model.id] ?: 0
                model.count = count
            }
            updateBuildingFilterViews()
            scrollSelectedBuildingFilterIntoView()
        }
    }

    /**
     * CountNone is -1 and marks that no count applies, unlike 0 from zeroOutBuildingFilterCounts.
     */
    private fun resetBuildingFilterCounts(currentJobId: Int) {
        setAllBuildingFilterCounts(CountNone, currentJobId)
    }

    private fun zeroOutBuildingFilterCounts(currentJobId: Int) {
        setAllBuildingFilterCounts(0, currentJobId)
    }

    /**
     * Writes one count into every chip model on the main thread, then restyles. A stale job
     * changes nothing.
     */
    private fun setAllBuildingFilterCounts(count: Int, currentJobId: Int) {
        if (isStale(currentJobId)) return
        val root = _searchBinding?.root ?: return
        root.post {
            if (isStale(currentJobId)) return@post
            val binding = _searchBinding ?: return@post
            for (index in 0 until binding.buildingFiltersLayout.childCount) {
                val child = binding.buildingFiltersLayout.getChildAt(index) ?: continue
                val model = child.tag as? BuildingFilterViewModel ?: continue
                model.count = count
            }
            updateBuildingFilterViews()
        }
    }

    /**
     * Scrolls only when the selected chip is not fully inside the viewport, and then centres it.
     * Example: viewport 400, chip at left 600 with width 100, scrollX 0; the offset is 150, the
     * target 450, the max scroll is 900 minus 400 = 500, so it scrolls to 450.
     */
    private fun scrollSelectedBuildingFilterIntoView() {
        val binding = _searchBinding ?: return
        val scrollView = binding.searchFiltersHorizontalScrollView
        val container = binding.buildingFiltersLayout
        scrollView.post {
            val selectedChild =
                (0 until container.childCount).mapNotNull { container.getChildAt(it) }
                    .firstOrNull { child ->
                        (child.tag as? BuildingFilterViewModel)?.isSelected == true
                    }
            if (selectedChild == null) return@post

            val viewportWidth = scrollView.width
            // A width of 0 means the scroll view is not laid out yet, so no target can be
            // computed.
            if (viewportWidth <= 0) return@post

            val currentScrollX = scrollView.scrollX
            val isSelectedFullyVisible = selectedChild.left >= currentScrollX
                    && selectedChild.right <= currentScrollX + viewportWidth
            if (isSelectedFullyVisible) return@post

            val centeredOffset = (viewportWidth - selectedChild.width) / 2
            val targetX = selectedChild.left - centeredOffset
            val maxScrollX = (container.width - viewportWidth).coerceAtLeast(0)
            val clampedX = targetX.coerceIn(0, maxScrollX)
            if (scrollView.scrollX != clampedX) {
                scrollView.scrollTo(clampedX, 0)
            }
        }
    }

    /**
     * Every child of the chip row is tagged with a BuildingFilterViewModel by
     * populateBuildingsFilterView, which is what lets the cast below succeed. The selected chip
     * gets the theme colour with background-coloured text; the others are inverted.
     */
    private fun updateBuildingFilterViews() {
        val binding = _searchBinding
        if (binding == null) {
            Plog.e(
                ErrorCategory.InternalError,
                ErrorCause.MapViewBindingNull
            )
            return
        }
        for (index in 0 until binding.buildingFiltersLayout.childCount) {
            val child = binding.buildingFiltersLayout.getChildAt(index)
            if (child?.tag != null) {
                val model = child.tag as BuildingFilterViewModel
                val buildingFilterText = child.findViewById<TextView>(R.id.textViewBuildingName)
                buildingFilterText.text = SearchFilterHelper.formatBuildingFilterLabel(model.name, model.count)
                child.setBackgroundResource(R.drawable.bg_blue_framed)
                val theme = PTRMapWidgetFragment.theme
                if (model.isSelected) {
                    child.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
                    buildingFilterText.setTextColor(theme.backgroundColor.v1000)
                } else {
                    child.backgroundTintList =
                        ColorStateList.valueOf(theme.backgroundColor.v1000)
                    buildingFilterText.setTextColor(theme.foregroundColor.v700)
                }
            }
        }
    }

    /**
     * A null id selects All. A lookup that returns null is treated the same way. An unchanged id
     * does nothing; otherwise the cached groups are refiltered under the current job id without
     * starting a new search.
     */
    private fun setBuildingIdFilter(buildingId: String?) {
        val siteManager = Pointr.getPointr()?.siteManager ?: return
        val searchSite = searchSite ?: return
        if (searchBuilding?.identifier != buildingId) {
            searchBuilding = buildingId?.let {
                siteManager.getBuilding(searchSite.identifier, buildingId)
            }.orElse { null }
            publishFilteredResults(jobId.get(), searchText.isNotEmpty())
        }
    }

    /**
     * Called from the executor after a search and on the main thread after a chip tap. The cached
     * groups are filtered to the selected building, and an empty result posts the no-results
     * state.
     */
    private fun publishFilteredResults(currentJobId: Int, isSearch: Boolean) {
        if (isStale(currentJobId)) return
        val filterBuildingId = searchBuilding?.identifier

        val filteredPoiGroups =
            SearchFilterHelper.filterGroupsByBuilding(cachedSiteWideGroups, filterBuildingId)
        if (filteredPoiGroups.isEmpty()) {
            if (!isStale(currentJobId)) {
                isNoResult = true
                searchResultsLiveData.postValue(emptyList())
                uiMessageLiveData.postValue(R.string.no_results_found)
                setLoading(false)
            }
            return
        }

        val filteredResults =
            mapToItem(filteredPoiGroups, currentJobId, isSearch, filterBuildingId)

        if (!isStale(currentJobId)) {
            searchResultsLiveData.postValue(filteredResults)
            uiMessageLiveData.postValue(
                if (filteredResults.isNotEmpty()) 0 else R.string.no_results_found
            )
            setLoading(false)
        }
    }

    /**
     * Shows or hides the loader together with the search bar icons.
     */
    private fun setLoading(isLoading: Boolean) {
        // While loading, the loader replaces the message and search icon. The clear icon depends
        // only on whether the last search text is blank.
        val root = _searchBinding?.root ?: return
        root.post {
            _searchBinding?.searchLoader?.setViewVisible(isLoading)
            _searchBinding?.searchViewMessageTv?.setViewVisible(!isLoading)
            _searchBinding?.searchViewSearchIcon?.setViewVisible(!isLoading)
            _searchBinding?.searchViewClearIcon?.setViewVisible(!searchText.isBlank())
        }
    }

    /**
     * Maps the poi groups to search list items, stopping once the job is stale.
     */
    private fun mapToItem(
        poiGroups: List<PoiGroup>,
        currentJobId: Int,
        isSearch: Boolean,
        filterBuildingId: String? = null
    ): List<SearchItemViewModel> {
        // Empty groups are skipped. A stale job stops the loop early, and the caller then drops
        // the partial list on its own staleness check.
        val viewModels = mutableListOf<SearchItemViewModel>()
        for (group in poiGroups) {
            if (isStale(currentJobId)) break
            if (group.poiList.isNotEmpty()) {
                viewModels.add(mapToItem(group, isSearch, filterBuildingId))
            }
        }

        return viewModels
    }

    /* Using 'filterBuildingId' to filter the POIs by building */
    private fun mapToItem(group: PoiGroup, isSearch: Boolean, filterBuildingId: String? = null):
            SearchItemViewModel {
        // After filtering by building, a single remaining POI is shown as a plain row. Example: a
        // group of three POIs with one in the selected building becomes a PoiViewModel. Durations
        // are kept only for text searches; otherwise the duration is CountNone.
        val (poiList, durations) = SearchFilterHelper.filterPoisAndDurationsByBuilding(group, filterBuildingId)
        return if (poiList.size == 1) {
            val firstPoi = poiList.first()
            val duration = when {
                isSearch -> durations.firstOrNull() ?: CountNone
                else -> CountNone
            }
            SearchItemViewModel.PoiViewModel(
                poi = firstPoi,
                locationText = firstPoi.getLocationText(),
                duration = duration,
                locationContext = firstPoi.getLocationContext(),
            )
        } else {
            mapToItem(group, poiList, durations, isSearch)
        }
    }

    private fun mapToItem(
        group: PoiGroup,
        poiList: List<Poi>,
        durations: List<Int>,
        isSearch: Boolean
    ): PoiGroupViewModel {
        // Location text and image come from the first filtered POI. Durations are dropped when
        // browsing without a query.
        val first = poiList.first()
        return PoiGroupViewModel(
            id = getPoiGroupId(),
            poiGroup = group,
            childPois = poiList,
            locationText = first.getLocationText(),
            imageUrl = first.imageUrl,
            durations = if (isSearch) durations else emptyList(),
            locationContext = first.getLocationContext(),
        )
    }

    /**
     * Checks run in order: no current position or building gives OFF_SITE, and a POI without a
     * level building gives DIFFERENT_BUILDING. With the same building, matching level ids give
     * SAME_BUILDING_AND_LEVEL; a missing level on either side gives SAME_BUILDING.
     */
    private fun Poi.getLocationContext(): PoiLocationContext {
        val currentPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
            ?: return PoiLocationContext.OFF_SITE

        val userBuilding = currentPosition.building
            ?: return PoiLocationContext.OFF_SITE

        val poiBuilding = position.level?.building
            ?: return PoiLocationContext.DIFFERENT_BUILDING

        if (userBuilding.identifier != poiBuilding.identifier) {
            return PoiLocationContext.DIFFERENT_BUILDING
        }

        val userLevel = currentPosition.level
        val poiLevel = position.level
        return if (userLevel != null && poiLevel != null && userLevel.identifier == poiLevel.identifier) {
            PoiLocationContext.SAME_BUILDING_AND_LEVEL
        } else {
            PoiLocationContext.SAME_BUILDING
        }
    }

    private fun getPoiGroupId(): String {
        // A fresh random id on each call, so the same group gets a new id on every search.
        return UUID.randomUUID().toString()
    }

    /**
     * Inside the building the map currently shows, the text is level name with its short name, for
     * example "Level 2 (L2)"; otherwise it is building name and level name, for example "North /
     * Level 2". A POI without a level gets null.
     */
    private fun Poi.getLocationText(): String? {
        val poiLevel = position.level
        if (poiLevel == null) {
            Plog.w("Poi location info is invalid. Can't assign location text")
            return null
        }
        val poiBuilding = poiLevel.building
        val currentMapStateBuilding = ptrMapWidget?.get()?.building
        return if (currentMapStateBuilding?.identifier == poiBuilding?.identifier) {
            poiLevel.name + " (" + poiLevel.shortName + ")"
        } else {
            "${poiBuilding?.name} / ${poiLevel.name}"
        }
    }

    private fun updatesearchClearIcon() {
        val thisRun = _searchBinding ?: return
        // Blank text, including whitespace only, hides the clear icon.
        if (thisRun.searchInput.text?.isBlank() == true) {
            thisRun.searchViewClearIcon.visibility = View.GONE
        } else {
            thisRun.searchViewClearIcon.visibility = View.VISIBLE
        }
    }

    /**
     * The coordinator is told the stack's current top, which callers usually push before calling.
     * The view is made visible, and each state then sets its own size, sheet behaviour and visible
     * parts. Listeners are told only for user interaction.
     */
    private fun changeLayoutState(state: PTRSearchLayoutState, isUserInteraction: Boolean = false) {

        ptrMapWidget?.get()?.coordinator?.onSearchLayoutChanged(layoutState)
        view?.visibility = View.VISIBLE

        when (state) {
            Base -> {
                // The stack is empty until add(Base) below, so nothing in between may read
                // layoutState.
                ptrSearchLayoutStack.clear()
                val coordParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                view?.layoutParams = coordParams

                view?.let {
                    applyBottomSheetBehavior(
                        it, false, if (isQuickAccessEnabled()) 140.dpToPx() else 0, null, null
                    )
                }
                _searchBinding?.searchSwipeBar?.visibility = View.VISIBLE

                ptrSearchLayoutStack.add(Base)
                if (isQuickAccessEnabled()) {
                    showCategoryGrid()
                }
                ptrMapWidget?.get()?.mapFragment?.hideQuickAccessPois()
                // show() restores the peek height. collapse() then resets focus and removes any
                // Categories entry.
                show()
                collapse()
            }

            Categories -> {
                // Opening the grid drops any Search entry beneath it.
                ptrSearchLayoutStack.remove(Search)
                ptrMapWidget?.get()?.mapFragment?.hideQuickAccessPois()
                showCategoryGrid()

                hideKeyboard()
                ptrMapWidget?.get()?.coordinator?.onLevelSelectorCollapsed()

                _searchBinding?.searchInput?.clearFocus()
                _searchBinding?.searchSwipeBar?.visibility = View.VISIBLE

                // Enable nestedScroll for categoriesGrid
                _searchBinding?.categoriesGrid?.isNestedScrollingEnabled = true
                // Disable nestedScroll for poiDetailsCarouselView & searchResultsView
                _searchBinding?.poiDetailsCarouselView?.binding?.poiCarouselRecyclerView?.isNestedScrollingEnabled =
                    false
                _searchBinding?.searchResultsView?.isNestedScrollingEnabled = false

                // super.expand skips this class's expand, which would hide the grid and start a
                // search.
                setViewHeight()
                super.expand()
            }

            Search -> {
                ptrMapWidget?.get()?.coordinator?.onLevelSelectorCollapsed()
                // Search fills the parent, and this class's expand hides the grid, shows the list
                // and searches again.
                val coordParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT
                )
                view?.layoutParams = coordParams

                view?.let {
                    applyBottomSheetBehavior(
                        it, false, 0, null, null
                    )
                }
                hideCategoryGrid()
                ptrMapWidget?.get()?.mapFragment?.hideQuickAccessPois()
                show()
                expand()
                // Disable nestedScroll for categoriesGrid
                _searchBinding?.categoriesGrid?.isNestedScrollingEnabled = false
                // Enable nestedScroll for searchResultsView
                _searchBinding?.searchResultsView?.isNestedScrollingEnabled = true

                // refresh building filters if the site already has poi content cached
                if (searchText.isNotEmpty() && cachedSiteWideGroups.isNotEmpty()) {
                    updateBuildingFilterCounts(cachedSiteWideGroups, jobId.get())
                }
            }

            Category -> {
                ptrMapWidget?.get()?.coordinator?.onLevelSelectorCollapsed()

                val coordParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                view?.layoutParams = coordParams
                // Category uses a 250dp value and passes the carousel view to the sheet behaviour.
                view?.let {
                    applyBottomSheetBehavior(
                        it, false, 250.dpToPx(), _searchBinding?.poiDetailsCarouselView, null
                    )
                }
                showCarouselView()

                // The carousel sheet is forced open and cannot be swiped away while a category is
                // shown.
                bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.behavior.isHideable = false


                // After 200 ms the carousel has been measured. The peek height then matches it,
                // and map components lose their bottom margin.
                _searchBinding?.poiDetailsCarouselView?.postDelayed({
                    bottomSheet.behavior.setPeekHeight(
                        _searchBinding?.poiDetailsCarouselView?.measuredHeight!!
                    )
                    ptrMapWidget?.get()?.setComponentContainerBottomMargin(0)
                }, 200)
            }

            else -> {}
        }
        if (isUserInteraction) {
            notifyLayoutStateChange()
        }

    }

    /**
     * Base is never popped, so the stack stays non-empty; any other top is removed and the state
     * below is rebuilt.
     */
    private fun popAndRedirectToLastState() {
        if (layoutState !== Base) {
            ptrSearchLayoutStack.removeAt(ptrSearchLayoutStack.lastIndex)
        }
        changeLayoutState(layoutState, true)
    }

    /**
     * Category is the only state excluded, because the carousel sets the margin to 0 itself.
     */
    private fun getShouldSetBottomMargin(): Boolean {
        return layoutState == Base || layoutState == Search || layoutState == Categories
    }

    /**
     * Hides search controls and shows the carousel. Search is removed from the stack so closing
     * the carousel does not return to it.
     */
    private fun showCarouselView() {
        _searchBinding?.categoryContainer?.visibility = View.GONE
        _searchBinding?.searchListParent?.visibility = View.GONE
        _searchBinding?.searchViewBarLayout?.visibility = View.GONE
        if (_searchBinding?.searchFiltersHorizontalScrollView != null) _searchBinding?.searchFiltersHorizontalScrollView?.visibility =
            View.GONE
        _searchBinding?.searchSwipeBar?.visibility = View.GONE
        _searchBinding?.poiDetailsCarouselView?.visibility = View.VISIBLE

        ptrSearchLayoutStack.remove(Search)
        _searchBinding?.poiDetailsCarouselView?.checkAndAdvertiseLastSelectedItem()
    }

    /**
     * CountNone marks a missing count or duration, DEBOUNCE_INTERVAL is the search delay in
     * milliseconds, and the last three are the adapter event types.
     */
    internal companion object {
        private const val CountNone = -1
        private const val DEBOUNCE_INTERVAL = 1000L
        private const val CLICK = 0
        private const val EXPAND = 1
        private const val COLLAPSE = 2
    }
}
