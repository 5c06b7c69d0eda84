/*
 * Draws one level cell: a centred, square TextView with the level name, a small indicator at the
 * top end for the user's level, and up and down arrows at the top and bottom that start hidden.
 * updateTheme sets the base look, and setModel then restyles the cell for its selection state,
 * moving itself to the UI thread when needed. Colours are read from PTRMapWidgetFragment.theme
 * each time, so calling updateTheme or setModel again picks up the current theme.
 */
package com.brabevel.ui.map.views.level_selector

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.extensions.setFont
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

class LevelView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Assigned in init before updateTheme runs, because updateTheme styles this view.
     */
    private val textView: TextView
    private val currentLevelIndicatorImg: ImageView
    var showArrowUpImg = false
    var showArroyDownImg = false
    internal val arrowUpImg:ImageView = ImageView(context)
    internal val arrowDownImg:ImageView = ImageView(context)

    /**
     * When false, setModel keeps the user-level indicator hidden whatever the model says.
     */
    var currentLevelIndicatorEnabled = true

    /**
     * When false, model.isSelected no longer highlights the cell; only the isSelectedLevel
     * argument can.
     */
    var shownOnMapIndicatorEnabled = true

    init {
        textView = TextView(context)
        currentLevelIndicatorImg = ImageView(context)
        tag = "defaultLevelView"

        // This must follow the two assignments above, since updateTheme touches textView and
        // currentLevelIndicatorImg.
        updateTheme()

        val textViewLayoutSize = resources.getDimensionPixelSize(R.dimen.level_selector_cell_size)
        val textViewLayout = LayoutParams(textViewLayoutSize, textViewLayoutSize)
        textViewLayout.gravity = Gravity.CENTER
        addView(textView, textViewLayout)
        // Placeholder text until setModel supplies the level name.
        textView.text = "1"


        currentLevelIndicatorImg.setImageResource(R.drawable.current_level_indicator)
        currentLevelIndicatorImg.tag = "currentLevelIndicator"
        val indicatorLayout = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            val margin = 4.dpToPx()
            marginEnd = margin
            topMargin = margin
            gravity = Gravity.END
        }
        currentLevelIndicatorImg.layoutParams = indicatorLayout
        addView(currentLevelIndicatorImg)
        currentLevelIndicatorImg.visibility = View.GONE

        arrowUpImg.setImageResource(R.drawable.ic_arrow_up)
        val arrowUpLayout = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            width = 16.dpToPx()
            height = 16.dpToPx()

        }
        addView(arrowUpImg,arrowUpLayout)
        arrowUpImg.visibility = GONE

        val theme = PTRMapWidgetFragment.theme
        arrowUpImg.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v600)
        arrowDownImg.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v600)

        arrowUpImg.contentDescription = "arrow_up"
        arrowDownImg.contentDescription = "arrow_down"
        currentLevelIndicatorImg.contentDescription = "current_level_indicator"

        // The down arrow reuses the up drawable turned 180 degrees.
        arrowDownImg.setImageResource(R.drawable.ic_arrow_up)
        arrowDownImg.rotation = 180f
        val arrowDownLayout = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            width = 16.dpToPx()
            height = 16.dpToPx()

        }
        addView(arrowDownImg,arrowDownLayout)
        arrowDownImg.visibility = GONE
    }

    fun hideLevelSelectorImage() {
        // The next setModel call shows the indicator again if currentLevelIndicatorEnabled is set
        // and the model is the user's level.
        currentLevelIndicatorImg.setViewVisible(false)
    }

    /**
     * The cell takes one of three styles. The isSelectedLevel argument wins over model.isSelected
     * and gets a plain rounded rectangle. Otherwise, a selected model with
     * shownOnMapIndicatorEnabled gets the rounded, theme-coloured background. Anything else gets
     * the default style in the medium font. For example, isSelected true with
     * shownOnMapIndicatorEnabled false and no argument falls through to the default style.
     */
    fun setModel(model: LevelViewModel,isSelectedLevel:Boolean = false) {
        if (PointrExecutor.isUiThread()) {
            textView.text = model.name
            currentLevelIndicatorImg.setViewVisible(currentLevelIndicatorEnabled && model.isUserLevel)
            // The level index makes each arrow tag unique; level 2 gives "level_up_2" and
            // "level_down_2".
            arrowUpImg.tag = "level_up_${model.level.index}"
            arrowDownImg.tag = "level_down_${model.level.index}"

            val theme = PTRMapWidgetFragment.theme
            if ((shownOnMapIndicatorEnabled && model.isSelected) || isSelectedLevel) {
                textView.setTextColor(theme.themeColor.v500)
                textView.setFont(R.font.readex_pro_regular)
                if (!isSelectedLevel) {
                    // The tint is cleared first so it does not colour over the background that
                    // setRoundedBackground builds.
                    textView.backgroundTintList = null
                    textView.setRoundedBackground(
                        theme.backgroundColor.v1000,
                        theme.themeColor.baseColor, 8f, 1f
                    )
                    textView.setTextColor(theme.themeColor.v600)
                } else {
                    textView.background = context.getDrawableWithTintColor(
                        R.drawable.rect_white_round_corners_12dp,
                        theme.backgroundColor.v1000
                    )
                    textView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
                    textView.setTextColor(theme.foregroundColor.v800)
                }
            } else {
                textView.setTextColor(theme.foregroundColor.v800)
                textView.setFont(R.font.readex_pro_medium)
                textView.background = context.getDrawableWithTintColor(R.drawable.rect_white_round_corners_12dp, theme.backgroundColor.v1000)
                textView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            }
        } else {
            // When called off the UI thread, the same call is posted to this view, so the update
            // arrives later and not before setModel returns.
            post {
                setModel(model,isSelectedLevel)
            }
        }
    }

    fun updateTheme() {
        val theme = PTRMapWidgetFragment.theme

        textView.gravity = Gravity.CENTER
        // The cell's look is fixed here: the text is centred in a 4-em-wide view at 15sp. Font
        // padding is turned off so the glyphs sit centred vertically.
        textView.setEms(4)
        textView.setBackgroundResource(R.drawable.rect_white_round_corners_12dp)
        textView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
        textView.setFont(R.font.readex_pro_regular)
        textView.setTextColor(theme.foregroundColor.v800)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        textView.includeFontPadding = false

        currentLevelIndicatorImg.imageTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
    }

}
