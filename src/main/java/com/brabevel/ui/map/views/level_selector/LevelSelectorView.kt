/*
 * Shows a floor-level picker in one of two forms: a single cell for the selected level, or a
 * scrolling list of all levels. Taps and data changes are sent out through a weakly held
 * advertiser, and only listeners that are LevelSelectorEventListener receive them. If the
 * advertiser is unset or has been collected, the events are dropped. updateUiState is the main
 * entry point: it submits the list, collapses or expands, sets visibility, then binds the selected
 * model and the arrow icons. Most public methods check for the UI thread and otherwise re-post
 * themselves on the root view, so callers may use any thread.
 */
package com.brabevel.ui.map.views.level_selector

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.advertise
import com.brabevel.ui.R
import com.brabevel.ui.databinding.LevelSelectorViewBinding
import com.brabevel.ui.map.helpers.AnimUtils
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.maprefactor.model.LevelSelectorLayoutState
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.viewContainsPoint

import java.lang.ref.WeakReference

@SuppressLint("ClickableViewAccessibility")
internal class LevelSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set once in init and read through the binding getter below, which throws if it is null.
     */
    private var _binding: LevelSelectorViewBinding?

    private val binding
        get() = _binding!!

    /**
     * Records the last visibility applied by setLevelSelectorVisibility.
     */
    private var isLevelSelectorVisible = true


    /**
     * Held weakly so this view does not keep the advertiser alive; every event path null-checks
     * both the reference and its target.
     */
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null
    private var isLevelSelectorViewExpanded = false
    /**
     * Pixel height of one cell, also used as the list's collapsed height.
     */
    private var levelViewHeight: Int = 0

    init {
        _binding = LevelSelectorViewBinding.inflate(LayoutInflater.from(context), this)
        with(binding.levelSelectorLevelView) {
            setOnClickListener {
                // A tap on the single cell only reports the click; whether the list expands is up
                // to the listener.
                advertiser?.get()?.advertise { (it as? LevelSelectorEventListener)?.onLevelSelectorClicked(this@LevelSelectorView) }
            }
            shownOnMapIndicatorEnabled = false
            tag = "levelSelectorLevelView"
            levelViewHeight =
                resources.getDimensionPixelSize(R.dimen.level_selector_cell_size)
        }

        with(binding.levelSelectorRecyclerView) {
            backgroundTintList = ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.backgroundColor.v1000
            )

            // The list starts at one-cell height so it matches the collapsed layout.
            layoutParams.height = levelViewHeight
            adapter = LevelAdapter(
                object : LevelAdapter.LevelClickListener {
                    override fun onLevelClicked(item: LevelViewModel) {
                        advertiser?.get()
                            ?.advertise { (it as? LevelSelectorEventListener)?.onLevelSelected(this@LevelSelectorView, item) }
                    }
                }

            )
        }
    }

    private fun setLevelSelectorVisibility(
        isVisible: Boolean
    ) {
        Plog.v("Setting level selector visibility to: $isVisible")

        // View properties must change on the UI thread, so the call re-posts itself with the same
        // argument and returns.
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { setLevelSelectorVisibility(isVisible) }
            return
        }

        isLevelSelectorVisible = isVisible

        // INVISIBLE rather than GONE keeps the selector's layout space while hidden.
        visibility = if (isVisible) VISIBLE else INVISIBLE
    }

    fun collapseSelections(levels: List<LevelViewModel>) {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { collapseSelections(levels) }
            return
        }

        // A GONE list means the selector is already collapsed, so the animations are not run
        // again.
        if (binding.levelSelectorRecyclerView.visibility == GONE) return

        // The cell starts fully transparent and fades to 1 while the list shrinks to one cell
        // height and is then hidden.
        binding.levelSelectorLevelView.alpha = 0f
        binding.levelSelectorLevelView.visibility = VISIBLE

        AnimUtils.heightAnimator(
            binding.levelSelectorRecyclerView,
            levelViewHeight,
            visibilityAfter = View.GONE
        ).start()

        AnimUtils.alphaAnimator(
            binding.levelSelectorLevelView,
            1f,
            visibilityAfter = View.VISIBLE
        ).start()
    }

    fun expandSelections(levels: List<LevelViewModel>) {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { expandSelections(levels) }
            return
        }

        // A VISIBLE list means it is already expanded.
        if (binding.levelSelectorRecyclerView.visibility == VISIBLE) return

        val activeIndex = levels.indexOfFirst { it.isSelected }
        if (activeIndex != -1) {
            // Scrolls the selected level into view when the list opens.
            binding.levelSelectorRecyclerView.layoutManager?.scrollToPosition(activeIndex)
        }

        val levelHeight: Int = binding.levelSelectorLevelView.height
        val levelsHeight = levels.size * levelHeight
        // The list is capped at this view's height; for example, 5 levels of 48 px give 240, and a
        // 200 px view yields 200.
        val targetHeight = this.height.coerceAtMost(levelsHeight)


        // INVISIBLE keeps the cell measured, so its height stays readable on the next expand.
        binding.levelSelectorLevelView.visibility = INVISIBLE

        AnimUtils.heightAnimator(
            view = binding.levelSelectorRecyclerView,
            viewHeight = targetHeight,
            visibilityAfter = View.VISIBLE
        )
        binding.levelSelectorRecyclerView.visibility = VISIBLE
    }

    fun fadeIn() {
        Plog.i("Will be removed in the next major release.")
    }

    fun fadeOut() {
        Plog.i("will be removed in the next major release.")
    }

    fun setLevelArrowIcons(levels: List<LevelViewModel>) {
        if (PointrExecutor.isUiThread().not()) {
            binding.root.post { setLevelArrowIcons(levels) }
            return
        }

        val activeIndex = levels.indexOfFirst { it.isSelected }
        val levelSelectorLevelView = binding.levelSelectorLevelView

        // With no selected level, the arrow flags and icons are left as they were.
        if (activeIndex < 0) {
            return
        }

        // For example, with 3 levels, index 0 shows only the down arrow, index 2 only the up
        // arrow, and index 1 both; a single level shows neither.
        if (levels.size > 1) {
            if (activeIndex == levels.size - 1) {
                levelSelectorLevelView.showArrowUpImg = true
                levelSelectorLevelView.showArroyDownImg = false
            } else if (activeIndex == 0) {
                levelSelectorLevelView.showArrowUpImg = false
                levelSelectorLevelView.showArroyDownImg = true
            } else {
                levelSelectorLevelView.showArrowUpImg = true
                levelSelectorLevelView.showArroyDownImg = true
            }
        } else {
            levelSelectorLevelView.showArrowUpImg = false
            levelSelectorLevelView.showArroyDownImg = false
        }
        // The flags above only store state; these calls apply it to the arrow images.
        levelSelectorLevelView.arrowUpImg.setViewVisible(levelSelectorLevelView.showArrowUpImg)
        levelSelectorLevelView.arrowDownImg.setViewVisible(levelSelectorLevelView.showArroyDownImg)
    }

    fun setOutsideTouchListener(listener: () -> Unit) {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { setOutsideTouchListener(listener) }
            return
        }

        // Raw screen coordinates are compared against the list's bounds to find touches outside
        // it.
        binding.levelSelectorRecyclerView.setOnTouchListener { _, motionEvent ->
            if (!viewContainsPoint(
                    PointF(motionEvent.rawX, motionEvent.rawY),
                    binding.levelSelectorRecyclerView
                )
            ) {
                listener()
            }

            // Returning false leaves the event unconsumed, so the list still scrolls and handles
            // clicks.
            false
        }
    }

    fun setSelectedLevelModel(
        levelViewModel: LevelViewModel,
        shouldUpdateUiPosition: Boolean = true
    ) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post {
                setSelectedLevelModel(
                    levelViewModel,
                    shouldUpdateUiPosition
                )
            }
            return
        }

        // The selection is passed on to listeners rather than applied here.
        advertiser?.get()
            ?.advertise { (it as? LevelSelectorEventListener)?.setSelectedLevel(levelViewModel) }
    }

    fun updateLevelsList(levelViewModels: List<LevelViewModel>) {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { updateLevelsList(levelViewModels) }
            return
        }

        advertiser?.get()
            ?.advertise { (it as? LevelSelectorEventListener)?.onLevelDataUpdated(levelViewModels) }
    }

    fun updateLevelsUiList(levelViewModels: List<LevelViewModel>) {
        (binding.levelSelectorRecyclerView.adapter as LevelAdapter).submitList(levelViewModels)
        setLevelArrowIcons(levelViewModels)
    }

    fun updateSelection(
        level: Level? = null,
        isUserLevel: Boolean,
        isSelected: Boolean
    ) {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { updateSelection(level, isUserLevel, isSelected) }
            return
        }

        advertiser?.get()?.advertise {
            (it as? LevelSelectorEventListener)?.onLevelSelectionUpdated(
                level,
                isUserLevel,
                isSelected
            )
        }
    }

    fun updateTheme() {
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { updateTheme() }
            return
        }

        // Re-reads the current theme colour so a theme change reaches the list background and the
        // cell.
        binding.levelSelectorRecyclerView.backgroundTintList = ColorStateList.valueOf(
            PTRMapWidgetFragment.theme.backgroundColor.v1000
        )
        binding.levelSelectorLevelView.updateTheme()
    }

    fun updateUiState(levelSelectorViewState: LevelSelectorViewState) {
        // The whole state object is re-posted, so the models read here are only used on the UI
        // thread.
        val models = levelSelectorViewState.models
        if (!PointrExecutor.isUiThread()) {
            binding.root.post { updateUiState(levelSelectorViewState) }
            return
        }

        updateLevelsUiList(models)

        when (levelSelectorViewState.levelSelectorLayoutState) {
            LevelSelectorLayoutState.Collapsed -> collapseSelections(models)
            // Expanding is skipped for an empty list, whose target height would be zero.
            LevelSelectorLayoutState.Expanded -> { if (models.isNotEmpty()) expandSelections(models) }
        }

        // The selector is hidden when there are no levels, even if the state asks for it to be
        // visible.
        setLevelSelectorVisibility(levelSelectorViewState.isVisible && models.isNotEmpty())

        // With no selected level, the cell, adapter refresh and arrows are left unchanged.
        val selectedLevel = models.find { it.isSelected } ?: return
        binding.levelSelectorLevelView.setModel(
            selectedLevel,
            true,
        )
        // A full refresh rebinds every row so the selection flags shown in the list match the
        // models.
        binding.levelSelectorRecyclerView.adapter?.notifyDataSetChanged()
        setLevelArrowIcons(models)
    }
}
