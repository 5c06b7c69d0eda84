/*
 * Shows map widget notification dialogs one at a time on the UI thread. enqueue moves itself onto
 * the UI thread and drops a request that matches one already shown or waiting. It then places the
 * request ahead of any trailing rate-experience request, and maybeShowNext pops the head whenever
 * no dialog is in progress. showDialog builds the dialog for each request kind, and its dismiss
 * and cancel handlers call onDialogDismissed, which clears the current state and pulls the next
 * entry. resetAllDialogs closes the visible dialog without firing those handlers and empties the
 * queue.
 */
package com.brabevel.ui.map.views.notificationDialog

import android.app.Dialog
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.onboarding.PTRSteppedWarningDialog
import com.brabevel.ui.map.views.rate.RateFeedBackDialog
import com.brabevel.ui.map.views.rate.RateYourExperienceDialog
import com.brabevel.ui.map.views.rate.ThankYouDialog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedDeque

object MapWidgetNotificationDialogManager {

    /**
     * Requests waiting to be shown; the head is taken next and a rate-experience request is kept
     * at the tail.
     */
    private val queue = ConcurrentLinkedDeque<DialogRequest>()

    // Stored weakly
    private var currentDialogRef: WeakReference<Dialog?>? = null
    /**
     * Returns null after setCurrentDialog(null) or once the dialog has been garbage collected.
     */
    private fun getCurrentDialog(): Dialog? = currentDialogRef?.get()

    private var currentRequestRef: WeakReference<DialogRequest?>? = null
    private fun getCurrentRequest(): DialogRequest? = currentRequestRef?.get()

    /**
     * Set when a request starts showing and cleared only by onDialogDismissed or resetAllDialogs;
     * while it is true maybeShowNext does nothing, so at most one queued dialog is open.
     */
    private var dialogInProgress = false
    /**
     * Used only to repost enqueue and resetAllDialogs onto the UI thread when they are called from
     * another thread.
     */
    private val uiThread = PointrExecutor("MapWidgetNotificationDialogManager", 0)

    /**
     * Null is wrapped too, so clearing leaves a reference whose get() returns null.
     */
    internal fun setCurrentDialog(value: Dialog?) {
        currentDialogRef = WeakReference(value)
    }

    // Keeps the shown request reachable while currentRequestRef refers to it.
    private var currentRequest: DialogRequest? = null

    /**
     * Updates both fields together; the strong field is what stops the weak reference from being
     * cleared while the request is shown.
     */
    private fun setCurrentRequest(value: DialogRequest?) {
        currentRequest = value
        currentRequestRef = WeakReference(value)
    }

    /**
     * Two requests match only when they are the same subtype with an equal key: any two
     * RateExperience, PendingNotification by message, SteppedWarningDialog by errorCause, and the
     * three model-based kinds by dialogModel equality. For example, a queued PendingNotification
     * "A" blocks another "A" but not "B".
     */
    private fun isSimilarDialogActive(request: DialogRequest): Boolean {
        // 1) Compare to the request currently shown
        getCurrentRequest()?.let { current ->
            val sameAsCurrent = when {
                request is DialogRequest.RateExperience &&
                        current    is DialogRequest.RateExperience -> true

                request is DialogRequest.PendingNotification &&
                        current    is DialogRequest.PendingNotification ->
                    request.message == current.message

                request is DialogRequest.SteppedWarningDialog &&
                        current    is DialogRequest.SteppedWarningDialog ->
                    request.ptrUiError.errorCause == current.ptrUiError.errorCause

                request is DialogRequest.ErrorDialog &&
                        current    is DialogRequest.ErrorDialog ->
                    request.dialogModel == current.dialogModel

                request is DialogRequest.MMCDialog &&
                        current    is DialogRequest.MMCDialog ->
                    request.dialogModel == current.dialogModel

                request is DialogRequest.CarAwayFromUserPositionDialog &&
                        current    is DialogRequest.CarAwayFromUserPositionDialog ->
                    request.dialogModel == current.dialogModel

                else -> false
            }
            if (sameAsCurrent) return true
        }

        // 2) Compare to anything already in the queue
        if (queue.isEmpty()) return false
        // Applies the same matching rules to every waiting entry and stops at the first match.
        return queue.any { pending ->
            when {
                request is DialogRequest.RateExperience &&
                        pending    is DialogRequest.RateExperience -> true

                request is DialogRequest.PendingNotification &&
                        pending    is DialogRequest.PendingNotification ->
                    request.message == pending.message

                request is DialogRequest.SteppedWarningDialog &&
                        pending    is DialogRequest.SteppedWarningDialog ->
                    request.ptrUiError.errorCause == pending.ptrUiError.errorCause

                request is DialogRequest.ErrorDialog &&
                        pending    is DialogRequest.ErrorDialog ->
                    request.dialogModel == pending.dialogModel

                request is DialogRequest.MMCDialog &&
                        pending    is DialogRequest.MMCDialog ->
                    request.dialogModel == pending.dialogModel

                request is DialogRequest.CarAwayFromUserPositionDialog &&
                        pending    is DialogRequest.CarAwayFromUserPositionDialog ->
                    request.dialogModel == pending.dialogModel

                else -> false
            }
        }
    }

