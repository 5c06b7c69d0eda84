/*
 * Queues toast messages for the map widget and decides which single toast is on screen. Toasts
 * arrive through onToastMessage, which moves to the UI thread, drops queued toasts of the same
 * type, adds the new one and calls showNextToastMessage. That method compares the queue head with
 * the displayed toast and swaps them when the head has a longer duration, or an equal duration and
 * a higher priority. Before any toast is shown, checkButtonCollisionBeforeShowingToast collapses
 * the tracking-mode button or waits for it to collapse. Dismissal callbacks clear the displayed
 * toast and pull the next one, and the widget is held through a WeakReference.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference
import java.util.PriorityQueue

internal class ToastMessageEventsHandler(mapWidget: PTRMapWidgetFragment) : ToastMessageEventsListener {

    /**
     * Toast now on screen, or null. It is kept out of toastMessages unless it is demoted back into
     * the queue by a more important toast.
     */
    internal var currentDisplayedToastMessage: ToastMessageModel? = null
    /**
     * No comparator is given, so poll returns the head under ToastMessageModel's own ordering.
     */
    internal var toastMessages: PriorityQueue<ToastMessageModel> = PriorityQueue()

    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidget)

    /**
     * Returns true when the toast may be shown now: when the widget or button is gone, or the
     * button is already collapsed. A button with no auto-collapse is collapsed at once. For a
     * toast with a duration of 3000, the button's initial state is also restored 3000 ms later.
     * Otherwise it returns false and re-queues the toast after currentExpandDuration, once the
     * button has collapsed by itself.
     */
    private fun checkButtonCollisionBeforeShowingToast(toast: ToastMessageModel): Boolean {
        val mapWidget = mapWidgetFragment.get() ?: return true

        val mapTrackingModeButton = mapWidget.mapTrackingModeButton ?: return true

        if (!mapTrackingModeButton.isExpanded) {
            return true
        }

        val trackingButtonNoAutoCollapse = mapTrackingModeButton.currentExpandDuration <= 0
        val toastNoAutoDismiss = toast.duration <= 0

        if (trackingButtonNoAutoCollapse) {
            if (!toastNoAutoDismiss) {
                // collapse the tracking button and restore it once the toast auto dismisses
                mapTrackingModeButton.collapse(true)
                mapTrackingModeButton.postDelayed({
                    mapTrackingModeButton.triggerInitialState()
                }, toast.duration)
            } else {
                mapTrackingModeButton.collapse(true)
            }
            return true
        }

        // let's wait for the tracking button to auto collapse and then show the toast
        mapTrackingModeButton.postDelayed({
            // Checked when the delay ends, so a toast that was shown in the meantime is not queued
            // a second time.
            if (mapWidget.toastMessageEventsHandler?.currentDisplayedToastMessage == toast) {
                Plog.v("already showing toast no need to update")
                return@postDelayed
            }
            mapWidget.queueToastMessageModelWithEvaluation(toast)
        }, mapTrackingModeButton.currentExpandDuration)

        return false
    }

    /**
     * Skipped toasts make this method call itself. Each call polls one element, so the recursion
     * ends once the queue is empty.
     */
    @Synchronized
    private fun showNextToastMessage() {
        val mapWidget = mapWidgetFragment.get() ?: run {
            Plog.w("map widget is null")
            return
        }

        if (toastMessages.isEmpty()) {
            val mapTrackingModeButton = mapWidget.mapTrackingModeButton
            // The button is reset only when it is collapsed, not tracking and no toast is
            // displayed.
            if (mapTrackingModeButton != null && (!mapTrackingModeButton.isExpanded
                            && mapTrackingModeButton.state === MapTrackingMode.NO_TRACKING && currentDisplayedToastMessage == null)
            ) {
                mapTrackingModeButton.triggerInitialState()
            }

            (mapWidget.hideToastMessage())
            Plog.v("no toast message to show")

            return
        }

        val currentToastMessage = currentDisplayedToastMessage
        if (currentToastMessage == null) {
            val nextToast = toastMessages.poll()
            if (nextToast == null) {
                Plog.v("no toast message to show")
                return
            }
            // The polled toast is not put back here. The delayed callback in
            // checkButtonCollisionBeforeShowingToast re-queues it.
            if (!checkButtonCollisionBeforeShowingToast(nextToast)) {
                mapWidget.hideToastMessage()
                return
            }
            // A toast whose condition no longer holds is discarded, but its onDismiss still runs.
            if (!nextToast.condition()) {
                nextToast.onDismiss?.invoke()
                // skip over and show next toast
                showNextToastMessage()
                return
            }

            currentDisplayedToastMessage = nextToast
            mapWidget.showToastMessage(nextToast)
        } else {
            val nextToast = toastMessages.poll()
            if (nextToast == null) {
                Plog.v("no toast message to show")
                return
            }

            val age = System.currentTimeMillis() - nextToast.creationTime
            // A non-positive duration never expires by age. With a duration of 3000 and an age of 3500 ms,
            // the toast is dropped and its onDismiss still runs.
            if ((age >= nextToast.duration && nextToast.duration > 0L) || !nextToast.condition()) {
                nextToast.onDismiss?.invoke()
                Plog.v("toast message is too old: $nextToast, age: $age, duration: ${nextToast.duration} or its condition has changed")
                // skip over and show next toast
                showNextToastMessage()
                return
            }

            // With current duration 3000 and priority 1, a peeked toast with duration 3000 and
            // priority 2 replaces it. A peeked toast with duration 2000 goes back into the queue.
            if (nextToast.duration > currentToastMessage.duration
                || (nextToast.duration == currentToastMessage.duration && nextToast.priority > currentToastMessage.priority)
            ) {
                Plog.v("peeked message: $nextToast is more important than: $currentToastMessage")
                // current toast message is less important than the peeked toast message let's put it back in the queue so it can be shown again later
                toastMessages.add(currentToastMessage)

                if (!checkButtonCollisionBeforeShowingToast(nextToast)) {
                    // The demoted toast stays queued and nothing is displayed until the delayed
                    // re-queue brings the peeked toast back.
                    currentDisplayedToastMessage = null
                    mapWidget.hideToastMessage()
                    return
                }

                Plog.v("showing more priority toast message: $nextToast")

                currentDisplayedToastMessage = nextToast
                mapWidget.showToastMessage(nextToast)
            } else {
                Plog.v("current: $currentToastMessage is more important than: $nextToast so keep going")
                // Current toast message is more important than the peeked toast message let's put the peeked toast message back and keep going
                toastMessages.add(nextToast)
            }
        }
    }

    // region ToastMessageEventsListener

    @Synchronized
    override fun onToastMessage(toastMessage: ToastMessageModel) {
        // Calls made off the UI thread re-dispatch through the widget's executor. If the widget or
        // executor is gone, the toast is dropped.
        if (!PointrExecutor.isUiThread()) {
            mapWidgetFragment.get()?.executor?.runOnUiThread {
                onToastMessage(toastMessage)
            } ?: return
            return
        }

        // remove all instances of the same type
        while (toastMessages.remove(toastMessage) || toastMessages.removeAll { it.type == toastMessage.type });

        // A displayed toast of the same type is only forgotten here, so the new toast can be shown
        // in its place.
        currentDisplayedToastMessage?.let {
            if (it.type == toastMessage.type) {
                Plog.v("another instance of toast message is shown. Lets hide the previous one")
                currentDisplayedToastMessage = null
            }
        }

        if (currentDisplayedToastMessage == toastMessage) {
            Plog.v("toast message is already shown: $toastMessage")
            return
        }

        // queue the toast message
        if (toastMessages.add(toastMessage)) {
            Plog.v("toast message queued: $toastMessage, queue size: ${toastMessages.size}")
            // Evaluated at once, so a queued toast may immediately replace or stay behind the
            // displayed one.
            showNextToastMessage()
        } else {
            Plog.v("toast message not queued: $toastMessage")
        }
    }

    override fun onToastMessageShown(toastMessage: ToastMessageModel) {
        Plog.v("toast message shown: $toastMessage")
    }

    @Synchronized
    override fun onToastMessageDismissed(toastMessage: ToastMessageModel) {
        Plog.v("toast message dismissed: ${toastMessage.type}")
        // The next toast is chosen before onDismiss runs, so the callback sees the updated state.
        if (currentDisplayedToastMessage == toastMessage) {
            Plog.v("current displayed toast message is dismissed: $currentDisplayedToastMessage")
            currentDisplayedToastMessage = null
            Plog.v("show next toast message")
            showNextToastMessage()
            toastMessage.onDismiss?.invoke()
        } else {
            // A toast dismissed while still queued is removed, and its onDismiss runs whether or
            // not it was found in the queue.
            toastMessages.remove(toastMessage).also {
                toastMessage.onDismiss?.invoke()
            }
        }
    }

    override fun onToastMessageTapped(toastMessage: ToastMessageModel) {
        Plog.v("toast message tapped: $toastMessage")
        // Tapping runs the action but does not dismiss the toast.
        toastMessage.action()
    }

    // endregion
}
