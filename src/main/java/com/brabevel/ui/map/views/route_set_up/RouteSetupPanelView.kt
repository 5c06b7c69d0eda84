/*
 * A bottom sheet for picking a route's starting point: it forwards every edit of its search field
 * to a RouteSetupViewModel and shows the suggestion rows that model emits in a RecyclerView,
 * adding a section header and a pinned header label while the query is blank. The model is either
 * passed to bind, which turns off auto-binding, or looked up from the view-tree owners in
 * onAttachedToWindow. Collection of suggestions runs in a job tied to the owner's STARTED state;
 * it is cancelled on detach and restarted on reattach. show and hide slide the sheet by its own
 * height, and taps on rows, the close button and the footer go to the coordinator of the enclosing
 * map fragment.
 */
package com.brabevel.ui.map.views.route_set_up

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.findFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.models.Site
import com.brabevel.ui.R
import com.brabevel.ui.databinding.StaticRouteSearchTextLayoutBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.helpers.extensions.setTopRoundedBackground
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.extensions.selectedImageName
import com.brabevel.ui.util.isRtl
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The route setup sheet for choosing a starting point:
 *  - A search field with clear and close controls.
 *  - A list of suggestions, grouped into "suggested" and "all" sections while the search is blank.
 *  - [emptySuggestionsText] — shown when there is nothing to list.
 *  - A footer to pick the starting point from the map.
 */
