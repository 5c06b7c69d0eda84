/*
 * A dialog that shows a thank-you title, subtitle and close button in the map widget's theme. Its
 * layout is inflated and set as content while the object is constructed. onCreate then colors the
 * views from the shared theme, sizes the window and makes the close button dismiss the dialog.
 */
package com.brabevel.ui.map.views.rate

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brabevel.ui.databinding.RateThankDialogBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

internal class ThankYouDialog(context: Context) : Dialog(context) {
    private var _binding: RateThankDialogBinding? =
        RateThankDialogBinding.inflate(LayoutInflater.from(context)).apply {
            setContentView(root)
            // A transparent window background leaves only the root's tinted background visible
            // behind the content.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

    val binding: RateThankDialogBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList =
            ColorStateList.valueOf(theme.backgroundColor.v1000)

        binding.thankYouTitle.setTextColor(theme.foregroundColor.v1000)
        binding.thankYouSubtitle.setTextColor(theme.foregroundColor.v700)
        binding.closeButton.setTextColor(theme.foregroundColor.v500)
        // The width is the screen width minus dpToPx(32): if that returns 96 on a 1080px-wide
        // screen, the dialog is 984px wide, and its height follows the content.
        window?.setLayout(
            context.resources.displayMetrics.widthPixels - dpToPx(32),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }
}
