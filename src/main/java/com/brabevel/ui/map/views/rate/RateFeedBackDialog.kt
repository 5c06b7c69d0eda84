/*
 * Collects written feedback after a rating, styled from the map widget's shared theme. When
 * rateResult is 1 the text is optional; any other value requires at least 50 characters and opens
 * the keyboard. All text is capped at 256 characters. A text watcher updates the counter, switches
 * the error styling and message, and enables send only while the length fits. Send and close both
 * dismiss the dialog first, then pass the text to sendButtonAction or call goBackButtonAction.
 */
package com.brabevel.ui.map.views.rate

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.Glide
import com.brabevel.ui.R
import com.brabevel.ui.databinding.RateFeedbackLayoutBinding
import com.brabevel.ui.map.helpers.extensions.setMargins
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

internal class RateFeedBackDialog(
	context: Context,
	val rateResult: Int,
	val sendButtonAction: (String) -> Unit,
	val goBackButtonAction: () -> Unit
): Dialog(context) {

	private var _binding: RateFeedbackLayoutBinding? = null
	/**
	 * _binding is set in init, so this non-null read holds from construction onward.
	 */
	val binding get() = _binding!!

	/**
	 * Records the styling currently applied so repaints happen only on a change; it starts false
	 * to match the handleEditTextState(false) call in onCreate.
	 */
	private var currentErrorState = false

	/**
	 * Error state draws a danger-coloured border and text; normal state uses a neutral border when
	 * rateResult is 1 and the theme colour otherwise.
	 */
	private fun handleEditTextState(isErrorState: Boolean) {

		if (isErrorState) {

			binding.textInputLayout.setRoundedBackground(
				PTRMapWidgetFragment.theme.backgroundColor.v1000,
				PTRMapWidgetFragment.theme.dangerColor.v200,
				8f,
				2f
			)

			binding.yourFeedbackInput.setTextColor(PTRMapWidgetFragment.theme.dangerColor.v500)
		}
		else {
			if (rateResult == 1)
				binding.textInputLayout.setRoundedBackground(
					PTRMapWidgetFragment.theme.backgroundColor.v1000,
					PTRMapWidgetFragment.theme.backgroundColor.v900,
					8f,
					2f
				)
			else
				binding.textInputLayout.setRoundedBackground(
					PTRMapWidgetFragment.theme.themeColor.v0,
					PTRMapWidgetFragment.theme.themeColor.v400,
					8f,
					2f
				)

			binding.yourFeedbackInput.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
		}
	}

	private fun setCurrentErrorState(newState: Boolean) {
		// Skips redrawing when the state has not changed, since the watcher calls this on every
		// keystroke.
		if (currentErrorState != newState) {
			handleEditTextState(newState)
			currentErrorState = newState
		}
	}

	init {
		// Inflating in init makes binding usable as soon as the dialog is constructed, before
		// onCreate runs.
		_binding = RateFeedbackLayoutBinding.inflate(LayoutInflater.from(context))
		setContentView(binding.root)
		// The transparent window background lets the root view's own rounded shape show.
		window?.setBackgroundDrawableResource(android.R.color.transparent)
	}

	@SuppressLint("SetTextI18n")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val theme = PTRMapWidgetFragment.theme

		binding.root.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)

		binding.rateFeedbackTitle.setTextColor(theme.foregroundColor.v1000)
		binding.closeButton.setTextColor(theme.foregroundColor.v500)
		binding.textCounter.setTextColor(theme.foregroundColor.v500)

		binding.ptrFeedbackError.setTextColor(theme.foregroundColor.v500)

		handleEditTextState(false)

		binding.thumb.setRoundedBackground(theme.themeColor.v0, theme.themeColor.v600, 16f, 2f)
		binding.thumb.imageTintList = ColorStateList.valueOf(theme.themeColor.v600)

		if (rateResult == 1) {

			binding.yourFeedbackInput.setHint(context.getString(R.string.your_feedback_optional))
			binding.yourFeedbackInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL
			binding.yourFeedbackInput.setMargins(0, 0, 0, 0)

			Glide.with(context).load(R.drawable.thumbs_up).into(binding.thumb)
			binding.yourFeedbackLabel.visibility = View.GONE
		}
		else {

			Glide.with(context).load(R.drawable.thumbs_down).into(binding.thumb)
			binding.yourFeedbackLabel.setTextColor(theme.foregroundColor.v500)

			// Focus and the keyboard request run 200 ms later on the input's queue rather than
			// during onCreate; this only happens for the mandatory-text case.
			binding.yourFeedbackInput.postDelayed({
				binding.yourFeedbackInput.requestFocus()
				val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.showSoftInput(binding.yourFeedbackInput, InputMethodManager.SHOW_IMPLICIT)
			}, 200)
		}

		// A ColorStateList takes the first matching state, so enabled views get the theme colour
		// and all others the muted one.
		val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
		val colors = intArrayOf(theme.themeColor.baseColor, theme.backgroundColor.v900)
		val colorStateList = ColorStateList(states, colors)
		binding.sendButton.backgroundTintList = colorStateList

		val textColorsStateList = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
		val textCustomColors    = intArrayOf(theme.foregroundColor.v0, theme.foregroundColor.v400)
		val textColorStateList = ColorStateList(textColorsStateList, textCustomColors)

		binding.sendButton.setTextColor(textColorStateList)
		// With rateResult 1 an empty text is already valid; otherwise send stays disabled until 50
		// characters are typed.
		binding.sendButton.isEnabled = rateResult == 1
		binding.textCounter.text = "0/256"

		window?.setLayout(
			context.resources.displayMetrics.widthPixels - dpToPx(32),
			ViewGroup.LayoutParams.WRAP_CONTENT
		)

		binding.yourFeedbackInput.addTextChangedListener(object : TextWatcher {

			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			// Trace with rateResult -1: 30 characters shows the at-least-50 error and disables
			// send; 120 clears the error and enables it; 300 shows the limit error and disables
			// it.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

				val length = s?.length ?: 0
				binding.textCounter.text = "$length/256"

				val minTextLength = if (rateResult == 1)
					0
				else
					50

				// The minimum is checked before the maximum, so a short text always shows the
				// minimum message.
				if (length < minTextLength && rateResult != 1) {
					setCurrentErrorState(true)
					binding.ptrFeedbackError.text = " - " + context.getString(R.string.rate_feedback_at_least, minTextLength)
					binding.ptrFeedbackError.visibility = View.VISIBLE
				}
				else if (length > 256) {
					setCurrentErrorState(true)
					binding.ptrFeedbackError.text = " - " + context.getString(R.string.maximum_character_limit_exceeded)
					binding.ptrFeedbackError.visibility = View.VISIBLE
				}
				else {
					setCurrentErrorState(false)
					binding.ptrFeedbackError.visibility = View.GONE
				}

				// The range is inclusive, so exactly 50 or exactly 256 characters is accepted.
				binding.sendButton.isEnabled = length in minTextLength..256
			}
		})

		binding.closeButton.setOnClickListener {
			// The dialog closes before the callback runs, so the callback may open another dialog.
			dismiss()
			goBackButtonAction()
		}

		binding.sendButton.setOnClickListener {
			dismiss()
			sendButtonAction(binding.yourFeedbackInput.text.toString())
		}
	}
}