    private fun maybeShowNext() {
        if (dialogInProgress) return

        if (queue.isNotEmpty()) {
            // removeFirst throws on an empty deque; the isNotEmpty check above prevents that here.
            val nextRequest: DialogRequest? = queue.removeFirst()
            if (nextRequest != null) {
                dialogInProgress = true
                showDialog(nextRequest)
            }
        }
    }

    /**
     * Clearing state before maybeShowNext lets the next queued request open right away.
     */
    internal fun onDialogDismissed() {
        setCurrentDialog(null)
        setCurrentRequest(null)
        dialogInProgress = false
        maybeShowNext()
    }

    /**
     * Stepped-warning and model-based requests are built here. Pending-notification and rate
     * requests return early to their own methods, which attach their own handlers and set the
     * current dialog.
     */
    private fun showDialog(request: DialogRequest) {
        dialogInProgress = true
        setCurrentRequest(request)
        val dialog: Dialog = when (request) {
            is DialogRequest.SteppedWarningDialog ->
                PTRSteppedWarningDialog(request.context, request.ptrUiError)
            is DialogRequest.DialogRequestWithModel -> PTRDialog(
                context = request.context,
                ptrDialogModel = request.dialogModel
            )
            is DialogRequest.PendingNotification -> {
                showPendingNotification(request)
                return
            }
            is DialogRequest.RateExperience -> {
                showRateExperienceDialog(request)
                return
            }
        }
        // Dismiss and cancel can both fire; a second onDialogDismissed would lower the flag while
        // the next dialog is open and start yet another one.
        dialog.attachQueueDismiss { onDialogDismissed() }
        setCurrentDialog(dialog)
        dialog.show()
        // Applied after show; from here on, neither the back key nor an outside touch closes the
        // dialog, so only its own controls can dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
    }

    /**
     * onDialogDismissed runs before the caller's onComplete, so the next queued dialog has already
     * started when that callback runs. Cancelling advances the queue but skips onComplete.
     */
    private fun showPendingNotification(req: DialogRequest.PendingNotification) {
        dialogInProgress = true
        val dialog = MapWidgetNotificationDialog(
            context = req.context,
            message = req.message,
            onComplete = {
                onDialogDismissed()
                req.onComplete?.invoke()
            })
        dialog.setOnCancelListener {
            onDialogDismissed()
        }
        setCurrentDialog(dialog)
        dialog.show()
    }

