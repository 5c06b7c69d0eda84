/*
 * Defers an arbitrary action on a listener: run applies the stored block to the stored listener.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher

internal class ListenerBlockNotifier(
  private val block: (SourceCacher.EventsListener) -> Unit,
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = block(listener)
}
