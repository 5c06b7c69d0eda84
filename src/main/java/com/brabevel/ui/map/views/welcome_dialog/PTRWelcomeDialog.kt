/*
 * Shows a welcome dialog titled with the app name, previewing up to four POI categories through
 * CategoryAdapter. The layout is inflated in the constructor so binding is usable before onCreate,
 * which then applies theme colours, sizes the window and fills the content. Both the close and
 * get-started buttons dismiss the dialog and run the same primaryButtonAction.
 */
package com.brabevel.ui.map.views.welcome_dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.brabevel.core.management.Pointr
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PtrWelcomeViewBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

internal class PTRWelcomeDialog(
    context: Context,
    private val appTitle: String,
    val primaryButtonAction: () -> Unit
) : Dialog(context) {

    private var _binding: PtrWelcomeViewBinding? = null
    /**
     * Throws if _binding is null; init assigns it during construction.
     */
    val binding get() = _binding!!

    init {
        _binding = PtrWelcomeViewBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // A transparent window background leaves only the root view's tinted background visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PTRMapWidgetFragment.theme.apply {
            binding.root.backgroundTintList = ColorStateList.valueOf(backgroundColor.v1000)
            binding.startNavigatingTitle.setTextColor(themeColor.v800)
            binding.startNavigationText.setTextColor(foregroundColor.v1000)
            binding.exploreText.setTextColor(foregroundColor.v500)
            binding.closeButton.imageTintList = ColorStateList.valueOf(foregroundColor.v700)
            binding.getStartButton.setTextColor(backgroundColor.v1000)
            binding.getStartButton.backgroundTintList = ColorStateList.valueOf(themeColor.baseColor)
        }

        // Width is the screen width minus 32dp converted to pixels; height wraps the content.
        window?.setLayout(context.resources.displayMetrics.widthPixels - 32.dpToPx(), WindowManager.LayoutParams.WRAP_CONTENT)

        binding.startNavigatingTitle.text = context.getString(R.string.start_navigating_x, appTitle)

        val categories = Pointr.getPointr()?.poiManager?.categories

        // With no categories the explore text and list are hidden rather than shown empty.
        if (categories.isNullOrEmpty()) {
            binding.exploreText.visibility = View.GONE
            binding.welcomeRecyclerView.visibility = View.GONE
        } else {
            binding.welcomeRecyclerView.apply {
                adapter = CategoryAdapter().apply {
                    submitList(
                        if ((categories?.size ?: 0) < 4) categories else categories?.subList(0, 4)
                    )
                }
            }
        }

        binding.closeButton.setOnClickListener {
            dismiss()
            primaryButtonAction()
        }

        binding.getStartButton.setOnClickListener {
            dismiss()
            primaryButtonAction()
        }
    }

}
