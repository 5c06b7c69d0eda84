package com.brabevel.ui.map.views

import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.view.postDelayed
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.animateFadeOutGone
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.maprefactor.viewmodel.InfoPageBuilder
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.info.FullScreenWebViewDialog
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.util.extensions.setAsShowApiError

class PTRMapWidgetFragment : PTRFragment() {
    private var mapFragment: PTRMapFragment? = null
    private val obReadyTaskHandler = PendingTasksHandler()
    private val executor = PointrExecutor()

    internal fun showOutOfBoundsDialog() {
        if (!PointrExecutor.isUiThread()) {
            // Re-posts itself onto the UI thread because the dialog must be built and shown there.
            // The return stops the original call from also building one.
            executor.runOnUiThread { this.showOutOfBoundsDialog() }
            return
        }

        // Without a context, for example when the fragment is detached, no dialog is shown and
        // nothing is reported.
        context?.let { safeContext ->
            val ptrDialog = PTRDialog(safeContext, PTRDialog.PtrDialogModel(iconRes = R.drawable.ic_out_of_bounds,
                title = getString(R.string.out_of_bounds_title),
                message = getString(R.string.out_of_bounds_message),
                positiveButtonModel = PTRDialog.PtrDialogButtonModel(
                    text = getString(R.string.ok),
                    listener = { dialog, _ -> dialog.dismiss() }),
                neutralButtonModel = PTRDialog.PtrDialogButtonModel(
                    text = getString(R.string.out_of_bounds_title),
                    listener = { dialog, _ -> dialog.dismiss() })))
            ptrDialog.show()
        }
    }

    internal fun showPoiDetailsInternal(poi: Poi, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        Plog.v("waiting to focus on level")
        // Throws if the POI position has no level.
        showLevelInternal(poi.position.level!!, animationType) { showPoiError ->
            advertise { it.onShowPoiDetailsCompleted(showPoiError) }
            if (showPoiError != null) {
                val ptrUIError = PTRUIError(showPoiError.cause)
                ptrUIError.errorIntent = ErrorIntent.SHOW_POI
                // The retry action repeats the whole request with the same onComplete.
                ptrUIError.setAsShowApiError(SHOW_API_STAGES.Poi) {
                    showPoiDetailsInternal(poi, animationType, onComplete)
                }

                handleFailure(PTRError.NoPoi.apply { this.ptrUIError = ptrUIError }) { onComplete(showPoiError) }
            } else {
                Plog.v("waiting to have components shown")
                // onComplete(null) is held back until the components have been shown, not just
                // until the level is focused.
                componentsShownTaskHandler.handle {
                    onComplete(null)
                }
            }
        }
    }

    internal fun showPoiDetailsView(poiDetailsModel: PoiDetailsModel,
                                    origin: PTRPoiEventOrigin)
    {
        // With no binding the details view is not shown; only a log line records it.
        val binding = mapWidgetBinding ?: run {
            Plog.e("ViewBinding is null")
            return // early return
        }
        executor.runOnUiThread { poiDetailsComponent.show(binding, poiDetailsModel, origin) }
    }

    internal fun showRateUsDialog() {
        mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.setUserIdleListener(null)
        // requireContext throws if the fragment is not attached.
        MapWidgetNotificationDialogManager.enqueue(DialogRequest.RateExperience(requireContext()))
    }

    internal fun showToastMessage(toastMessageModel: ToastMessageModel) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                showToastMessage(toastMessageModel)
            }
            return
        }

        // The toast is only applied once obReadyTaskHandler runs the task. Until then calls are
        // queued.
        obReadyTaskHandler.handle {
            // Set onClick
            mapWidgetBinding?.toastMessageCard?.visibility = View.VISIBLE
            mapWidgetBinding?.toastMessageCard?.setOnClickListener { advertise { it.onToastMessageClicked(toastMessageModel) } }
            // Set text
            if (toastMessageModel.spannableText != null) {
                mapWidgetBinding?.toastMessageText?.setText(toastMessageModel.spannableText, TextView.BufferType.SPANNABLE)
            } else {
                mapWidgetBinding?.toastMessageText?.text = toastMessageModel.text
            }
            // Set theme bg color
            mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(widgetConfig.theme.backgroundColor.v1000)
            // Set Image
            mapWidgetBinding?.toastMessageImage?.visibility = View.GONE
            toastMessageModel.drawable?.let {
                mapWidgetBinding?.toastMessageImage?.setImageDrawable(it)
            }
            mapWidgetBinding?.toastMessageImage?.contentDescription = toastMessageModel.text
            mapWidgetBinding?.toastMessageImage?.visibility = if (toastMessageModel.drawable != null) View.VISIBLE else View.GONE
            // Set progress bar
            mapWidgetBinding?.toastMessageProgressBar?.visibility = if (toastMessageModel.isProgressBarVisible) View.VISIBLE else View.GONE
            mapWidgetBinding?.toastMessageProgressBar?.indeterminateTintList = ColorStateList.valueOf(widgetConfig.theme.themeColor.baseColor)
            // Set text color
            mapWidgetBinding?.toastMessageText?.setTextColor(toastMessageModel.textColor ?: widgetConfig.theme.foregroundColor.v600)
            // Set animation
            mapWidgetBinding?.toastMessageCard?.visible()
            // A previous fade-out may have left alpha at 0, so it is reset before showing.
            mapWidgetBinding?.toastMessageCard?.alpha = 1f
            // Set model bg color
            mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(toastMessageModel.backgroundColor)

            advertise { it.onToastMessageShown(toastMessageModel) }

            // A duration of zero or less leaves the toast on screen until something else hides it.
            if (toastMessageModel.duration > 0) {
                mapWidgetBinding?.toastMessageCard?.postDelayed(toastMessageModel.duration) {
                    mapWidgetBinding?.toastMessageCard?.animateFadeOutGone(onAnimationEnd = {
                        currentToastMessage = null
                        advertise { it.onToastMessageDismissed(toastMessageModel) }
                        if (toastMessageModel.isProgressBarVisible) { // if progress bar is running, this should trigger its callback
                            // The dismiss callback only runs for toasts that show the progress
                            // bar.
                            toastMessageModel.dismissCallback?.let { it() }
                        }
                    })
                }
            }
        }
    }

    private var infoPageDialog: FullScreenWebViewDialog? = null
    internal fun showWebPage() {
        // A missing style URL is passed as an empty string.
        val uri = InfoPageBuilder.createUri(appTitle, mapFragment?.currentStyleUrlContainer?.styleJsonUrl ?: "")
        // When no URI can be built, nothing is shown and any current dialog stays open.
        if (uri == Uri.EMPTY) {
            Plog.e("URI is null, cannot show info page")
            return
        }

        val url = uri.toString()

        // Replace the previous dialog's listener before dismissing it
        infoPageDialog?.setOnDismissListener { }

        // Without the replaced listener, this dismissal would reset location-tracking interaction
        // as if the user had closed the page.
        infoPageDialog?.dismiss()

        this.context?.let { nonNullContext ->
            infoPageDialog = FullScreenWebViewDialog(nonNullContext, url,
                isEdgeToEdgeEnabled(),
                isFullScreen())
        }
        // Closing the info page resets user interaction on location tracking.
        infoPageDialog?.setOnDismissListener {
            mapFragment?.resetUserInteractionOnUserLocationTracking()
        }
        infoPageDialog?.show()
    }

    internal fun showWidgetComponents() {
        executor.runOnUiThread { showVerticalLevelPicker() }
    }
}
