/*
 * Writes each collected chunk into a pipe and flushes at once, so readers see it, checking for
 * cancellation before every write.
 */
package com.valsafen.android.internal.flow

import java.io.PipedOutputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

internal class PipeWriter(private val pos: PipedOutputStream) : FlowCollector<ByteArray> {

  override suspend fun emit(value: ByteArray) {
    coroutineContext.ensureActive()

    pos.write(value)
    pos.flush()
  }
}
