package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.ui.map.views.helper_views.PTRDialog

/**
 * Handles the action of confirming the mark my car on the map.
 */
internal class MarkMyCarConfirmedAction(
    private val ptrDialog: PTRDialog?,
    private val fragment: PTRMapWidgetFragment,
    private val onComplete: (String?) -> Unit
) {
    /**
     * Every path ends in exactly one onComplete call. Early exits pass a message; only the final
     * step hands a success callback to the fragment.
     */
    suspend operator fun invoke() {
        // once the user confirmed, let's flip the dialog to loading state and check if we have a valid indoor location

        ptrDialog?.setLoading(true)

        // wait for indoor position to be available
        fragment.ptrSiteDataProvider.waitForIndoorLocation()

        // now indoor state or outdoor state is there, let's check if we have a valid position

        // stop loading for dialog
        ptrDialog?.setLoading(false)

        // check if we have position
        val newPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition

        // check if position is indoor or within a valid site boundary
        if (newPosition?.type != CalculatedPosition.PositionType.INDOOR &&
            newPosition?.site?.identifier != fragment.site?.identifier
        ) {
            // The check fails only when the position is not INDOOR and its site differs from the
            // fragment's site. A missing position counts as not indoor.
            Plog.w("No valid position found.")
            onComplete("No valid position found within site.")

            // dismiss the dialog, since we are outside site
            ptrDialog?.dismiss()

            // show no valid position error for site mark my car only
            fragment.showMarkMyCarOnlyWorksOnSiteError()

            // Returning here means the enabled and dialog checks never run.
            return
        } else {
            Plog.v("New position is either indoor or within site boundaries - so, lets proceed.")
        }

        // check if mark my car feature is disabled
        if (!fragment.widgetConfig.isMarkMyCarEnabled) {
            // dismiss dialog if still there!
            ptrDialog?.dismiss()

            // notify
            onComplete("Mark my car feature is disabled.")

            // The disabled check runs after the position check, so an off-site user sees the site
            // error even when the feature is disabled.
            return
        }

        // The user may have closed the dialog while the indoor location was awaited. In that case
        // the car is not marked. A null dialog skips this check.
        if (ptrDialog != null && !ptrDialog!!.isShowing) {
            Plog.v("Dialog has been dismissed")
            onComplete("Mark My Car Dialog has been dismissed")
            return
        }

        // The dialog is closed before marking begins.
        ptrDialog?.dismiss()

        // now, lets handle actual mark of my car
        fragment.handleMarkCarAction(onComplete = MarkMyCarHandleCallback(onComplete))
    }
}
