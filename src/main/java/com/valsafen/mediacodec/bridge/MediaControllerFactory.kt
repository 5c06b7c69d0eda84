/*
 * Builds media controllers that all share this factory's single lifecycle dispatcher, and
 * remembers the most recently built one, replacing it on each call.
 */
package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.mediacontroller.MediaControllerImpl

class MediaControllerFactory(
  private val lifecycleManager: LifeCycleDispatcher = LifeCycleDispatcher()
) {
  private var currentMediaController: MediaController? = null
  
  fun create(): MediaController {
    return MediaControllerImpl(lifecycleManager)
      .also {
        currentMediaController = it
      }
  }
}
