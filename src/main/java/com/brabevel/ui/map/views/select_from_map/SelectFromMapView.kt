/*
 * A bottom sheet for picking a starting point by panning the map until the camera center lies
 * inside the current site's geometry. show() registers a camera-idle listener, slides the sheet up
 * and runs one check at once; each camera idle then tests the center against the site and reports
 * the result to the host's coordinator. updateValidationUI and updateLocationInformation turn a
 * validity result into the confirm button's state and the out-of-bounds toast. Confirm wraps the
 * camera center in a new feature and, like Cancel, hands it to the coordinator; hide() removes the
 * listener and the toast and slides the sheet away. Public entry points re-post themselves to the
 * UI thread when called from another thread.
 */
package com.brabevel.ui.map.views.select_from_map

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.R
import com.brabevel.ui.databinding.SelectFromMapSheetBinding
import com.brabevel.ui.map.helpers.extensions.invalidStartingPointToastMessageModel
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.maprefactor.model.SelectFromMapEvent
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.extensions.selectedImageName
import com.brabevel.ui.util.isRtl
import org.maplibre.android.maps.MapLibreMap
import java.util.UUID

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that inflation from XML
 * and from code need.
 */
class SelectFromMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read through null checks everywhere, so each method quietly does nothing when it is null.
     */
    private var _binding: SelectFromMapSheetBinding? = null
    /**
     * At most one listener is registered by this view: show() removes the previous one before
     * adding a new one, and hide() removes and clears it.
     */
    private var cameraChangeListener: MapLibreMap.OnCameraIdleListener? = null
    /**
     * Used to re-post calls that arrive off the UI thread.
     */
    private val executor: PointrExecutor = PointrExecutor(SelectFromMapView::class.java.name)

    init {
        // Inflated with attachToRoot set, so the sheet layout becomes a child of this view; the
        // view then starts GONE and stays hidden until show().
        _binding = SelectFromMapSheetBinding.inflate(LayoutInflater.from(context), this, true)
        visibility = GONE
        updateTheme()
        setupListeners()
    }

    /**
     * Looked up again on each access; findFragment throws when the view is not inside a fragment,
     * runCatching turns that into null, and every caller handles that null.
     */
    private val parentMapWidgetFragment: PTRMapWidgetFragment?
        get() {
            return runCatching {
                FragmentManager.findFragment<PTRMapWidgetFragment>(this)
            }.getOrNull()
        }

    /**
     * Null whenever there is no host fragment, no map fragment or no map.
     */
    val mapLibreMap: MapLibreMap?
        get() = parentMapWidgetFragment?.mapFragment?.mapLibreMap?.get()

    private fun notifySelectFromMapEvent(event: SelectFromMapEvent) {
        parentMapWidgetFragment?.coordinator?.onSelectFromMapEvent(event)
    }

    private fun updateAccordingToLocale() {
        // Layout direction and text direction both follow context.isRtl; the title and the confirm
        // button share the same string.
        _binding?.selectFromMapLayout?.layoutDirection = if (context.isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        _binding?.selectFromMapTitle?.text = context.getString(R.string.set_starting_point)
        _binding?.selectFromMapDescription?.text = context.getString(R.string.choose_a_level)
        _binding?.cancelBtnText?.text = context.getString(R.string.action_cancel)
        _binding?.selectFromMapBtnText?.text = context.getString(R.string.set_starting_point)

        val layoutDirection = if (context.isRtl) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        _binding?.selectFromMapTitle?.textDirection = layoutDirection
        _binding?.selectFromMapDescription?.textDirection = layoutDirection
    }

    @SuppressLint("SetTextI18n")
    private fun updateLocationInformation(site: Site?) {
        // Recomputes validity from the camera target: the point must be inside the site geometry,
        // and a null site or null target counts as outside.
        val fragment = parentMapWidgetFragment ?: return
        val pinLatLng = fragment.mapFragment?.mapLibreMap?.get()?.cameraPosition?.target
        val isInside = site != null && pinLatLng != null &&
            site.geometry.isInside(GeoPoint(pinLatLng.latitude, pinLatLng.longitude))

        _binding?.let { binding ->
            if (isInside) {
                binding.selectFromMapBtn.isEnabled = true
                binding.selectFromMapBtn.setCardBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
                outOfBoundsToast?.let {
                    fragment.dismissToastMessage(it)
                }
            } else {
                binding.selectFromMapBtn.isEnabled = false
                binding.selectFromMapBtn.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v700)
                // While the sheet is visible the toast is queued; once it is hidden the toast is
                // dismissed instead, so it does not outlive the sheet.
                outOfBoundsToast?.let { toast ->
                    if (isSheetVisible()) {
                        fragment.queueToastMessageModel(toast)
                    } else {
                        fragment.dismissToastMessage(toast)
                    }
                }
            }
        }
    }

    /**
     * Same button and toast outcome as updateLocationInformation, but the validity comes from the
     * caller instead of being computed here.
     */
    fun updateValidationUI(isValid: Boolean) {
        // A call from another thread returns at once and the update happens later on the UI
        // thread.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { updateValidationUI(isValid) }
            return
        }

        val binding = _binding ?: return
        val fragment = parentMapWidgetFragment ?: return

        if (isValid) {
            binding.selectFromMapBtn.isEnabled = true
            binding.selectFromMapBtn.setCardBackgroundColor(PTRMapWidgetFragment.theme.themeColor.baseColor)
            outOfBoundsToast?.let { fragment.dismissToastMessage(it) }
        } else {
            binding.selectFromMapBtn.isEnabled = false
            binding.selectFromMapBtn.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v700)
            outOfBoundsToast?.let {
                if (isSheetVisible()) fragment.queueToastMessageModel(it)
                else fragment.dismissToastMessage(it)
            }
        }
    }

    /**
     * Runs on each camera idle and once from show(); it does not touch the UI itself but passes
     * the result to the coordinator.
     */
    private fun performMapMove() {
        val mapWidget = parentMapWidgetFragment
        if (mapWidget == null) {
            Plog.e("performMapMove - mapWidget is still null after retry")
            return
        }

        val map = mapLibreMap
        if (map == null) {
            Plog.e("performMapMove - mapLibreMap is null")
            return
        }

        val site = parentMapWidgetFragment?.site
        val latLng = mapLibreMap?.cameraPosition?.target
        if (site != null && latLng != null) {
            val geoPoint = GeoPoint(latLng.latitude, latLng.longitude)
            val isInside = site.geometry.isInside(geoPoint)
            Plog.v("geoPoint: $geoPoint, isInside: $isInside")
            parentMapWidgetFragment?.coordinator?.onUpdatePinPositionValidation(isInside)
        } else {
            Plog.v("Site or latLng is null, setting isValid=false")
            parentMapWidgetFragment?.coordinator?.onUpdatePinPositionValidation(false)
        }
    }

    /**
     * A new model is built on each read; it is null when the host or map is missing, and the
     * callers then skip toast handling. Its action opens the host's out-of-bounds dialog.
     */
    private val outOfBoundsToast: ToastMessageModel?
        get() {
            val mapWidget = parentMapWidgetFragment ?: return null
            val ctx = context ?: return null
            val map = mapLibreMap ?: return null
            return ctx.invalidStartingPointToastMessageModel({ showOutOfBoundsDialog() }, mapWidget, map)
        }

    private fun showOutOfBoundsDialog() {
        parentMapWidgetFragment?.showOutOfBoundsDialog()
    }

    private fun setupListeners() {
        val binding = _binding ?: return
        binding.selectFromMapBtn.setOnClickListener {
            // A click with no camera target is ignored; the position carries the host's level when
            // one is set.
            val target = mapLibreMap?.cameraPosition?.target ?: return@setOnClickListener
            val currentLevel = parentMapWidgetFragment?.level
            val geoPoint = GeoPoint(target.latitude, target.longitude)
            val position = if (currentLevel != null) Position(geoPoint, currentLevel) else Position(geoPoint)
            // A random UUID gives each confirmed point its own identifier, so two confirms at the
            // same spot yield distinct features.
            val customFeature = PTRFeature(
                identifier = UUID.randomUUID(),
                name = context.getString(R.string.custom_point),
                geometry = geoPoint,
                position = position
            )

            customFeature.selectedImageName = "image_static_source_ptr"
            notifySelectFromMapEvent(SelectFromMapEvent.Confirm(customFeature))
        }

        binding.cancelBtn.setOnClickListener {
            notifySelectFromMapEvent(SelectFromMapEvent.Cancel)
        }
    }

    internal fun getBinding(): SelectFromMapSheetBinding? = _binding

    /**
     * Hides with a slide-down animation; a view that is already GONE is left alone, so repeated
     * calls do not animate again.
     */
    fun hide() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { hide() }
            return
        }

        if (visibility == GONE) {
            Plog.v("SelectFromMapView is already hidden, no action taken")
            return
        }

        // The listener is removed before the animation starts, so no validation runs while the
        // sheet is leaving.
        cameraChangeListener?.let { mapLibreMap?.removeOnCameraIdleListener(it) }
        cameraChangeListener = null

        outOfBoundsToast?.let {
            parentMapWidgetFragment?.dismissToastMessage(it)
        }

        // Slides down by its own height over 250 ms; the end action restores translationY to 0 so
        // the next show() starts from a known offset.
        animate()
            .translationY(height.toFloat())
            .setDuration(250L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                visibility = GONE
                translationY = 0f
                // Reset the component container margin to 0
                parentMapWidgetFragment?.setComponentContainerBottomMargin(0)
            }
            .start()
    }

    fun isSheetVisible(): Boolean = visibility == VISIBLE

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so the check runs after attachment, when layoutParams belong to the parent; under
        // a CoordinatorLayout the cast relies on those params being
        // CoordinatorLayout.LayoutParams, and BOTTOM gravity pins the sheet to the bottom edge.
        post {
            if (parent is CoordinatorLayout) {
                val params = layoutParams as CoordinatorLayout.LayoutParams
                params.gravity = Gravity.BOTTOM
                layoutParams = params
            }
        }
    }

    /**
     * onShown receives the sheet height in pixels once the slide-up has finished.
     */
    fun show(onShown: (Int) -> Unit) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { show(onShown) }
            return
        }

        val map = mapLibreMap
        cameraChangeListener?.let { map?.removeOnCameraIdleListener(it) }
        // Replacing rather than adding keeps two show() calls in a row from leaving two listeners
        // on the map.
        cameraChangeListener = MapLibreMap.OnCameraIdleListener { performMapMove() }
        map?.addOnCameraIdleListener(cameraChangeListener!!)

        // Made VISIBLE before waiting for layout, because a GONE view is not measured and its
        // height would stay 0.
        visibility = VISIBLE

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the animation runs only once; starting at translationY equal to
                // the height, a 400 px sheet begins 400 px below its place and moves to 0 over 300
                // ms.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                translationY = height.toFloat()

                animate()
                    .translationY(0f)
                    .setDuration(300L)
                    .setInterpolator(DecelerateInterpolator())
                    .withEndAction {
                        // Use the actual sheet height as the container margin
                        parentMapWidgetFragment?.setComponentContainerBottomMargin(this@SelectFromMapView.height)
                        onShown(this@SelectFromMapView.height)
                    }
                    .start()
            }
        })

        // Checks the current camera position at once instead of waiting for the first camera move,
        // then refreshes the button and toast.
        performMapMove()
        updateView()
    }

    /**
     * Colors come from the shared static theme; the locale texts are refreshed even when the
     * binding is null.
     */
    fun updateTheme() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { updateTheme() }
            return
        }
        val binding = _binding
        if (binding != null) {
            val theme = PTRMapWidgetFragment.theme
            binding.selectFromMapTitle.setTextColor(theme.foregroundColor.v1000)
            binding.selectFromMapDescription.setTextColor(theme.foregroundColor.v600)
            binding.selectFromMapBtn.setCardBackgroundColor(theme.themeColor.baseColor)
            binding.selectFromMapBtnText.setTextColor(theme.foregroundColor.v0)
            binding.cancelBtnText.setTextColor(theme.dangerColor.v700)
            binding.selectFromMapFrame.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            binding.cancelBtn.setRoundedBackground(0, theme.dangerColor.v700, 12f, 1f)
        }
        updateAccordingToLocale()
    }

    fun updateView() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { updateView() }
            return
        }

        // Skipped while the sheet is hidden or while navigation is active or being calculated, so
        // the button and toast stay as they are then.
        if (!isSheetVisible()) return
        if (parentMapWidgetFragment?.isNavigating == true) return
        if (parentMapWidgetFragment?.isCalculatingNavigation?.get() == true) return

        updateLocationInformation(parentMapWidgetFragment?.site)
    }
}
