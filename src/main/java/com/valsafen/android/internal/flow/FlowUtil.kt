/*
 * Converts between blocking InputStreams and flows of byte chunks in both directions, and collects
 * a chunk flow into one array. toByteFlow reads the stream on a separate coroutine into a
 * mutex-guarded buffer and signals a conflated channel; ByteFlowEmitter drains the whole buffer on
 * each signal, so chunks read in quick succession may arrive merged. toInputStream runs the flow
 * in a launched job that writes through a pipe with PipeWriter. Producer exceptions are rethrown
 * from the single-byte read, and closing the returned stream cancels that job.
 */
package com.valsafen.android.internal.flow

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Collect all bytes of the flow into a ByteArray.
 * */
internal suspend fun Flow<ByteArray>.toByteArray(): ByteArray =
  ByteArrayOutputStream(DEFAULT_BUFFER_SIZE).use { byteArrayOutputStream ->
    collect { byteArrayOutputStream.write(it) }
    return@use byteArrayOutputStream.toByteArray()
  }

internal fun InputStream.toByteFlow(
  bufferSize: Int = DEFAULT_BUFFER_SIZE,
  context: CoroutineContext = Dispatchers.IO
): Flow<ByteArray> = flow {
  coroutineScope {
    val outputStream = ByteArrayOutputStream(bufferSize)
    val outputLock = Mutex()
    // Conflated, so signals sent before the emitter drains collapse into one: three chunks
    // buffered in a row yield one signal and one emitted array holding all three.
    val updateChannel = Channel<Unit>(Channel.CONFLATED)

    // reads the stream on the given context and signals each buffered chunk to the emitter
    launch(context) {
      try {
        use { stream ->
          ensureActive()
          val buffer = ByteArray(bufferSize)
          var bytesRead = stream.read(buffer)
          while (bytesRead >= 0) {
            ensureActive()
            // The lock keeps this write from interleaving with the emitter's copy-and-reset of the
            // same buffer.
            outputLock.withLock { outputStream.write(buffer, 0, bytesRead) }
            updateChannel.trySend(Unit)
            bytesRead = stream.read(buffer)
          }
          ensureActive()
          // Closing still lets a pending signal be received, so the last buffered bytes are
          // drained before collection ends.
          updateChannel.close()
        }
      } catch (ex: CancellationException) {
        updateChannel.cancel(ex)
        throw ex
      } catch (ex: Exception) {
        // The failure is handed to the channel, so the downstream collection rethrows it.
        updateChannel.close(ex)
      }
    }

    updateChannel.consumeAsFlow().collect(
      ByteFlowEmitter(
        outputLock = outputLock,
        collector = this@flow,
        output = outputStream
      )
    )
  }
}

public fun Flow<ByteArray>.toInputStream(
  bufferSize: Int = DEFAULT_BUFFER_SIZE,
  scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
): InputStream {
  val writeJobException = AtomicReference<Exception?>()
  lateinit var job: Job

  val inputStream = object : PipedInputStream(bufferSize) {
    // required to override read directly in order to propagate upstream stream producer exceptions
    @Synchronized
    override fun read(): Int {
      // Checked before reading, so an already recorded failure surfaces without waiting on the
      // pipe.
      writeJobException.get()?.let { throw it }
      val byte = super.read()
      if (byte == -1) {
        // The exception is set inside use before the pipe closes, so end-of-stream after a failure
        // reports that failure.
        writeJobException.get()?.let { throw it }
      }
      return byte
    }

    override fun close() {
      // job is assigned before this stream is returned, so close can always reach it.
      job.cancel()
      super.close()
    }
  }

  val outputStream = PipedOutputStream(inputStream)

  job = scope.launch {
    outputStream.use { stream ->
      try {
        collect(PipeWriter(stream))
      } catch (ex: CancellationException) {
        // do nothing
      } catch (ex: Exception) {
        writeJobException.set(ex)
      }
    }
  }

  return inputStream
}
