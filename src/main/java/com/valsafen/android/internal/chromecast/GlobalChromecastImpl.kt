/*
 * Process-wide singleton that starts and stops Cast sessions through the Google Cast framework's
 * CastContext. startSession switches to the main thread and looks up the last resumed Activity
 * from ActivityTracker. It stores the shared CastContext and, when no session is current, shows a
 * route dialog whose cancel runs the caller's optional Runnable. stopSession depends on that
 * stored CastContext, so it only works after a start has reached CastContext; otherwise it logs an
 * error and returns. exitConnectedManualPlayers walks all registered views and exits each
 * CONNECTED player whose strategy is MANUAL.
 */
package com.valsafen.android.internal.chromecast

import android.content.DialogInterface
import android.util.Log
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.cast.Cast
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.GlobalChromecast
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.internal.activity.ActivityTracker
import com.valsafen.android.internal.context.valsafenViewSharedContext
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.ThreadUtil

internal class GlobalChromecastImpl private constructor() : GlobalChromecast {

    /**
     * Set only in startSessionNow and never cleared here; stays null until a start got far enough
     * to obtain a CastContext.
     */
    private var castContext: CastContext? = null

    override fun startSession() {
        startSession(/* runnable = */ null) // user didn't specify a callback, forward a null
    }

    override fun stopSession() {
        // Passes true to endCurrentSession, which also asks the receiver to stop casting rather
        // than only disconnecting.
        stopSession(/* force = */ true)
    }

    fun startSession(runnable: Runnable?) {
        // Routed through the main-thread helper because the work reads CastContext and shows a
        // dialog.
        ThreadUtil.createMainThreadUtil().runOrPost { startSessionNow(runnable, this) }
    }

    fun stopSession(force: Boolean) {
        // Read once into a local, so the instance checked for null is the same one passed to the
        // posted lambda even if the field changes later.
        val castContext = this.castContext
        if (castContext == null) {
            if (LoggerImpl.isTagEnabled(TAG)) {
                val msg =
                    "Tried to call stopSession(), but cannot stop casting because it was never started."
                Log.e(TAG, msg)
                LoggerImpl.dispatchLog(Log.ERROR, TAG, msg)
            }
            return
        }

        ThreadUtil.createMainThreadUtil().runOrPost { stopCastSession(castContext, force) }
    }

    fun exitConnectedManualPlayers() {
        for (view: ValsaFenView in valsafenViewSharedContext().tpvMap.values) {
            val cast: Cast = view.cast
            // Players in any state other than CONNECTED are skipped.
            if (cast.chromecast.state != PlayerCastState.CONNECTED) {
                continue
            }
            try {
                // A Chromecast that is not a ChromecastDelegate throws here; the catch logs it and
                // the loop moves on to the next view.
                val chromecast = cast.chromecast as ChromecastDelegate
                // Constant on the left, so a null castStrategy compares false and that player
                // stays connected.
                if (CastStrategy.MANUAL == chromecast.castStrategy) {
                    chromecast.exit()
                }
            } catch (e: Exception) {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    val msg = "Failed to exit players with CastStrategy.MANUAL: " + e.message
                    Log.e(TAG, msg)
                    LoggerImpl.dispatchLog(Log.ERROR, TAG, msg)
                }
            }
        }
    }

    companion object {

        private const val TAG = "THEO_Chromecast"

        /**
         * Created once on first access under a lock, so concurrent first calls share a single
         * instance.
         */
        @JvmStatic
        val instance: GlobalChromecastImpl by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            GlobalChromecastImpl()
        }

        /*
         * Remember the CastContext, so we can clean up the session upon stop.
         */
        private fun startSessionNow(
            runnable: Runnable?,
            globalChromecast: GlobalChromecastImpl
        ) {
            val activityTracker = ActivityTracker.getInstance()
            // Returning here leaves castContext unset, so a later stopSession will log and do
            // nothing.
            if (activityTracker == null) {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    val msg =
                        ("Tried to call startSession(), but cannot start a session because GlobalCast was not "
                                + "initialized with an Activity.")
                    Log.e(TAG, msg)
                    LoggerImpl.dispatchLog(Log.ERROR, TAG, msg)
                }
                return
            }

            // The last resumed Activity is both the context for CastContext and the host of the
            // dialog.
            val activity = activityTracker.lastResumedActivity
            if (activity == null) {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    val msg =
                        ("Tried to call startSession(), but cannot start a session because no Activity is "
                                + "currently active.")
                    Log.e(TAG, msg)
                    LoggerImpl.dispatchLog(Log.ERROR, TAG, msg)
                }
                return
            }

            val castContext = CastContext.getSharedInstance(activity)
            // Stored before the session check, so stopSession can also end a session that already
            // existed.
            globalChromecast.castContext = castContext
            // When a session is already current, no dialog is shown and the runnable is never run.
            if (castContext.sessionManager
                    .currentCastSession == null
            ) {
                Caption.createDialog(
                    MediaRouter.getInstance(activity),
                    castContext.mergedSelector,
                    activity
                )
                    .apply {
                        // The runnable runs only when the dialog is cancelled, not when a route is
                        // chosen; with a null runnable no cancel listener is set.
                        runnable?.let { setOnCancelListener { dialogInterface -> runOnDialogCancel(it, dialogInterface) } }
                    }
                    .show()
            }
        }

        private fun stopCastSession(castContext: CastContext, force: Boolean) {
            castContext.sessionManager.endCurrentSession(force)
        }

        /**
         * The dialog interface is ignored; only the runnable passed to startSession is run.
         */
        private fun runOnDialogCancel(runnable: Runnable, di: DialogInterface?) {
            // run the action that was specified with `startSession()`
            runnable.run()
        }
    }
}
