/*
 * Shows a POI's map snapshot image, loaded with Glide, inside this FrameLayout. A progress bar
 * shows while the image loads, and a fallback drawable shows if loading fails. A POI is loaded
 * when it is set while the view is attached, or when the view attaches with a POI already set. The
 * view model's LoadRequest then picks between starting a Glide request and clearing the image. The
 * view model also keeps the site and POI identifiers that a click turns into a focus action for
 * onTap.
 */
package com.brabevel.ui.map.views.map_snapshot

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.R
import com.brabevel.ui.databinding.ViewPoiMapSnapshotBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target

/**
 * View that displays a POI's map snapshot image, or a failure image if loading failed.
 *
 * Receives its POI through [poi]. A tap emits a focus action for the POI through [onTap].
 */
class PTRPoiMapSnapshotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToParent true adds the layout as this FrameLayout's child.
     */
    private val binding = ViewPoiMapSnapshotBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel = PTRPoiMapSnapshotViewModel()

    var onTap: ((PTRMapWidgetAction) -> Unit)? = null

    var poi: Poi? = null
        set(value) {
            field = value
            // When the view is not yet attached, the POI is only stored, and onAttachedToWindow
            // loads it later.
            if (isAttachedToWindow && value != null) {
                load(value)
            }
        }

    init {
        setOnClickListener {
            // buildTapAction returns null until setPoi has run, so a tap before the first load
            // emits nothing; a null onTap also drops it.
            viewModel.buildTapAction()?.let { action -> onTap?.invoke(action) }
        }
    }

    private fun load(poi: Poi) {
        when (val request = viewModel.setPoi(poi)) {
            is PTRPoiMapSnapshotViewModel.LoadRequest.Load -> {
                setBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
                binding.poiSnapshotProgressBar.visibility = VISIBLE
                // INVISIBLE rather than GONE keeps the image view's layout space while the spinner
                // shows.
                binding.poiSnapshotImageView.visibility = INVISIBLE
                startGlideLoad(request.url)
            }

            is PTRPoiMapSnapshotViewModel.LoadRequest.NoUrl -> {
                // Clearing cancels any earlier request, so a late result for a previous POI cannot
                // fill the emptied image view.
                Glide.with(context.applicationContext).clear(binding.poiSnapshotImageView)
                binding.poiSnapshotImageView.setImageDrawable(null)
                setBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
                binding.poiSnapshotProgressBar.visibility = GONE
                binding.poiSnapshotImageView.visibility = VISIBLE
            }
        }
    }

    private fun startGlideLoad(url: String) {
        Glide.with(context.applicationContext)
            .load(url)
            // Int.MIN_VALUE keeps the image at its original size
            .apply(RequestOptions().override(Int.MIN_VALUE))
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // post moves the update onto the view's UI message queue; the attach check
                    // skips it when the view has been detached in the meantime.
                    post {
                        if (!isAttachedToWindow) return@post
                        binding.poiSnapshotProgressBar.visibility = GONE
                        binding.poiSnapshotImageView.visibility = VISIBLE
                    }
                    // Returning false lets Glide deliver the drawable to the image view itself,
                    // with the cross-fade.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    post {
                        if (!isAttachedToWindow) return@post
                        binding.poiSnapshotProgressBar.visibility = GONE
                        // The fallback is set inside post, so it is applied after Glide's own
                        // failure handling on the target.
                        binding.poiSnapshotImageView.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.poi_failed_image)
                        )
                        binding.poiSnapshotImageView.visibility = VISIBLE
                    }
                    return false
                }
            })
            .into(binding.poiSnapshotImageView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach reloads, because onDetachedFromWindow cleared the pending request.
        poi?.let { load(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Requests use the application context, so they are not tied to this view's lifecycle and
        // must be cleared here by hand.
        Glide.with(context.applicationContext).clear(binding.poiSnapshotImageView)
    }
}
