/*
 * Stateless Android UI helpers written as Kotlin extensions: toasts, a text-change callback,
 * visibility toggles, inflation, margins, fonts, tints, screen sizes and GradientDrawable
 * backgrounds. Each helper acts directly on its receiver or on the Context passed in. The
 * background helpers treat radius and border width as dp, convert them to pixels with the MapLibre
 * gestures Utils, and replace whatever background the view had before.
 */
package com.brabevel.ui.map.helpers.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import org.maplibre.android.gestures.Utils

/**
 * When the fragment has no context, for example after it is detached, no toast is shown and no
 * exception is thrown.
 */
internal fun Fragment.toast(text: String, length: Int = Toast.LENGTH_SHORT) {
    context?.let {
        Toast.makeText(it, text, length).show()
    }
}

internal fun Fragment.toast(@StringRes textRes: Int, length: Int = Toast.LENGTH_SHORT) {
    context?.let {
        Toast.makeText(it, textRes, length).show()
    }
}

internal fun Context.toast(@StringRes textRes: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, textRes, length).show()
}

internal fun Context.toast(text: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, length).show()
}

/**
 * The watcher gets the whole current text after each edit, not the changed range. Every call adds
 * another listener that is never removed.
 */
internal fun EditText.addTextWatcher(watcher: (text: String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            watcher(s.toString())
        }
    })
}

internal fun View.getColor(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(context, colorResId)
}

/**
 * Reads system resources rather than a Context, so the result comes from the display metrics and
 * not from this app's window or configuration.
 */
internal fun getScreenSize(): Pair<Int, Int> {
    val width = Resources.getSystem().displayMetrics.widthPixels
    val height = Resources.getSystem().displayMetrics.heightPixels
    return Pair(width, height)
}

/**
 * Bar insets are counted even when the bars are hidden. Only top and bottom are subtracted, so the
 * width stays whole. For example, a bounds height of 2400 with a 100 px top inset and a 50 px
 * bottom inset gives 2250.
 */
internal fun getScreenSizeWithoutSystemBars(context: Context): Pair<Int, Int> {
    val windowManager = context.getSystemService(WindowManager::class.java)
    val windowMetrics = windowManager!!.currentWindowMetrics
    val windowInsets = windowMetrics.windowInsets
    val insets = windowInsets.getInsetsIgnoringVisibility(
        WindowInsets.Type.systemBars()
    )
    val width = windowMetrics.bounds.width()
    val height = windowMetrics.bounds.height() - insets.top - insets.bottom
    return Pair(width, height)
}

internal fun View.gone() {
    this.visibility = View.GONE
}

/**
 * By default the receiver is passed as parent without attaching, so the parent's layout params
 * apply to the new view, but the caller still has to add it.
 */
internal fun ViewGroup.inflate(
    layoutRes: Int,
    viewGroup: ViewGroup? = this,
    attachRoot: Boolean = false
): View {
    return LayoutInflater.from(context).inflate(layoutRes, viewGroup, attachRoot)
}

internal fun View.inflater(): LayoutInflater {
    return LayoutInflater.from(context)
}

internal fun View.invisible() {
    this.visibility = View.INVISIBLE
}

internal fun TextView.setFont(@FontRes font: Int) {
    val typeFace = ResourcesCompat.getFont(context, font)
    this.typeface = typeFace
}


/**
 * Values are pixels with no dp conversion. All four margins are overwritten, so omitted sides
 * reset to 0. Nothing happens unless the layout params are MarginLayoutParams.
 */
internal fun View.setMargins(
    start: Int = 0,
    top: Int = 0,
    end: Int = 0,
    bottom: Int = 0,
) {
    val layoutParams = this.layoutParams
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.apply {
            marginStart = start
            marginEnd = end
            topMargin = top
            bottomMargin = bottom
        }
        // Changing the params object in place does not trigger a new layout by itself.
        requestLayout()
    }
}

internal fun View.setRoundedBackground(
    backgroundColor: Int,
    borderColor: Int,
    cornerRadius: Float,
    borderWidth: Float,
) {
    val drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        this.cornerRadius = Utils.dpToPx(cornerRadius) // Convert dp to px
        setColor(backgroundColor) // Set the background color
        // The stroke width is truncated to whole pixels: 1.5 dp at density 2 gives 3 px, and 0.3
        // dp at density 1.5 gives 0.
        setStroke(Utils.dpToPx(borderWidth).toInt(), borderColor) // Set the border
    }
    this.background = drawable
}

internal fun View.setRoundedBackgroundForBottomRightCorner(
    backgroundColor: Int,
    borderColor: Int,
    bottomRightCornerRadius: Float,
    borderWidth: Float,
) {
    val drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(backgroundColor) // Set the background color
        setStroke(Utils.dpToPx(borderWidth).toInt(), borderColor) // Set the border
        // The eight values are x/y radius pairs going clockwise from top-left, so only the
        // bottom-right corner is rounded.
        cornerRadii = floatArrayOf(
            0f, 0f, // Top-left corner
            0f, 0f, // Top-right corner
            Utils.dpToPx(bottomRightCornerRadius),
            Utils.dpToPx(bottomRightCornerRadius), // Bottom-right corner
            0f, 0f // Bottom-left corner
        )
    }
    this.background = drawable
}

/**
 * The params are spread as format arguments for the resource string. For example, "%1$s km" with 5
 * gives "5 km".
 */
internal fun TextView.setTextRes(textRes: Int, vararg params: Any) {
    text = context.getString(textRes, *params)
}

/**
 * The color resource is resolved to a color int first, and setColorFilter then tints the image
 * with it.
 */
internal fun ImageView.setTint(colorRes: Int) {
    this.setColorFilter(ContextCompat.getColor(context, colorRes))
}

internal fun View.setTopRoundedBackground(
    backgroundColor: Int,
    borderColor: Int,
    cornerRadius: Float,
    borderWidth: Float,
) {
    val drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadii = floatArrayOf(
            Utils.dpToPx(cornerRadius), Utils.dpToPx(cornerRadius), // Top-left corner
            Utils.dpToPx(cornerRadius), Utils.dpToPx(cornerRadius), // Top-right corner
            0f, 0f, // Bottom-right corner
            0f, 0f // Bottom-left corner
        )
        setColor(backgroundColor) // Set the background color
        setStroke(Utils.dpToPx(borderWidth).toInt(), borderColor) // Set the border
    }
    this.background = drawable
}

internal infix fun View.setViewVisible(visible: Boolean) {
    // False means GONE, not INVISIBLE, so the view also gives up its layout space.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * Fades the view out, then makes it gone and runs onAnimationEnd.
 */
internal fun View.animateFadeOutGone(duration: Long = 300L, onAnimationEnd: () -> Unit = {}) {
    // The end action runs only if the animation finishes normally, not if it is cancelled. Alpha
    // stays at 0 afterwards, so visible() alone will not show the view again.
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        onAnimationEnd()
    }.start()
}
