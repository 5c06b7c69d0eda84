/*
 * Shows a themed card dialog whose content comes from a PtrDialogModel. Construction inflates the
 * binding, applies the model through setModel and makes the window background transparent. onStart
 * then sets the window width from the screen width and recolors views from
 * PTRMapWidgetFragment.theme each time the dialog starts. Because onStart runs after init, the
 * theme's primary-button tint replaces the tint set from the model. setModel can be called again
 * to swap content, and setLoading toggles a busy state on the primary button.
 */
package com.brabevel.ui.map.views.helper_views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabevel.ui.databinding.PtrDialogBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import java.util.UUID

/**
 * Must call [show] after instantiating this Dialog
 */
class PTRDialog(
    context: Context,
    val ptrDialogModel: PtrDialogModel,
    val id:String = UUID.randomUUID().toString(),
    val isDangerDialog:Boolean = false
) :
    Dialog(context) {

    /**
     * Set once in init before any other member reads it; the non-null getter below throws if it is
     * read while this is null.
     */
    private var _binding: PtrDialogBinding? = null
    private val binding get() = _binding!!

    init {
        _binding = PtrDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setModel(ptrDialogModel)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Called on every path of setModel, so the image margin follows whether the banner branch
     * finished without an exception.
     */
    private fun updateDialogImageConstraint(hasBanner: Boolean) {
        val dialogImage = binding.dialogImage
        val params = dialogImage.layoutParams as ViewGroup.MarginLayoutParams
        // When there is a banner, use minimal margin; otherwise use larger margin
        params.topMargin = if (hasBanner) 0 else 32.dpToPx()
        dialogImage.layoutParams = params
    }

    override fun onStart() {
        super.onStart()
        // Uses the system display metrics, so the width is the whole screen width minus
        // 32.dpToPx(), with height wrapping the content.
        val width = Resources.getSystem().displayMetrics.widthPixels
        window?.setLayout(width - 32.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)

        val theme = PTRMapWidgetFragment.theme

        binding.root.setCardBackgroundColor(theme.backgroundColor.v1000)
        // isDangerDialog picks the danger base color; otherwise the theme base color is used.
        binding.primaryPtrDialogButton.backgroundTintList = if (isDangerDialog) ColorStateList.valueOf(theme.dangerColor.baseColor) else ColorStateList.valueOf(theme.themeColor.baseColor)
        binding.dialogTitle.setTextColor(theme.foregroundColor.v1000)
        binding.dialogDescription.setTextColor(theme.foregroundColor.v1000)
        binding.ptrDialogText.setTextColor(theme.foregroundColor.v0)
        binding.closeBtn.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v600)
        binding.errorCodeTv.setTextColor(theme.foregroundColor.v400)
    }


    /**
     * Posting to the root view's queue defers the change to the view's thread, so callers need not
     * be on it. While loading, the primary button ignores clicks and is dimmed to alpha 0.8.
     */
    fun setLoading(isLoading: Boolean) {
        binding.root.post {
            binding.ptrDialogLoader.visibility = if (isLoading) View.VISIBLE else View.GONE
            if (isLoading) {
                binding.primaryPtrDialogButton.isClickable = false
                binding.primaryPtrDialogButton.alpha = 0.8f
            } else {
                binding.primaryPtrDialogButton.isClickable = true
                binding.primaryPtrDialogButton.alpha = 1.0f
            }
        }
    }

    fun setModel(model: PtrDialogModel) {
        binding.apply {
            // The banner appears only when the drawable, its color and its text are all non-null;
            // any one null hides it.
            if (model.leftTopDrawable != null && model.leftTopDrawableThemeColor != null && model.leftTopText != null) {
                try {
                    val theme = PTRMapWidgetFragment.theme
                    locationSourceBannerContainer.visibility = View.VISIBLE
                    // The fill comes from PTRTheme.defaultTheme rather than the current theme,
                    // while the border uses the model color.
                    locationSourceBannerContainer.setRoundedBackground(
                        PTRTheme.defaultTheme.backgroundColor.v1000,
                        model.leftTopDrawableThemeColor,
                        8f,
                        1f
                    )
                    locationSourceIcon.setImageResource(model.leftTopDrawable)
                    locationSourceIcon.setColorFilter(model.leftTopDrawableThemeColor)
                    locationSourceText.text = model.leftTopText
                    locationSourceText.setTextColor(model.leftTopDrawableThemeColor)

                    updateDialogImageConstraint(true)
                }catch (ex:Exception) {
                    updateDialogImageConstraint(false)
                }
            }else {
                try {
                    locationSourceBannerContainer.visibility = View.GONE
                }catch (ex:Exception) {

                }
                updateDialogImageConstraint(false)
            }

            // A resource id of 0 means no icon and hides the image.
            dialogImage.setViewVisible(model.iconDrawableResId != 0)
            if (model.iconDrawableResId != 0) {
                dialogImage.setImageResource(model.iconDrawableResId)
            }
            // Null text hides the view; the null is still assigned as its text.
            dialogTitle.setViewVisible(model.bigTextString != null)
            dialogTitle.text = model.bigTextString
            dialogDescription.setViewVisible(model.smallTextString != null)
            dialogDescription.text = model.smallTextString

            // The close button's visibility depends only on whether its buttonText is non-null.
            if (model.closeDialogBtn?.buttonText == null)
                closeBtn.visibility = View.GONE
            else
                closeBtn.visibility = View.VISIBLE


            if (model.primaryButton?.buttonText == null)
                primaryPtrDialogButton.visibility = View.GONE
            else {
                primaryPtrDialogButton.visible()
                // A null tint clears any background tint.
                primaryPtrDialogButton.backgroundTintList = model.primaryButton.tint

                // The primary label goes into ptrDialogText, not onto the button view itself.
                ptrDialogText.text = model.primaryButton.buttonText
            }


            if (model.secondaryButton?.buttonText == null)
                secondaryPtrDialogButton.visibility = View.GONE
            else {
                secondaryPtrDialogButton.visible()
                secondaryPtrDialogButton.text = model.secondaryButton.buttonText
                secondaryPtrDialogButton.backgroundTintList = model.secondaryButton.tint

                // This listener is set only when the secondary button is shown. A later setModel
                // that hides the button leaves the old listener in place.
                secondaryPtrDialogButton.setOnClickListener {
                    // onClick returns Unit, so dismiss runs only when no listener is given. With a
                    // listener, the dialog stays open unless that listener closes it.
                    model.secondaryButton?.clickListener?.onClick(
                        this@PTRDialog,
                        DialogInterface.BUTTON_NEGATIVE
                    ) ?: dismiss()
                }

            }

            // A non-null error code is shown as given; null hides the view.
            model.errorCode?.let {
                errorCodeTv.text = it
                errorCodeTv.visibility = View.VISIBLE
            } ?: run {
                errorCodeTv.visibility = View.GONE
            }
        }

        // The primary and close listeners are set even when their buttons are hidden.
        binding.primaryPtrDialogButton.setOnClickListener {
            model.primaryButton?.clickListener?.onClick(
                this@PTRDialog,
                DialogInterface.BUTTON_POSITIVE
            )
                ?: dismiss()
        }

        // Close reports BUTTON_NEGATIVE, the same code as the secondary button.
        binding.closeBtn.setOnClickListener {
            model.closeDialogBtn?.clickListener?.onClick(
                this@PTRDialog,
                DialogInterface.BUTTON_NEGATIVE
            )
                ?: dismiss()
        }

    }

    /**
     * A null buttonText hides the matching button.
     */
    data class PtrDialogButtonModel(
        val buttonText: String?,
        val clickListener: DialogInterface.OnClickListener? = null,
        val tint: ColorStateList? = null
    ) {
        /**
         * Passes null as the tint.
         */
        constructor(
            buttonText: String?,
            clickListener: DialogInterface.OnClickListener? = null
        ) : this(buttonText, clickListener, null)
    }

    /**
     * With every default, the dialog shows no icon, texts, banner, buttons or error code.
     */
    data class PtrDialogModel(
        val iconDrawableResId: Int = 0,
        val bigTextString: String? = null,
        val smallTextString: String? = null,
        val primaryButton: PtrDialogButtonModel? = null,
        val secondaryButton: PtrDialogButtonModel? = null,
        val closeDialogBtn: PtrDialogButtonModel? = null,
        val errorCode: String? = null,
        val leftTopDrawable: Int? = null,
        val leftTopDrawableThemeColor: Int?=null,
        val leftTopText: String? = null,
    )
}
