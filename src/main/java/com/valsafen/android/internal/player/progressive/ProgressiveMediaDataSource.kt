/*
 * Serves an HTTP media resource to Android's MediaDataSource by downloading it in the background
 * into a temp-file buffer. fetchFrom starts an IO coroutine that streams the response body into
 * data, records each chunk's byte span in fetchedRanges and checks the buffer thresholds. readAt
 * returns bytes at once when the requested span is already recorded. Otherwise it restarts the
 * fetch at that position and polls until the span appears or the fetch job stops. contentSize and
 * fetchedRanges are shared between the fetch coroutine and the reader thread. close tears down the
 * job, the scope and the buffer.
 */
package com.valsafen.android.internal.player.progressive

import android.content.Context
import android.media.MediaDataSource
import android.net.Uri
import android.util.Log
import com.valsafen.android.internal.datasource3.TempFileBuffer
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.RangeSet
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.network2.InterceptableRequest
import java.io.IOException
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

private const val TAG = "THEO_MediaDataSource"

class ProgressiveMediaDataSource(
    context: Context,
    private val network: DefaultNetwork,
    val uri: Uri,
    private val headers: Map<String, String>?,
    val readyListener: OnReadyListener
) : MediaDataSource() {

    /**
     * Buffering callbacks run on the thread calling readAt, while threshold and error callbacks
     * run on the IO coroutine.
     */
    interface OnReadyListener {
        fun onHasFutureData()
        fun onHasEnoughData()
        fun onBufferingStart()
        fun onBufferingEnd()
        fun onError(exception: Exception)
    }

    private var request: InterceptableRequest? = null
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private var isBuffering = false
    /**
     * Neither notified flag is ever reset, so each threshold callback fires at most once per
     * instance.
     */
    private var notifiedOnHasFutureData = false
    private var notifiedOnHasEnoughData = false

    /**
     * Cancels the job and then closes the request, and clears both so the next fetchFrom starts
     * with no leftover job or connection.
     */
    fun cancelFetch() {
        currentFetchJob?.cancel()
        currentFetchJob = null
        request?.close()
        request = null
    }

    private var currentFetchJob: Job? = null

    @Throws(IOException::class)
    fun fetchFrom(position: Long) {
        var position = position
        logd("fetchFrom: $position")

        // cancel current fetching job (if any)
        cancelFetch()

        // create request
        val url = URL(uri.toString())
        // The headers are copied so that adding Range never changes the caller's map.
        val headers = this.headers?.toMutableMap() ?: mutableMapOf()

        // determine range
        if (position > 0) {
            // align on the end of the range
            val containingRange = fetchedRanges.find(position)
            // Skips bytes already held, so if find returns 0..5000 for a read at 3000, the request
            // starts at 5000.
            position = containingRange?.last ?: position

            val nextRange = fetchedRanges.nextRange(position)
            // With no later range, end is empty and the header is open-ended, like "bytes=5000-";
            // if the next range starts at 8000, it becomes "bytes=5000-8000".
            val end = nextRange?.start?.toString() ?: ""

            headers["Range"] = "bytes=$position-$end"
        }
        val req = network.createInterceptableRequest(
            "GET",
            url,
            headers
        )
        request = req
        currentFetchJob = ioScope.launch {
            req.use {
                try {
                    // note: for progressive, we could also use multiple equal-sized ranges
                    val resp = req.open()
                    // For 206, the total size is the text after '/', so "bytes 5000-9999/10000"
                    // gives 10000; a non-numeric total leaves contentSize unchanged.
                    if (resp.status == 206) {
                        resp.headers["Content-Range"]?.let { rangeStr ->
                            val index = rangeStr.indexOf('/')
                            if (index >= 0) {
                                val totalLength = rangeStr.substring(index + 1)
                                val jobContentSize = totalLength.toLongOrNull()
                                if (jobContentSize != null) {
                                    contentSize = jobContentSize
                                }
                                logd("fetchFrom - contentSize: $contentSize")
                            }
                        }
                    } else if (resp.status in 200..299) {
                        // Any other 2xx status means the server sent the whole file, so writing
                        // restarts at byte 0.
                        if (position > 0) {
                            position = 0
                            data.seek(0)
                        }
                        // Without a Range, Content-Length is taken as the full content size.
                        val contentLength = resp.headers["Content-Length"]?.toLongOrNull()
                        contentLength?.let {
                            contentSize = it
                        }
                        logd("fetchFrom - contentLength: $contentLength")
                    } else {
                        throw IOException("Error while loading $uri, status code: ${resp.status}")
                    }
                    // only seek if the fetch position is 'ahead of us' (this is a little strict, but should be ok)
                    if (position > 0) {
                        data.seek(position)
                    }
                    var writePosition = position
                    val bodyFlow = resp.getBodyAsFlow()
                    bodyFlow.collect { buffer: ByteArray ->
                        ensureActive()
                        val size = buffer.size
                        data.put(buffer)
                        // The span runs up to writePosition + size inclusive: a 100-byte chunk at
                        // 0 records 0..100, the same form readAt uses for requestedRange.
                        val receivedRange = writePosition..(writePosition + size)
                        fetchedRanges = fetchedRanges.insert(receivedRange)
                        writePosition += size.toLong()
                        logv("fetchFrom received: ${receivedRange.first} -> ${receivedRange.last}")
                        notifyBufferThresholds()
                    }
                    // print
                    for ((index, range) in fetchedRanges.withIndex()) {
                        logd("fetchFrom - fetchedRanges[$index]: ${range.first} -> ${range.last}")
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation from cancelFetch is not reported to the
                    // listener as a load error.
                    throw e
                } catch (e: IOException) {
                    readyListener.onError(e)
                } catch (e: Exception) {
                    // Wrapped so that onError always receives an IOException.
                    readyListener.onError(IOException(e))
                }
            }
        }
    }

    // START MediaDataSource implementation
    override fun close() {
        cancelFetch()
        // After the scope is cancelled, later fetchFrom calls launch into a cancelled scope, so
        // close ends all fetching.
        ioScope.cancel()
        data.clear()
    }

    /**
     * Shares the instance lock with readAt, so a caller of getSize waits while readAt is blocked
     * polling.
     */
    @Synchronized
    override fun getSize(): Long {
        return contentSize
    }

    // Note: uses runBlocking since MediaDataSource uses a blocking API
    @Synchronized
    @Throws(IOException::class)
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        // return -1 if position >= end of stream (i.e. file)
        if (contentSize != -1L && position >= contentSize) {
            // A return of -1 signals end of stream, which can only be detected once contentSize is
            // known (not -1).
            return -1
        }
        return runBlocking {
            // The end is capped at contentSize: with a size of 10000, reading 200 bytes at 9900
            // checks 9900..10000.
            val requestedRange = position..min(contentSize, position + size)
            if (fetchedRanges.containsRange(requestedRange)) {
                // we already have enough
                logv("readAt: enough data from: $position, size: $size")
                // return the number of bytes read
                return@runBlocking data.readAt(position, buffer, offset, size)
            } else {
                // we don't have enough data just yet:
                // requestedRange not completely within fetchedRanges
                logd("readAt: not enough data from: $position, size: $size")
                // fetch from position (if not already fetching)
                fetchFrom(position)
                // The flag ensures that one wait produces a single onBufferingStart and
                // onBufferingEnd pair.
                if (!isBuffering) {
                    isBuffering = true
                    readyListener.onBufferingStart()
                }
                // asynchronously wait until we have the requested data
                logd("readAt: delaying until requested range is available..")
                // runBlocking holds the reader thread and this object's lock, rechecking the
                // ranges every 200 ms.
                while (!fetchedRanges.containsRange(requestedRange)) {
                    delay(200)
                    // If the fetch ends or fails, the loop exits and data.readAt serves whatever
                    // bytes the buffer holds.
                    if (currentFetchJob?.isActive != true) {
                        // stop waiting if we stop fetching (e.g. when the http request
                        // receives an error response code)
                        // this should prevent deadlocks in some scenarii
                        // TODO: what happens when seeking (need to reset/start another fetch?)
                        break
                    }
                }
                if (isBuffering) {
                    isBuffering = false
                    readyListener.onBufferingEnd()
                }
                // return the number of bytes read
                return@runBlocking data.readAt(position, buffer, offset, size)
            }
        }
    }

    fun notifyBufferThresholds() {
        // With contentSize 10000, onHasFutureData fires once data holds more than 100 bytes and
        // onHasEnoughData once it holds more than 9000.
        if (!notifiedOnHasFutureData && data.size() > contentSize * 0.01) {
            notifiedOnHasFutureData = true
            readyListener.onHasFutureData()
        }
        if (!notifiedOnHasEnoughData && data.size() > contentSize * 0.9) {
            notifiedOnHasEnoughData = true
            readyListener.onHasEnoughData()
        }
    }

    // END MediaDataSource implementation

    // verbose log, only when the tag is enabled
    private fun logv(message: String) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, message)
            // Levels 2 and 3 are the values of Android's Log.VERBOSE and Log.DEBUG.
            LoggerImpl.dispatchLog(2, TAG, message)
        }
    }

    // debug log, only when the tag is enabled
    private fun logd(message: String) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.d(TAG, message)
            LoggerImpl.dispatchLog(3, TAG, message)
        }
    }

    /**
     * Volatile because the fetch coroutine replaces the set on each chunk while readAt polls it
     * from another thread.
     */
    @Volatile
    var fetchedRanges = RangeSet.empty()
    @Volatile
    var contentSize: Long = -1
    /**
     * The fetch coroutine writes here through seek and put, readAt reads from it, and its size
     * drives the threshold checks.
     */
    val data = TempFileBuffer(context)
}
