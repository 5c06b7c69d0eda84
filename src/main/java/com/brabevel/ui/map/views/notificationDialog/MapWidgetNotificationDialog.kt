/*
 * Shows a message dialog with an icon and an OK button, all coloured from the map widget's current
 * theme. The constructor inflates the layout and styles every view through setup, so the content
 * is complete before the dialog is shown. onCreate then only sizes the window. With back presses
 * and outside taps disabled, pressing OK dismisses the dialog and then runs the optional
 * onComplete callback.
 */
package com.brabevel.ui.map.views.notificationDialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PointrNotificationDialogBinding
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.views.PTRMapWidgetFragment

class MapWidgetNotificationDialog(
    context: Context,
    private val message: String,
    @DrawableRes private val iconResId: Int = R.drawable.pointr_notification_icon,
    @DrawableRes private val backgroundResId: Int = R.drawable.notification_circular_bg,
    private val onComplete: (() -> Unit)? = null
) : Dialog(context, R.style.TransparentDialog) {

    /**
     * Inflated at construction so that setup, called from init, can fill the views before show.
     */
    private val binding: PointrNotificationDialogBinding =
        PointrNotificationDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        // Back presses and outside taps are ignored, so the OK button is the dialog's own way to
        // close.
        setCancelable(false)
        setup()
    }

    private fun setup() {
        with(binding) {
            // The theme colours are read once here, so a theme change after construction does not
            // restyle an open dialog.
            cardContainer.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v1000)

            messageText.text = message
            messageText.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)

            iconImage.setImageResource(iconResId)
            // The icon takes the theme's v700 shade, on a background shape tinted to match the
            // card colour.
            iconImage.imageTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v700)
            iconImage.setBackgroundResource(backgroundResId)
            iconImage.backgroundTintList =
                ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v1000)

            okButton.text = okButton.context.getString(R.string.ok)
            okButton.setTextColor(PTRMapWidgetFragment.theme.themeColor.v700)
            // The button fill matches the card, and its border uses the same v700 shade as its
            // text.
            okButton.setRoundedBackground(
                PTRMapWidgetFragment.theme.backgroundColor.v1000,
                PTRMapWidgetFragment.theme.themeColor.v700,
                8f,
                1f
            )

            okButton.setOnClickListener {
                // Dismissing first means the callback runs after this dialog has started closing,
                // so it can open another dialog or move on.
                dismiss()
                onComplete?.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The width fills the screen and the height follows the content.
        window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
