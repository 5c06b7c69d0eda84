/*
 * Shows a list of image URLs as a full-window, swipeable gallery inside a dialog, with a strip of
 * dot indicators and a close button. onCreate inflates the layout, makes the window transparent
 * and edge-to-edge, and then calls loadInfo, which sets up both horizontal RecyclerViews. The
 * large carousel pages one image at a time. While it scrolls, it drags the small dots carousel
 * along at a ninth of its speed, and when it stops, the dots are snapped and selected to match the
 * visible page. Tapping an image fades the close button in or out, and the dots too when there is
 * more than one image.
 */
package com.brabevel.ui.map.views.poi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.ui.R
import com.brabevel.ui.databinding.GalleryDialogBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.CenterDecoration
import com.brabevel.ui.util.CenterSnapHelper
import java.util.ArrayList

@Suppress("PackageName")
class FullScreenDialog(context: Context, val position: Int,
                       private var imagesList: ArrayList<String>) :
    Dialog(context, R.style.full_screen_dialog) {

    /**
     * Assigned in onCreate before loadInfo runs; because it is lateinit, reading it earlier
     * throws.
     */
    private lateinit var galleryDialogBinding: GalleryDialogBinding
    /**
     * While true, onScrolled stops forwarding scroll deltas to the small carousel; every switch to
     * the idle scroll state resets it to false.
     */
    var isScrollStateChangedByClick = false

    @Suppress("NestedBlockDepth")
    private fun loadInfo() {

        // An alpha of 230 out of 255 leaves the backdrop about 90% opaque, so the content behind
        // the dialog shows faintly through.
        galleryDialogBinding.background.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                230
            )
        )
        // 255 * 0.6 is 153.0, which truncates to 153, so the dots strip is 60% opaque and lighter
        // than the 230 backdrop.
        galleryDialogBinding.dotsContainer.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                PTRMapWidgetFragment.theme.backgroundColor.v900,
                (255 * 0.6).toInt()
            )
        )

        val carouselLargeLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        galleryDialogBinding.carouselLarge.layoutManager = carouselLargeLayoutManager

        val carouselSmallLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        galleryDialogBinding.carouselSmall.layoutManager = carouselSmallLayoutManager

        // Makes each drag or fling of the large carousel settle on exactly one page.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(galleryDialogBinding.carouselLarge)

        val smallPagerSnapHelper = CenterSnapHelper()
        smallPagerSnapHelper.attachToRecyclerView(galleryDialogBinding.carouselSmall)
        galleryDialogBinding.carouselSmall.addItemDecoration(CenterDecoration(0))

        // Add an adapter to the RecyclerView
        galleryDialogBinding.carouselLarge.adapter = GalleryViewAdapter(context, imagesList,
            {
                // The close button's visibility serves as the toggle state: if it is shown, both
                // controls fade to 0, otherwise to 1. A view that is still fading out stays
                // VISIBLE until its fade ends, so a tap during the fade reverses it.
                val visible = galleryDialogBinding.closeBtn.visibility == View.VISIBLE

                // With a single image, the dots container is set to GONE at setup and is left out
                // of this toggle.
                if (imagesList.size > 1) {
                    galleryDialogBinding.dotsContainer.animate()
                        .alpha(if (visible) 0f else 1f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Alpha ends near 0 only after a fade-out; GONE then removes the
                                // view from layout and touch handling, while a fade-in leaves
                                // alpha at 1 and the view shown.
                                if (galleryDialogBinding.dotsContainer.alpha < 0.1) {
                                    galleryDialogBinding.dotsContainer.visibility = View.GONE
                                }
                            }

                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                // A GONE view is not drawn, so it must become VISIBLE before a
                                // fade-in, or the alpha animation would play unseen.
                                if (!visible) {
                                    galleryDialogBinding.dotsContainer.visibility = View.VISIBLE
                                }
                            }
                        })
                }

                // Uses the same fade-then-hide pattern as the dots, but runs whatever the image
                // count.
                galleryDialogBinding.closeBtn.animate()
                    .alpha(if (visible) 0f else 1f).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            if (galleryDialogBinding.closeBtn.alpha < 0.1) {
                                galleryDialogBinding.closeBtn.visibility = View.GONE
                            }
                        }

                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            if (!visible) {
                                galleryDialogBinding.closeBtn.visibility = View.VISIBLE
                            }
                        }
                    })
            })

        // One dot per image; the selected dot is driven only from the large carousel's position.
        val dotsAdapter = DotsAdapter(context, imagesList.size)
        galleryDialogBinding.carouselSmall.adapter = dotsAdapter

        if (imagesList.size == 1) {
            galleryDialogBinding.dotsContainer.visibility = View.GONE
        }

        // Add a scroll listener to the RecyclerView
        galleryDialogBinding.carouselLarge.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Implement snapping behavior
                    isScrollStateChangedByClick = false
                    
                    // Once the pager snap has settled, the first visible item is the current page.
                    // For example, after a swipe from page 2 to page 3 it returns 3, so the small
                    // carousel scrolls to dot 3 and that dot is selected.
                    smallPagerSnapHelper.scrollTo(carouselLargeLayoutManager.findFirstVisibleItemPosition(), true)
                    dotsAdapter.setSelectedPosition(carouselLargeLayoutManager.findFirstVisibleItemPosition())
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Sync the scrolling of the two RecyclerViews
                if (!isScrollStateChangedByClick) {
                    // Each pixel the large carousel moves shifts the dots a ninth as far, so a 900
                    // px swipe moves them 100 px. Integer division drops remainders, so deltas
                    // under 9 px move nothing, and the idle-state scrollTo then realigns the dots.
                    galleryDialogBinding.carouselSmall.scrollBy(dx / 9, dy / 9)
                }
            }
        })

        // Show the initially selected image once the carousel is laid out
        galleryDialogBinding.carouselLarge.post {
            // post delays this until after the pending layout so the jump lands on the requested
            // start image; the dot is selected here directly rather than waiting for the scroll
            // listener.
            galleryDialogBinding.carouselLarge.scrollToPosition(position)
            dotsAdapter.setSelectedPosition(position)
        }

        galleryDialogBinding.closeBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before loadInfo, which reads it throughout.
        galleryDialogBinding = GalleryDialogBinding.inflate(layoutInflater)
        setContentView(galleryDialogBinding.root)

        window?.run {
            // A transparent window background leaves the semi-transparent background view as the
            // only backdrop.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.let {
                // ANDing with the inverse clears only FLAG_BLUR_BEHIND and keeps every other flag;
                // if the flags cannot be read, 0 is written instead.
                it.flags = window?.attributes?.flags?.and(WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()) ?: 0
            }
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Lets the gallery draw behind the system bars, so it covers the whole screen.
            WindowCompat.setDecorFitsSystemWindows(this, false)
        }

        // Runs last, so the binding and the window are already set up.
        loadInfo()
    }

}