@SuppressLint("ViewConstructor")
class RouteSetupPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent set to true, so the layout's views become direct children of
     * this ConstraintLayout.
     */
    private val binding: StaticRouteSearchTextLayoutBinding =
        StaticRouteSearchTextLayoutBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    /**
     * A non-null site is pushed into the current model at once; assigning null only clears the
     * local field and leaves the model's site as it was. When no model is attached yet, the value
     * waits here and is copied in by attachViewModelIfPossible or bind.
     */
    var routePanelSite: Site? = null
        set(value) {
            field = value
            viewModel?.let {
                // The return exits the whole setter when value is null, so the model never
                // receives a null site.
                it.site = value ?: return
            }
        }
    /**
     * bind sets this to false, so attaching to a window no longer looks up a model from the view
     * tree.
     */
    var autoBindEnabled = true

    /**
     * Set once by initialLayoutListener after the first layout with a non-zero height.
     */
    private var initialTranslationInitialized = false

    /**
     * Adapter index of the in-list "all" header row, or -1 when the last submission inserted none;
     * for example, 3 suggested rows followed by "all" rows give 3.
     */
    private var allHeaderAdapterPosition = -1
    /**
     * Number of SUGGESTED rows in the last blank-query submission, and 0 for any non-blank query;
     * read by the scroll listener and by updateAccordingToLocale.
     */
    private var suggestedItemCount = 0
    /**
     * The list's bottom padding from the layout, captured in init; the insets listener adds the
     * IME height on top of it.
     */
    private var baseListBottomPadding: Int = 0

    private var viewModel: RouteSetupViewModel? = null
    /**
     * Non-null while collection is running; set to null on detach so onAttachedToWindow knows it
     * must restart.
     */
    private var suggestionsJob: Job? = null
    /**
     * Kept so collection can resume with the same owner after the view is reattached.
     */
    private var suggestionsLifecycleOwner: LifecycleOwner? = null

    /**
     * A tapped row's poi gets a selected image name before it goes to the coordinator; the tap is
     * dropped when no enclosing PTRMapWidgetFragment is found.
     */
    private val adapter = RouteListAdapter { row ->
        getParentMapFragment()?.coordinator?.run {
            val poi = row.poi.apply {
                selectedImageName = "image_static_source_ptr"
            }
            onStartPointSelected(poi)
        }
    }

    /**
     * Returns without doing anything when a model is already set or no lifecycle owner can be
     * found. When the view tree has no store owner, the context is used if it is a
     * ViewModelStoreOwner, so the model is shared with anything else that uses that store.
     */
    private fun attachViewModelIfPossible() {
        if (viewModel != null) return

        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        val storeOwner =
            findViewTreeViewModelStoreOwner() ?: context as? ViewModelStoreOwner ?: return
        val vm = ViewModelProvider(storeOwner)[RouteSetupViewModel::class.java]

        viewModel = vm
        routePanelSite?.let {
            vm.site = it
        }

        // Any earlier collection is cancelled first, so two collectors never both submit rows.
        suggestionsJob?.cancel()
        collectSuggestions(vm, lifecycleOwner)

        // Sends whatever is already in the field, so the first emission matches the visible text.
        vm.onQueryChanged(query())
    }

    /**
     * Focus is requested at once, but the IME is shown in a posted runnable that runs after the
     * focus change. The result is whether post queued that runnable. InputMethodManager is the
     * fallback when no insets controller is available.
     */
    private fun focusSearchAndShowIme(): Boolean {
        val b = binding
        b.fromEditText.requestFocus()

        return post {
            val c = ViewCompat.getWindowInsetsController(this)
            if (c != null) {
                c.show(WindowInsetsCompat.Type.ime())
            } else {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(b.fromEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Any exception from the fragment lookup becomes null, so callers simply skip the coordinator
     * call.
     */
    private fun getParentMapFragment(): PTRMapWidgetFragment? = runCatching {
        findFragment<PTRMapWidgetFragment>()
    }.getOrNull()

    /**
     * Focus is cleared before the keyboard is hidden; the InputMethodManager fallback uses a safe
     * cast and a null-safe call.
     */
    private fun hideIme() {
        binding.fromEditText.clearFocus()

        val controller = ViewCompat.getWindowInsetsController(this)
        if (controller != null) {
            controller.hide(WindowInsetsCompat.Type.ime())
        } else {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Unlike attachViewModelIfPossible, this replaces any model already set. It also cancels the
     * running collection, copies a pending site, starts collecting with the given owner and
     * re-sends the current query.
     */
    internal fun bind(viewModel: RouteSetupViewModel, lifecycleOwner: LifecycleOwner) {
        autoBindEnabled = false

        suggestionsJob?.cancel()

        this.viewModel = viewModel
        routePanelSite?.let {
            viewModel.site = it
        }

        collectSuggestions(viewModel, lifecycleOwner)

        viewModel.onQueryChanged(query())
    }

    /**
     * The IME is hidden first in both branches. The sheet then slides down by its own height and
     * setViewVisible(false) runs when the animation ends, or at once when animate is false.
     */
    fun hide(animate: Boolean = true) {
        hideIme()

        if (animate) {
            animate()
                .translationY(height.toFloat())
                .setDuration(ANIM_DURATION_MS)
                .withEndAction { setViewVisible(false) }
                .start()
        } else {
            translationY = height.toFloat()
            setViewVisible(false)
        }
    }

    /**
     * Auto-attach runs first; if it starts collection, suggestionsJob is no longer null and the
     * resume branch below is skipped.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoBindEnabled) {
            attachViewModelIfPossible()
        }
        // Resumes collection that was stopped when the view was detached.
        val vm = viewModel
        val owner = suggestionsLifecycleOwner
        if (suggestionsJob == null && vm != null && owner != null) {
            collectSuggestions(vm, owner)
        }
    }

    /**
     * repeatOnLifecycle stops collecting below STARTED and starts again each time the owner
     * returns to STARTED, so rows arrive only while the owner is started; the outer job is the one
     * cancelled on detach or rebind.
     */
    private fun collectSuggestions(vm: RouteSetupViewModel, owner: LifecycleOwner) {
        suggestionsLifecycleOwner = owner
        suggestionsJob = owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.suggestions.collect { rows -> submitSuggestions(rows) }
            }
        }
    }

    /**
     * The job is cancelled and set to null before super, so a later attach can tell that
     * collection must be restarted.
     */
    override fun onDetachedFromWindow() {
        suggestionsJob?.cancel()
        suggestionsJob = null
        super.onDetachedFromWindow()
    }

    /**
     * Null text gives an empty string.
     */
    fun query(): String {
        return binding.fromEditText.text?.toString().orEmpty()
    }

    /**
     * Shows the sheet.
     *
     * If [initialSearchText] is provided, it fills the search field right away; otherwise the field is cleared.
     * When [focusAndIme] is true, the search field is focused and the IME is shown.
     */
    fun show(
        initialSearchText: String? = null,
        animate: Boolean = true,
        focusAndIme: Boolean = true
    ) {
        // Before the first layout the height is 0, so the slide distance is unknown. The view is
        // made visible so it gets laid out, and show reposts itself; this repeats until the height
        // is non-zero.
        val h = height
        if (h == 0) {
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
            post { show(initialSearchText, animate, focusAndIme) }
            return
        }

        val wasHidden = visibility != View.VISIBLE
        if (wasHidden) visibility = View.VISIBLE

        binding.listCard.visibility = View.VISIBLE
        binding.suggestionList.visibility = View.VISIBLE

        if (animate) {
            // A sheet that was hidden starts fully off-screen; for example, a height of 600
            // animates translationY from 600 to 0 over 250 ms.
            if (wasHidden && translationY != height.toFloat()) {
                translationY = height.toFloat()
            }
            animate()
                .translationY(0f)
                .setDuration(ANIM_DURATION_MS)
                .withEndAction {
                    // The IME opens only after the slide has finished.
                    if (focusAndIme) focusSearchAndShowIme()
                }
                .start()
        } else {
            translationY = 0f
            if (focusAndIme) focusSearchAndShowIme()
        }

        // setText runs the TextWatcher, so the clear button, the header and the border update as
        // well; the selection puts the cursor at the end.
        if (initialSearchText != null) {
            binding.fromEditText.setText(initialSearchText)
            binding.fromEditText.setSelection(binding.fromEditText.text?.length ?: 0)
        } else {
            binding.fromEditText.setText("")
        }

        viewModel?.onQueryChanged(query())
    }

    /**
     * With a blank query the rows are grouped: 2 suggested and 3 all give [s, s, Header, a, a, a],
     * allHeaderAdapterPosition 2 and the pinned label "suggested". With no suggested rows, only
     * the all rows are listed and the pinned label reads "all". A non-blank query lists the rows
     * as given and hides the pinned header.
     */
    internal fun submitSuggestions(suggestions: List<RouteRow.Suggestion>) {
        val adapterList = mutableListOf<RouteRow>()

        // Reset on each submission, so the scroll listener never uses an index from an older list.
        allHeaderAdapterPosition = -1

        if (query().isBlank()) {
            val suggested = suggestions.filter { it.category == RouteRow.Category.SUGGESTED }
            val all = suggestions.filter { it.category == RouteRow.Category.ALL }

            suggestedItemCount = suggested.size

            // When both groups are empty, the pinned header's visibility is left unchanged here.
            if (suggested.isEmpty()) {
                if (all.isNotEmpty()) {
                    binding.suggestedHeader.apply {
                        isVisible = true
                        text = context.getString(R.string.all_header)
                    }
                }
                adapterList += all
                adapter.showAllHeaderInList = false
            } else {
                binding.suggestedHeader.apply {
                    isVisible = true
                    text = context.getString(R.string.suggested)
                }
                adapterList += suggested
                if (all.isNotEmpty()) {
                    allHeaderAdapterPosition = adapterList.size
                    adapterList += RouteRow.Header(R.string.all_header)
                    adapterList += all
                    adapter.showAllHeaderInList = true
                } else {
                    adapter.showAllHeaderInList = false
                }
            }
        } else {
            binding.suggestedHeader.isVisible = false
            suggestedItemCount = 0

            adapterList += suggestions
            adapter.showAllHeaderInList = false
        }

        // The scroll to the top runs after the diff has been applied, and it is posted so it
        // follows layout; an empty list is skipped.
        adapter.submitList(adapterList) {
            binding.suggestionList.post {
                if (adapter.itemCount > 0) {
                    binding.suggestionList.scrollToPosition(0)
                }
            }
        }
        // Visibility follows the list just built rather than the adapter, which may not have
        // applied it yet.
        binding.emptySuggestionsText.isVisible = adapterList.isEmpty()
        binding.suggestionList.isVisible = adapterList.isNotEmpty()
    }

    /**
     * Colors come from the static PTRMapWidgetFragment.theme; init calls this method, and it can
     * be called again to repaint the sheet, ending with the locale pass.
     */
    fun updateTheme() {
        binding.run {
            routeSetupRoot.setTopRoundedBackground(
                backgroundColor = PTRMapWidgetFragment.theme.backgroundColor.v1000,
                borderColor = PTRMapWidgetFragment.theme.themeColor.v600,
                cornerRadius = 16f,
                borderWidth = 0f
            )

            suggestedHeader.setBackgroundColor(
                PTRMapWidgetFragment.theme.backgroundColor.v900,
            )
            suggestedHeader.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)

            titleText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)
            descText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)

            closeBtn.imageTintList = ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.foregroundColor.v600
            )
            clearBtn.imageTintList = ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.foregroundColor.v600
            )
            // The border follows the same rule as the TextWatcher: the theme color when there is
            // text, a muted color when the field is empty.
            fromField.setRoundedBackground(
                backgroundColor = PTRMapWidgetFragment.theme.backgroundColor.v1000,
                borderColor = if(fromEditText.text.isNullOrEmpty()) {
                    PTRMapWidgetFragment.theme.foregroundColor.v400
                } else {
                    PTRMapWidgetFragment.theme.themeColor.v600
                },
                cornerRadius = 8f,
                borderWidth = 2f
            )

            fromLabel.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)
            fromEditText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
            fromEditText.setHintTextColor(PTRMapWidgetFragment.theme.foregroundColor.v400)

            closeBtn.imageTintList = ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.foregroundColor.v600
            )
            emptySuggestionsText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v900)

            listCard.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v1000)

            selectFromMapFooter.root.setBackgroundColor(PTRMapWidgetFragment.theme.themeColor.v0)
            selectFromMapFooter.btnText.setTextColor(PTRMapWidgetFragment.theme.themeColor.v600)
            selectFromMapFooter.btnIcon.imageTintList = ColorStateList.valueOf(
                PTRMapWidgetFragment.theme.themeColor.v600
            )
        }
        updateAccordingToLocale()
    }

    /**
     * Sets the container and text directions and the localized strings, and it recomputes the
     * pinned header label from the state left by submitSuggestions.
     */
    private fun updateAccordingToLocale() {
        binding.run {
            routePanelContainer.layoutDirection =
                if (context.isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR

            titleText.text = context.getString(R.string.enter_starting_point)
            descText.text = context.getString(R.string.search_for_a_poi)

            // The hint is blank; fromLabel carries the prompt instead.
            fromEditText.hint = ""
            fromLabel.text = context.getString(R.string.ptr_from)

            emptySuggestionsText.text = context.getString(R.string.no_results_found)
            selectFromMapFooter.btnText.text = context.getString(R.string.select_from_the_map)

            val listAdapter = this@RouteSetupPanelView.adapter
            // "all" is chosen when the query is blank, the adapter has rows, and there are either
            // no suggested rows or an "all" header whose in-list copy is flagged hidden; for
            // example, 0 suggested rows with 4 rows listed give "all". Otherwise the label is
            // "suggested".
            suggestedHeader.text = context.getString(
                if (query().isBlank() && listAdapter.itemCount > 0 &&
                    (suggestedItemCount == 0 ||
                        (allHeaderAdapterPosition >= 0 && !listAdapter.showAllHeaderInList))
                ) R.string.all_header else R.string.suggested
            )

            // Text direction is also set on each text view, in addition to the container's layout
            // direction.
            if (context.isRtl) {
                titleText.textDirection = View.TEXT_DIRECTION_RTL
                descText.textDirection = View.TEXT_DIRECTION_RTL
                emptySuggestionsText.textDirection = View.TEXT_DIRECTION_RTL
                selectFromMapFooter.btnText.textDirection = View.TEXT_DIRECTION_RTL
                suggestedHeader.textDirection = View.TEXT_DIRECTION_RTL

                fromEditText.textDirection = View.TEXT_DIRECTION_RTL
            } else {
                titleText.textDirection = View.TEXT_DIRECTION_LTR
                descText.textDirection = View.TEXT_DIRECTION_LTR
                emptySuggestionsText.textDirection = View.TEXT_DIRECTION_LTR
                selectFromMapFooter.btnText.textDirection = View.TEXT_DIRECTION_LTR
                suggestedHeader.textDirection = View.TEXT_DIRECTION_LTR

                fromEditText.textDirection = View.TEXT_DIRECTION_LTR
            }
        }
    }

    /**
     * Runs once and removes itself: at the first layout with a real height, it moves the sheet one
     * height down, which gives the first show its off-screen starting point.
     */
    private val initialLayoutListener = object : OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Start off-screen below once the first real height is known.
            if (!initialTranslationInitialized && v.height > 0) {
                v.translationY = v.height.toFloat()
                initialTranslationInitialized = true
                v.removeOnLayoutChangeListener(this)
            }
        }
    }

    // Switches the pinned header between "suggested" and "all" once the in-list "all" header scrolls past.
    private val headerScrollListener = object : RecyclerView.OnScrollListener() {
        // For example, with the all header at 3: a first visible position of 3 or more sets the
        // pinned label to "all" and hides the in-list header; a lower position sets "suggested"
        // and shows it. Nothing happens for a non-blank query or a list without both groups.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return

            if (query().isNotBlank() || suggestedItemCount == 0 || allHeaderAdapterPosition < 0) return

            val shouldShowAllHeaderInList = lm.findFirstVisibleItemPosition() >= allHeaderAdapterPosition
            val headerText = context.getString(
                if (shouldShowAllHeaderInList) R.string.all_header else R.string.suggested
            )

            // The comparison avoids setting the same text on every scroll frame.
            if (binding.suggestedHeader.text != headerText) binding.suggestedHeader.text = headerText
            adapter.showAllHeaderInList = !shouldShowAllHeaderInList
        }
    }

    init {
        // The sheet starts GONE; show makes it visible.
        visibility = View.GONE
        addOnLayoutChangeListener(initialLayoutListener)
        clipToOutline = true

        binding.suggestionList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RouteSetupPanelView.adapter

            // Rows can draw into the bottom padding that leaves room for the IME.
            clipToPadding = false

            // Read here, before the insets listener changes the padding.
            baseListBottomPadding = paddingBottom

            addOnScrollListener(headerScrollListener)
        }

        binding.fromEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Header visibility uses the adapter's count from the previous submission, because the
            // rows for the new query come back later through collection.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                binding.clearBtn.isVisible = query.isNotEmpty()
                viewModel?.onQueryChanged(query)
                binding.suggestedHeader.isVisible =
                    query.isBlank() && adapter.itemCount > 0

                binding.fromField.setRoundedBackground(
                    backgroundColor = PTRMapWidgetFragment.theme.backgroundColor.v1000,
                    borderColor = if (query.isNotEmpty()) {
                        PTRMapWidgetFragment.theme.themeColor.v600
                    } else {
                        PTRMapWidgetFragment.theme.foregroundColor.v400
                    },
                    cornerRadius = 8f,
                    borderWidth = 2f
                )
            }
        })

        // Clearing the text also runs the TextWatcher, which hides this button and resets the
        // border.
        binding.clearBtn.setOnClickListener {
            binding.fromEditText.setText("")
            viewModel?.onQueryChanged("")
        }

        binding.closeBtn.setOnClickListener {
            // Nothing happens when no enclosing PTRMapWidgetFragment is found.
            getParentMapFragment()?.coordinator?.onCloseRouteSetUpPanel(getParentMapFragment())
        }

        // The current search text, or an empty string, goes to the coordinator along with the
        // request.
        binding.selectFromMapFooter.root.setOnClickListener {
            getParentMapFragment()?.coordinator?.onSelectFromMapRequested(
                binding.fromEditText.text?.toString() ?: ""
            )
        }

        // Pads the list bottom by the keyboard height: a base of 16 with an IME of 300 gives 316,
        // and 16 again once the IME closes. The padding is changed only when it differs from the
        // current value.
        ViewCompat.setOnApplyWindowInsetsListener(binding.routeSetupRoot) { _, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

            val desiredBottom = baseListBottomPadding + if (imeBottom > 0) imeBottom else 0

            if (binding.suggestionList.paddingBottom != desiredBottom) {
                binding.suggestionList.setPadding(
                    binding.suggestionList.paddingLeft,
                    binding.suggestionList.paddingTop,
                    binding.suggestionList.paddingRight,
                    desiredBottom
                )
            }
            // Return the insets untouched.
            insets
        }

        // Applies colors and localized text once at construction.
        updateTheme()
    }

    companion object {
        /**
         * Shared by the show and hide slide animations.
         */
        private const val ANIM_DURATION_MS = 250L
    }
}
