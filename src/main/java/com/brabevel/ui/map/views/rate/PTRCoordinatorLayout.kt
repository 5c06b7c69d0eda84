/*
 * Tells a listener that the user is idle once no touch has passed through this layout for three
 * seconds. Each intercepted touch restarts one delayed callback on the main looper, but only while
 * a listener is set. Clearing the listener or calling destroy cancels the pending callback.
 */
package com.brabevel.ui.map.views.rate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal class PTRCoordinatorLayout @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

	private val handler = Handler(Looper.getMainLooper())
	private val idleThreshold = 3000L // Define the idle threshold in milliseconds
	private val idleRunnable = Runnable {
		userIdleListener?.onUserIdle()
	}
	private var userIdleListener: UserIdleListener? = null

	private fun resetIdleTimer() {
		// Removing before posting keeps at most one idle callback pending, so the three seconds
		// always count from the latest touch.
		handler.removeCallbacks(idleRunnable)
		handler.postDelayed(idleRunnable, idleThreshold)
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		if (userIdleListener != null) resetIdleTimer()
		return super.onInterceptTouchEvent(ev)
	}

	fun setUserIdleListener(listener: UserIdleListener?) {
		userIdleListener = listener
		// A null listener also cancels any pending callback, so a listener that was removed is
		// never called.
		if (listener == null) { handler.removeCallbacks(idleRunnable); return }
		resetIdleTimer()
	}

	fun destroy() {
		handler.removeCallbacks(idleRunnable)
	}
}
