/*
 * Shows a fixed list of POI image URLs as cards, sizing each card from the screen width and
 * loading its image with Glide. Changing isSingleImageView rebinds every item and switches the
 * view type, and each new holder caches the screen width, the design width and a visible ratio for
 * the mode it was made in. bind picks a card width, shows the loader, and then swaps in the loaded
 * drawable or a tinted failure image when Glide reports back. Taps report the item's adapter
 * position through onClick.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ItemPoiImageBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.PTRLoader

/**
 * The adapter never changes imageUrls; the item count and positions come straight from this list.
 */
class PoiDetailImagesAdapter(
    private val imageUrls: List<String>,
    val onClick: (Int) -> Unit
) :
    RecyclerView.Adapter<PoiDetailImagesAdapter.ImageViewHolder>() {

    /**
     * Every item is rebound, and holders read the flag only in their constructor. The view type
     * follows the flag, so holders made for the other mode are not reused.
     */
    var isSingleImageView: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ItemPoiImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(binding, isSingleImageView)
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isSingleImageView) 1 else 0
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(imageUrls[position])

        holder.itemView.setOnClickListener {
            // The position is captured at bind time; after a full rebind, each holder receives its
            // current index again.
            onClick(position)
        }
    }

    class ImageViewHolder(binding: ItemPoiImageBinding, private val isSingleImageView: Boolean) :
        RecyclerView.ViewHolder(binding.root) {
        private val poiImageContainer: CardView = binding.poiImageContainer
        private val poiImageView: ImageView = binding.poiImageView
        private val poiImageLoaderView: PTRLoader = binding.poiImageLoaderView

        // calculate the desired size of an item
        private val displayMetrics: DisplayMetrics = poiImageView.context.resources.displayMetrics
        private val screenWidth = displayMetrics.widthPixels
        private val actualWidth =
            poiImageView.context.resources.getDimension(R.dimen.poi_image_width).toInt()
        /**
         * This caps a card at 85% of the screen width in multi-image mode and at the full width in
         * single mode; on a 1080 px screen that is 918 px or 1080 px.
         */
        private val requiredVisibleRatio = if (isSingleImageView) 1f else 0.85f

        @SuppressLint("ResourceType")
        fun bind(imageUrl: String) {
            // This converts 36 dp to pixels with rounding; at density 3 it is 108.5, which becomes
            // 108 after the toInt below.
            val minimumEdgeSize = 36 * displayMetrics.density + 0.5f

            // A worked case on a 1080 px screen at density 3: in multi mode, a 1000 px design
            // width exceeds 918 and gives 918; in single mode, any design width up to 1080 skips
            // the first branch and gives 1080 - 108 = 972.
            val finalImageWidth = when {
                // If the desired width is bigger than the
                // screen size, then it gets resized as `requiredVisibleRatio*screenWidth`
                actualWidth > screenWidth * requiredVisibleRatio -> {
                    (screenWidth * requiredVisibleRatio).toInt()
                }

                // When there is only 1 image on screen, show a minimum amount of it on each side
                // which is denoted by `minimumEdgeSize`
                isSingleImageView -> {
                    screenWidth - minimumEdgeSize.toInt()
                }

                // Return the actual width if no restrictions are applied
                else -> {
                    poiImageView.context.resources.getDimension(R.dimen.poi_image_width)
                        .toInt()
                }
            }

            poiImageLoaderView.post {
                poiImageLoaderView.visibility = View.VISIBLE
                // Only the card container's width is set; its height and the Glide request size
                // below come from layout and dimension resources.
                poiImageContainer.layoutParams.width = finalImageWidth
            }

            poiImageContainer.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)

            Glide.with(poiImageContainer.context)
                .load(imageUrl)
                .centerInside()
                .apply(
                    RequestOptions().override(
                        poiImageContainer.context.resources.getDimensionPixelSize(
                            R.dimen.poi_image_width
                        ),
                        poiImageContainer.context.resources.getDimensionPixelSize(
                            R.dimen.poi_image_height
                        )
                    )
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        poiImageLoaderView.post {
                            poiImageLoaderView.visibility = View.GONE
                            // A recycled view may still carry the tint from an earlier failure;
                            // clearing it keeps real photos from being drawn in the theme color.
                            poiImageView.clearColorFilter()
                            poiImageView.setImageDrawable(resource)
                        }
                        // Returning false lets Glide also deliver the drawable to poiImageView as
                        // its target.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        poiImageLoaderView.post {
                            poiImageLoaderView.visibility = View.GONE
                            poiImageView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    poiImageView.context,
                                    R.drawable.poi_failed_image
                                )
                            )
                            // SRC_IN paints the failure drawable's shape in the theme foreground
                            // color while keeping its alpha.
                            poiImageView.setColorFilter(
                                PTRMapWidgetFragment.theme.foregroundColor.v600,
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        return false
                    }
                })
                .into(poiImageView)
        }
    }
}
