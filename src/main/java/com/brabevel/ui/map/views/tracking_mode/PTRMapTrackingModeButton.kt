package com.brabevel.ui.map.views.tracking_mode

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.brabevel.core.management.Pointr
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The map's tracking mode button: shows the current tracking mode, tells its listeners when it is
 * tapped or its mode changes, and can expand to show a short text next to the icon for a while.
 */
class PTRMapTrackingModeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onClick() {}

        fun onMapTrackingModeButtonStateChanged(
            button: PTRMapTrackingModeButton,
            previousState: MapTrackingMode,
            newState: MapTrackingMode,
        ) {}
    }

    private val listeners = linkedSetOf<Listener>()
    private val iconButton = ImageButton(context)
    private val textView = TextView(context)
    private var lifecycleScope: LifecycleCoroutineScope? = null
    private var collapseJob: Job? = null
    private var collapseRunnable: Runnable? = null
    private var currentState: MapTrackingMode = MapTrackingMode.NOT_AVAILABLE

    /**
     * The tracking mode the button shows.
     */
    val state: MapTrackingMode
        get() = currentState

    var isExpanded: Boolean = false
        private set

    /**
     * How long, in milliseconds, the current expansion lasts; 0 or less means it stays expanded.
     */
    var currentExpandDuration: Long = 0L
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        textView.visibility = View.GONE
        addView(textView)
        addView(iconButton)
        iconButton.setOnClickListener { listeners.toList().forEach { it.onClick() } }
        updateContentDescription()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun setLifecycleScope(scope: LifecycleCoroutineScope) {
        lifecycleScope = scope
    }

    fun setComponentEnabled(enabled: Boolean) {
        isEnabled = enabled
        iconButton.isEnabled = enabled
        visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun setState(newState: MapTrackingMode) {
        currentState = newState
        updateContentDescription()
    }

    /**
     * Asks the listeners to move to the mode the button starts from: free map when the SDK has a
     * valid position, not available otherwise.
     */
    fun triggerInitialState() {
        val position = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
        val initialState = if (position != null && position.isValid()) MapTrackingMode.NO_TRACKING else MapTrackingMode.NOT_AVAILABLE
        val previousState = currentState
        val current = listeners.toList()
        if (current.isEmpty()) {
            setState(initialState)
        } else {
            current.forEach { it.onMapTrackingModeButtonStateChanged(this, previousState, initialState) }
        }
    }

    /**
     * Shows [customText] (or the text of [customTextResId]) next to the icon; after [duration]
     * milliseconds the button collapses again unless duration is 0 or less.
     */
    fun expand(
        duration: Long,
        animated: Boolean,
        customText: String?,
        customTextResId: Int?,
        textColor: Int?,
        textStyle: Int?,
        maxLines: Int,
    ) {
        val text = customText?.takeIf { it.isNotEmpty() }
            ?: customTextResId?.let { context.getString(it) }
            ?: context.getString(currentState.visibleNameResourceId)
        textView.text = text
        textView.maxLines = maxLines
        textColor?.let { textView.setTextColor(it) }
        textStyle?.let { textView.setTextAppearance(it) }
        textView.visibility = View.VISIBLE
        if (animated) {
            textView.alpha = 0f
            textView.animate().alpha(1f).start()
        } else {
            // An animated collapse leaves the text at zero alpha.
            textView.alpha = 1f
        }
        isExpanded = true
        currentExpandDuration = duration
        collapseJob?.cancel()
        removeCallbacks(collapseRunnable)
        if (duration > 0) {
            collapseJob = lifecycleScope?.launch {
                delay(duration)
                collapse(animated)
            } ?: run {
                collapseRunnable = Runnable { collapse(animated) }
                postDelayed(collapseRunnable, duration)
                null
            }
        }
    }

    fun collapse(animated: Boolean) {
        collapseJob?.cancel()
        collapseJob = null
        isExpanded = false
        currentExpandDuration = 0L
        if (animated) {
            textView.animate().alpha(0f).withEndAction { textView.visibility = View.GONE }.start()
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * Colours the button with the widget's theme.
     */
    fun updateTheme() {
        val theme = PTRMapWidgetFragment.theme
        iconButton.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
        iconButton.imageTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
        textView.setTextColor(theme.foregroundColor.v1000)
    }

    private fun updateContentDescription() {
        iconButton.contentDescription = context.getString(currentState.visibleNameResourceId)
    }
}
