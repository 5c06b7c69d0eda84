/*
 * A bottom sheet that lets the user set a start and a destination for a route, then continue,
 * cancel or clear the start. The init block themes the view and wires taps, and taps are forwarded
 * to the enclosing PTRMapWidgetFragment's coordinator. The close button also notifies that
 * fragment's listeners. Callers open it with showWithAnimation, which stores both features,
 * measures the view and slides it up from below. hideWithAnimation slides it down and then hides
 * it. The stored start feature decides whether continue is enabled across setFromFeature,
 * setLoading and showRegularLayout.
 */
package com.brabevel.ui.map.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.findFragment

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ViewStaticWayfindingSetupBinding
import com.brabevel.ui.map.helpers.extensions.noDistanceBetweenLocationsToastMessageModel
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener
import com.brabevel.ui.util.isRtl

class StaticWayfindingSetupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout. It is declared above the init block, so it is ready when init calls
     * updateTheme.
     */
    private val binding: ViewStaticWayfindingSetupBinding =
        ViewStaticWayfindingSetupBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Only fromFeature is read again after it is stored, to enable continue. toFeature is only
     * shown on its card.
     */
    private var fromFeature: PTRFeature? = null
    private var toFeature: PTRFeature? = null

    /**
     * findFragment throws when the view is not inside a fragment, so the result becomes null here.
     * In that case every click handler below does nothing.
     */
    private fun getParentMapFragment(): PTRMapWidgetFragment? {
        return kotlin.runCatching { findFragment<PTRMapWidgetFragment>() }.getOrNull()
    }

    /**
     * Continue is enabled only when not loading and a start exists. For example, loading=false
     * with a null fromFeature still leaves it disabled. The progress bar shows only while loading.
     */
    internal fun setLoading(loading: Boolean) {
        binding.continueButton.setEnabled(!loading && fromFeature != null)
        binding.fromCardView.setEnabled(!loading)
        binding.toCardView.setEnabled(!loading)
        binding.clearFromButton.setEnabled(!loading)
        binding.continueButtonProgressBar.visibility = if (!loading) View.GONE else View.VISIBLE
        if (loading) binding.continueButton.text = context.getString(R.string.calculating_route)
        else binding.continueButton.text = context.getString(R.string.continue_button_text)
    }

    private fun setFromFeature(value: PTRFeature?) {
        fromFeature = value
        updateCardView(value, binding.fromNameTextView, binding.fromLocationTextView)
        // This ignores any loading state, so a non-null start enables continue even if
        // setLoading(true) ran earlier.
        binding.continueButton.setEnabled(value != null)
    }

    private fun setToFeature(value: PTRFeature?) {
        toFeature = value
        updateCardView(value, binding.toNameTextView, binding.toLocationTextView)
    }

    private fun setupClickListeners() {
        // Listeners are told about the cancel before the coordinator is asked to dismiss. Only
        // listeners that implement StaticWayfindingSetupEventsListener receive it.
        binding.closeButton.setOnClickListener {
            getParentMapFragment()?.advertise { listener ->
                if (listener is StaticWayfindingSetupEventsListener) {
                    listener.onStaticWayfindingSetupCancel()
                }
            }
            getParentMapFragment()?.coordinator?.onStaticWayfindingSetupDismiss()

        }

        binding.clearFromButton.setOnClickListener {
            getParentMapFragment()?.coordinator?.onStaticWayfindingSetupClear()
        }

        binding.continueButton.setOnClickListener {
            getParentMapFragment()?.coordinator?.onStaticWayfindingSetupContinue()
        }

        binding.fromCardView.setOnClickListener {
            getParentMapFragment()?.coordinator?.onStaticWayfindingSetupStartPointClick()
        }
    }

    /**
     * Sets the container's layout direction and every label's text direction from context.isRtl.
     * It also rewrites all static strings, including resetting the continue button to its normal
     * label.
     */
    private fun updateAccordingToLocale() {
        binding.staticWayfindingSetupContainer.layoutDirection =
            if (context.isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

        binding.fromLabelTextView.text =
            context.getString(R.string.poi_detail_source_location_label)
        binding.toLabelTextView.text = context.getString(R.string.to_label)

        binding.titleTextView.text = context.getString(R.string.ready_to_calculate_route_title)
        binding.descriptionTextView.text =
            context.getString(R.string.ready_to_calculate_route_description)
        binding.continueButton.text = context.getString(R.string.continue_button_text)

        if (context.isRtl) {
            binding.titleTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.descriptionTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.fromLabelTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.toLabelTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.fromNameTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.fromLocationTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.toNameTextView.textDirection = View.TEXT_DIRECTION_RTL
            binding.toLocationTextView.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            binding.fromNameTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.fromLocationTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.toNameTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.toLocationTextView.textDirection = View.TEXT_DIRECTION_LTR

            binding.titleTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.descriptionTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.fromLabelTextView.textDirection = View.TEXT_DIRECTION_LTR
            binding.toLabelTextView.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    /**
     * Subtitle examples: building "A" and level "2" give "A / 2". An empty building with level "2"
     * gives "2". Building "A" with an empty level stays "A". Both empty, or a null feature, give
     * an empty subtitle, and the subtitle view is then GONE.
     */
    private fun updateCardView(feature: PTRFeature?, nameTextView: TextView, locationTextView: TextView) {
        val buildingName = feature?.position?.building?.name.orEmpty()
        val firstInLevel = feature?.position?.level?.name.orEmpty()
        var subtitleText = buildingName

        // Subtitle is "building / level", or whichever of the two is available
        if (buildingName.isNotEmpty() && firstInLevel.isNotEmpty()) {
                subtitleText = "$buildingName / $firstInLevel"
        } else if (buildingName.isEmpty()) {
            subtitleText = firstInLevel
        }

        nameTextView.text = feature?.name.orEmpty()
        locationTextView.text = subtitleText
        locationTextView.visibility = if (subtitleText.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Marks the start card and its border in the theme's danger colour and greys out continue. It
     * also queues the no-distance toast on the parent fragment.
     */
    internal fun showDestinationSameLayout() {
        val theme: PTRTheme = PTRMapWidgetFragment.theme

        binding.fromNameTextView.setTextColor(theme.dangerColor.v200)
        binding.readyToCalculateRouteFromContainer.setRoundedBackground(
            0,
            theme.dangerColor.v200,
            12f,
            2f
        )

        binding.continueButton.apply {
            isEnabled = false
            isClickable = false
            val buttonBackground = this.background
            // mutate() stops the colour change from reaching other views that share this
            // drawable's constant state.
            buttonBackground.mutate()
            (buttonBackground as GradientDrawable).setColor(theme.backgroundColor.v800)
            this.background = buttonBackground
            setTextColor(theme.foregroundColor.v300)
        }
        getParentMapFragment()?.queueToastMessageModel(
            context.noDistanceBetweenLocationsToastMessageModel())
    }

    /**
     * updateTheme restores the colours that showDestinationSameLayout overwrote. Continue is then
     * re-enabled and made clickable only if a start feature exists. The no-distance toast is
     * dismissed.
     */
    internal fun showRegularLayout() {
        updateTheme()
        binding.continueButton.apply {
            isEnabled = fromFeature != null
            isClickable = fromFeature != null
        }
        getParentMapFragment()?.dismissToastMessage(
            context.noDistanceBetweenLocationsToastMessageModel())
    }

    fun showWithAnimation(
        fromFeature: PTRFeature?,
        toFeature: PTRFeature?,
        isDestinationSame: Boolean,
        onShown: ((height: Int) -> Unit)? = null
    ) {
        this.setFromFeature(fromFeature)
        this.setToFeature(toFeature)

        // Measure against the parent's width so the view can start just below its own height
        val parentWidth = (parent as? ConstraintLayout)?.width ?: 0
        val parentHeight = (parent as? ConstraintLayout)?.height ?: 0
        // The width is fixed to the parent's and the height is left unspecified, so measuredHeight
        // is the content's own height. If the parent is not a ConstraintLayout, the width falls
        // back to 0.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.UNSPECIFIED)
        measure(widthSpec, heightSpec)

        // Shifting the view down by its full height parks it below its resting spot before it
        // becomes visible.
        translationY = measuredHeight.toFloat()
        visibility = View.VISIBLE

        if (isDestinationSame) {
            showDestinationSameLayout()
        } else {
            showRegularLayout()
        }

        // Runs once, because the listener removes itself. measuredHeight is read again after the
        // next layout pass, then the view slides to 0 over 300 ms. onShown receives that height
        // when the animation ends, and returning true lets the frame draw.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                translationY = measuredHeight.toFloat()

                animate()
                    .translationY(0f)
                    .setDuration(300)
                    .withEndAction {
                           onShown?.invoke(measuredHeight)
                    }
                    .start()
                return true
            }
        })
    }

    /**
     * Slides down by the current laid-out height. GONE and onHidden happen only when the animation
     * ends, but the toast is dismissed right away.
     */
    fun hideWithAnimation(onHidden: (() -> Unit)? = null) {
        animate()
            .translationY(height.toFloat())
            .setDuration(300)
            .withEndAction {
                visibility = View.GONE
                onHidden?.invoke()
            }
            .start()

        getParentMapFragment()?.dismissToastMessage(
            context.noDistanceBetweenLocationsToastMessageModel())
    }

    /**
     * Property initializers run first, so binding exists before theming and click wiring.
     */
    init {
        updateTheme()
        setupClickListeners()
    }

    /**
     * Colours come from the shared theme held by PTRMapWidgetFragment.theme. Calling this again
     * recolours the whole sheet and ends by refreshing locale text and directions.
     */
    fun updateTheme() {
        val theme: PTRTheme = PTRMapWidgetFragment.theme

        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE

            // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the top corners are rounded, by 24 dp in pixels: density 2.0 gives
            // 48 px.
            cornerRadii = floatArrayOf(
                24f * context.resources.displayMetrics.density,
                24f * context.resources.displayMetrics.density,
                24f * context.resources.displayMetrics.density,
                24f * context.resources.displayMetrics.density,
                0f,
                0f,
                0f,
                0f
            )

            setColor(theme.backgroundColor.v1000)

        }

        setBackground(background)
        binding.apply {
            titleTextView.setTextColor(theme.foregroundColor.v1000)
            descriptionTextView.setTextColor(theme.foregroundColor.v600)

            fromLabelTextView.setTextColor(theme.foregroundColor.v600)
            fromNameTextView.setTextColor(theme.foregroundColor.v900)
            fromLocationTextView.setTextColor(theme.foregroundColor.v600)

            toLabelTextView.setTextColor(theme.foregroundColor.v600)
            toNameTextView.setTextColor(theme.foregroundColor.v900)
            toLocationTextView.setTextColor(theme.foregroundColor.v600)

            fromCardView.setCardBackgroundColor(theme.backgroundColor.v1000)
            // Draws the start container's rounded border in a neutral colour.
            // showDestinationSameLayout replaces it with the danger colour.
            readyToCalculateRouteFromContainer.setRoundedBackground(
                0,
                theme.backgroundColor.v900,
                12f,
                2f)

            toCardView.setCardBackgroundColor(theme.backgroundColor.v1000)
            continueButton.apply {
                // mutate() comes before setColor so that the recolour stays on this button.
                val buttonBackground = this.background
                buttonBackground.mutate()
                (buttonBackground as GradientDrawable).setColor(theme.themeColor.baseColor)
                this.background = buttonBackground
                this.setTextColor(theme.themeColor.v0)
                continueButtonProgressBar.indeterminateTintList =
                    ColorStateList.valueOf(theme.themeColor.v0)
            }

            // The tint keeps the inner container's background the same colour as the sheet's own
            // background.
            binding.staticWayfindingSetupContainer.backgroundTintList =
                ColorStateList.valueOf(theme.backgroundColor.v1000)
        }

        // Called last, so the continue label is reset to its normal text even if the theme is
        // updated during loading.
        updateAccordingToLocale()
    }
}
