package com.valsafen.android.internal.flow

import java.io.ByteArrayOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Called on each signal and drains the shared buffer, possibly emitting several arrays per signal.
 */
internal class ByteFlowEmitter(
  private val outputLock: Mutex,
  private val collector: FlowCollector<ByteArray>,
  private val output: ByteArrayOutputStream
) : FlowCollector<Unit> {

  /**
   * The two-phase output of bytes is necessary due to the multi-threaded copying of raw data that
   * is buffered in the intermediate output stream. Once the mutex is unlocked the producing thread
   * may continue writing to the output before the consumer has even called emit.
   */
  override suspend fun emit(value: Unit) {
    while (true) {
      coroutineContext.ensureActive()
      // Copy and reset share one lock, so no write can land between them and be lost.
      val bytes = outputLock.withLock {
        output.toByteArray()
          .also { output.reset() }
      }
      coroutineContext.ensureActive()
      // Empty means nothing was written since the last drain, so wait for the next signal.
      if (bytes.isEmpty()) return
      collector.emit(bytes)
    }
  }
}
