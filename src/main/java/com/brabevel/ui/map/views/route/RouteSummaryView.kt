/*
 * Shows a route summary in a bottom sheet: the destination, its level, building and site, travel
 * time and distance, and a list of route steps, with a button to start navigation and a close
 * button. setModel starts or reuses a RouteSummaryRefactoredViewModel, collapses the sheet, fills
 * the texts on a posted pass, and then animates the peek height to the measured header height plus
 * a margin. hide reverses this by animating the peek height to zero and clearing the route, and
 * isBottomSheetVisible treats a nonzero peek height as visible. Button taps reach listeners only
 * as RouteSummaryViewEvent values sent through the weakly held advertiser. Theme colours and
 * locale strings are applied only on the UI thread.
 */
package com.brabevel.ui.map.views.route

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.isScreenReaderOn
import com.brabevel.core.util.internal.advertise
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ViewRouteSummaryBinding
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.viewmodel.RouteSummaryRefactoredViewModel
import com.brabevel.ui.map.models.BottomSheet
import com.brabevel.ui.map.models.RouteSummaryViewEvent
import com.brabevel.ui.map.models.events_listeners.RouteSummaryEventsListener
import com.brabevel.ui.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.BottomSheetView
import com.brabevel.ui.util.NamedTimeUnit
import com.brabevel.ui.util.convertDistanceByLocale
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.isRtl
import java.lang.ref.WeakReference

class RouteSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BottomSheetView {

    /**
     * This margin is added on top of the measured height of routeSummaryPeekHeightView, after
     * conversion to pixels, to give the sheet's peek height.
     */
    private val bottomSheetExtraMarginInDp = 48

    private var _binding: ViewRouteSummaryBinding? = null
    private val binding: ViewRouteSummaryBinding?
        get() = _binding

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and only
     * isBottomSheetVisible checks for that first.
     */
    override lateinit var bottomSheet: BottomSheet
    lateinit var ptrMapWidgetFragment: WeakReference<PTRMapWidgetFragment>
    /**
     * Created on the first setModel call and reused by later calls and by hide.
     */
    private var viewModel: RouteSummaryRefactoredViewModel? = null

    /**
     * If this is null or its advertiser has been collected, button taps send no event.
     */
    var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null

