/*
 * Asks for a thumbs-up or thumbs-down rating in a themed dialog and reports it through
 * submitButtonAction. Tapping a thumb records 1 or -1, restyles both thumbs, locks the thumbs and
 * the dismiss button, and schedules an automatic submit 500 ms later. The submit button sends the
 * current selection at once, and onStop cancels any pending automatic submit. The dismiss button
 * calls dismissButtonAction before closing.
 */
package com.brabevel.ui.map.views.rate

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brabevel.ui.databinding.RateExperienceDialogBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

internal class RateYourExperienceDialog(
   context: Context,
   val submitButtonAction: (Int?) -> Unit,
   val dismissButtonAction: () -> Unit
): Dialog(context) {

	private var _binding: RateExperienceDialogBinding? = null
	val binding get() = _binding!!

	/**
	 * 0 means no choice, 1 a thumbs-up and -1 a thumbs-down; processRateSelection treats any other
	 * value as no choice.
	 */
	private var rateSelection = 0

	private val autoSubmitHandler = Handler(Looper.getMainLooper())
	/**
	 * A single Runnable instance lets onStop cancel exactly the submit that a thumb tap posted.
	 */
	private val autoSubmit = Runnable {
		submitButtonAction(rateSelection)
		dismiss()
	}

	override fun onStop() {
		// Prevents a dialog stopped within the 500 ms window from submitting afterwards.
		autoSubmitHandler.removeCallbacks(autoSubmit)
		super.onStop()
	}

	private fun processRateSelection(selection: Int) {
		when (selection) {
			1 -> {
				binding.thumbUp.makeSelectionActive()
				binding.thumbDown.makeSelectionPassive()
			}
			-1 -> {
				binding.thumbUp.makeSelectionPassive()
				binding.thumbDown.makeSelectionActive()
			}
			else -> {
				binding.thumbUp.makeSelectionPassive()
				binding.thumbDown.makeSelectionPassive()
			}
		}
	}

	/**
	 * The chosen thumb is filled with the theme colour and drawn light on it.
	 */
	private fun ImageView.makeSelectionActive() {
		val theme = PTRMapWidgetFragment.theme
		setRoundedBackground(theme.themeColor.v600, theme.themeColor.v600, 16f, 2f)
		imageTintList = ColorStateList.valueOf(theme.themeColor.v0)
	}

	/**
	 * A thumb not chosen is framed in the theme colour on a light fill, as the feedback dialog's.
	 */
	private fun ImageView.makeSelectionPassive() {
		val theme = PTRMapWidgetFragment.theme
		setRoundedBackground(theme.themeColor.v0, theme.themeColor.v600, 16f, 2f)
		imageTintList = ColorStateList.valueOf(theme.themeColor.v600)
	}

	private fun setRateSelection(selection: Int) {
		rateSelection = selection

		// Submit is enabled only once a thumb has been chosen.
		binding.submitButton.isEnabled = (selection != 0)

		processRateSelection(rateSelection)
	}

	init {
		_binding = RateExperienceDialogBinding.inflate(LayoutInflater.from(context))
		setContentView(binding.root)
		window?.setBackgroundDrawableResource(android.R.color.transparent)

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val theme = PTRMapWidgetFragment.theme

		binding.root.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)

		binding.rateTitle.setTextColor(theme.foregroundColor.v1000)
		binding.thumbUp.imageTintList = ColorStateList.valueOf(theme.themeColor.v600)
		binding.thumbDown.imageTintList = ColorStateList.valueOf(theme.themeColor.v600)

		binding.submitButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)

		val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
		val colors = intArrayOf(theme.themeColor.baseColor, theme.backgroundColor.v900)
		val colorStateList = ColorStateList(states, colors)

		binding.submitButton.backgroundTintList = colorStateList

		val textColorsStateList = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
		val textCustomColors    = intArrayOf(theme.foregroundColor.v0, theme.foregroundColor.v400)
		val textColorStateList = ColorStateList(textColorsStateList, textCustomColors)

		// Starts with both thumbs in the unselected style, matching rateSelection 0.
		processRateSelection(0)

		binding.submitButton.setTextColor(textColorStateList)
		// Disabled until a thumb sets a non-zero selection.
		binding.submitButton.isEnabled = false

		binding.dismissButton.setTextColor(theme.foregroundColor.v500)
		binding.feedbackNote .setTextColor(theme.foregroundColor.v400)

		window?.setLayout(
			context.resources.displayMetrics.widthPixels - dpToPx(32),
			ViewGroup.LayoutParams.WRAP_CONTENT
		)

		binding.dismissButton.setOnClickListener {
			dismissButtonAction()
			dismiss()
		}
		binding.submitButton.setOnClickListener {
			submitButtonAction(rateSelection)
			dismiss()
		}
		binding.thumbUp.setOnClickListener {

			setRateSelection(1)

			// Locking the controls prevents a second tap from posting another automatic submit or
			// dismissing mid-countdown.
			binding.thumbUp.isEnabled = false
			binding.thumbDown.isEnabled = false
			binding.dismissButton.isEnabled = false

			// The 500 ms delay shows the selected style before the rating is sent and the dialog
			// closes.
			autoSubmitHandler.postDelayed(autoSubmit, 500)
		}
		binding.thumbDown.setOnClickListener {

			setRateSelection(-1)
			binding.thumbUp.isEnabled = false
			binding.thumbDown.isEnabled = false
			binding.dismissButton.isEnabled = false

			autoSubmitHandler.postDelayed(autoSubmit, 500)
		}
	}
}