    /**
     * The rating dialog drops its dismiss listener and closes on submit, then opens the feedback
     * dialog. Send shows a ThankYouDialog whose dismissal advances the queue, and go-back reopens
     * this method. The dismiss button advances the queue directly, and a null rating is sent as 0.
     * The current dialog follows whichever step is visible, so resetAllDialogs can close it.
     */
    internal fun showRateExperienceDialog(req: DialogRequest.RateExperience) {
        val pointr = Pointr.getPointr()
        dialogInProgress = true
        // lateinit lets the button lambdas refer to the dialog they are passed into.
        lateinit var rateDialog: RateYourExperienceDialog
        rateDialog = RateYourExperienceDialog(
            context = req.context,
            submitButtonAction = { selectedRating ->
                val rating = selectedRating ?: 0
                pointr?.rateExperienceState = true
                rateDialog.setOnDismissListener(null)
                rateDialog.dismiss()
                lateinit var feedbackDialog: RateFeedBackDialog
                feedbackDialog = RateFeedBackDialog(
                    context = req.context,
                    rateResult = rating,
                    sendButtonAction = { feedback ->
                        pointr?.analyticsManager?.addRateExperienceEvent(rating, feedback)
                        val thanks = ThankYouDialog(req.context)
                        thanks.attachQueueDismiss { onDialogDismissed() }
                        thanks.show()
                        setCurrentDialog(thanks)
                        feedbackDialog.setOnDismissListener(null)
                        feedbackDialog.dismiss()
                    },
                    goBackButtonAction = {
                        feedbackDialog.dismiss()
                        showRateExperienceDialog(req)
                    })
                feedbackDialog.setCancelable(true)
                feedbackDialog.setCanceledOnTouchOutside(true)
                feedbackDialog.setOnCancelListener { onDialogDismissed() }
                feedbackDialog.show()
                setCurrentDialog(feedbackDialog)
            },
            dismissButtonAction = {
                pointr?.rateExperienceState = true
                pointr?.analyticsManager?.addRateExperienceDismissedEvent()
                rateDialog.dismiss()
                onDialogDismissed()
            })
        rateDialog.setCancelable(false)
        rateDialog.setCanceledOnTouchOutside(false)
        rateDialog.show()
        setCurrentDialog(rateDialog)
        // Recorded on every call, including each return through the feedback dialog's go-back.
        pointr?.analyticsManager?.addRateExperienceShownEvent()
    }

    /**
     * Callers off the UI thread return at once, and the request is handled later on the UI thread.
     */
    internal fun enqueue(request: DialogRequest) {
        if (!PointrExecutor.isUiThread()) {
            uiThread.runOnUiThread {
                enqueue(request)
            }
            return
        }

        // Skip requests similar to one already shown or queued
        if (isSimilarDialogActive(request)) return

        // The similarity check allows at most one queued rate request. Others go before it: with
        // [Error, Rate], enqueuing Pending calls addAt(1) and gives [Error, Pending, Rate].
        if (request is DialogRequest.RateExperience) {
            queue.addLast(request)
        } else {
            // Keep a pending rate-experience request at the end of the queue
            if (queue.peekLast() is DialogRequest.RateExperience) {
                // size - 1 is the tail index, so the new request lands just before the rate
                // request.
                queue.addAt(queue.size-1, request)
            } else {
                queue.addLast(request)
            }
        }
        maybeShowNext()
    }

    /**
     * Handlers are removed before dismiss so closing the dialog does not start the next request.
     * Nothing shows again until the next enqueue.
     */
    fun resetAllDialogs() {
        if (!PointrExecutor.isUiThread()) {
            uiThread.runOnUiThread {
                resetAllDialogs()
            }
            return
        }

        getCurrentDialog()?.apply {
            setOnDismissListener(null)
            setOnCancelListener(null)
            dismiss()
        }
        setCurrentDialog(null)
        setCurrentRequest(null)
        dialogInProgress = false
        queue.clear()
    }
}

/**
 * Inserts [element] at zero-based [index] in a [Deque].
 *
 * If [index] is greater than or equal to the current size, the element is appended to the tail.
 * Otherwise the element is inserted while preserving FIFO order for entries after the insertion
 * point (e.g. index `1` of `[0, 1, 2, 3]` yields `[0, element, 1, 2, 3]`).
 *
 * Not thread-safe: if another thread mutates the collection while this runs, the result is undefined.
 */
internal fun <T> ConcurrentLinkedDeque<T>.addAt(index: Int, element: T) {
    // An index equal to size also appends, which is the case enqueue never reaches.
    if (index >= size) {
        addLast(element)
        return
    }

    // Copies into Kotlin's ArrayDeque for indexed insertion, then rebuilds: [A, B] with index 1
    // and X gives [A, X, B]. Between clear and addAll, other readers see an empty deque.
    val dequeCopy = ArrayDeque(this)
    clear()
    dequeCopy.add(index, element)
    addAll(dequeCopy)
}

/**
 * Runs [block] at most once for this dialog instance.
 *
 * Both [Dialog.setOnDismissListener] and [Dialog.setOnCancelListener] can fire for the same
 * dialog instance.
 */
internal fun Dialog.attachQueueDismiss(block: () -> Unit) {
    // Captured by the closure, so each call to this function keeps its own flag for its dialog.
    var handled = false
    val runOnce = {
        if (!handled) {
            handled = true
            block()
        }
    }
    // Both calls replace any dismiss or cancel listener already set on the dialog.
    setOnDismissListener { runOnce() }
    setOnCancelListener { runOnce() }
}
