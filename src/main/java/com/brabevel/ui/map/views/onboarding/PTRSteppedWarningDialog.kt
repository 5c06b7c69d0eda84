/*
 * Shows a themed, numbered list of instructions built from a PTRUIError. It closes from its
 * buttons, or when the permission manager reports that the problem named by the error's cause is
 * resolved. onCreate inflates the binding, applies colours from PTRMapWidgetFragment.theme, builds
 * the step rows and wires the buttons. The state listener is added when the window attaches and
 * removed when it detaches, so callbacks reach the dialog only while it is attached. When
 * Pointr.getPointr() returns null, no listener is registered and only the buttons close the
 * dialog.
 */
package com.brabevel.ui.map.views.onboarding

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.brabevel.core.management.BluetoothPermissionState
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.extensions.toHtmlSpanned
import com.brabevel.core.util.models.PTRUIDialogType
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PtrSteppedWarningDialogBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.dpToPx

/**
 * A dialog that guides a user through the permission grant process for the wayfinding service.
 * It dismisses itself once the relevant permission or service state is satisfied.
 *
 * @param context the context that's presenting the dialog
 * @param ptrUiError the model describing the dialog contents
 */
internal class PTRSteppedWarningDialog(context: Context, private val ptrUiError: PTRUIError) : Dialog(context) {

    private var _binding: PtrSteppedWarningDialogBinding? = null
    /**
     * Throws IllegalStateException if read before onCreate has inflated the layout.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Looked up on every access rather than cached, so attach and detach each query the current
     * Pointr instance; null when there is none.
     */
    private val permissionManager
        get() = Pointr.getPointr()?.permissionManager

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener property is declared further down but is initialised during construction,
        // so it is already set when the window attaches.
        permissionManager?.addListener(permissionsStateListenerForWayfinding)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = PtrSteppedWarningDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // Makes the window itself transparent so the dialog's default window background does not
        // show around the tinted root view.
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // set theme
        val theme = PTRMapWidgetFragment.theme
        binding.root.backgroundTintList =
            ColorStateList.valueOf(theme.backgroundColor.v1000)
        binding.actionButton.backgroundTintList =
            ColorStateList.valueOf(theme.themeColor.baseColor)
        binding.actionButton.setTextColor(theme.backgroundColor.v1000)
        binding.closeButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v600)
        binding.grantPermissionTitle.setTextColor(theme.foregroundColor.v1000)
        binding.grantPermissionDescription.setTextColor(theme.foregroundColor.v700)
        binding.privacyText.setTextColor(theme.foregroundColor.v600)
        binding.contentContainer.setCardBackgroundColor(theme.backgroundColor.v1000)

        // dialog width is the screen width minus 32dp
        this.window?.setLayout(context.resources.displayMetrics.widthPixels - 32.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // The dialog only supports Step dialog types; any other dialogType makes this cast throw
        // ClassCastException during onCreate.
        val ptrUIDialogType = ptrUiError.dialogType as PTRUIDialogType.Step

        // add steps
        ptrUIDialogType.steps.forEachIndexed { index, stepTextStringId ->
            val stepView =
                LayoutInflater.from(context).inflate(R.layout.ptr_dialog_step_view, binding.contentInnerContainer, false)

            // Steps are numbered from 1, so index 0 shows "1"; if a view id is missing from the
            // step layout, the safe call skips that setup.
            stepView.findViewById<TextView>(R.id.step_number)?.apply {
                text = (index + 1).toString()
                setTextColor(theme.themeColor.v300)
            }

            stepView.findViewById<TextView>(R.id.step_text)?.apply {
                // The step string resource is parsed as HTML, so markup in it is rendered as
                // styled spans.
                text = context.getString(stepTextStringId).toHtmlSpanned()
                setTextColor(theme.foregroundColor.v1000)
            }

            binding.contentInnerContainer.addView(stepView)

            // Separators go only between steps: three steps give step, line, step, line, step,
            // which is two 1dp lines; an empty step list adds nothing.
            if (index != ptrUIDialogType.steps.lastIndex) {
                val separatorView = View(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.dpToPx())
                    setBackgroundColor(theme.backgroundColor.v900)
                }
                binding.contentInnerContainer.addView(separatorView)
            }
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }
        // Visibility depends only on whether a close model exists; the click itself just
        // dismisses.
        binding.closeButton.isVisible = ptrUiError.closeButtonModel != null

        // add primary action
        binding.actionButton.setOnClickListener {
            // Runs the primary action, if any, before dismissing; the button still dismisses when
            // no primary model is set.
            ptrUiError.primaryButtonModel?.action?.invoke()
            dismiss()
        }

        // The cancel button is shown and wired only when a secondary model exists; otherwise it
        // keeps the visibility set by the layout.
        ptrUiError.secondaryButtonModel?.let { secondary ->
            binding.cancelButton.isVisible = true
            binding.cancelButton.setOnClickListener {
                secondary.action?.invoke()
                dismiss()
            }
            binding.cancelButton.text = ContextCompat.getString(context, secondary.buttonText)
            binding.cancelButton.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
        }

        // Missing title or message ids fall back to generic error strings.
        binding.grantPermissionTitle.text = ptrUiError.titleStringId?.let { context.getString(it) }
            ?: context.getString(R.string.ptr_error_title_generic)
        binding.grantPermissionDescription.text =
            ptrUiError.messageStringId?.let { context.getString(it) }
                ?: context.getString(R.string.ptr_error_message_generic)

        Glide.with(context).load(ptrUiError.drawableResId).into(binding.wayFinderImage)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the add in onAttachedToWindow, so a detached dialog no longer reacts to
        // permission or service updates.
        permissionManager?.removeListener(permissionsStateListenerForWayfinding)
    }

    /**
     * This [PermissionManager.Listener] dismisses the dialog when an appropriate state evaluation is made
     * for the wayfinding service
     */
    private val permissionsStateListenerForWayfinding = object : PermissionManager.Listener {

        override fun onBluetoothPermissionGranted(state: BluetoothPermissionState) {
            super.onBluetoothPermissionGranted(state)

            // Each callback dismisses only when the new state resolves the specific cause this
            // dialog was opened for; a change that concerns another cause leaves it open.
            if (state == BluetoothPermissionState.Granted && ptrUiError.cause == ErrorCause.BluetoothPermissionsNotGranted) {
                dismiss()
            }
        }

        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            super.onBluetoothServiceStateUpdate(state)

            if (state == BluetoothServiceState.On && ptrUiError.cause == ErrorCause.BluetoothNotEnabled) {
                dismiss()
            }
        }

        override fun onLocationPermissionGranted(state: LocationPermissionState) {
            super.onLocationPermissionGranted(state)

            // Ignores the passed state and asks the manager whether always or while-in-use
            // location access is held; both the location-permission cause and the accuracy cause
            // close on that.
            if (permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true) {
                if (ptrUiError.cause == ErrorCause.LocationPermissionsNotGranted ||
                    ptrUiError.cause == ErrorCause.AccuracyAuthorizationNotGranted
                ) {
                    dismiss()
                }
            }
        }

        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            super.onLocationServiceStateUpdate(isEnabled)

            if (isEnabled && ptrUiError.cause == ErrorCause.LocationServicesNotEnabled) {
                dismiss()
            }
        }
    }
}
