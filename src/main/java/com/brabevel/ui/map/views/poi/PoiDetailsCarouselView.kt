/*
 * Shows a horizontal, snapping carousel of POI detail cards for one category, keeps one card
 * selected, and mirrors that selection on the map and to search listeners. Callers show the
 * spinner with setLoading and then pass results to setModel, which fills the poiDetailsModels list
 * that the adapter also reads. Scroll settling, card taps and selectAndHighlightItemAt all go
 * through selectPoiDetailsModel, which tracks currentPoiDetailsModel and advertises
 * FocusOnPoiTilted. Route progress lives on the current model's isCalculatingRoute flag, and each
 * change is redrawn by posting notifyItemChanged.
 */
package com.brabevel.ui.map.views.poi

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.LayoutDirection
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PoiDetailsCarouselLayoutBinding
import com.brabevel.ui.map.helpers.AlignStartPagerSnapHelper
import com.brabevel.ui.map.models.PTRSearchAction
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.poi.adapter.PoiDetailsCarouselAdapter
import com.brabevel.ui.util.isRtl
import java.lang.ref.WeakReference
import java.util.concurrent.FutureTask

class PoiDetailsCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val snapHelper = AlignStartPagerSnapHelper()
    /**
     * The adapter is given this same list instance, so clear and addAll here change the adapter's
     * data directly; reassigning the var would leave the adapter on the old list.
     */
    private var poiDetailsModels: MutableList<PoiDetailsModel> = mutableListOf()
    private val adapter = PoiDetailsCarouselAdapter(poiDetailsModels)
    /**
     * Held weakly, so once the referent is collected get() returns null and every advertise call
     * in this view is skipped.
     */
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null

    // Once scrolling settles, select the card that is fully visible
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager
                (layoutManager as? LinearLayoutManager)?.let {
                    // Returns NO_POSITION (-1) when no card is fully visible;
                    // selectAndHighlightItemAt drops that through its range check.
                    val index = it.findLastCompletelyVisibleItemPosition()
                    selectAndHighlightItemAt(index)
                }
            }
        }
    }
    internal var ptrMapWidgetFragment: WeakReference<PTRMapWidgetFragment>? = null
    /**
     * The selected card, or null after a reset; its position field serves both as the adapter
     * index for redraws and as the duplicate check in selectAndHighlightItemAt.
     */
    internal var currentPoiDetailsModel: PoiDetailsModel? = null
    var manager: LinearLayoutManager? = null
    internal var listener: CategoryPoisListener? = null

    /**
     * Registered with the fragment only when Take me there is tapped; when loading stops, it
     * clears the current card's route spinner and unregisters itself, so it handles one route
     * request per registration.
     */
    private val onPoiLoadListener = object : PoiDetailsEventsListener {
        override fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {
                if (!isLoading) {
                    currentPoiDetailsModel?.let { poiDetailsModel ->
                        poiDetailsModel.isCalculatingRoute = false
                        // post queues the redraw on the view's message queue, so the adapter is
                        // touched on the main thread after this callback returns.
                        post {
                            adapter.notifyItemChanged(poiDetailsModel.position)
                        }
                        // Inside the object expression, this is the listener itself, which is the
                        // instance added in onTakeMeThereClicked.
                        ptrMapWidgetFragment?.get()?.removeListener(this)
                    }
                }
            }
    }

    interface CategoryPoisListener {
        fun onCategoryPoisClosed()
    }

    private var _binding: PoiDetailsCarouselLayoutBinding?
    val binding: PoiDetailsCarouselLayoutBinding
        get() = _binding!!

    init {
        _binding = PoiDetailsCarouselLayoutBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )
        binding.apply {
            updateTheme()
            // Route cancelling must come before resetPoiDetailsModels, because the reset nulls
            // currentPoiDetailsModel and cancelRouteCalculation would then have no card to clear.
            backBtn.setOnClickListener {
                cancelRouteCalculation()
                resetPoiDetailsModels()
                ptrMapWidgetFragment?.get()?.mapFragment?.hideQuickAccessPois()
                listener?.onCategoryPoisClosed()
            }
            categoryTitle.setOnClickListener {
                // The title acts as a second back target by reusing the back button's whole
                // sequence.
                backBtn.performClick()
            }
            poiCarouselNoItemView.text = context.getString(R.string.no_item_found)
            adapter.listener = object : PoiDetailsCarouselAdapter.PoiDetailsCarouselItemsListener {
                override fun onPoiCardClicked(poiDetailModel: PoiDetailsModel, position: Int) {
                    Plog.v("Poi item clicked for: ${poiDetailModel.poi.name}")
                    post {
                        (poiCarouselRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 10)
                        selectAndHighlightItemAt(position)
                    }
                }

                override fun onPoiDetailsClicked(poiDetailModel: PoiDetailsModel) {
                    Plog.v("Details clicked for poi: ${poiDetailModel.poi.name}")
                    cancelRouteCalculation()
                    ptrMapWidgetFragment?.get()?.mapFragment?.hideQuickAccessPois()

                    val destination = ptrMapWidgetFragment?.get()?.mapDataWorker?.calculateDurationForPoi(poiDetailModel.poi)
                    // Falls back to 0 when the fragment, its worker or the result is null.
                    poiDetailModel.duration = destination ?: 0

                    // advertise poi interaction
                    Pointr.getPointr()?.analyticsManager?.addPoiInteractionEvent(poiDetailModel.poi,
                        PTRPoiInteractionEventAction.Selected, PTRPoiEventOrigin.Categories)

                    advertiser?.get()?.advertise {
                        (it as? SearchEventsListener)?.onSearchEventForPoi(
                            PTRSearchAction.ShowPoiDetail,
                            poiDetailModel
                        )
                    }
                }

                override fun onTakeMeThereClicked(poiDetailModel: PoiDetailsModel) {
                    Plog.v("Take me there clicked for poi: ${poiDetailModel.poi.name}")
                    // Flags the selected model's card as calculating; onPoiLoadListener clears the
                    // flag when the fragment reports loading has finished.
                    setRouteCalculation()
                    ptrMapWidgetFragment?.get()?.addListener(onPoiLoadListener)

                    // advertise poi interaction
                    Pointr.getPointr()?.analyticsManager?.addPoiInteractionEvent(poiDetailModel.poi,
                        PTRPoiInteractionEventAction.Selected, PTRPoiEventOrigin.Categories)

                    advertiser?.get()?.advertise {
                        (it as? SearchEventsListener)?.onSearchEventForPoi(
                            PTRSearchAction.NavigateToPoi,
                            poiDetailModel
                        )
                    }
                }
            }
            // The snap helper makes flings settle on a card edge, after which onScrollListener
            // selects the settled card.
            snapHelper.attachToRecyclerView(poiCarouselRecyclerView)
            poiCarouselRecyclerView.addOnScrollListener(onScrollListener)
            manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            poiCarouselRecyclerView.layoutManager = manager
            poiCarouselRecyclerView.adapter = adapter
        }
    }

    /**
     * Stops navigation in the fragment and clears the spinner on the current card; it does nothing
     * to the card when nothing is selected.
     */
    private fun cancelRouteCalculation() {
        ptrMapWidgetFragment?.get()?.cancelNavigation()
        currentPoiDetailsModel?.let { poiDetailsModel ->
            poiDetailsModel.isCalculatingRoute = false
            post {
                adapter.notifyItemChanged(poiDetailsModel.position)
            }
        }
    }

    private fun resetPoiDetailsModels() {
        currentPoiDetailsModel = null
        // The size is read before clear because notifyItemRangeRemoved needs the count removed;
        // five cards give (0, 5), and an empty list gives (0, 0).
        val size = poiDetailsModels.size
        poiDetailsModels.clear()
        adapter.notifyItemRangeRemoved(0, size)
    }

    private fun selectPoiDetailsModel(poiDetailsModel: PoiDetailsModel) {
        // Clearing the old selection first leaves at most one model with isSelected true; unselect
        // also cancels its route and posts a redraw of the old card.
        unselectPoiDetailsModel()
        poiDetailsModel.isSelected = true
        currentPoiDetailsModel = poiDetailsModel
        post {
            adapter.notifyItemChanged(poiDetailsModel.position)
        }
    }

    /**
     * The visibility changes are posted, but the unselect and reset below run at once, so the list
     * is already empty when the spinner appears.
     */
    fun setLoading(categoryName: String) {
        binding.apply {
            post {
                poiCarouselLoader.visibility = VISIBLE
                poiCarouselRecyclerView.visibility = GONE
                poiCarouselNoItemView.visibility = GONE
                categoryTitle.text = categoryName
            }
        }
        // Must precede the reset, which nulls currentPoiDetailsModel and would make this a no-op.
        unselectPoiDetailsModel()
        resetPoiDetailsModels()
    }

    fun setModel(
        listOfPoiDetails: List<PoiDetailsModel>,
        task: FutureTask<*>? = null
    ) {
        // An empty result hides the spinner and shows the no-item text, sending no events and
        // leaving the map untouched.
        if (listOfPoiDetails.isEmpty()) {
            binding.root.post {
                binding.poiCarouselLoader.visibility = GONE
                binding.poiCarouselNoItemView.visibility = VISIBLE
            }
        } else {
            adapter.isWayfindingEnabled =
                ptrMapWidgetFragment?.get()?.widgetConfig?.isWayfindingEnabled ?: false
            // The first model becomes the initial selection and the focus of the map event.
            val model =
                listOfPoiDetails.first()
            binding.root.post {
                updateTheme()
                updateAccordingToLocale()
                // If the task was cancelled between this call and the posted run, the results are
                // dropped after the theme and locale refresh but before any insertion.
                if (task?.isCancelled == true) {
                    return@post
                }
                binding.poiCarouselRecyclerView.visibility = GONE
                // Relies on the list having been emptied by setLoading; the insert is announced
                // from 0 across the full size, so three results give (0, 3).
                poiDetailsModels.addAll(listOfPoiDetails)
                binding.poiCarouselRecyclerView.adapter?.notifyItemRangeInserted(
                    0,
                    poiDetailsModels.size
                )
                binding.poiCarouselRecyclerView.scrollToPosition(0)
                // Runs after insertion, so the model's position refers to a card the adapter now
                // holds.
                selectPoiDetailsModel(model)
                binding.poiCarouselLoader.visibility = GONE
                binding.poiCarouselNoItemView.visibility = GONE
                binding.poiCarouselRecyclerView.visibility = VISIBLE

            }
            // This event and the quick-access call run right away rather than in the posted block,
            // and they do not check the task.
            advertiser?.get()?.advertise {
                (it as? SearchEventsListener)?.onSearchEventForPoi(PTRSearchAction.FocusOnPoiTilted, model)
            }
            ptrMapWidgetFragment?.get()?.mapFragment?.showQuickAccessPois(
                model.poi,
                listOfPoiDetails.map { it.poi }
            )
        }
    }

    private fun setRouteCalculation() {
        // Does nothing when no card is selected.
        currentPoiDetailsModel?.let { poiDetailsModel ->
            poiDetailsModel.isCalculatingRoute = true
            post {
                adapter.notifyItemChanged(poiDetailsModel.position)
            }
        }
    }

    private fun unselectPoiDetailsModel() {
        currentPoiDetailsModel?.apply {
            isSelected = false
            cancelRouteCalculation()
        }
    }

    private fun updateAccordingToLocale() {
        binding.apply {
            // Set on each data load, so the carousel follows the current locale's text direction.
            poiCarouselConstraintLayout.layoutDirection = if (context.isRtl) LayoutDirection.RTL else LayoutDirection.LTR
        }
    }

    private fun updateTheme() {
        binding.apply {
            // The theme is read from the fragment's static theme on each call, and the colors come
            // from it rather than from the layout XML.
            val theme = PTRMapWidgetFragment.theme
            poiCarouselCardView.setCardBackgroundColor(theme.backgroundColor.v1000)
            poiCarouselConstraintLayout.setBackgroundColor(theme.backgroundColor.v1000)
            backBtn.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            categoryTitle.setTextColor(theme.themeColor.baseColor)
            poiCarouselNoItemView.setBackgroundResource(R.drawable.rect_manatee_round_10dp)
            poiCarouselNoItemView.setTextColor(theme.foregroundColor.v400)
            poiCarouselNoItemView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v900)
        }
    }

    /**
     * Re-sends the current selection to the map and listeners; nothing happens when no card is
     * selected.
     */
    fun checkAndAdvertiseLastSelectedItem() {
        currentPoiDetailsModel?.let {
            ptrMapWidgetFragment?.get()?.mapFragment?.showQuickAccessPois(
                it.poi,
                poiDetailsModels.map { it.poi }
            )
            advertiser?.get()?.advertise { ptrListener ->
                (ptrListener as? SearchEventsListener)?.onSearchEventForPoi(PTRSearchAction.FocusOnPoiTilted, it)
            }
        }
    }

    fun selectAndHighlightItemAt(position: Int) {
        // The range check drops NO_POSITION and stale indices. The equality check returns early,
        // so with card 2 selected a settle on 2 does nothing, while a settle on 3 selects,
        // highlights and advertises card 3.
        if (position >= 0 && position < poiDetailsModels.size) {
            if (currentPoiDetailsModel != null && position == currentPoiDetailsModel?.position) {
                return
            }
            val model = poiDetailsModels[position]
            selectPoiDetailsModel(model)
            ptrMapWidgetFragment?.get()?.mapFragment?.highlightQuickAccessPoi(model.poi)
            advertiser?.get()?.advertise {
                (it as? SearchEventsListener)?.onSearchEventForPoi(PTRSearchAction.FocusOnPoiTilted, model)
            }
        }
    }
}
