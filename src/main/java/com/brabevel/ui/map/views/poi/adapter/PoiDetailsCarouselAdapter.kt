/*
 * Turns a fixed list of PoiDetailsModel into numbered carousel cards. onCreateViewHolder stores
 * the parent's context in the adapter, and bindItemViews later reads it to start the Glide logo
 * load. bind applies theme colours and click listeners straight away, according to isSelected. It
 * then posts bindItemViews to the card's root view, and that posted call fills in the text, logo
 * and tags. A selected card enables its details and take-me-there buttons, while an unselected
 * card only reports whole-card taps through the optional listener.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PoiDetailsCarouselItemLayoutBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackgroundForBottomRightCorner
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.flexbox.FlexboxLayoutManager
import java.text.NumberFormat
import org.maplibre.android.gestures.Utils

class PoiDetailsCarouselAdapter(private val poiDetailsItems: List<PoiDetailsModel>) :
    RecyclerView.Adapter<PoiDetailsCarouselAdapter.PoiDetailsViewHolder>() {

    /**
     * Overwritten by every onCreateViewHolder call and shared by all holders; if it is still null
     * when bindItemViews runs, no Glide request is started for the logo.
     */
    var context: Context? = null
    /**
     * Every click lambda calls it with a safe call, so taps are dropped while it is null.
     */
    var listener: PoiDetailsCarouselItemsListener? = null
    /**
     * Read only inside bind, so a change reaches a card only when that card is bound again.
     */
    internal var isWayfindingEnabled: Boolean = true

    override fun onBindViewHolder(holder: PoiDetailsViewHolder, position: Int) {
        // The position is passed through so the card can show its 1-based number and report its
        // position in onPoiCardClicked.
        holder.bind(poiDetailsItems[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiDetailsViewHolder {

        context = parent.context

        val view = PoiDetailsCarouselItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return PoiDetailsViewHolder(view)
    }

    override fun getItemCount(): Int = poiDetailsItems.size

    /**
     * Declared inner so bind can read the adapter's listener, isWayfindingEnabled and context.
     */
    inner class PoiDetailsViewHolder(val binding: PoiDetailsCarouselItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // This tint is applied once per holder; bind sets the same tint again from the current
            // theme on every bind.
            binding.poiCarouselItemTakeMeThereBtn.backgroundTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.baseColor)
        }

        /**
         * Runs from the post queued in bind, so the content views are filled only after the
         * colours and listeners have been set.
         */
        private fun PoiDetailsCarouselItemLayoutBinding.bindItemViews(poiDetailModel: PoiDetailsModel, position: Int, logoUrl: String?, adapter: PoiDetailsCarouselAdapter, poiDetailTagsAdapter: PoiDetailTagsAdapter, tags: List<String>?, name: String, description: String, building: String, level: String?, poi: Poi) {
            // One model flag drives both the spinner and the button label, so the two always
            // agree.
            poiCarouselItemLoader.visibility = if (poiDetailModel.isCalculatingRoute) VISIBLE else GONE
            takeMeThereBtn.setText(if (poiDetailModel.isCalculatingRoute) R.string.calculating_route else R.string.take_me_there)
            // For example, position 0 is shown as 1; the digits follow the first configured
            // locale, and plain toString is used when any step in the lookup chain is null.
            val index = position + 1  // Convert 0-based index to 1-based numbering
            indexView.text = root.context?.resources?.configuration?.locales?.get(0)?.let {
                NumberFormat.getNumberInstance(it).format(index)
            } ?: index.toString()  // Safe fallback

            carouselItemTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v900)
            carouselItemTitle.text = name

            carouselItemDescription.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
            carouselItemDescription.text = description

            carouselItemLocation.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v300)
            // On a single-building site the building is "", so only the level is shown; otherwise
            // the text reads level, a slash, then building.
            this@bindItemViews.carouselItemLocation.text = if (building.isEmpty()) level else "$level / $building"

            // With no URL the whole image area is hidden; with a URL the card shows the loader,
            // and the image stays hidden until one of the Glide callbacks swaps them.
            if (logoUrl.isNullOrEmpty()) {
                poiCarouselImageCard.visibility = GONE
                carouselItemImage.visibility = GONE
                poiCarouselImgLoader.visibility = GONE
            } else {
                poiCarouselImageCard.visibility = VISIBLE
                carouselItemImage.visibility = GONE
                poiCarouselImgLoader.visibility = VISIBLE
                adapter.context?.let {
                    // The override decodes the image to the two dimension resources, and
                    // centerInside keeps the whole logo visible inside that box.
                    Glide.with(it)
                        .load(logoUrl)
                        .centerInside()
                        .apply(RequestOptions().override(it.resources.getDimensionPixelSize(R.dimen.poi_carousel_image_width),
                        it.resources.getDimensionPixelSize(R.dimen.poi_carousel_image_height)))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                Plog.e("Could not load logo for poi: ${poi.name}")
                                Plog.e("Due to: $e")

                                // The swap is posted to the root view, so these visibility changes
                                // run on its message queue.
                                root.post {

                                    poiCarouselImgLoader.visibility = GONE
                                    carouselItemImage.setImageResource(R.drawable.poi_failed_image)
                                    carouselItemImage.visibility = VISIBLE
                                }
                                // Returning false lets Glide carry on with its normal failure
                                // handling for the target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                root.post {
                                    poiCarouselImgLoader.visibility = GONE
                                    carouselItemImage.visibility = VISIBLE
                                }
                                // Returning false lets Glide set the drawable into
                                // carouselItemImage itself.
                                return false
                            }
                        }).into(carouselItemImage)
                }
            }



            // The distance view is hidden on every bind and is never shown by this adapter.
            carouselItemDistance.visibility = GONE
            val flexLayoutManager = FlexboxLayoutManager(root.context, 0, 1)
            // Limits the tag chips to at most two rows.
            flexLayoutManager.maxLines = 2
            carouselItemTags.layoutManager = flexLayoutManager
            carouselItemTags.adapter = poiDetailTagsAdapter
            poiDetailTagsAdapter.submitList(tags)
        }

        fun bind(poiDetailModel: PoiDetailsModel, position: Int) {

            // A fresh tags adapter is created on every bind, so a recycled holder never keeps the
            // previous POI's tag list.
            val itemAdapter = PoiDetailTagsAdapter()
            val poi = poiDetailModel.poi
            val poiLogoUrl = poi.logoUrl
            val tags: List<String>? = poi.tags
            val name = poi.name
            val description = poi.description
            val poiBuilding = poi.position.building
            // The building name is only shown when the site has more than one building
            val building = if ((poiBuilding?.site?.buildings?.size ?: 0) > 1) poiBuilding!!.name else ""
            val level = poi.position.level?.name

            with(this.binding) {
                poiCarouselItemTakeMeThereBtn.visibility = if (isWayfindingEnabled) VISIBLE else GONE

                // Colours are reapplied on every bind, so a recycled card takes the current theme.
                val theme = PTRMapWidgetFragment.theme
                carouselCard.setStrokeColor(theme.themeColor.baseColor)
                carouselCard.setCardBackgroundColor(theme.backgroundColor.v1000)
                carouselItemImage.setBackgroundColor(theme.backgroundColor.v1000)
                poiCarouselItemDetailBtn.setStrokeColor(theme.themeColor.v200)
                poiCarouselItemDetailBtn.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
                detailsBtn.setTextColor(theme.themeColor.baseColor)
                poiCarouselItemTakeMeThereBtn.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
                takeMeThereBtn.setTextColor(theme.foregroundColor.v100)

                // Each branch sets or clears all three click listeners, so a recycled holder keeps
                // none from its previous state. The selected style uses a filled index badge and a
                // 1dp stroke.
                if (poiDetailModel.isSelected) {
                    indexView.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v100)
                    indexView.setRoundedBackgroundForBottomRightCorner(PTRMapWidgetFragment.theme.themeColor.baseColor, PTRMapWidgetFragment.theme.themeColor.baseColor, 1.dpToPx().toFloat(), 1.dpToPx().toFloat())
                    carouselCard.strokeWidth = Utils.dpToPx(1f).toInt()
                    poiCarouselItemDetailBtn.setOnClickListener {
                        this@PoiDetailsCarouselAdapter.listener?.onPoiDetailsClicked(poiDetailModel)
                    }
                    poiCarouselItemTakeMeThereBtn.setOnClickListener {
                        this@PoiDetailsCarouselAdapter.listener?.onTakeMeThereClicked(poiDetailModel)
                    }
                    carouselCard.setOnClickListener(null)
                } else {
                    indexView.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
                    indexView.setRoundedBackgroundForBottomRightCorner(PTRMapWidgetFragment.theme.backgroundColor.v1000, PTRMapWidgetFragment.theme.foregroundColor.v200, 1.dpToPx().toFloat(), dpToPx(0.3).toFloat())
                    // This evaluates to 0 and removes the selection stroke.
                    carouselCard.strokeWidth = 0.toFloat().toInt()
                    poiCarouselItemDetailBtn.setOnClickListener(null)
                    poiCarouselItemTakeMeThereBtn.setOnClickListener(null)
                    carouselCard.setOnClickListener {
                        this@PoiDetailsCarouselAdapter.listener?.onPoiCardClicked(poiDetailModel, position)
                    }
                }

                // Content is filled one message-loop pass after bind. If the holder is rebound
                // before that pass, both posts run in order and the later one wins.
                root.post { bindItemViews(poiDetailModel, position, poiLogoUrl, this@PoiDetailsCarouselAdapter, itemAdapter, tags, name, description, building, level, poi) }
            }
        }
    }

    /**
     * onPoiCardClicked fires only from unselected cards; the other two fire only from the selected
     * card.
     */
    interface PoiDetailsCarouselItemsListener {
        fun onPoiCardClicked(poiDetailModel: PoiDetailsModel, position : Int)
        fun onPoiDetailsClicked(poiDetailModel: PoiDetailsModel)
        fun onTakeMeThereClicked(poiDetailModel: PoiDetailsModel)
    }

}
