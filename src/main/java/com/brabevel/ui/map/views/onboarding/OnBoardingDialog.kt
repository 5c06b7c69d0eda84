/*
 * Shows a themed onboarding dialog that explains location, Bluetooth, privacy and, optionally,
 * notification use before the host continues. The constructor inflates the view binding and sets
 * it as content. onCreate then fills in the texts, colours and explanation rows, falling back to
 * string and drawable resources when a constructor argument is null. The read-more button shows or
 * hides contentContainer, and setHideRevealButton keeps the button's label and caret matched to
 * that state. The proceed button runs primaryButtonAction and then dismisses the dialog, while
 * setClientImageIcon swaps the top image for a caller's drawable.
 */
package com.brabevel.ui.map.views.onboarding

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PtrOnboardingViewBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.extensions.ptrSetClickableText

/**
 * Nullable title, description, button text and top image each fall back to a resource default in
 * onCreate; privacyPolicyUrlString is opened only when the privacy link is tapped.
 */
class OnBoardingDialog(
    context: Context,
    private val appTitle: String,
    private val topImageDrawableRes: Int?,
    private val title: String?,
    private val description: String?,
    private val proceedButtonText: String?,
    private val privacyPolicyUrlString: String,
    private val isGeofenceNotificationsEnabled: Boolean,
    val primaryButtonAction: () -> Unit
) : Dialog(context) {

    /**
     * Assigned once in init and cleared nowhere in this class, so the non-null getter below is
     * usable from construction onward, even before onCreate.
     */
    private var _binding: PtrOnboardingViewBinding? = null
    val binding: PtrOnboardingViewBinding get() = _binding!!

    init {
        _binding = PtrOnboardingViewBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Makes the window background transparent so only the root view's own background and tint
        // show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Picks the label and caret from the current visibility of contentContainer: visible gives the
     * hide text with an up caret, hidden gives the read-more text with a down caret. Both callers
     * in this class change visibility first and call this afterwards.
     */
    private fun setHideRevealButton() {
        if (binding.contentContainer.visibility == View.VISIBLE) {
            binding.readMoreButton.text =
                context.getString(R.string.ob_hide_additional_information)
            binding.readMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.caret_up_small),
                null
            )
        } else {
            val caretDown = ContextCompat.getDrawable(context, R.drawable.caret_down_small)
            // Only the down caret is tinted black; the up caret is used with its own colours.
            DrawableCompat.setTint(caretDown!!, Color.BLACK)

            binding.readMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                caretDown,
                null
            )
            binding.readMoreButton.text = context.getString(R.string.ob_read_more)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is read from PTRMapWidgetFragment each time the dialog is created, so theme
        // changes made before showing it are picked up.
        val theme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList =
            ColorStateList.valueOf(theme.backgroundColor.v1000)

        binding.onboardingTitle.setTextColor(theme.themeColor.v800)
        if (title != null) {
            binding.onboardingTitle.setText(title)
        } else {
            binding.onboardingTitle.setText(context.getString(R.string.ob_grant_location_permission_title))
        }

        binding.onboardingDescription.setTextColor(theme.foregroundColor.v1000)
        if (description != null) {
            binding.onboardingDescription.setText(description)
        } else {
            // appTitle fills the placeholder in the default description string; a caller-supplied
            // description is used as is.
            binding.onboardingDescription.setText(
                context.getString(
                    R.string.ob_grant_location_permission_description,
                    appTitle
                )
            )
        }

        binding.onboardingLocationServices.explanationTitle.setTextColor(theme.foregroundColor.v1000)
        binding.onboardingLocationServices.explanationDescription.setTextColor(theme.foregroundColor.v600)

        binding.onboardingBluetoothConnectivity.explanationTitle.setTextColor(theme.foregroundColor.v1000)
        binding.onboardingBluetoothConnectivity.explanationDescription.setTextColor(theme.foregroundColor.v600)

        binding.onboardingPrivacyDisclosure.explanationTitle.setTextColor(theme.foregroundColor.v1000)
        binding.onboardingPrivacyDisclosure.explanationDescription.setTextColor(theme.foregroundColor.v600)

        binding.onboardingNotificationPermission.explanationTitle.setTextColor(theme.foregroundColor.v1000)
        binding.onboardingNotificationPermission.explanationDescription.setTextColor(theme.foregroundColor.v600)

        binding.readMoreButton.setTextColor(theme.foregroundColor.v600)

        binding.onboardingProceedBtn.setTextColor(theme.backgroundColor.v1000)
        binding.onboardingProceedBtn.backgroundTintList =
            ColorStateList.valueOf(theme.themeColor.baseColor)
        if (proceedButtonText != null) {
            binding.onboardingProceedBtn.setText(proceedButtonText)
        } else {
            binding.onboardingProceedBtn.setText(context.getString(R.string.ob_view_options))
        }
        if (topImageDrawableRes != null) {
            binding.onboardingTopImage.setImageResource(topImageDrawableRes)
        } else {
            binding.onboardingTopImage.setImageResource(R.drawable.ic_ob_wayfinder_logo)
        }

        // The same GradientDrawable instance becomes the image background of every explanation
        // row, so any later change to it shows in all of them.
        val cardBackground = GradientDrawable()
        cardBackground.shape = GradientDrawable.RECTANGLE
        cardBackground.cornerRadius = dpToPx(8).toFloat()
        cardBackground.setColor(PTRMapWidgetFragment.theme.backgroundColor.v900)

        // The window is the screen width minus dpToPx(32) pixels wide and only as tall as its
        // content.
        window?.setLayout(context.resources.displayMetrics.widthPixels - dpToPx(32),LayoutParams.WRAP_CONTENT)

        binding.onboardingLocationServices.let {
            it.explanationImage.background = cardBackground
            // The tint list recolours whatever Glide loads into the image with the theme's v600
            // colour.
            it.explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context)
                .load(R.drawable.ic_ob_location)
                .into(it.explanationImage)
            it.explanationTitle.setText(context.getString(R.string.ob_location_services_title))
            it.explanationDescription.setText(context.getString(R.string.ob_location_services_description))
        }

        binding.onboardingBluetoothConnectivity.let {
            it.explanationImage.background = cardBackground
            it.explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context)
                .load(R.drawable.ic_ob_bluetooth)
                .into(it.explanationImage)
            it.explanationTitle.setText(context.getString(R.string.ob_bluetooth_connectivity_title))
            it.explanationDescription.setText(context.getString(R.string.ob_bluetooth_connectivity_description))
        }

        binding.onboardingPrivacyDisclosure.let {
            it.explanationImage.background = cardBackground
            it.explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context)
                .load(R.drawable.ic_ob_privacy_disclosure)
                .into(it.explanationImage)
            it.explanationTitle.setText(context.getString(R.string.ob_privacy_disclosure_title))
            // The plain description plus the link text and colour go to ptrSetClickableText; the
            // trailing lambda is the action run when the link is used.
            val privacyDisclosure = context.getString(R.string.ob_privacy_disclosure_description)
            val spannableString = SpannedString.valueOf(privacyDisclosure)
            val readMoreTitle = context.getString(R.string.ob_privacy_policy_pointr_module)
            it.explanationDescription.ptrSetClickableText(
                spannableString,
                readMoreTitle,
                PTRMapWidgetFragment.theme.foregroundColor.v600
            ) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        privacyPolicyUrlString
                    )
                )
                // Failures to start the viewer are only logged and not rethrown, so a device with
                // no app for the URL keeps the dialog open. ActivityNotFoundException must be
                // caught before the general Exception clause because it is a subclass.
                try {

                    context.startActivity(intent)

                } catch (exception: ActivityNotFoundException) {
                    Plog.e("No activity found to handle the intent")
                } catch (exception: Exception) {
                    Plog.e("Error occurred while opening the intent")
                }
            }
        }
        // The notification row is filled and shown only when the flag is set; otherwise GONE
        // removes it from the layout entirely.
        if (isGeofenceNotificationsEnabled) {
            binding.onboardingNotificationPermission.let {
                it.root.visibility = View.VISIBLE
                it.explanationImage.background = cardBackground
                it.explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
                Glide.with(context)
                    .load(R.drawable.pointr_notification_icon)
                    .into(it.explanationImage)
                it.explanationTitle.setText(context.getString(R.string.ob_notification_permission_title))
                it.explanationDescription.setText(context.getString(R.string.ob_notification_permission_description, appTitle))
            }
        } else {
            binding.onboardingNotificationPermission.root.visibility = View.GONE
        }

        // If the root has already been laid out and has no layout pending, the button is set up at
        // once. Otherwise the label waits for the next layout pass.
        if (binding.root.isLaidOut && !binding.root.isLayoutRequested) {
            setHideRevealButton()
        } else {
            binding.root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself on its first call, so the button is set up once
                    // here, and later refreshes come only from clicks.
                    v.removeOnLayoutChangeListener(this)
                    setHideRevealButton()
                }
            })
        }

        // Visibility is flipped before setHideRevealButton runs because that method reads the new
        // state. For example, a visible container becomes GONE and the button then reads "read
        // more" with a down caret.
        binding.readMoreButton.setOnClickListener {
            if (binding.contentContainer.visibility == View.VISIBLE) {
                binding.contentContainer.visibility = View.GONE
            } else {
                binding.contentContainer.visibility = View.VISIBLE
            }
            setHideRevealButton()
        }

        // The caller's action runs before dismiss, so it executes while the dialog is still
        // showing.
        binding.onboardingProceedBtn.setOnClickListener {
            primaryButtonAction.invoke()
            dismiss()
        }
    }

    /**
     * Works through the binding and the content view set in init, so it can be called before or
     * after the dialog is shown. onCreate never touches these visibilities, which means the swap
     * survives creation.
     */
    fun setClientImageIcon(drawable: Drawable) {
        binding.onboardingClientIcon.setImageDrawable(drawable)
        binding.onboardingClientIcon.visibility = View.VISIBLE
        binding.onboardingTopImage.visibility = View.GONE

        val layout = findViewById<ConstraintLayout>(R.id.onboarding_main_layout)
        val set = ConstraintSet()
        set.clone(layout)
        // Re-anchors the title's top to the client icon's bottom; ConstraintSet margins are in
        // pixels, so 24 here is 24 px, not dp.
        set.connect(
            R.id.onboarding_title, ConstraintSet.TOP,
            R.id.onboarding_client_icon, ConstraintSet.BOTTOM,
            24 // Margin
        )
        set.applyTo(layout)
    }
}