    init {

        // Passing true attaches the inflated layout to this ConstraintLayout, so its views become
        // this view's children.
        _binding = ViewRouteSummaryBinding.inflate(LayoutInflater.from(context), this, true)

        binding?.run {
            updateTheme()

            routeDetailsRecyclerView.adapter = RouteStepListAdapter()

            startNavigationButton.setOnClickListener {
                // Setting the loading state first disables the button, so repeated taps send only
                // one NAVIGATE while the route is calculated.
                setLoading(true)
                // The safe cast means only listeners that implement RouteSummaryEventsListener
                // receive the event, and the others are skipped.
                advertiser?.get()?.advertise {
                    (it as? RouteSummaryEventsListener)?.onRouteSummaryViewEvent(RouteSummaryViewEvent.NAVIGATE)
                }
            }

            closeRouteSummaryImageView.setOnClickListener {
                advertiser?.get()?.advertise {
                    (it as? RouteSummaryEventsListener)?.onRouteSummaryViewEvent(RouteSummaryViewEvent.DISMISS)
                }
            }

            // With a screen reader on, a tap on the view expands the bottom sheet
            setOnClickListener {
                // Screen-reader users may not be able to drag the sheet, so a tap expands it;
                // without a screen reader the tap does nothing.
                if (context.isScreenReaderOn()) {
                    bottomSheet.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }

            initBottomSheet(
                this@RouteSummaryView,
                false,
                peekHeightView = routeSummaryPeekHeightView,
                cardView = binding!!.routeSummaryCardView
            )
        }
    }

    override fun onBottomSheetInitialized() {
        // The callback only logs while the shared view model's layout state is Hidden, and it
        // changes no state.
        bottomSheet.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                ptrMapWidgetFragment.get()?.let { ptrMapWidget ->

                    val layoutState = ptrMapWidget.routeSummaryRefactoredViewModel.routeSummaryState.value.routeSummaryViewLayoutState

                    if (layoutState is RouteSummaryViewLayoutState.Hidden) {
                        Plog.v("Ignoring state change due to bottom sheet slide to $newState as we are in Hidden state")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Posting to the container runs the steps after any pending layout. The sheet collapses first,
     * the peek height animates to 0 so isBottomSheetVisible returns false, and onComplete is
     * handed to that animation.
     */
    fun hide(onComplete: () -> Unit = {}) {
        binding?.run {
            routeSummaryContainer.post {
                if (bottomSheet.isExpanded) collapse()
                animatePeekHeight(peekHeight = 0, onComplete = onComplete)
                viewModel?.clearRoute()
            }
        }
    }

    override fun onAnimationEnd(peekHeight: Int) {
    }

    override fun isBottomSheetVisible(): Boolean {
            if (!this::bottomSheet.isInitialized) {
                Plog.w("BottomSheet is not initialized")
                return false
            }

            // Visibility is judged by peek height, not by the behavior's state, because hide hides
            // the sheet by animating the peek height to 0.
            return bottomSheet.behavior.peekHeight != 0
        }

    fun setBottomButtonEnabled(isEnabled: Boolean) {
        binding?.let { binding ->
            binding.startNavigationButton.isEnabled = isEnabled
            // A disabled button is dimmed to 60% opacity, and setModel resets it to full opacity.
            binding.startNavigationButton.alpha = if (isEnabled) 1.0f else 0.6f
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding?.run {
            // INVISIBLE keeps the loader's layout space, so the button does not shift when loading
            // toggles.
            routeSummaryLoader.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
            startNavigationButtonTextView.text =
                if (isLoading) context.getString(R.string.calculating_route) else context.getString(
                    R.string.take_me_there
                )
            // This re-enables the button whenever loading ends, even after
            // setBottomButtonEnabled(false).
            startNavigationButton.isEnabled = !isLoading
        }
    }

    fun setModel(model: RouteSummaryViewModel) {

        if (viewModel == null) {
            // The cast fails with ClassCastException when the view's context is not a
            // ViewModelStoreOwner.
            val rf = context as ViewModelStoreOwner
            viewModel = ViewModelProvider(rf)[RouteSummaryRefactoredViewModel::class.java]
        }

        viewModel!!.initializeRoute(model.route, model.poi, context)

        // bottomSheet must already be assigned before this call.
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_COLLAPSED

        binding?.run {
            startNavigationButton.alpha = 1.0f
            setLoading(false)
        }

        updateTheme()

        binding?.run {
            // Text is set on a posted pass, after pending layout of the header.
            routeSummaryHeader.post {
                routeDestinationNameTextView.text = model.destinationName

                val levelName = model.poi?.position?.level?.name
                val buildingName = model.poi?.position?.level?.building?.name
                val siteName = model.poi?.position?.level?.building?.site?.name

                // Joins the level, building and site names that are present with " / ".
                destinationTitleTv.text = listOfNotNull(levelName, buildingName, siteName).joinToString(" / ")

                // travelTime in seconds becomes a duration string, followed by " - " and the
                // distance formatted for the locale.
                routeSummaryLocationInformationText.text = NamedTimeUnit.convertSecondsToDurationString(model.route.travelTime.toLong(), true, context) + " - " + convertDistanceByLocale(model.route, false, context)
                (routeDetailsRecyclerView.adapter as RouteStepListAdapter).setItems(model.steps)

                // A further post lets the new texts be measured before the peek height is read, so
                // the sheet peeks to the header's real height plus the 48 dp margin in pixels.
                routeSummaryPeekHeightView.post {
                    val peekHeight = routeSummaryPeekHeightView.measuredHeight
                    animatePeekHeight(peekHeight + bottomSheetExtraMarginInDp.dpToPx())
                }
            }
        }
    }

    fun updateTheme() {

        // When called from a background thread, the method re-posts itself to this view's queue
        // and returns, so views are only touched on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            post {
                updateTheme()
            }

            return
        }
        binding?.run {
            // The theme is read from the fragment's shared property, so later calls pick up any
            // change to it.
            val theme = PTRMapWidgetFragment.theme
            routeSummaryCardView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            viewNotchRouteSummary.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            routeSourceLabelTextView.setTextColor(theme.foregroundColor.v600)
            destinationTitleTv.setTextColor(theme.foregroundColor.v600)
            routeDestinationNameTextView.setTextColor(theme.foregroundColor.v1000)
            routeSummaryLocationInformationText.setTextColor(theme.foregroundColor.v0)
            routeStepDetailsLabelTextView.setTextColor(theme.themeColor.baseColor)
            routeSourceValueTextView.setTextColor(theme.themeColor.baseColor)
            startNavigationButton.setCardBackgroundColor(theme.themeColor.baseColor)
            startNavigationButtonTextView.setTextColor(theme.foregroundColor.v0)
        }

        // This also resets the button label to the take_me_there text, replacing a
        // calculating_route label set by setLoading(true).
        updateAccordingToLocale()
    }

    fun updateWayfindingStatus(isWayfindingEnabled: Boolean) {
        // When wayfinding is off the button is GONE and takes no space.
        binding?.startNavigationButton?.visibility = View.GONE.takeIf { !isWayfindingEnabled } ?: View.VISIBLE
    }

    private fun updateAccordingToLocale() {
        binding?.run {
            startNavigationButtonTextView.text = context.getString(R.string.take_me_there)
            routeStepDetailsLabelTextView.text = context.getString(R.string.Directions)
            routeSourceLabelTextView.text = context.getString(R.string.poi_detail_source_location_label)
            routeSourceValueTextView.text = context.getString(R.string.poi_detail_source_location_value)
            // The layout direction follows the context's RTL flag, so the container mirrors for
            // right-to-left locales.
            routeSummaryContainer.layoutDirection = if (context.isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
    }
}
