/*
 * Binds search results to a two-level expandable list in which each entry of items is either a
 * single POI or a group whose first POI fills the group header and whose remaining POIs become the
 * children. Every group and child view is inflated fresh on each call, coloured from the shared
 * theme, and given a location line and a duration badge worked out against the device's current
 * calculated position. Taps and expand or collapse requests go out through ItemEventListener as
 * EventType codes. onGroupExpanded and onGroupCollapsed then update each view model's isExpanded
 * flag and the list of expanded child identifiers.
 */
package com.brabevel.ui.map.views.search.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.Position
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ItemSearchPoiBinding
import com.brabevel.ui.databinding.ItemSearchPoiChildBinding
import com.brabevel.ui.databinding.ItemSearchPoiGroupBinding
import com.brabevel.ui.map.helpers.extensions.setTextRes
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.viewmodels.search.PoiLocationContext
import com.brabevel.ui.map.viewmodels.search.SearchItemViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment.Companion.theme
import com.brabevel.ui.util.mapPoiToItem
import java.text.NumberFormat
import java.util.Collections

/**
 * Every row tap, and every collapse notice raised while a group header is bound, goes to
 * itemEventListener.
 */
internal class ExpandableSearchListAdapter(
    private val itemEventListener: ItemEventListener
) :
    BaseExpandableListAdapter() {

    /**
     * These three bindings only hold the most recently inflated view of each kind, because each
     * getChildView or getGroupView call replaces them.
     */
    private var poiGroupBinding: ItemSearchPoiGroupBinding? = null
    private var poiChildBinding: ItemSearchPoiChildBinding? = null
    private var poiBinding: ItemSearchPoiBinding? = null
    /**
     * The caller fills this list directly, and an element's index here is its group position in
     * the list view.
     */
    val items: MutableList<SearchItemViewModel> = Collections.synchronizedList(mutableListOf())
    /**
     * Set while binding the last child of a group, so it holds the id of the last child in the
     * most recently bound group.
     */
    var expandedChildId: String = ""
    /**
     * Filled with the identifiers of every POI in an expanded group, including the one shown in
     * the header, and emptied on any collapse.
     */
    private val expandedChildList = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Child positions are shifted by one because childPois[0] is the header POI. For a group with
     * 3 childPois, childPos 0 and 1 map to indices 1 and 2, and childPos 2 gets "" because 3 >= 3.
     */
    override fun getChild(groupPos: Int, childPos: Int): Any {
        if (groupPos >= items.size) return ""
        val parent = items[groupPos] as? SearchItemViewModel.PoiGroupViewModel
            ?: return ""
        if (childPos + 1 >= parent.childPois.size) return ""
        return parent.childPois[childPos + 1]
    }

    /**
     * This method indexes childPois with childPos directly and does not add the +1 shift used by
     * getChild and getChildView.
     */
    override fun getChildId(groupPos: Int, childPos: Int): Long {
        if (groupPos >= items.size) return -1L
        val parent = items[groupPos] as? SearchItemViewModel.PoiGroupViewModel
            ?: return -1L
        if (childPos >= parent.childPois.size) return -1L
        // The element must be a Poi, or the cast throws ClassCastException; the id is the hash of
        // its identifier widened to Long.
        return (parent.childPois[childPos] as Poi).identifier.hashCode().toLong()
    }

    override fun getChildView(
        groupPos: Int,
        childPos: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A new binding is inflated on every call, and convertView is ignored.
        poiChildBinding = ItemSearchPoiChildBinding.inflate(
            LayoutInflater.from(parent?.context)
        )
        // The first POI of a group is shown in the group header, so children start at index 1
        val indexInParent = childPos + 1

        // An out-of-range position or a non-group entry returns the freshly inflated row with no
        // data bound, so the list never throws here.
        if (groupPos >= items.size) return poiChildBinding!!.root
        val parentViewModel = items[groupPos] as? SearchItemViewModel.PoiGroupViewModel
            ?: return poiChildBinding!!.root

        if (indexInParent >= parentViewModel.childPois.size)
            return poiChildBinding!!.root
        val childPoi = parentViewModel.childPois[indexInParent] as Poi
        // mapPoiToItem supplies the name, the id and the fallback location text for the child row.
        val childPoiVM = mapPoiToItem(childPoi) // to get locationText

        poiChildBinding?.root?.setBackgroundColor(theme.backgroundColor.v1000)
        poiChildBinding?.poiSummaryCardView?.setCardBackgroundColor(theme.backgroundColor.v1000)
        poiChildBinding!!.poiSummaryChild.let {
            it.poiTitleView.text = childPoiVM.name
            it.poiTitleView.setTextColor(theme.foregroundColor.v900)

            val locationContext = getLocationContext(childPoi)
            // The level-based text is used when the POI has a level; when the formatter returns
            // null, the mapped item's locationText is shown instead.
            bindLocationContext(
                it.poiLocationDescriptionView,
                it.poiSameLevelDot,
                getFormattedLocationText(childPoi, it.poiLocationDescriptionView.context)
                    ?: childPoiVM.locationText,
                locationContext,
            )

            it.poiChildExpandIndicator.setBackgroundColor(theme.backgroundColor.v900)
            it.poiChildExpanderView.imageTintList = ColorStateList.valueOf(
                theme.foregroundColor.v600
            )
            it.childExpandStatus.setTextColor(theme.foregroundColor.v600)
            // durations runs in parallel with childPois, and a missing entry becomes -1, which
            // hides the badge.
            bindDuration(
                it.poiDurationView,
                parentViewModel.durations.getOrElse(indexInParent) { -1 },
            )

            // Only the last child gets the collapse control. With 4 childPois that is
            // indexInParent 3, which is childPos 2.
            if (parentViewModel.childPois.size - 1 == indexInParent) {
                it.poiChildExpandIndicator.setViewVisible(true)
                expandedChildId = childPoiVM.id

                it.poiChildExpandIndicator.setOnClickListener {
                    itemEventListener.onEvent(
                        parentViewModel,
                        EventType.COLLAPSE_GROUP,
                        groupPos,
                    )
                }
            } else {
                it.poiChildExpandIndicator.setViewVisible(false)
            }

            // Tapping a child reports the child's own view model, not its group.
            it.root.setOnClickListener {
                itemEventListener.onEvent(
                    childPoiVM,
                    EventType.POI_CLICK,
                )
            }
        }

        return poiChildBinding!!.root
    }

    /**
     * A group with one POI has no children, because that POI is already shown in the header.
     */
    override fun getChildrenCount(groupPos: Int): Int {
        if (groupPos >= items.size) return 0
        val parent = items[groupPos] as? SearchItemViewModel.PoiGroupViewModel
            ?: return 0

        return parent.childPois.size - 1
    }

    override fun getGroup(groupPosition: Int): Any {
        if (groupPosition >= items.size) return ""

        return items[groupPosition]
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupView(
        groupPos: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // An out-of-range position returns the last single-POI row that was inflated, or null if
        // none has been inflated yet.
        if (groupPos >= items.size) return poiBinding?.root
        val vm = items[groupPos]

        // isGroup picks the layout, but the cast below still decides whether group data can be
        // bound.
        if (vm.isGroup) {
            poiGroupBinding = ItemSearchPoiGroupBinding.inflate(
                LayoutInflater.from(parent?.context),
                parent,
                false,
            )

            val item =
                items[groupPos] as? SearchItemViewModel.PoiGroupViewModel ?: return poiGroupBinding!!.root
            val binding = poiGroupBinding!!

            binding.poiGroupCardView.setCardBackgroundColor(theme.backgroundColor.v1000)
            binding.dividerPoiGroup.setBackgroundColor(theme.backgroundColor.v900)
            binding.root.setBackgroundColor(theme.backgroundColor.v1000)
            // The system locale formats the count, so its digits follow the device's number style.
            val formatter = NumberFormat.getInstance(
                Pointr.getSystemLocale(binding.searchPoiLayout.root.context)
            )

            // The label shows childCount minus one, the POIs beyond the header; a childCount of 5
            // shows "4".
            binding.morePoisText.setTextRes(R.string.more_poi_s, formatter.format(item.childCount - 1))
            binding.searchPoiLayout.root.setOnClickListener {
                itemEventListener.onEvent(vm, EventType.POI_CLICK)
            }
            binding.searchPoiLayout.let {
                it.poiTitleView.text = vm.name
                it.poiTitleView.setTextColor(theme.foregroundColor.v900)

                // The header takes its location from the first child POI and falls back to the
                // group view model's own fields when childPois is empty.
                val poi = item.childPois.firstOrNull()
                val locationContext = if (poi != null) {
                    getLocationContext(poi)
                } else {
                    vm.locationContext
                }

                val locationDescription = if (poi != null) {
                    getFormattedLocationText(poi, it.root.context) ?: vm.locationText
                } else {
                    vm.locationText
                }
                bindLocationContext(
                    it.poiLocationDescriptionView,
                    it.poiSameLevelDot,
                    locationDescription,
                    locationContext,
                )
                bindDuration(
                    it.poiDurationView,
                    item.durations.firstOrNull() ?: -1,
                )
            }

            binding.apply {
                poiGroupExpandIndicator.setBackgroundColor(theme.backgroundColor.v900)
                morePoisText.setTextColor(theme.foregroundColor.v600)
                expandStatus.setTextColor(theme.foregroundColor.v600)
                poiGroupExpandIndicatorImageView.imageTintList = ColorStateList.valueOf(
                    theme.foregroundColor.v600
                )

                // Binding a collapsed header itself fires COLLAPSE_GROUP, so the listener receives
                // it on every redraw of a collapsed group, not only after a tap.
                if (isExpanded) {
                    poiGroupExpandIndicator.setViewVisible(false)
                } else {
                    poiGroupExpandIndicator.setViewVisible(true)
                    binding.poiGroupExpandIndicatorImageView.setImageResource(R.drawable.ic_arrow_down)
                    binding.poiGroupExpandIndicatorImageView.imageTintList =
                        ColorStateList.valueOf(theme.foregroundColor.v600)
                    binding.morePoisText.visibility = View.VISIBLE
                    binding.expandStatus.setText(R.string.show)
                    itemEventListener.onEvent(
                        item,
                        EventType.COLLAPSE_GROUP,
                        groupPosition = groupPos,
                    )
                }
                // The indicator's visibility acts as the state. When visible, the group is
                // collapsed, so the tap hides it and asks for EXPAND_GROUP; otherwise it restores
                // the collapsed look and asks for COLLAPSE_GROUP. The adapter never expands or
                // collapses the list itself.
                binding.poiGroupExpandIndicator.setOnClickListener {
                    if (poiGroupExpandIndicator.visibility == View.VISIBLE) {
                        poiGroupExpandIndicator.setViewVisible(false)
                        itemEventListener.onEvent(
                            item,
                            EventType.EXPAND_GROUP,
                            groupPosition = groupPos,
                        )
                    } else {
                        poiGroupExpandIndicator.setViewVisible(true)
                        binding.poiGroupExpandIndicatorImageView.setImageResource(R.drawable.ic_arrow_down)
                        binding.morePoisText.visibility = View.VISIBLE
                        binding.expandStatus.setText(R.string.show)

                        itemEventListener.onEvent(
                            item,
                            EventType.COLLAPSE_GROUP,
                            groupPosition = groupPos,
                        )
                    }
                }
            }

            return poiGroupBinding!!.root
        } else {
            // A single POI row has no expand control that is wired up; only its colours are set.
            poiBinding = ItemSearchPoiBinding.inflate(
                LayoutInflater.from(parent?.context),
            )
            poiBinding?.root?.setBackgroundColor(theme.backgroundColor.v1000)
            poiBinding?.itemSearchPoiCardView?.setCardBackgroundColor(theme.backgroundColor.v1000)
            poiBinding!!.poiSummary.let {
                it.poiChildExpandIndicator.setBackgroundColor(theme.backgroundColor.v900)
                it.childExpandStatus.setTextColor(theme.foregroundColor.v600)
                it.poiChildExpanderView.imageTintList = ColorStateList.valueOf(
                    theme.foregroundColor.v600
                )
                it.root.setOnClickListener {
                    itemEventListener.onEvent(
                        vm,
                        EventType.POI_CLICK,
                    )
                }
                it.poiTitleView.text = vm.name
                it.poiTitleView.setTextColor(theme.foregroundColor.v900)

                val poi = vm.poi
                val locationContext = if (poi != null) {
                    getLocationContext(poi)
                } else {
                    vm.locationContext
                }

                // Formatted text is built only when the view model carries a poi that has a level;
                // otherwise the precomputed locationText is shown.
                val locationDescription = vm.poi?.let { selectedPoi ->
                    getFormattedLocationText(selectedPoi, it.poiLocationDescriptionView.context)
                } ?: vm.locationText

                bindLocationContext(
                    it.poiLocationDescriptionView,
                    it.poiSameLevelDot,
                    locationDescription,
                    locationContext,
                )
                // Only PoiViewModel carries a duration, so any other item type hides the badge.
                bindDuration(
                    it.poiDurationView,
                    (vm as? SearchItemViewModel.PoiViewModel)?.duration ?: -1,
                )
            }

            return poiBinding!!.root
        }
    }

    /**
     * Group ids and child ids both come from identifier hashes, which the list uses to keep
     * expansion state across data changes.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupId(groupPosition: Int): Long {
        if (groupPosition >= items.size) return -1L
        return items[groupPosition].id.hashCode().toLong()
    }

    /**
     * The whole expanded-child list is cleared, whichever group collapsed.
     */
    override fun onGroupCollapsed(groupPos: Int) {
        super.onGroupCollapsed(groupPos)
        if (groupPos >= items.size) return
        items[groupPos].isExpanded = false
        expandedChildList.clear()
    }

    /**
     * Expanding adds every childPois identifier without checking for repeats, so expanding twice
     * without a collapse in between adds each identifier twice.
     */
    override fun onGroupExpanded(groupPos: Int) {
        super.onGroupExpanded(groupPos)

        if (groupPos >= items.size) return
        items[groupPos].isExpanded = true

        val firstGroup = items[groupPos] as? SearchItemViewModel.PoiGroupViewModel
            ?: return

        for (i in firstGroup.childPois) {
            expandedChildList.add((i as Poi).identifier)
        }
    }

    /**
     * A negative value hides the badge. Under 60 s shows as nearby in the success colour; 60 to
     * 120 shows 1–2 min, up to 300 shows 2–5 min, up to 600 shows 5–10 min, and anything above
     * shows more than 10. For example, 90 gives 1–2 min, 600 gives 5–10 min and 601 gives more
     * than 10.
     */
    private fun bindDuration(durationView: TextView, durationSec: Int) {
        if (durationSec < 0) {
            durationView.visibility = View.GONE
            return
        }

        durationView.visibility = View.VISIBLE
        when {
            durationSec < 60 -> {
                durationView.setText(R.string.duration_nearby)
                durationView.setTextColor(theme.successColor.v600)
            }
            durationSec <= 120 -> {
                durationView.setText(R.string.duration_1_2_min)
                durationView.setTextColor(theme.foregroundColor.v800)
            }
            durationSec <= 300 -> {
                durationView.setText(R.string.duration_2_5_min)
                durationView.setTextColor(theme.foregroundColor.v800)
            }
            durationSec <= 600 -> {
                durationView.setText(R.string.duration_5_10_min)
                durationView.setTextColor(theme.foregroundColor.v800)
            }
            else -> {
                durationView.setText(R.string.duration_more_than_10)
                durationView.setTextColor(theme.foregroundColor.v800)
            }
        }
    }

    /**
     * Text colour follows the location context, with the alert colour for another building. The
     * dot appears only when the POI is on the user's building and level.
     */
    private fun bindLocationContext(
        locationView: TextView,
        dotView: ImageView,
        text: String?,
        locationContext: PoiLocationContext
    ) {
        // Null text shows as an empty line.
        locationView.text = text.orEmpty()
        locationView.setTextColor(
            when (locationContext) {
                PoiLocationContext.SAME_BUILDING,
                PoiLocationContext.SAME_BUILDING_AND_LEVEL -> theme.foregroundColor.v600
                PoiLocationContext.DIFFERENT_BUILDING -> theme.alertColor.v600
                PoiLocationContext.OFF_SITE -> theme.foregroundColor.v400
            }
        )
        dotView.visibility =
            if (locationContext == PoiLocationContext.SAME_BUILDING_AND_LEVEL) View.VISIBLE else View.GONE
        dotView.imageTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
    }

    /**
     * Returns null when the POI has no level, and each caller then falls back to the view model's
     * text. On the same level the string resource gets the level's short name. In the same
     * building the result is "name (shortName)". Elsewhere it is "building / name (shortName)".
     */
    private fun getFormattedLocationText(poi: Poi, context: Context): String? {
        val level = poi.position.level ?: return null
        val building = level.building
        // The context is worked out again here from the live position, so the text and the colour
        // chosen by the callers match only if the position has not changed between the two
        // lookups.
        val locationContext = getLocationContext(poi)

        return when (locationContext) {
            PoiLocationContext.SAME_BUILDING_AND_LEVEL ->
                context.getString(R.string.current_floor, level.shortName)

            PoiLocationContext.SAME_BUILDING ->
                level.name + " (" + level.shortName + ")"

            PoiLocationContext.DIFFERENT_BUILDING,
            PoiLocationContext.OFF_SITE ->
                building.name + " / " + level.name + " (" + level.shortName + ")"
        }
    }

    /**
     * The checks run in order. A missing Pointr instance, position or current building gives
     * OFF_SITE. A POI without a level gives DIFFERENT_BUILDING. Building identifiers that differ
     * give DIFFERENT_BUILDING. Otherwise, matching level identifiers give SAME_BUILDING_AND_LEVEL
     * and anything else gives SAME_BUILDING.
     */
    private fun getLocationContext(poi: Poi): PoiLocationContext {
        val currentPosition: Position =
            Pointr.getPointr()?.positioningManager?.getCurrentCalculatedPosition()
                ?: return PoiLocationContext.OFF_SITE
        val currentBuilding = currentPosition.building ?: return PoiLocationContext.OFF_SITE
        val selectedFeatureBuilding =
            poi.position.level?.building ?: return PoiLocationContext.DIFFERENT_BUILDING

        if (currentBuilding.identifier != selectedFeatureBuilding.identifier) {
            return PoiLocationContext.DIFFERENT_BUILDING
        }

        val currentLevel = currentPosition.level
        val poiLevel = poi.position.level
        return if (currentLevel != null && poiLevel != null && currentLevel.identifier == poiLevel.identifier) {
            PoiLocationContext.SAME_BUILDING_AND_LEVEL
        } else {
            PoiLocationContext.SAME_BUILDING
        }
    }

    /**
     * type carries an EventType code. groupPosition defaults to -1, so POI clicks send no
     * position, while group events pass the group position.
     */
    interface ItemEventListener {
        fun onEvent(item: SearchItemViewModel, type: Int, groupPosition: Int? = -1, view: View? = null)
    }

    /**
     * A source-only marker annotation whose companion constants are the event codes passed to
     * onEvent.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.TYPE)
    annotation class EventType {
        companion object {
            const val POI_CLICK = 0
            const val EXPAND_GROUP = 1
            const val COLLAPSE_GROUP = 2
        }
    }
}
