/*
 * Shows a list of POI action buttons, each with a name and an optional remote icon, and reports
 * taps to an outside listener. ListAdapter diffs submitted PoiButton lists. onCreateViewHolder
 * inflates and themes each card once, and bind sets up the click, the text and the icon each time
 * a holder is bound or reused. Icons load through Glide, whose listener hides the loader and shows
 * either the image or a fallback drawable. View changes are posted to the view's message queue,
 * while taps are handled on a background pool thread.
 */
package com.brabevel.ui.map.views.poi.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiButton
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PoiActionItemLayoutBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PoiActionsAdapter : ListAdapter<PoiButton, PoiActionsAdapter.RichPoiActionsViewHolder>(PoiItemDiffCallback()) {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so each tap runs the listener
     * on a worker thread rather than the main thread.
     */
    private val listenerNotifierThread: ExecutorService = Executors.newCachedThreadPool()

    /**
     * This is read when a tap happens, not at bind time, so setting or clearing it later affects
     * holders that are already bound.
     */
    var listener: PoiActionsAdapterListener? = null

    interface PoiActionsAdapterListener {
        fun onButtonSelected(button: PoiButton)
    }

    inner class RichPoiActionsViewHolder(val binding: PoiActionItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(button: PoiButton) {
            binding.root.setOnClickListener {
                // onButtonSelected runs here off the main thread, so implementations must post any
                // view work themselves; the button it receives is the one captured by this bind
                // call.
                listenerNotifierThread.submit {
                    listener?.onButtonSelected(button)
                }
            }

            binding.root.post {
                binding.poiActionItemText.text = button.name
            }

            if (button.iconUrl.isEmpty()) {
                // A recycled holder may still have an icon request pending from its previous
                // button; clearing it keeps that load from landing in this row.
                Glide.with(binding.root.context).clear(binding.poiButtonIconImage)
                binding.root.post {
                    binding.poiButtonIconLoader.visibility = View.GONE
                    binding.poiButtonIconImage.visibility = View.GONE
                }
                // Returning early skips the Glide load, so the loader is never shown for buttons
                // without an icon.
                return
            }

            binding.root.post {
                binding.poiButtonIconLoader.visibility = View.VISIBLE
            }

            Glide.with(binding.root.context)
                .load(button.iconUrl)
                .centerInside()
                .apply(RequestOptions().override(
                    binding.root.resources.getDimensionPixelSize(
                        R.dimen.poi_logo_image_width
                    ),
                    binding.root.resources.getDimensionPixelSize(
                        R.dimen.poi_logo_image_height
                    )
                ))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.root.post {
                            binding.poiButtonIconLoader.visibility = View.GONE
                            binding.poiButtonIconImage.visibility = View.VISIBLE
                        }
                        // Returning false lets Glide go on to set the drawable into
                        // poiButtonIconImage itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Plog.e("Poi Button icon could not be loaded for button: ${button.name}")
                        Plog.e("Due to: ${e?.message}")
                        binding.root.post {
                            binding.poiButtonIconLoader.visibility = View.GONE
                            // A fixed failure drawable is shown where the icon would have been.
                            binding.poiButtonIconImage.setImageResource(R.drawable.poi_action_failed_image)
                            binding.poiButtonIconImage.visibility = View.VISIBLE
                        }
                        return false
                    }

                })

                .into(binding.poiButtonIconImage)
        }

    }

    override fun onBindViewHolder(holder: RichPoiActionsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RichPoiActionsViewHolder {
        val binding = PoiActionItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val richPoiActionsViewHolder = RichPoiActionsViewHolder(binding)

        // Theme colors are read once per holder here, so holders that already exist keep the
        // colors that were in effect when they were created.
        val theme = PTRMapWidgetFragment.theme

        richPoiActionsViewHolder.binding.poiActionItemLayout.setCardBackgroundColor(theme.backgroundColor.v900)
        richPoiActionsViewHolder.binding.poiActionItemLayout.setStrokeColor(theme.foregroundColor.v100)
        richPoiActionsViewHolder.binding.poiActionItemText.setTextColor(theme.foregroundColor.v600)

        return richPoiActionsViewHolder
    }

}
