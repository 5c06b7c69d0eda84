/*
 * Binds each image URL to a zoomable, screen-width page that shows a loader while Glide fetches
 * the image and an error message if the fetch fails. Every bind resets the page with showLoader
 * and starts a Glide request. The request listener then calls updateErrorMessageVisibility to hide
 * the message area on success or show it on failure. An optional onClick callback receives the
 * bound position when an image is tapped. Text and icon colours are taken from
 * PTRMapWidgetFragment.theme when each view is created.
 */
package com.brabevel.ui.map.views.poi

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brabevel.ui.R
import com.brabevel.ui.databinding.GalleryImageViewBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.util.ArrayList

class GalleryViewAdapter(val context: Context, var imagesList: ArrayList<String>,
                         val onClick : ((position: Int) -> Unit)? = null) :
    RecyclerView.Adapter<GalleryViewAdapter.GalleryViewHolder>() {

    /**
     * Screen width in pixels, read once; each image view is given this width so that one page
     * fills the screen horizontally.
     */
    val width = context.resources.displayMetrics.widthPixels

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        // Theme colours do not depend on position, so they are applied once per created view
        // rather than on every bind.
        val binding = GalleryImageViewBinding.inflate(LayoutInflater.from(parent.context))
        val theme = PTRMapWidgetFragment.theme
        binding.errorImage.imageTintList =
            ColorStateList.valueOf(theme.foregroundColor.v500)
        binding.messageTitle.setTextColor(theme.foregroundColor.v500)
        binding.messageDescription.setTextColor(theme.foregroundColor.v500)
        return GalleryViewHolder(binding.root)
    }

    class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return imagesList.size
    }

    /**
     * Returns a possibly recycled page to the loading state: it clears the previous image so that
     * image is not shown for the new position, hides the error icon and title, and starts the
     * ptrLoader animation.
     */
    private fun showLoader(viewHolder: GalleryImageViewBinding) {
        viewHolder.messageViewParent.visibility = View.VISIBLE
        viewHolder.ptrLoader.visibility = View.VISIBLE
        viewHolder.ptrLoader.startInfiniteLoading()
        viewHolder.image.setImageDrawable(null)
        viewHolder.messageDescription.text =
            context.resources.getString(R.string.loading)
        viewHolder.errorImage.visibility = View.GONE
        viewHolder.messageTitle.visibility = View.GONE
    }

    /**
     * Always hides the loader and fills in the error title and description. isVisible decides only
     * whether the whole message area shows, so on success the error text is set but hidden.
     */
    fun updateErrorMessageVisibility(viewHolder: GalleryImageViewBinding, isVisible: Boolean) {
        viewHolder.ptrLoader.visibility = View.GONE
        viewHolder.errorImage.visibility = View.VISIBLE
        viewHolder.messageTitle.visibility = View.VISIBLE
        viewHolder.messageTitle.text =
            context.resources.getString(R.string.something_went_wrong_str)
        viewHolder.messageDescription.text =
            context.resources.getString(R.string.please_check_your_connection_and_try_again)
        viewHolder.messageViewParent.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        // The holder keeps no binding, so a new one is bound from the item view on each call.
        val viewHolder = GalleryImageViewBinding.bind(holder.itemView)

        viewHolder.root.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        viewHolder.image.setDoubleTapToZoom(true)
        viewHolder.image.isZoomable = true
        viewHolder.image.layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }

        // The tap listener is attached only when a callback was given, and it reports the position
        // captured at bind time.
        onClick?.let {
            viewHolder.image.setClickListener {
                onClick.invoke(position)
            }
        }

        showLoader(viewHolder)
        Glide.with(viewHolder.root.context).load(imagesList[position])
          .listener(object: RequestListener<Drawable> {

              override fun onResourceReady(
                  resource: Drawable,
                  model: Any,
                  target: Target<Drawable>?,
                  dataSource: DataSource,
                  isFirstResource: Boolean
              ): Boolean {
                  updateErrorMessageVisibility(viewHolder, false)
                  // Returning false lets Glide go on and put the drawable into the image view as
                  // usual.
                  return false
              }

              override fun onLoadFailed(
                  e: GlideException?,
                  model: Any?,
                  target: Target<Drawable>,
                  isFirstResource: Boolean
              ): Boolean {

                  updateErrorMessageVisibility(viewHolder, true)
                  // Returning false leaves Glide's normal failure handling for the target in
                  // place, after the error message has been shown.
                  return false
              }
          })
          .into(viewHolder.image)
    }

}
