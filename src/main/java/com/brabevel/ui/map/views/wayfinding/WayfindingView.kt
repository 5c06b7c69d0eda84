/*
 * Shows a route-guidance header and footer inside the map widget and sends footer button taps to
 * the enclosing PTRMapWidgetFragment, either by advertising events to its listeners or by calling
 * its coordinator. setViewModel starts two collectors that fill the footer from route emissions
 * and the header from live-direction emissions, but only while this view is VISIBLE. show sets up
 * both parts for static or live guidance, and hide and onDestinationReached wind them down. The
 * isHeaderEnabled and isFooterEnabled flags gate every update of their part.
 */
package com.brabevel.ui.map.views.wayfinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.findFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.LiveDirectionType
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.databinding.WayfindingViewBinding
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.maprefactor.viewmodel.WayfindingViewModel
import com.brabevel.ui.map.models.events_listeners.WayfindingEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header.DirectionsAdapter
import com.brabevel.ui.util.dpToPx
import kotlinx.coroutines.launch

internal class WayfindingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attributeSet, defStyleAttr) {

    private var wayfindingViewModel: WayfindingViewModel? = null
    private var _binding: WayfindingViewBinding? = null

    /**
     * Throws if read while _binding is null, but init assigns it during construction, so reads
     * after that succeed.
     */
    internal val binding: WayfindingViewBinding
        get() = _binding!!

    /**
     * Setting this changes the header's visibility at once. While it is false, setHeaderModel,
     * setHeaderStaticRouteIndexChange, hide, onDestinationReached and the header half of show skip
     * the header.
     */
    internal var isHeaderEnabled: Boolean = true
        set(value) {
            field = value
            _binding?.wayfindingHeaderView?.let {
                it.setViewVisible(value)
            }
        }

    /**
     * While this is false, the footer is never filled, show reports a footer height of 0 to the
     * fragment, and hide completes without waiting for an animation.
     */
    internal var isFooterEnabled: Boolean = true
        set(value) {
            field = value
            _binding?.wayfindingFooterView?.let {
                it.setViewVisible(value)
            }
        }

    init {
        // Attaching to root makes the header and footer children of this layout, so toggling this
        // view's visibility hides both.
        _binding = WayfindingViewBinding.inflate(LayoutInflater.from(context), this, true)

        binding.wayfindingFooterView.listener = object : WayfindingFooterView.WayfindingFooterListener {
            override fun onWayfindingCanceledClicked() {
                // The lambda casts each advertised object and ignores any that is not a
                // WayfindingEventsListener.
                getParentMapWidgetFragment()?.advertise {
                    (it as? WayfindingEventsListener)?.wayfindingDidTapClose()
                }
            }

            override fun onNextClicked() {
                getParentMapWidgetFragment()?.coordinator?.onStaticWayfindingNextClicked()
            }

            override fun onPreviousClicked() {
                getParentMapWidgetFragment()?.coordinator?.onStaticWayfindingPreviousClicked()
            }

            override fun onWayfindingDoneClicked() {
                getParentMapWidgetFragment()?.advertise {
                    (it as? WayfindingEventsListener)?.wayfindingDone()
                }
            }

            override fun onWayfindingShown(measuredHeight: Int) {
                Plog.v("WayfindingFooterView - Setting bottom container height: $measuredHeight")
                // The footer's measured height becomes the fragment's bottom container margin, so
                // other map components sit above the footer.
                getParentMapWidgetFragment()?.setComponentContainerBottomMargin(measuredHeight)
                getParentMapWidgetFragment()?.advertise {
                    (it as? WayfindingEventsListener)?.wayfindingDidShown()
                }
            }

        }

        // The header starts GONE whatever isHeaderEnabled says, and stays hidden until show or
        // setHeaderModel reveals it.
        binding.wayfindingHeaderView.visibility = View.GONE
        binding.wayfindingFooterView.setViewVisible(isFooterEnabled)
    }

    /**
     * show attaches this to the header only for static routes, and a tapped step index goes
     * straight to the coordinator.
     */
    var directionStepListener: DirectionsAdapter.DirectionsClickListener = object : DirectionsAdapter.DirectionsClickListener {

        override fun onDirectionStepClicked(stepIndex: Int) {
            getParentMapWidgetFragment()?.coordinator?.onStaticWayfindingDirectionSelected(stepIndex)
        }
    }

    internal fun setViewModel(wayfindingViewModel: WayfindingViewModel) {
        this.wayfindingViewModel = wayfindingViewModel
        // If no lifecycle owner is found in the view tree, for example before the view is
        // attached, neither collector starts and the view model is only stored.
        val lifecycleOwner = this@WayfindingView.findViewTreeLifecycleOwner()
        lifecycleOwner?.lifecycleScope?.launch {
            // Collection is cancelled when the owner drops below STARTED and starts again on
            // return, so the latest value is delivered again then.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                wayfindingViewModel.route.collect { route: Route? ->
                    if (this@WayfindingView.visibility == VISIBLE) {
                        if (route != null) {
                            setFooterModel(route)
                        } else {
                            // This only skips a null route, and collection goes on.
                            return@collect
                        }
                    }

                }
            }
        }
        lifecycleOwner?.lifecycleScope?.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                wayfindingViewModel.liveDirection.collect { liveDirection: LiveDirection? ->
                    if (this@WayfindingView.visibility == VISIBLE) {
                        if (liveDirection != null) {
                            // A live direction that arrives with no current route session is
                            // skipped.
                            val routeSession = wayfindingViewModel.currentRouteSession ?: return@collect
                            setHeaderModel(
                                liveDirection,
                                routeSession
                            )
                        } else {
                            return@collect
                        }
                    }

                }
            }
        }
    }

    fun setHeaderModel(liveDirection: LiveDirection, routeSession: RouteSession) {
        if (isHeaderEnabled.not()) return
        // The enabled check runs before posting, so a header update already posted still runs even
        // if the header is disabled before it does.
        binding.root.post {
            // An Arrived direction removes the header without animation. Any other type reveals
            // the header if needed and then applies the live, non-static model.
            if (liveDirection.type == LiveDirectionType.Arrived) {
                binding.wayfindingHeaderView.dismissInstant()
            } else {
                if (binding.wayfindingHeaderView.visibility != View.VISIBLE) {
                    binding.wayfindingHeaderView.show()
                }
                binding.wayfindingHeaderView.setNavigationMainModel(false, liveDirection, routeSession)
            }
        }
    }

    fun setHeaderStaticRouteIndexChange(routeDirectionIndex: Int, route: Route) {
        if (isHeaderEnabled.not()) return
        // Unlike setHeaderModel, this runs immediately rather than being posted.
        binding.wayfindingHeaderView.setStaticNavigationMainModel(routeDirectionIndex, route)
    }

    fun setFooterModel(route: Route, directionIndex: Int? = null) {
        if (isFooterEnabled.not()) return
        binding.wayfindingFooterView.setRoute(route, directionIndex)
    }

    fun setFooterStaticRouteIndexChange(routeDirectionIndex: Int, sourcePosition: Position) {
        if (isFooterEnabled.not()) return
        binding.wayfindingFooterView.setStaticRouteIndex(routeDirectionIndex, sourcePosition)
    }

    fun hide(onComplete: () -> Unit = {}) {
        Plog.v("hiding wayfinding view")
        val localBinding = binding
        if (isHeaderEnabled) {
            // The item click listener is removed first, so taps during the dismiss no longer reach
            // directionStepListener.
            localBinding.wayfindingHeaderView.removeItemClickListener()
            localBinding.wayfindingHeaderView.dismiss()
        }
        if (isFooterEnabled) {
            // The view goes GONE and onComplete runs only when the footer's hide animation
            // finishes.
            localBinding.wayfindingFooterView.hideWithAnimation {
                visibility = GONE
                onComplete()
            }
        } else {
            // Without the footer the view is hidden at once, and onComplete is invoked right away.
            visibility = GONE
            onComplete()
        }
    }

    fun onDestinationReached(routeSession: RouteSession) {
        val localBinding = binding
        if (isHeaderEnabled) {
            localBinding.wayfindingHeaderView.onDestinationReached(routeSession.liveDirection)
        }
        if (isFooterEnabled) {
            // This throws if the session has no current route while the footer is enabled.
            localBinding.wayfindingFooterView.onDestinationReached(routeSession.currentRoute!!)
        }
    }

    fun show(route: Route, isStatic: Boolean) {
        val isVisible = this.visibility == VISIBLE
        Plog.v("WayfindingView.show called, current visibility: $isVisible")

        val localBinding = binding
        // A hide still animating ends here, so its end does not hide the view shown now.
        localBinding.wayfindingFooterView.animate().cancel()
        this.visibility = VISIBLE
        Plog.v("WayfindingView visibility set to true, actual visibility: ${localBinding.root.visibility}")

        if (isFooterEnabled) {
            Plog.v("WayfindingFooterView - enabled.")
            // The route is loaded before the footer is revealed.
            localBinding.wayfindingFooterView.initializeRoute(route, isStatic)
            localBinding.wayfindingFooterView.show()
        } else {
            Plog.v("WayfindingFooterView - disabled.")
            // The footer is bypassed and its listener is called directly, so the fragment still
            // gets a 0 bottom margin and the wayfindingDidShown event.
            localBinding.wayfindingFooterView.listener?.onWayfindingShown(0)
        }

        if (isHeaderEnabled) {
            Plog.v("Reset items on wayfinding header")
            localBinding.wayfindingHeaderView.resetWayfindingItems()
            Plog.v("Setting up wayfinding header")
            if (isStatic) {
                Plog.v("Setting up static wayfinding header")
                localBinding.wayfindingHeaderView.show()
                // Index -1 is passed for the initial static state, before any step is selected.
                localBinding.wayfindingHeaderView.setStaticNavigationMainModel(-1, route)
                localBinding.wayfindingHeaderView.setItemClickListener(directionStepListener)
            } else {
                Plog.v("Setting up dynamic wayfinding header")
                // Live guidance takes no step taps, and its header content arrives through
                // setHeaderModel.
                localBinding.wayfindingHeaderView.removeItemClickListener()
            }
        }

        Plog.v("Posting to set theme and locale for wayfinding view")
        // Theme and locale are applied to the header even when it is disabled.
        localBinding.wayfindingHeaderView.updateTheme()
        localBinding.wayfindingHeaderView.updateAccordingToLocale()
        val params = localBinding.wayfindingHeaderView.binding.wayfindingHeaderContainer.layoutParams
        var topMargin = 0
        // Any layout params other than MarginLayoutParams leave the top margin at 0.
        if (params is ViewGroup.MarginLayoutParams) {
            topMargin = params.topMargin
        }
        val spaceInbetween = dpToPx(80)
        val footerHeight = localBinding.wayfindingFooterView.height
        // The heights come from the last layout pass and are 0 before it. For example, with
        // measuredHeight 2000, footer 400, dpToPx(80) equal to 240 and topMargin 60, the header
        // may expand to 2000 - 400 - 240 - 60 = 1300.
        val maxHeaderContainerHeight =
            measuredHeight - footerHeight - spaceInbetween - topMargin
        localBinding.wayfindingHeaderView.setMaxExpandedHeight(maxHeaderContainerHeight)
    }

    private fun getParentMapWidgetFragment(): PTRMapWidgetFragment? {
        return try {
            // findFragment throws when this view is not inside a fragment's view hierarchy.
            // Catching it turns every footer and step callback into a no-op.
            this.findFragment<PTRMapWidgetFragment>()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Only the header is dismissed, and the footer and this view's own visibility stay as they
     * are.
     */
    fun dismissInstant() {
        binding.wayfindingHeaderView.dismissInstant()
    }
}
